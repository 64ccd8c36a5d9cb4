/*
 * Stand-in for the device's display (stubs/android-host): Robolectric gives a SurfaceView no surface
 * and no canvas, so this shadow hands the view a surface that draws into bitmaps. create() does the
 * host's part of making the surface (surfaceCreated, then surfaceChanged at the view's size),
 * destroy() its part of taking it away (surfaceDestroyed). Each posted frame is kept to be read,
 * with the text drawn on it.
 */
package com.dalnevel.stickarcherlib.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
	private final Surface surface = new Surface();

	@Implementation
	protected SurfaceHolder getHolder() {
		return surface;
	}

	/** The surface of a view that runs under this shadow. */
	public static Surface of(SurfaceView view) {
		return ((DisplaySurface) Shadow.extract(view)).surface;
	}

	public static class Surface extends FakeSurfaceHolder {
		private Bitmap drawing;
		private Bitmap posted;
		private String postedText = "";

		public void create(int width, int height) {
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (Callback callback : getCallbacks()) callback.surfaceCreated(this);
			emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		}

		public void destroy() {
			for (Callback callback : getCallbacks()) callback.surfaceDestroyed(this);
		}

		@Override
		public Canvas lockCanvas() {
			return drawing == null ? null : new FrameCanvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap shown = posted;
			posted = drawing;
			postedText = ((FrameCanvas) canvas).text.toString();
			drawing = shown;
		}

		/** A copy of the last frame that the view posted. */
		public synchronized Bitmap frame() {
			return posted.copy(Bitmap.Config.ARGB_8888, false);
		}

		/** The text lines that the last frame drew. */
		public synchronized String frameText() {
			return postedText;
		}

		/** Writes the last frame to a PNG file. */
		public File save(File file) throws IOException {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				frame().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file;
		}
	}

	/** A canvas that keeps the text drawn on it, a line each. */
	private static class FrameCanvas extends Canvas {
		final StringBuilder text = new StringBuilder();

		FrameCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String line, float x, float y, Paint paint) {
			text.append(line).append('\n');
			super.drawText(line, x, y, paint);
		}
	}
}
