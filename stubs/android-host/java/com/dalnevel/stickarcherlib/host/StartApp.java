/*
 * The start (stubs/android-host): launches the app as Android would, with Robolectric as the host,
 * gives its view a surface, lets the game's own thread run the splash and then the world list, and
 * writes what the screen shows to PNG files under target/. Run: mvn -q test -Dtest=StartApp
 */
package com.dalnevel.stickarcherlib.host;

import android.view.SurfaceView;

import com.dalnevel.stickarcherlib.AngryNationsThreadLauncherActivity;
import com.dalnevel.stickarcherlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi", shadows = DisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityController<AngryNationsThreadLauncherActivity> app =
				Robolectric.buildActivity(AngryNationsThreadLauncherActivity.class).setup();
		SurfaceView view = app.get().findViewById(R.id.angrynationsview);
		DisplaySurface.Surface surface = DisplaySurface.of(view);
		surface.create(view.getWidth(), view.getHeight());
		Thread.sleep(1000);
		System.out.println("Splash:     " + surface.save(new File("target/screens/splash.png")).getAbsolutePath());
		Thread.sleep(4500);
		System.out.println("World list: " + surface.save(new File("target/screens/worlds.png")).getAbsolutePath());
		surface.destroy();
		app.pause().stop().destroy();
	}
}
