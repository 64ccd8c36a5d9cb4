/*
 * Holds one scene element's drawables, its configured and screen-scaled geometry, its launch
 * parameters and its hit record, all as public fields that other code reads and writes directly.
 * config_type holds one of the GD_ constants and starts as non-interactive. x1, y1, x2 and y2 are
 * the drawn bounds, which doScaleToScreen fills.
 */
package com.dalnevel.stickarcherlib;

import android.graphics.drawable.Drawable;

public class GenericDrawable {
	public Drawable drawable_default;
	public Drawable drawable_active;
	public int config_type;
	public int config_x;
	public int config_y;
	public int config_count;
	public int config_range;
	public int config_pivot_x;
	public int config_pivot_y;
	public int config_exit_x;
	public int config_exit_y;
	public int config_hitcount;  
	
	public int scale_x;
	public int scale_y;
	public int pivot_x;
	public int pivot_y;
	public int exit_x;
	public int exit_y;
	public int last_x;
	public int last_y;
	public double last_xd;
	public double last_yd;
	public int width;
	public int height;
	public boolean scaleToScreen = false;
	public boolean visible = false;
	public boolean active = false;
	public float rotation = 0;
	public int rotate_x = 0;
	public int rotate_y = 0;
	public int launch_x = 0;
	public int launch_y = 0;
	public int launch_angle_min = 0;
	public int launch_angle_max = 0;
	public double launch_angle;
	public int launch_velocity_min = 0;
	public int launch_velocity_max = 0;
	public double launch_velocity;
	public long launch_time = 0;	
	public int hit_targetid = 0;
	public long hit_timems = 0;
	public double hit_dx = 0;
	public double hit_dy = 0;
	public int hit_x = 0;
	public int hit_y = 0;
	public int act_hit_count = 0;
	
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	
	public static final int GD_NONINTERACTIVE = 0;
	public static final int GD_LAUNCHER = 1;
	public static final int GD_TARGET = 2;
	public static final int GD_PROJECTILE = 3;
	public static final int GD_FLYING_TARGET = 4;
	public static final int GD_NONTARGET = 5;
	
	public GenericDrawable() {
		this.config_type = GD_NONINTERACTIVE;
	}
	// Fits the drawable to the full width, anchored to the bottom edge
	public void doScaleToScreen(int x, int y) {
		int sx, sy;
		double dht;
		// Height follows the intrinsic aspect ratio, so drawable_default must be set first. A
		// 200x100 image on a 1280x720 screen is 0.5 * 1280 = 640 pixels tall, giving bounds from
		// (0, 80) to (1280, 720).
		dht = (double) drawable_default.getIntrinsicHeight() / drawable_default.getIntrinsicWidth();
		dht = dht * x;
		sy = y - (int) dht;
		sx = 0;
		x1 = sx;
		y1 = sy;
		x2 = x;
		y2 = y;		
	}
	public void doScaleToSize(int x, int y) {
	}
}
