/*
 * Holds one scene's state, timing, file names and launch settings, and setScale converts
 * configured positions to screen pixels. CURRENT_STATE starts at STATE_LOADING and takes one of
 * the eight STATE_ constants.
 */
package com.dalnevel.stickarcherlib;

import android.graphics.Bitmap;

public class GenericScene {
	public int CURRENT_STATE = STATE_LOADING;
	public static final int STATE_LOADING = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_INSTRUCT = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_COMPLETED = 5;
	public static final int STATE_FAILED = 6;
	public static final int STATE_UNLOADING = 7;

	public long config_time	= 0;
	public long start_time	= 0;
	public long expires_time	= 0;
	public long scene_done_at = 0;
	
	public String scene_file = "";
	public String scene_challenge = "";
	
	public int config_y = 0;
	public int scale_y = 0;
	public int config_w = 0;
	public double drawable_scale_factor = 0;
	public double drawable_position_factor = 0;
	
	public String config_drawable_instruction_string;
	public String config_drawable_scene_complete_string;
	public String config_drawable_scene_failed_string;
	public Bitmap config_bitmap_background;
	
	public boolean launch_ready = false;
	
	public double power_level = 0;
	public double launch_velocity = 15;
	public double launch_velocity_max = 75;
	public double scale_pixels_per_foot;
	public int launch_x = 0;
	public int launch_y = 0;
	public float launch_angle = 0;
	
	/**
	 * config_y must be set before this call, and scale_pixels_per_foot uses the config_w field
	 * rather than the parameter. The position factor reduces to width / 1280, so a 1920-pixel-wide
	 * screen gives 1.5; with config_y 100 and y 1080, scale_y becomes 1080 - 150 = 930.
	 */
	public void setScale(int width, int config_w, int y) {
		this.drawable_scale_factor 		= (double) width / config_w;
		this.drawable_position_factor 	= (double) width / config_w * (config_w/1280.00);
		this.scale_y 					= (int) (drawable_position_factor * config_y);
		this.scale_y = y - scale_y; 
		this.scale_pixels_per_foot = (double) width / this.config_w; 
	}

	/**
	 * Stores integer bounds as the current velocity and the maximum, replacing the defaults of 15
	 * and 75.
	 */
	public void setLaunchVelocity(int min, int max) {
		launch_velocity = min;
		launch_velocity_max = max;
	}
}
