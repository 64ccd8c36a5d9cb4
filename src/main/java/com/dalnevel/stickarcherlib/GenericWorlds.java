/*
 * Holds the world-select screen's shared drawables, its list of level icons, pan offsets and a
 * world name. setScale records the width ratio, and killClass releases the held graphics.
 */
package com.dalnevel.stickarcherlib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class GenericWorlds {
	public Bitmap config_bitmap_background;
	public Drawable drawable_locked;
	public Drawable drawable_complete;
	public Drawable drawable_offscreen;
	public Drawable drawable_ribbon;
	public ArrayList<GenericDrawableIcon> mDrawables = new ArrayList<GenericDrawableIcon>();
	public double drawable_scale_factor = 0;
	public int scale_y = 0;		
	public int panoffset = 0;
	public int maxpanoffset = 0;
	public int minpanoffset = 0;
	public String WorldName = "";
	public void setScale(int width, int config_w, int y){
		// Only the scale factor is set; the y parameter is ignored and scale_y is left unchanged.
		this.drawable_scale_factor = (double) width / config_w;
	}
	public void killClass() {
		// Drop the icons, the locked and complete drawables and the background
		mDrawables.clear();
		// drawable_offscreen and drawable_ribbon are kept.
		drawable_locked = null;
		drawable_complete = null;
		config_bitmap_background = null;
	}
}
