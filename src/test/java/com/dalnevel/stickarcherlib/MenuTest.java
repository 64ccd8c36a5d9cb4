/*
 * Checks navigation through Game: the world list with its locked second world and its panning
 * limits, a world's scene list with the overlays drawn from seeded scores and the upgrade link for
 * scenes beyond the demo's limits, Back stepping from scene to scene list to world list and then
 * to the system, and the corner taps plus Search that open the secret challenge. Screens are told
 * apart by the background colour sampled at (640, 100), and icons by colours sampled at the
 * layout's fixed positions.
 */
package com.dalnevel.stickarcherlib;

import static com.dalnevel.stickarcherlib.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.dalnevel.stickarcherlib.host.DisplaySurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The world list, a world's scene list, the Back key and the secret challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.SCREEN, shadows = DisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	@Test
	public void worldList() {
		game = Game.atWorlds();
		assertTrue(game.text().contains("Choose a Level..."));
		assertEquals(WORLD_ICON, game.pixel(640, WORLD_Y));
		assertNotEquals(WORLD_ICON, game.pixel(960, WORLD_Y)); // the second world is locked

		game.drag(900, WORLD_Y, -700, 0); // panned past the last world: held there
		// The list settles over several frames after release, so this polls instead of checking
		// once.
		game.waitFor(() -> game.pixel(320, WORLD_Y) == WORLD_ICON);
		assertEquals(WORLD_ICON, game.pixel(440, WORLD_Y));
		// Dragged 900 to the right, the list returns to the first world at the centre, leaving
		// background at 500.
		game.drag(200, WORLD_Y, 900, 0); // and past the first
		game.waitFor(() -> game.pixel(640, WORLD_Y) == WORLD_ICON);
		assertEquals(WORLDS, game.pixel(500, WORLD_Y));

		game.tap(960, WORLD_Y); // a locked world does not open
		Game.pause(200);
		assertEquals(WORLDS, game.pixel(640, 100));
		game.tap(640, WORLD_Y);
		game.waitForScreen(WORLD);
		assertTrue(game.text().contains("Level: Practice Field"));
	}

	@Test
	public void sceneListAndDemoLimit() {
		// Fourteen score slots from slot 0 are seeded along with world 0 passed and level 1; they
		// decide which overlays the scene icons get.
		Game.progress(0, 1, 50, 60, 0, 0, 0, 0, 0, 0, 0, 0, 50, 100);
		game = Game.atWorlds();
		game.tap(game.worldX(1), WORLD_Y);
		game.waitForScreen(WORLD);
		// COMPLETE is sampled 60 below the icon's centre and RIBBON 60 above it.
		assertEquals(COMPLETE, game.pixel(sceneX(0), SCENE_Y + 60));
		assertEquals(RIBBON, game.pixel(sceneX(0), SCENE_Y - 60));
		assertEquals(PRO, game.pixel(sceneX(2), SCENE_Y));

		game.tap(sceneX(2), SCENE_Y); // past the demo's limits: the upgrade link, not the scene
		assertEquals("market://details?id=com.dalnevel.stickarcher",
				shadowOf(game.activity).getNextStartedActivity().getDataString());
		Game.pause(200);
		// The tap only started the store activity; the scene list stays.
		assertEquals(WORLD, game.pixel(640, 100));

		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForScreen(WORLDS);
		game.tap(game.worldX(0), WORLD_Y);
		game.waitForScreen(WORLD);
		assertEquals(COMPLETE, game.pixel(sceneX(1), SCENE_Y + 60));
		assertEquals(SCENE_ICON, game.pixel(sceneX(1), SCENE_Y - 60)); // 60 of 100: no ribbon
		game.tap(sceneX(1), SCENE_Y);
		game.waitForScreen(SCENE);
		// Scene 1 of world 0 opens because level 1 is saved as passed.
		assertTrue(game.text().contains("Hit the target twice"));
	}

	@Test
	public void backKey() {
		game = Game.inScene(0, 0);
		// The view handles Back in a scene and in a scene list, each press going up one screen.
		assertTrue(game.key(KeyEvent.KEYCODE_BACK));
		game.waitForScreen(WORLD);
		assertTrue(game.key(KeyEvent.KEYCODE_BACK));
		game.waitForScreen(WORLDS);
		assertFalse(game.activity.isFinishing());
		game.key(KeyEvent.KEYCODE_BACK); // the view leaves it to the system: goodbye, and the activity closes
		assertEquals("Go Frog, Go!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void secretChallenge() {
		game = Game.atWorlds();
		game.tap(640, WORLD_Y);
		game.waitForScreen(WORLD);
		// The four corners, each 20 px in on the 1280 by 768 screen, tapped in this order before
		// Search.
		game.tap(20, 20);
		game.tap(1260, 20);
		game.tap(20, 748);
		game.tap(1260, 748);
		assertTrue(game.key(KeyEvent.KEYCODE_SEARCH));
		game.waitForScreen(SCENE);
		assertTrue(game.text().contains("Secret challenge"));
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Opening the challenge also vibrates for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}
}
