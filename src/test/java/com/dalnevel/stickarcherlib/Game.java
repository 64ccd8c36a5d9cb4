package com.dalnevel.stickarcherlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalnevel.stickarcherlib.host.DisplaySurface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android does: the activity through Robolectric, the view's surface from the display
 * stand-in, the game's own thread, and input as touches and keys through the activity. Test classes
 * run under @Config(qualifiers = Game.SCREEN, shadows = DisplaySurface.class) and native graphics,
 * so that frames hold pixels.
 */
class Game {
	static final String SCREEN = "w1280dp-h768dp-land-mdpi";
	/** The placeholder backgrounds tell the screens apart. */
	static final int SPLASH = Color.rgb(255, 245, 200), WORLDS = Color.rgb(210, 230, 255),
			WORLD = Color.rgb(215, 240, 215), SCENE = Color.rgb(235, 235, 225);
	/** The scene's overlay band, across the bottom of the screen. */
	static final int INSTRUCTION = Color.rgb(190, 215, 255), PASSED = Color.rgb(190, 240, 190),
			FAILED = Color.rgb(255, 200, 200);
	/** World and scene icons and their overlays. */
	static final int WORLD_ICON = Color.rgb(40, 90, 200), SCENE_ICON = Color.rgb(0, 150, 150),
			COMPLETE = Color.rgb(30, 160, 30), RIBBON = Color.rgb(230, 180, 0), PRO = Color.rgb(150, 40, 180);
	/** A flying target, 40 by 40. */
	static final int BIRD = Color.rgb(200, 0, 160);
	/** The bow's pivot in every scene file: x 100 + 30, and 150 + 120 - 30 above the bottom. */
	static final int BOW_X = 130, BOW_Y = 528;
	/** Pulls that hit the first target of a scene file, and one that drops the arrow short. */
	static final int HIT_NEAR = 15, HIT_FAR = 20, HIT_HIGH = 30, MISS = -30;
	/** The scene icons' first row and the world icons, as loadWorld and loadWorlds lay them out. */
	static final int SCENE_Y = 296, WORLD_Y = 384;

	final ActivityController<AngryNationsThreadLauncherActivity> app;
	final AngryNationsThreadLauncherActivity activity;
	final AngryNationsView view;
	final DisplaySurface.Surface surface;
	/** The world list opens on the first world not yet passed: with two worlds, 320 to the left. */
	int pan;

	/** Launches the app and creates its surface; the splash is left running. */
	Game() {
		app = Robolectric.buildActivity(AngryNationsThreadLauncherActivity.class).setup();
		activity = app.get();
		view = activity.findViewById(R.id.angrynationsview);
		surface = DisplaySurface.of(view);
		surface.create(view.getWidth(), view.getHeight());
	}

	/** Launches the app and skips the splash to the world list. */
	static Game atWorlds() {
		Game game = new Game();
		game.view.getThread().doStart();
		game.waitForScreen(WORLDS);
		game.pan = game.view.getGameWorld() >= 0 ? -320 : 0;
		return game;
	}

	/** Launches the app and opens a scene of a world. */
	static Game inScene(int world, int scene) {
		Game game = atWorlds();
		game.tap(game.worldX(world), WORLD_Y);
		game.waitForScreen(WORLD);
		game.tap(sceneX(scene), SCENE_Y);
		game.waitForScreen(SCENE);
		return game;
	}

	/** Saved progress, as onDestroy writes it: passed world and level, then scores from slot 0. */
	static void progress(int world, int level, int... scores) {
		SharedPreferences.Editor editor = prefs("MyFile").edit().putInt("CurrentWorld2000", world)
				.putInt("CurrentLevel2000", level);
		for (int slot = 0; slot < scores.length; slot++) editor.putInt("scores2000_" + slot, scores[slot]);
		editor.commit();
	}

	int worldX(int index) {
		return 640 + 320 * index + pan;
	}

	static int sceneX(int index) {
		return 288 + 176 * index;
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		pause(60);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(int x, int y, int dx, int dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Pulls back from the bow by (dx, dy) and lets go. */
	void release(int dx, int dy) {
		drag(BOW_X, BOW_Y, dx, dy);
	}

	/** Shoots and waits until the arrow has landed. */
	void shoot(int dx, int dy) {
		release(dx, dy);
		pause(1100);
	}

	/** The overlay band's colour, or the scene's background where none shows. */
	int band() {
		return pixel(640, 650);
	}

	/** Presses and releases a key; whether the activity handled the press. */
	boolean key(int keyCode) {
		return key(activity, keyCode);
	}

	static boolean key(android.app.Activity activity, int keyCode) {
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pause(20);
		return handled;
	}

	/** The colour at a point of the last frame. */
	int pixel(int x, int y) {
		return surface.frame().getPixel(x, y);
	}

	/** How many pixels of the last frame have this colour. */
	int count(int colour) {
		Bitmap frame = surface.frame();
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int found = 0;
		for (int pixel : pixels) if (pixel == colour) found++;
		return found;
	}

	/** The text that the last frame drew. */
	String text() {
		return surface.frameText();
	}

	/** Taps a result once it has shown for 750 ms. */
	void leaveResult() {
		pause(800);
		tap(640, 300);
	}

	void waitForScreen(int background) {
		waitFor(() -> pixel(640, 100) == background);
	}

	void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 6000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			pause(20);
		}
	}

	/** Lets the game's thread run while the main looper runs what was posted to it. */
	static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			do {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			} while (System.currentTimeMillis() < end);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void close() {
		surface.destroy();
		app.pause().stop().destroy();
	}
}
