package com.dalnevel.stickarcherlib;

import static com.dalnevel.stickarcherlib.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dalnevel.stickarcherlib.host.DisplaySurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Playing scenes and the rules of scoring, passing and failing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.SCREEN, shadows = DisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	@Test
	public void passScene() {
		game = Game.inScene(0, 0);
		assertEquals(INSTRUCTION, game.band());
		assertTrue(game.text().contains("Hit the target\nCHALLENGE:"));
		game.tap(640, 300);
		game.waitFor(() -> game.text().contains("Shots Remaining: 3"));
		assertEquals(SCENE, game.band());

		game.touch(MotionEvent.ACTION_DOWN, BOW_X, BOW_Y);
		game.touch(MotionEvent.ACTION_MOVE, BOW_X - 150, BOW_Y + HIT_NEAR);
		game.waitFor(() -> game.text().contains("Power:"));
		game.touch(MotionEvent.ACTION_UP, BOW_X - 150, BOW_Y + HIT_NEAR);
		game.waitFor(() -> game.band() == PASSED);
		assertEquals(50, game.view.getScores()[0]);
		game.tap(640, 300); // before 750 ms: the result stays
		assertEquals(PASSED, game.band());
		game.leaveResult();
		game.waitForScreen(WORLD);
		assertEquals(COMPLETE, game.pixel(sceneX(0), SCENE_Y + 60));
		assertEquals(SCENE_ICON, game.pixel(sceneX(1), SCENE_Y)); // the next scene is open
		assertNotEquals(SCENE_ICON, game.pixel(sceneX(2), SCENE_Y));
	}

	@Test
	public void flyingTargets() {
		Game.progress(0, -1);
		game = Game.inScene(1, 0);
		game.tap(640, 300);
		game.release(-150, MISS);
		game.release(-150, MISS);
		game.release(-150, MISS); // the scene has two: none is left for this release
		Game.pause(100);
		// Two 40 px birds fly one path a drag apart, so on a slow run they may overlap a little.
		int birds = game.count(BIRD);
		assertTrue(birds + " bird pixels", birds > 40 * 40 && birds <= 2 * 40 * 40);
	}

	@Test
	public void failSceneOutOfShots() {
		game = Game.inScene(0, 0);
		game.tap(640, 300);
		game.shoot(-150, MISS);
		game.shoot(-150, MISS);
		assertTrue(game.text().contains("You only have one more shot!"));
		game.release(-150, 100); // the last arrow flies high and long while the bow is pulled again
		game.release(-150, HIT_NEAR);
		assertEquals("You don't have any more arrows to shoot.", ShadowToast.getTextOfLatestToast());
		game.waitFor(() -> game.band() == FAILED);
		assertEquals(0, game.view.getScores()[0]);
		game.leaveResult();
		game.waitFor(() -> game.band() == INSTRUCTION); // the scene starts again
		assertTrue(game.text().contains("Hit the target"));
	}

	@Test
	public void failSceneOutOfTime() {
		Game.progress(-1, 1, 50, 100);
		game = Game.inScene(0, 2);
		game.tap(640, 300);
		Game.pause(2400);
		assertEquals(SCENE, game.band());
		game.waitFor(() -> game.band() == FAILED); // 3 s after the challenge text went
	}

	@Test
	public void scoring() throws ReflectiveOperationException {
		Game.progress(0, 0);
		game = Game.inScene(0, 0);
		game.tap(640, 300);
		game.shoot(-150, MISS); // -5
		game.release(-150, HIT_NEAR); // +50
		game.shoot(-150, HIT_NEAR); // lands after the pass: scoring is frozen
		assertEquals(45, game.view.getScores()[0]);
		Field levelScore = AngryNationsView.class.getDeclaredField("mLevelScore");
		levelScore.setAccessible(true);
		assertEquals(45, levelScore.getInt(game.view));

		reopen(0, 1);
		game.shoot(-150, 40); // over the target into the balloon, a nontarget: -5
		game.shoot(-150, 10); // +50, and the target takes a second hit
		assertEquals(SCENE, game.band());
		game.shoot(-150, 10); // +50
		assertEquals(95, game.view.getScores()[1]);

		reopen(1, 1);
		game.shoot(-150, HIT_HIGH); // +50
		game.shoot(-150, HIT_HIGH); // the same target again, past its hitcount: -5
		game.shoot(-150, 5); // +50
		assertEquals(PASSED, game.band());
		assertEquals(95, game.view.getScores()[11]);
	}

	@Test
	public void unlocking() {
		Game.progress(-1, 1, 50, 100);
		game = Game.inScene(0, 0);
		game.tap(640, 300);
		game.shoot(-150, HIT_NEAR);
		game.leaveResult();
		game.waitForScreen(WORLD); // a replay changes nothing
		assertEquals(SCENE_ICON, game.pixel(sceneX(2), SCENE_Y));
		assertEquals(-1, game.view.getGameWorld());
		assertEquals(1, game.view.getGameLevel());

		game.tap(sceneX(2), SCENE_Y);
		game.waitForScreen(SCENE);
		game.tap(640, 300);
		game.shoot(-150, HIT_FAR);
		game.leaveResult();
		game.waitForScreen(WORLDS); // the world's last scene leads to the world list
		assertEquals(WORLD_ICON, game.pixel(game.worldX(1), WORLD_Y));
		assertEquals(0, game.view.getGameWorld());
		assertEquals(-1, game.view.getGameLevel());
	}

	@Test
	public void replayResetsScore() {
		Game.progress(-1, 0, 50);
		game = Game.inScene(0, 0);
		assertEquals("Your Score in this challenge (50) has been reset to zero.", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(0, game.view.getScores()[0]);
	}

	/** Back to the world list, then into a scene, its challenge dismissed. */
	private void reopen(int world, int scene) {
		game.leaveResult();
		game.waitForScreen(WORLD);
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForScreen(WORLDS);
		game.tap(game.worldX(world), WORLD_Y);
		game.waitForScreen(WORLD);
		game.tap(sceneX(scene), SCENE_Y);
		game.waitForScreen(SCENE);
		game.tap(640, 300);
	}
}
