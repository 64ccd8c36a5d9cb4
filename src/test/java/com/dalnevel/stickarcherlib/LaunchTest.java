/*
 * Checks start-up through Game: the saved progress loaded on creation, the splash and its move to
 * the world list, progress carried through a recreation and through preferences, input ignored
 * while paused or unfocused, and the ad's visibility during play. Each test assigns game, and
 * close() tears down its surface and activity after the test.
 */
package com.dalnevel.stickarcherlib;

import static com.dalnevel.stickarcherlib.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.dalnevel.stickarcherlib.host.DisplaySurface;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start, the splash, progress, pause and resume, and the ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.SCREEN, shadows = DisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	@Test
	public void start() {
		// World 0, level 1 and a slot 0 score of 50 are written before the activity is built, so
		// its view reads them back at creation.
		Game.progress(0, 1, 50);
		game = new Game();
		assertEquals(0, game.view.getGameWorld());
		assertEquals(1, game.view.getGameLevel());
		assertEquals(50, game.view.getScores()[0]);
		assertTrue(game.view.adsSet());
		assertEquals(View.VISIBLE, game.activity.findViewById(R.id.adview).getVisibility());
		// The splash shows without doStart; it needs no input.
		game.waitForScreen(SPLASH);
	}

	@Test
	public void splashThenWorldList() {
		game = new Game();
		// Still the splash after 3 s; waitForScreen then waits up to 6 s more for it to end by
		// itself.
		Game.pause(3000);
		assertEquals(SPLASH, game.pixel(640, 100));
		assertTrue(game.text().contains("Stick Archer Demo v1.0\nDeveloped by Alex Morgan"));
		game.waitForScreen(WORLDS);
		assertEquals(WORLD_ICON, game.pixel(640, WORLD_Y));
	}

	@Test
	public void progress() {
		game = Game.inScene(0, 0);
		game.tap(640, 300);
		game.shoot(-150, HIT_NEAR);
		Bundle saved = new Bundle(); // a recreation carries the thread's state
		// The state saved from the running activity is handed to a second activity's setup, so its
		// score of 50 comes from the bundle rather than preferences.
		game.app.saveInstanceState(saved);
		ActivityController<AngryNationsThreadLauncherActivity> again =
				Robolectric.buildActivity(AngryNationsThreadLauncherActivity.class).setup(saved);
		AngryNationsView restored = again.get().findViewById(R.id.angrynationsview);
		assertEquals(50, restored.getScores()[0]);
		// The second activity is torn down here; only game is closed by close().
		again.pause().stop().destroy();

		game.leaveResult();
		game.waitForScreen(WORLD);
		game.close(); // onDestroy saves, the next start reads it back
		// Passing scene 0 stored level 0, replacing the level -1 read back by the getInt default.
		assertEquals(0, prefs("MyFile").getInt("CurrentLevel2000", -1));
		assertEquals(50, prefs("MyFile").getInt("scores2000_0", 0));
		game = Game.atWorlds();
		assertEquals(0, game.view.getGameLevel());
		assertTrue(game.text().contains("Total Score:\n") && game.text().contains("\n50\n"));
		game.tap(640, WORLD_Y);
		game.waitForScreen(WORLD);
		// Scene 1 shows its normal icon, unlocked by the pass.
		assertEquals(SCENE_ICON, game.pixel(sceneX(1), SCENE_Y));
	}

	@Test
	public void pauseAndResume() {
		game = new Game();
		game.view.onWindowFocusChanged(true); // not during the splash
		// Focus gained during the splash leaves it showing.
		Game.pause(300);
		assertEquals(SPLASH, game.pixel(640, 100));

		game.view.getThread().doStart();
		game.waitForScreen(WORLDS);
		game.app.pause();
		// While the activity is paused the tap is ignored, so the world list stays.
		game.tap(640, WORLD_Y);
		Game.pause(200);
		assertEquals(WORLDS, game.pixel(640, 100));
		// Regaining focus lets input through again; losing it at the next step stops it again.
		game.view.onWindowFocusChanged(true);
		game.tap(640, WORLD_Y);
		game.waitForScreen(WORLD);

		game.view.onWindowFocusChanged(false);
		game.tap(sceneX(0), SCENE_Y);
		Game.pause(200);
		assertEquals(WORLD, game.pixel(640, 100));
	}

	@Test
	public void ads() {
		game = Game.inScene(0, 0);
		// R.id.adView is the ad itself; R.id.adview is a separate view whose visibility is checked
		// too.
		AdView ad = game.activity.findViewById(R.id.adView);
		assertTrue(ad.getAdListener() instanceof ToastAdListener);
		assertEquals(View.VISIBLE, game.activity.findViewById(R.id.adview).getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		game.tap(640, 300);
		// Dismissing the challenge hides the ad for play; the hit that passes the scene shows it
		// again.
		game.waitFor(() -> ad.getVisibility() == View.INVISIBLE);
		game.shoot(-150, HIT_NEAR);
		game.waitFor(() -> ad.getVisibility() == View.VISIBLE);
	}
}
