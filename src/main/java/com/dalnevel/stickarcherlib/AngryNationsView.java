/*
 * Runs a touch-driven aiming game on a SurfaceView. A background ViewThread repeatedly locks the
 * canvas, advances the game in updatePhysics and paints in doDraw, while touch and key handlers on
 * the UI thread change the same fields; both sides synchronize on the SurfaceHolder. Three screens
 * decide what is updated, drawn and what a touch means, tested in the order mScene (one
 * challenge), mWorld (the grid of challenges in one world) and mWorlds (the scrolling list of
 * worlds). Each screen is built from XML resources looked up by name under PACKAGE_NAME. Progress
 * lives in passedWorld, passedLevel and passedScores, whose 30 slots are indexed world*10+level
 * and summed into the total score.
 */
package com.dalnevel.stickarcherlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the holder callbacks so that surface creation starts the drawing thread, and surface
 * destruction stops that thread and joins it before the surface goes away.
 */
public class AngryNationsView  extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Used by GetProjectileCoordinates for the drawn flight. The hit prediction in doTouchUp uses
	 * 16.076, half of this value, so the two must change together for a predicted hit time to
	 * match the drawn arc.
	 */
	private static final double G = 32.152; //feet per second squared.

	/**
	 * Screen-level states held in STATE_CURRENT. STARTING shows the splash until 4 seconds pass,
	 * and RUNNING is the only state in which updatePhysics runs. LOADING and PAUSE still draw each
	 * frame but freeze the game, and READY waits for a touch-down to start.
	 */
	public static final int STATE_STARTING = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_RUNNING = 4;
	
	/**
	 * thread for animation
	 */
	private ViewThread mThread;

	/**
	 * Handle to the surface manager object we interact with
	 */
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * Current state of the view (one of the STATE_ values)
	 */
	private int STATE_CURRENT = STATE_STARTING;

	/**
	 * Current height of the surface/canvas.
	 * 
	 * @see #setSurfaceSize
	 */
	private int mCanvasHeight;

	/**
	 * Current width of the surface/canvas.
	 * 
	 * @see #setSurfaceSize
	 */
	private int mCanvasWidth;
	
	/**
	 * Resources of the view
	 */
	private Resources mRes;
	
	/**
	 * Context of the view
	 */
	private Context mContext;
	
	/**
	 * Loading image, decoded when the thread is built. Besides being the splash picture, its width
	 * and height set the source crop rectangle used for every background in doDraw, and its width
	 * feeds the scene scale in loadScene.
	 */
	private Bitmap mBackground;
	/**
	 * Crop of the background bitmaps, computed by setSurfaceSize. Top skips rows so the bitmap's
	 * bottom stays in view, while Width and Height are used as the right and bottom edges of the
	 * source Rect.
	 */
	private int mDeviceBackgroundTop;
	private int mDeviceBackgroundLeft;
	private int mDeviceBackgroundWidth;
	private int mDeviceBackgroundHeight;
	/**
	 * Time of the last setState call; the splash state measures its 4 second delay from it.
	 */
	private long mLastTime = System.currentTimeMillis();
	/**
	 * Loop condition of ViewThread.run, set through setRunning. Clearing it lets the loop finish
	 * its current frame and exit.
	 */
	private boolean mSurfaceReady = false; 
	

	/**
	 * Touch-down position, kept until release and then reset to 0, so icon highlighting clears
	 * after a gesture ends. The mCurrent values hold the latest event position.
	 */
	private float mPreviousX,mCurrentX;
	private float mPreviousY,mCurrentY;
	/**
	 * Drag vector from the touch-down point to the latest move. Aiming, power and panning read it,
	 * and both parts are zeroed at touch-down and at release.
	 */
	private float mPreviousDx,mPreviousDy;
	
	private boolean mMouseDown;
	/**
	 * Number of corner taps made in the right order so far, from 0 to 4. It stays at 4 until
	 * doSearchButton consumes it.
	 */
	private int mCornerSequence;
	/**
	 * Times of the last touch-down and release in milliseconds, compared in doTouchUp to drop very
	 * short taps.
	 */
	private long mLastDownTime,mLastUpTime;
	
	/**
	 * Points of the challenge being played: +50 per counted hit, -5 for misses and for extra or
	 * wrong hits. It is reset to 0 on failure and on every frame of the selection screens.
	 */
	private int mLevelScore;
	/**
	 * Shown on every screen but the splash, and recomputed at the end of each updatePhysics as the
	 * sum of all 30 score slots.
	 */
	private int mPlayerScore;
	
	
    /**
     * Everything drawn in a challenge, in paint order: scenery, launcher and targets from the XML,
     * then the instruction overlay, then shots and result overlays appended during play. A shot's
     * hit_targetid is an index into this list, so while a challenge is open entries are only
     * appended, never removed or reordered.
     */
    private ArrayList<GenericDrawable> mSceneDrawables = new ArrayList<GenericDrawable>();
    /**
     * Shot templates from the XML. Only element 0 is used: its count drops by one per launch and
     * it is removed at zero, so an empty list means no shots are left.
     */
    private ArrayList<GenericDrawable> mSceneProjectiles = new ArrayList<GenericDrawable>();
    /**
     * Flying target templates, handled like the shot templates: each launch also releases one copy
     * of element 0 until its count runs out.
     */
    private ArrayList<GenericDrawable> mSceneFlyingTargets = new ArrayList<GenericDrawable>();
    
    /**
     * The first non-null one of mScene, mWorld and mWorlds is the screen shown. mWorlds is built
     * once and kept, while mWorld and mScene are rebuilt each time they are opened.
     */
    private GenericScene mScene = null;
    private GenericWorlds mWorld = null;
    private GenericWorlds mWorlds = null;
    /**
     * Time at which updatePhysics last finished.
     */
    private long mLastPhysicsUpdate;
    
    /**
     * True while ViewThread.run is inside its loop.
     */
    private boolean mbThreadRunning;

    /**
     * Set by setPackageName. PACKAGE_NAME is the package every resource name is resolved in, and
     * APP_NAME with APP_VERSION forms the title drawn on the splash and challenge screens.
     */
    private String PACKAGE_NAME = "";
    private String APP_NAME = "";
    private String APP_VERSION = "";
    private String APP_UPGRADE_LINK = "";
    private String APP_UPDATE_LINK = "";
    private String POWER_CAPTION = "";
    /**
     * A scene counts as past the demo limits when its world index is at least DEMO_WORLD_LIMIT and
     * its scene index is at least DEMO_LEVEL_LIMIT. Such scenes get the pro overlay and open the
     * upgrade link instead of loading. With both limits at their initial 0, every scene falls in
     * that range until setDemoLimits is called.
     */
    private int DEMO_WORLD_LIMIT = 0;
    private int DEMO_LEVEL_LIMIT = 0;
    /**
     * Enables the ad view; see showAd.
     */
    private Boolean SHOW_ADS = false;
    
    ///current game progress
    private int passedWorld = -1;
    /**
     * passedLevel is the highest finished scene in the world after passedWorld, with -1 meaning
     * none. currentWorld and currentLevel name the open world and scene. passedScores holds 30
     * slots at index world*10+level, so worlds 0 to 2 with up to 10 scenes each fit.
     */
    private int passedLevel = -1;
    private int currentWorld = -1;
    private int currentLevel = -1;
    private int[] passedScores = new int[30];
    
    //SETTINGS
	private float mFontSize;
	
	/**
	 * Needed by showAd to reach the UI thread and find the ad view. Set it with setActivity before
	 * the thread can call showAd.
	 */
	private Activity mActivity;
	
	public void setActivity(Activity parent) {mActivity = parent;};
	
	//debug
	private int mDebugCount;
    /**
     * Collects unknown tag names and error messages from the XML loaders.
     */
    private String mDebugString;
	
	

	
	/**
	 * The ViewThread constructor fills mSurfaceHolder, mContext, mRes and mBackground. These are
	 * therefore usable as soon as the view is constructed, before any surface exists.
	 */
	public AngryNationsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mThread = new ViewThread(holder, this);
		mLastPhysicsUpdate = 0;
		mbThreadRunning = false;
		
		// Lets the view take focus.
		setFocusable(true);
	}

	/**
	 * Host code reaches saveState, restoreState and the state setters through this. The object
	 * changes when surfaceCreated replaces a finished thread, so fetch it again rather than
	 * keeping an old reference.
	 */
	public ViewThread getThread() {
		return mThread;
	}

	

	/**
	 * Vibration needs the app to hold the vibrate permission.
	 */
	private void doVibrate(long millis)
	{
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(millis);
	}
	
	/**
	 * Opens APP_UPGRADE_LINK with ACTION_VIEW; reached when a scene past the demo limits is
	 * chosen.
	 */
	public void doUpgrade()
	{
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(APP_UPGRADE_LINK)); 
		mContext.startActivity(goToMarket);	
	}

	
	/**
	 * Stores the event position and forwards down, up and move events to the thread's handlers,
	 * which do the real work under the surface lock. Returning true keeps the later events of the
	 * gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		mCurrentY = y;
		mCurrentX = x;
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down handler runs first; the corner sequence below is checked regardless of
			// which screen is open.
			mThread.doTouchDown(x, y);
			
			//corner sequence: top-left, top-right, bottom-left, bottom-right
			if(mCornerSequence == 0)
			{
				// Corner zones are a tenth of the width by a sixth of the height; on 800 by 480
				// the top-left zone is x < 80 and y < 80. A tap outside the expected zone resets
				// the count to 0 without being rechecked as a new first tap.
				if(x < (mCanvasWidth/10) && y < (mCanvasHeight/6))
				{
					mCornerSequence = 1;
				}
				else
				{
					mCornerSequence = 0;
				}
			}
			else if(mCornerSequence == 1)
			{
				// Second step: the top-right zone, x above 720 on an 800 pixel wide canvas.
				if(x > (mCanvasWidth - (mCanvasWidth/10)) && y < (mCanvasHeight/6))
				{
					mCornerSequence = 2;
				}
				else
				{
					mCornerSequence = 0;
				}				
			}
			else if(mCornerSequence == 2)
			{
				// Third step: the bottom-left zone, y above 400 on a 480 pixel high canvas.
				if(x < (mCanvasWidth/10) && y > (mCanvasHeight - (mCanvasHeight/6)))
				{
					mCornerSequence = 3;
				}
				else
				{
					mCornerSequence = 0;
				}				
			}
			else if(mCornerSequence == 3)
			{
				// Fourth step: the bottom-right zone. Reaching 4 arms doSearchButton, and since no
				// branch handles 4, further taps leave the count unchanged.
				if(x > (mCanvasWidth - (mCanvasWidth/10)) && y > (mCanvasHeight - (mCanvasHeight/6)))
				{
					mCornerSequence = 4;
				}
				else
				{
					mCornerSequence = 0;
				}				
			}

			break;
		case MotionEvent.ACTION_UP:
			mThread.doTouchUp(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mThread.doMouseMove(x, y);
			break;
		}
		
		
		return true;
	}
	
	
	
	public boolean doBackButton()
	{
		// Back steps out one screen at a time, first the scene and then the scene list. It returns
		// false at the world list so the caller handles the key. Like the touch handlers, it
		// holds the surface lock, so no frame is drawn from a screen half left.
		synchronized (mSurfaceHolder) {
			// Clearing the scene returns to the scene grid of mWorld, since screens are chosen by
			// the first non-null reference.
			if(mScene != null)
			{
				mScene = null;
				// The ad was hidden when play began, so it is shown again on leaving.
				showAd(true);
		        return true;
			}
			else if(mWorld != null)
			{
				// Goes back to the world list, which loadWorlds keeps in mWorlds, so it is not
				// parsed again.
				mWorld = null;
				showAd(true);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * After the four corner taps, this loads the fixed scene resource named in the call as
	 * challenge 0 and vibrates. That happens only while the scene grid of world 0 is open with no
	 * scene running. Once the count reached 4, any press clears it. False is always returned so
	 * the caller still handles the key. Because the name contains "gg", loadScene shows no reset
	 * notice for it.
	 */
	public boolean doSearchButton()
	{
		synchronized (mSurfaceHolder) {
			if(mCornerSequence == 4)
			{
				mCornerSequence = 0;
				if((mWorlds != null) & (mWorld != null) & ((currentWorld == 0)))
				{
					if(mScene == null)
					{
						currentLevel = 0;
						loadScene("w01_sgg");
						doVibrate(100);	
					}
				}
			}
		}
		return false;
	}
	
    /* Callback invoked when the surface dimensions change. */
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Keeps the thread's canvas size and font size in step with the view size.
        mThread.setSurfaceSize(w, h);
    }
	
	/**
	 * Pauses the animation when the application pauses
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus pauses only a running game. Regaining focus resumes unless the splash is
		// still counting, whose timer keeps running either way. unpause sets RUNNING from any
		// other state, including LOADING and READY.
		if (!hasWindowFocus) {
			mThread.pause();
		} else if (STATE_CURRENT != STATE_STARTING) {
			mThread.unpause();
		}
	}	
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Called after creation and on every later format or size change.
		mThread.setSurfaceSize(width, height);	
	}
	
	/**
	 * Callback invoked when the Surface has been created and is ready to even
	 * attempted to be drawn upon.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		// A Java thread cannot be started twice, so after a destroy and create cycle a fresh
		// ViewThread is built. Its constructor decodes the loading bitmap again and re-sets the
		// shared fields.
		if(mThread.getState() == Thread.State.TERMINATED)
		{
	      mThread = new ViewThread(getHolder(), this);
		}
		mThread.setRunning(true);
		mThread.start();
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// Clearing the flag lets run finish the frame it is drawing. join then blocks until the
		// thread exits, and an interrupt only repeats the join, so the surface is not touched
		// after this method returns.
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void loadGame()
	{
	}
	
	//how far the user has gotten in the game
	public int getGameWorld() {return passedWorld;}
	/**
	 * getGameLevel returns passedLevel, the last finished scene of the first unfinished world, or
	 * -1.
	 */
	public int getGameLevel() {return passedLevel;}
	/**
	 * Returns the live array, so later changes made by the game show through it.
	 */
	public int[] getScores() {return passedScores;}
	
	/**
	 * Keeps the given array itself. It needs at least 30 elements, because scoring, saveState and
	 * restoreState all walk indices 0 to 29.
	 */
	public void setGameProgress(int worldindex, int levelindex, int[] scores)
	{
		passedWorld = worldindex;
		passedLevel = levelindex;
		passedScores = scores;
	}
	
	
	/**
	 * engineversion is drawn after a "v" next to APP_NAME.
	 */
	public void setPackageName(String packagename,String appname,String engineversion, String upgradeLink,String updateLink)
	{
		PACKAGE_NAME = packagename;
		APP_NAME = appname;
		APP_VERSION = engineversion;
		APP_UPGRADE_LINK = upgradeLink;
		APP_UPDATE_LINK = updateLink;
	}
	
	/**
	 * See the demo limit fields for how these two values gate scenes.
	 */
	public void setDemoLimits(int maxworld,int maxlevel)
	{
		DEMO_WORLD_LIMIT = maxworld;
		DEMO_LEVEL_LIMIT = maxlevel;
	}
	/**
	 * Any nonzero value turns ads on.
	 */
	public void setAds(int showAds)
	{
		if(showAds == 0)
		{
			SHOW_ADS = false;
		}
		else
		{
			SHOW_ADS = true;
		}		
	}
	
	/**
	 * This caption, followed by a colon, is drawn in front of the power bar.
	 */
	public void setOptions(String powerCaption)
	{
		POWER_CAPTION = powerCaption;
	}
	
	/**
	 * Reports the flag set by setAds.
	 */
	public Boolean adsSet()
	{
		return SHOW_ADS;
	}
	
	
	/**
	 * Shows the ad view only when ads are enabled and showit is true, and hides it otherwise, so
	 * showAd(false) always hides it. The change is posted with runOnUiThread because the game
	 * thread and the touch handlers call this, and Android only lets the UI thread change views.
	 */
	private void showAd(Boolean showit){
		Boolean show = SHOW_ADS & showit;
	    // runs on UI thread
	    if(show == true)
	    {
		    mActivity.runOnUiThread(new Runnable() {
		        public void run() {
					AdView adView = (AdView)mActivity.findViewById(R.id.adView);
					adView.setVisibility(View.VISIBLE);
					}
					});
	    }
	    else
	    {
		    mActivity.runOnUiThread(new Runnable() {
		        public void run() {
					AdView adView = (AdView)mActivity.findViewById(R.id.adView);
					adView.setVisibility(View.INVISIBLE);
					}
					});
	    }
	}
	
	/**
	 * Clears mWorld and mScene. On the first call it also parses the world list; later calls just
	 * return to the cached list. It reads mCanvasWidth and mCanvasHeight, so the surface size must
	 * be set first. setState calls it when RUNNING begins with no screen loaded.
	 */
	public void loadWorlds()
	{
		Resources res = getResources();
		mWorld = null;
		mScene = null;
		if(mWorlds==null)
		{
			// Created before parsing, so a failed parse leaves mWorlds non-null with whatever was
			// read, and later calls do not retry.
			mWorlds = new GenericWorlds();
	        try 
			{
	        	XmlPullParser xpp = res.getXml(res.getIdentifier("worlds", "xml", PACKAGE_NAME));	
	        	int index=0;
	        	double lastOffset=0;
	        	
	        	// Walks the parser events, acting only on start tags. next is called once per
	        	// pass, so every event is visited.
	        	while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
	        	{
	        		if(xpp.getEventType() == XmlPullParser.START_TAG) 
	        		{
	            		if(xpp.getName().equalsIgnoreCase("worlds"))
	            		{
	            			// The worlds tag must come before the world tags. Its bitmap is passed
	            			// to setScale, and the icons below are sized with
	            			// mWorlds.drawable_scale_factor. The completion, lock and offscreen
	            			// drawables are read here too.
	            			mWorlds.config_bitmap_background = BitmapFactory.decodeResource(res,res.getIdentifier(xpp.getAttributeValue(null,"bitmap").toString(), "drawable", PACKAGE_NAME));            			
	            			mWorlds.setScale(mCanvasWidth,mWorlds.config_bitmap_background.getWidth(),mCanvasHeight);	            			
	            			mWorlds.drawable_complete  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_icon_complete").toString(), "drawable", PACKAGE_NAME));
	            			mWorlds.drawable_locked  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_icon_locked").toString(), "drawable", PACKAGE_NAME));	            			
	            			mWorlds.drawable_offscreen  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"offscreen_icon").toString(), "drawable", PACKAGE_NAME));	            			
	            		}
	                    else if(xpp.getName().equalsIgnoreCase("world"))
	                    {
	            			// Each world becomes an icon in a horizontal row centered on screen,
	            			// one step of 1.25 scaled widths apart. With an 800 by 480 canvas and
	            			// 100 pixel icons, index 0 sits at x 350, index 1 at 475 and index 2
	            			// at 600.
	            			GenericDrawableIcon g = new GenericDrawableIcon();			            			
	                    	mWorlds.mDrawables.add(g);

	                    	g.drawable = res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawableicon").toString(), "drawable", PACKAGE_NAME));
	                    	g.xmlfile_name = xpp.getAttributeValue(null,"xmlfile").toString();           

	                    	g.scale_width = (int)(g.drawable.getIntrinsicWidth() * mWorlds.drawable_scale_factor);
	                    	g.scale_height = (int)(g.drawable.getIntrinsicHeight() * mWorlds.drawable_scale_factor);
    		            	int offset = (int)((double)index * g.scale_width * 1.25);
	                    	lastOffset = (g.scale_width*1.25);
    		            	g.scale_x = (mCanvasWidth/2) - (g.scale_width/2) + offset;
    		            	g.scale_y = (mCanvasHeight/2) - (g.scale_height/2);	                    	

	                    	// Each world moves the pan limit one step further left, and one step
	                    	// is added back after the loop. So n worlds give a limit n-1 steps
	                    	// left of its start: starting from 0 with three 125 pixel steps, that
	                    	// is -250, which centers the last icon.
	                    	mWorlds.maxpanoffset = mWorlds.maxpanoffset - (int)(lastOffset);	                    	
	                    	
	                    	// Only the first world starts unlocked. updatePhysics recomputes allow
	                    	// and complete from the progress fields every frame anyway.
	                    	if(index == 0)
	                    	{
	                    		g.allow = true;
	                    		g.complete = false;
	                    	}
	                    	else
	                    	{
	                    		g.allow = false;
	                    		g.complete = false;
	                    	}

	                    	index++;	                    
	                    }
	        		}	        		
	        		xpp.next();
	        		
	        	}
	        	
	        	//scroll to the last allowed location
	        	mWorlds.maxpanoffset = mWorlds.maxpanoffset + (int)(lastOffset);	                    		        	
	        	// Starts scrolled so that the world after the last passed one is centered, clamped
	        	// to the pan limit. With a 125 pixel step, passedWorld -1 gives 0 and passedWorld
	        	// 1 gives -250.
	        	mWorlds.panoffset = -((passedWorld+1) *  (int)(lastOffset));
	        	if(mWorlds.panoffset < mWorlds.maxpanoffset) {mWorlds.panoffset = mWorlds.maxpanoffset;}
	        	
	        	mDebugCount = index;
			}
			catch(Throwable t)
			{
			}		
		}
	}
	
	/**
	 * Builds the scene grid for one world from the named XML resource. It parses the file again on
	 * every visit and replaces any previous grid.
	 */
	public void loadWorld(String file)
	{
		Resources res = getResources();
		mWorld = null;
		mScene = null;
		mWorld = new GenericWorlds();
        try 
		{
        	XmlPullParser xpp = res.getXml(res.getIdentifier(file, "xml", PACKAGE_NAME));	
        	int index=0;
        	
        	while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
        	{
        		if(xpp.getEventType() == XmlPullParser.START_TAG) 
        		{
            		// The world tag supplies the background, the scale, the overlay drawables
            		// including the ribbon, and the name shown in the headers. It must come before
            		// the scene tags, which read mWorld.drawable_scale_factor.
            		if(xpp.getName().equalsIgnoreCase("world"))
            		{
            			mWorld.config_bitmap_background = BitmapFactory.decodeResource(res,res.getIdentifier(xpp.getAttributeValue(null,"bitmap").toString(), "drawable", PACKAGE_NAME));            			
            			mWorld.setScale(mCanvasWidth,mWorld.config_bitmap_background.getWidth(),mCanvasHeight);
            			            			
            			mWorld.drawable_complete  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_icon_complete").toString(), "drawable", PACKAGE_NAME));
            			mWorld.drawable_locked  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_icon_locked").toString(), "drawable", PACKAGE_NAME));
            			mWorld.drawable_ribbon  =  res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_icon_ribbon").toString(), "drawable", PACKAGE_NAME));
            			mWorld.WorldName =  xpp.getAttributeValue(null,"name").toString();
            		}
                    else if(xpp.getName().equalsIgnoreCase("scene"))
                    {
                    	//scene icons are laid out in a grid of 5 columns
                    	int row = index/5 + 1;
                    	int col = index%5 + 1;

                    	
            			GenericDrawableIcon g = new GenericDrawableIcon();			            			
                    	mWorld.mDrawables.add(g);

                    	g.drawable = res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawableicon").toString(), "drawable", PACKAGE_NAME));
                    	g.xmlfile_name = xpp.getAttributeValue(null,"xmlfile").toString();
                    	g.scale_width = (int)(g.drawable.getIntrinsicWidth() * mWorld.drawable_scale_factor);
		            	g.scale_height = (int)(g.drawable.getIntrinsicHeight() * mWorld.drawable_scale_factor);
                    	// The scene's top score. The grid draws a ribbon once the saved score
                    	// reaches 97.5 percent of it.
                    	int max = Integer.parseInt(xpp.getAttributeValue(null,"maxpoints").toString());
                    	g.max_points = max;

		            	// The block is five icons wide with four gaps of a tenth of an icon, and
		            	// two icons tall with one gap, centered on the canvas. With 100 by 80
		            	// icons on 800 by 480, the area is 540 wide from x 130, so column 3 lands
		            	// at 350. It is 168 high from y 156, so row 2 lands at 244. More than ten
		            	// scenes add rows below this block.
		            	int area_width = g.scale_width * 5 + (int)((g.scale_width *  (5-1)) * 0.1);
		            	int area_left = (mCanvasWidth/2) - (area_width/2);
		            	g.scale_x = g.scale_width * (col-1) + area_left + (int)((g.scale_width*(col-1)) * 0.1);

		            	int area_height = g.scale_height * 2 + (int)((g.scale_height * (2-1)) * 0.1);
		            	int area_top = (mCanvasHeight/2) - (area_height/2);
    		            	g.scale_y = g.scale_height * (row-1) + area_top + (int)((g.scale_height*(row-1)) * 0.1);

                    	// The scene grid does not pan.
                    	mWorld.maxpanoffset = 0;

	                    index++;	                 	                    	                    
                    }
        		}	        		
        		xpp.next();
        		
        	}
        	mDebugCount = index;
		}
		catch(Throwable t)
		{
			mDebugString = t.getMessage().toString();
		}		
	}
	
	
	/**
	 * Starts a challenge from the named XML. It clears the three lists, builds a fresh
	 * GenericScene, sorts each drawable tag by type, then appends the instruction overlay and
	 * enters the instruction state. currentWorld and currentLevel must already name the challenge,
	 * since its score slot is reset here.
	 */
	public void loadScene(String file)
	{
		Resources res = getResources();
		mScene = null;
		mSceneDrawables.clear();
		mSceneProjectiles.clear();
		mSceneFlyingTargets.clear();
		mScene = new GenericScene();
		mScene.scene_file = file;
		

        try 
		{
        	int drawableIndex=0;
        	
        	XmlPullParser xpp = res.getXml(res.getIdentifier(file, "xml", PACKAGE_NAME));	
        	while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
        	{	        		
        		boolean typefound = false;
            	
        		if(xpp.getEventType() == XmlPullParser.START_TAG) 
        		{
            		if(xpp.getName().equalsIgnoreCase("scene"))
            		{
            			mScene.config_bitmap_background = BitmapFactory.decodeResource(res,res.getIdentifier(xpp.getAttributeValue(null,"bitmap").toString(), "drawable", PACKAGE_NAME));            			
            			mScene.config_drawable_instruction_string = xpp.getAttributeValue(null,"drawable_instruction").toString();
            			mScene.config_drawable_scene_complete_string = xpp.getAttributeValue(null,"drawable_complete").toString();
            			mScene.config_drawable_scene_failed_string = xpp.getAttributeValue(null,"drawable_failed").toString();
            			
            			// scenetime is added to the clock in milliseconds when play starts; 0
            			// means no time limit.
            			mScene.config_w = Integer.parseInt(xpp.getAttributeValue(null,"w"));
            			mScene.config_y = Integer.parseInt(xpp.getAttributeValue(null,"y"));
            			mScene.config_time = Long.parseLong(xpp.getAttributeValue(null,"scenetime"));
            			mScene.scene_challenge = xpp.getAttributeValue(null,"challenge").toString();
            			
            			// The launch velocity range is optional. If either attribute is missing or
            			// not a number, the scene keeps its defaults.
            			try{mScene.setLaunchVelocity(Integer.parseInt(xpp.getAttributeValue(null,"launch_velocity_min")),Integer.parseInt(xpp.getAttributeValue(null,"launch_velocity_max")));} catch(Throwable t){}

            			// Scales with the loading bitmap's width, the same width that bounds the
            			// background crop, together with the canvas size.
            			mScene.setScale(mCanvasWidth,mBackground.getWidth(),mCanvasHeight);
            			
            			// Replaying clears the stored score. Example: world 1, scene 3 uses slot
            			// 13. A positive old score there produces the notice, unless the file name
            			// contains "gg".
            			int oldScore = passedScores[(currentWorld*10) + currentLevel];
            			passedScores[(currentWorld*10) + currentLevel] = 0;
            			mLevelScore = 0;
            			
            			if(file.contains("gg") == false & oldScore > 0)
            			{
            				Toast.makeText(mContext, "Your Score in this challenge (" + oldScore + ") has been reset to zero.", Toast.LENGTH_LONG).show();
            			}
            		}
                    else if(xpp.getName().equalsIgnoreCase("drawable"))
                    {
                    	// Shot and flying target tags become templates in their own lists and are
                    	// never drawn directly. Every other type goes into mSceneDrawables.
                    	String type = xpp.getAttributeValue(null,"type");
                    	
                    	GenericDrawable generic_drawable = new GenericDrawable();		
                    	
                    	generic_drawable.drawable_default = res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_default"), "drawable", PACKAGE_NAME));
                    	generic_drawable.drawable_active = res.getDrawable(res.getIdentifier(xpp.getAttributeValue(null,"drawable_active"), "drawable", PACKAGE_NAME));
                		generic_drawable.width = (int)(generic_drawable.drawable_default.getIntrinsicWidth() * mScene.drawable_scale_factor);
		            	generic_drawable.height = (int)(generic_drawable.drawable_default.getIntrinsicHeight() * mScene.drawable_scale_factor);
		            	
		            	if(type.equalsIgnoreCase("projectile"))
                    	{
		            		mSceneProjectiles.add(generic_drawable);
                    	}
		            	else if(type.equalsIgnoreCase("flyingtarget"))
                    	{
		            		mSceneFlyingTargets.add(generic_drawable);
                    	}
		            	else
		            	{
	                    	mSceneDrawables.add(generic_drawable);
		            	}
                    	
                    	// For placed objects, the XML coordinates are multiplied by
                    	// drawable_position_factor. updatePhysics adds the scene's scale_y to the
                    	// y value each frame.
                    	if(type.equalsIgnoreCase("launcher") || type.equalsIgnoreCase("target") || type.equalsIgnoreCase("nontarget"))
                    	{
		            		generic_drawable.config_x = Integer.parseInt(xpp.getAttributeValue(null,"x"));
		            		generic_drawable.config_y = Integer.parseInt(xpp.getAttributeValue(null,"y"));
                    		generic_drawable.scale_x = (int)(generic_drawable.config_x * mScene.drawable_position_factor);
                    		generic_drawable.scale_y = (int)(generic_drawable.config_y * mScene.drawable_position_factor);                    		
                    	}

		            	// A flying target keeps its position as a launch point that already
		            	// includes scale_y. It also keeps angle and velocity ranges and how many
		            	// copies can be released.
		            	if(type.equalsIgnoreCase("flyingtarget"))
                    	{
		            		generic_drawable.config_x =  Integer.parseInt(xpp.getAttributeValue(null,"x"));
		            		generic_drawable.config_y = Integer.parseInt(xpp.getAttributeValue(null,"y"));

		            		generic_drawable.launch_angle_min = Integer.parseInt(xpp.getAttributeValue(null,"launch_angle_min"));
		            		generic_drawable.launch_angle_max = Integer.parseInt(xpp.getAttributeValue(null,"launch_angle_max"));
		            		generic_drawable.launch_velocity_min = Integer.parseInt(xpp.getAttributeValue(null,"launch_velocity_min"));
		            		generic_drawable.launch_velocity_max = Integer.parseInt(xpp.getAttributeValue(null,"launch_velocity_max"));
		            		generic_drawable.config_count = Integer.parseInt(xpp.getAttributeValue(null,"count"));			            	
		            		
		            		generic_drawable.exit_x = (int)(generic_drawable.config_x * mScene.drawable_position_factor);
                    		generic_drawable.exit_y = (int)(generic_drawable.config_y * mScene.drawable_position_factor);
                    		generic_drawable.exit_y = generic_drawable.exit_y + mScene.scale_y;
                    		
                    		generic_drawable.config_type = GenericDrawable.GD_FLYING_TARGET;
	            			typefound = true;
                    	}
		            	
                    	// Pivot and exit are relative to the launcher's top-left corner.
                    	// updatePhysics adds x1 and y1 to the pivot, and the exit's offset from
                    	// the pivot sets the arm length and resting angle.
                    	if(type.equalsIgnoreCase("launcher"))
                    	{
                    		generic_drawable.config_pivot_x = Integer.parseInt(xpp.getAttributeValue(null,"pivotx"));
                    		generic_drawable.config_pivot_y = Integer.parseInt(xpp.getAttributeValue(null,"pivoty"));

                    		generic_drawable.config_exit_x = Integer.parseInt(xpp.getAttributeValue(null,"exitx"));
                    		generic_drawable.config_exit_y = Integer.parseInt(xpp.getAttributeValue(null,"exity"));

                    		generic_drawable.pivot_x = (int)(generic_drawable.config_pivot_x * mScene.drawable_position_factor);
                    		generic_drawable.pivot_y = (int)(generic_drawable.config_pivot_y * mScene.drawable_position_factor);

                    		generic_drawable.exit_x = (int)(generic_drawable.config_exit_x * mScene.drawable_position_factor);
                    		generic_drawable.exit_y = (int)(generic_drawable.config_exit_y * mScene.drawable_position_factor);
                    		
                    		generic_drawable.config_type = GenericDrawable.GD_LAUNCHER;
			            	// Each type stored in mSceneDrawables advances drawableIndex exactly
			            	// once. After the loop it therefore equals the list size and indexes
			            	// the overlay appended below.
			            	drawableIndex++;
	            			typefound = true;
                    	}

                    	if(type.equalsIgnoreCase("target"))
                    	{
                    		// Number of counted hits that knock this target down.
                    		generic_drawable.config_hitcount = Integer.parseInt(xpp.getAttributeValue(null,"hitcount"));
                    		generic_drawable.config_type = GenericDrawable.GD_TARGET;
			            	drawableIndex++;
	            			typefound = true;
                    	}
		            	
	                    if(type.equalsIgnoreCase("projectile"))
	                    {
	                    	// count is the number of shots this template provides.
	                    	generic_drawable.config_range = Integer.parseInt(xpp.getAttributeValue(null,"range"));
	                    	generic_drawable.config_count = Integer.parseInt(xpp.getAttributeValue(null,"count"));
                    		generic_drawable.config_type = GenericDrawable.GD_PROJECTILE;
	            			typefound = true;
	                    }			            	
		            	
                    	if(type.equalsIgnoreCase("nontarget"))
                    	{
                    		generic_drawable.config_type = GenericDrawable.GD_NONTARGET;
			            	drawableIndex++;
	            			typefound = true;
                    	}		            	
		            	
		            	// Unknown types become noninteractive scenery, positioned like targets.
		            	if(typefound == false)
		            	{
		            		generic_drawable.config_type = GenericDrawable.GD_NONINTERACTIVE; //unknown
			            	drawableIndex++;
		            	}
                    }
                    else
                    { 
                    	// Other tag names are recorded for debugging.
                    	mDebugString = mDebugString + " ? " + xpp.getName();
                    }
        		}	        		
        		xpp.next();
        		
        	}
        	

        	//add the instruction overlay
        	mSceneDrawables.add(new GenericDrawable());
        	// doTouchDown dismisses this overlay by hiding the last entry of the list. That works
        	// because nothing is appended before play starts.
        	GenericDrawable gd = mSceneDrawables.get(drawableIndex);
    		gd.config_type = GenericDrawable.GD_NONINTERACTIVE;
    		gd.drawable_default = res.getDrawable(res.getIdentifier(mScene.config_drawable_instruction_string, "drawable", PACKAGE_NAME));
    		gd.scaleToScreen = true;
    		gd.visible = true;
        	
        	// Play starts on the next touch-down.
        	mScene.CURRENT_STATE = GenericScene.STATE_INSTRUCT;
		}
		catch(Throwable t)
		{
			// A failure leaves the scene partly built, without the overlay if the failure came
			// before the append.
			mDebugString = mDebugString + "error. " ;
		}		
	}	
	
	
	
	
	/**
	 * Thread that runs the animation.
	 */
	
	class ViewThread extends Thread {
		
		/**
		 * Builds the thread and initializes the view's holder, context, resources and loading
		 * bitmap, which the outer class then uses.
		 */
		public ViewThread(SurfaceHolder surfaceHolder, AngryNationsView view) {
			  mSurfaceHolder = surfaceHolder;	
			  mContext = view.getContext();
		      mRes = view.getResources();
		      mBackground = BitmapFactory.decodeResource(mRes, R.drawable.loading);

		      loadGame();
		 }
		
		public void setState(int mode) {
			synchronized (mSurfaceHolder) {
				setState(mode, null);				
			}
		}		

		/**
		 * Every state change resets mLastTime. Entering RUNNING with no screen loaded opens the
		 * world list, which is how the game leaves the splash.
		 */
		public void setState(int mode, CharSequence message) {

	        synchronized (mSurfaceHolder) {
	            STATE_CURRENT = mode;
	            mLastTime = System.currentTimeMillis();

	            switch (STATE_CURRENT) {
	     		case STATE_RUNNING:
	    			if(mWorlds == null & mWorld == null & mScene == null)
	    			{
	    				loadWorlds();
	    			}
	    	        break;
	            }
	    	}
		}
	
		/**
		 * Reached from a touch-down in the READY state.
		 */
		public void doStart() {
			synchronized (mSurfaceHolder) {
				setState(STATE_RUNNING);
			}
		}

		public void restartThread()
		{
			
		}
	
		public void stopThread()
		{
			
		}
		public void destroyThread()	    
		{
			
		}
		
		/**
		 * Sets RUNNING from whatever state the game is in.
		 */
		public void unpause() {
			// Move out of the paused state based on user input
			synchronized (mSurfaceHolder) {
				setState(STATE_RUNNING);
			}
		}

		/**
		 * Only a running game is paused, so the splash and the other states are left as they are.
		 */
		public void pause() {
			synchronized (mSurfaceHolder) {
				if (STATE_CURRENT == STATE_RUNNING) setState(STATE_PAUSE);
			}
		}
		
	
		public void setRunning(Boolean running)
		{
			mSurfaceReady = running;
		}
		
		@Override
		public void run() {
			mbThreadRunning = true;

			// Each frame locks the canvas, then under the holder lock advances the state and
			// draws, then posts. Touch and key handlers take the same lock, so they never run in
			// the middle of an update.
			while (mSurfaceReady) {
				Canvas canvas = null;
				try {
					canvas = mSurfaceHolder.lockCanvas();
					synchronized (mSurfaceHolder) 
					{
						switch (STATE_CURRENT) {
							case STATE_LOADING:
					    		// Do nothing while loading data...
								break;
							case STATE_PAUSE:
					    		// Do nothing if the game is paused
								break;
							case STATE_STARTING:
					    		// Show the splash screen for 4 seconds
								if((System.currentTimeMillis() - mLastTime) > 4000)
								{
									// Entering RUNNING here loads the world list, since no screen
									// exists yet.
									setState(STATE_RUNNING);
								}
								break;
								
							case STATE_RUNNING:
								// Only this state moves the game; the other states redraw the last
								// computed positions.
								updatePhysics();
								break;
								
							default:
								break;
						}
						// lockCanvas may return null. The finally posts only a canvas that was
						// actually locked, and doDraw catches its own errors. Drawing holds the
						// lock too, so no touch or key changes the screen mid-frame.
						doDraw(canvas);
					}
				}
				finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			
			// Cleared once the loop exits after setRunning(false).
			mbThreadRunning = false;
		}	
		
		
		/**
		 * Advances the open screen by one frame. In a challenge it places every drawable, applies
		 * aim from the current drag, moves shots along their arcs, scores hits and misses and
		 * decides pass or fail. On the selection screens it sets unlock state and tap
		 * highlighting. Any exception skips the rest of the frame, but the total score is still
		 * summed afterwards.
		 */
		private void updatePhysics()
		{
			try
			{				
				if(mScene != null)
				{
					//if the scene has a time limit and we ran out of time...
					if(mScene.config_time != 0 & mScene.expires_time != 0 & (mScene.expires_time < System.currentTimeMillis()))
					{
						// The time limit counts from the moment the instructions are dismissed,
						// since expires_time is set then. Both times are zeroed below so the
						// failure fires once. dc, taken before appending, is the new overlay's
						// index.
						int dc = mSceneDrawables.size();

						//user ran out of time in the level
		    			mScene.scene_done_at = System.currentTimeMillis();
		    			mScene.CURRENT_STATE = GenericScene.STATE_FAILED;
		    			showAd(true);
        		
		    			//user failed level.... re-start...
		    			passedScores[(currentWorld*10) + currentLevel] = 0;
		    			mLevelScore = 0;

			        	//failed overlay
			        	mSceneDrawables.add(new GenericDrawable());
			        	GenericDrawable gd = mSceneDrawables.get(dc);
			    		gd.config_type = GenericDrawable.GD_NONINTERACTIVE;
			    		gd.drawable_default = mRes.getDrawable(mRes.getIdentifier(mScene.config_drawable_scene_failed_string, "drawable", PACKAGE_NAME));
			    		gd.scaleToScreen = true;
			    		gd.visible = true;
			        	
			        	mScene.config_time = 0;
			        	mScene.expires_time = 0;		    			
					}
				
				
					// The size is read on each pass, so overlays appended earlier in this frame
					// are placed too.
					for(int i=0;i < mSceneDrawables.size();i++)
					{
						GenericDrawable gd = mSceneDrawables.get(i);
						
						// Full-screen overlays are fitted to the canvas instead of placed.
						if(gd.scaleToScreen == true)
						{
							gd.doScaleToScreen(mCanvasWidth,mCanvasHeight);
						}
						else if(gd.config_type == GenericDrawable.GD_TARGET || gd.config_type == GenericDrawable.GD_NONINTERACTIVE || gd.config_type == GenericDrawable.GD_NONTARGET)
						{
							// Targets, nontargets and scenery sit at their scaled position,
							// shifted down by the scene's scale_y.
							gd.x1 = gd.scale_x;
			            	gd.y1 = gd.scale_y + mScene.scale_y;
				            gd.x2 = gd.x1 + gd.width;
				            gd.y2 = gd.y1 + gd.height;
				            gd.visible = true;	            
						}
						else if(gd.config_type == GenericDrawable.GD_LAUNCHER)
						{
			            	gd.x1 = gd.scale_x;
			            	gd.y1 = gd.scale_y + mScene.scale_y;
				            gd.x2 = gd.x1 + gd.width;
				            gd.y2 = gd.y1 + gd.height;

			            	// The pivot in screen coordinates is the center of rotation, both for
			            	// drawing and for the launch point.
			            	gd.rotate_x = gd.x1 + gd.pivot_x;
			            	gd.rotate_y = gd.y1 + gd.pivot_y;
		            	
			            	// Aiming only starts when the touch began within 75 pixels of the
			            	// launcher's pivot and the scene is in play.
			            	int dragdistance = GetRawDistance((int)mPreviousX, (int)mPreviousY, gd.rotate_x,gd.rotate_y);
			            	
			            	//if the touch started on top of the launcher while preparing to launch...
			            	if((dragdistance < 75) && mScene.CURRENT_STATE == GenericScene.STATE_PLAYING)		            		
			            	{		            		
			            		// Aiming only counts while dragging left. The angle comes from the
			            		// drag with x negated, and screen y grows downward, so a down-left
			            		// drag aims up: dx -100 and dy 100 give 45 degrees.
			            		if(mPreviousDx < 0)
								{
				            		// The launch point is the arm's end: the pivot-to-exit
				            		// distance swung around the pivot by the arm's resting angle
				            		// (measured with y flipped) plus this rotation.
				            		gd.rotation = (float)GetDegreesFromXY(-mPreviousDx, mPreviousDy);
					                
				            		//lauch point is at the end of the arm
				                	GenericPoint gp = GetPointOnArc(GetRawDistance(gd.pivot_x, gd.pivot_y, gd.exit_x, gd.exit_y), gd.rotate_x, gd.rotate_y, (GetDegreesFromXY(gd.exit_x -gd.pivot_x,gd.pivot_y - gd.exit_y) + gd.rotation));
			
				                	//save the current rotation of the drawable
				                	mScene.launch_ready = true;
				                	mScene.launch_angle = gd.rotation;
				                		                	
				                	int DragDistance = GetRawDistance(0, 0, (int)mPreviousDx,(int)mPreviousDy);
				                	
				                	
					            	// Power is the drag length, capped at the width over 7.5. On
					            	// an 800 pixel canvas the cap is 106.67, stored as 106. A 53
					            	// pixel drag gives power 0.497 and a velocity of 0.497 times
					            	// launch_velocity_max.
					            	if(DragDistance > (mCanvasWidth/7.5))
					            	{
					            		DragDistance = (int)(mCanvasWidth/7.5);
					            	}
				            				                	
				                	mScene.power_level = DragDistance / (mCanvasWidth/7.5);
				                	mScene.launch_velocity =  mScene.launch_velocity_max * mScene.power_level;
				                	
				                	// The aim is stored on the scene, so doTouchUp launches with
				                	// it, and on the launcher, which then draws its active image.
				                	mScene.launch_x = gp.x; 
				                	mScene.launch_y = gp.y;			
				                	
				                	gd.launch_x = gp.x; 
				                	gd.launch_y = gp.y;
				                	gd.active = true;
			
								}
								else
								{
									// Dragging right cancels the aim, so a release does not
									// launch.
									mScene.launch_ready = false;
									gd.active = false;
								}
			            	}
			            	else
			            	{
			            		// A touch that began away from the pivot leaves the launcher idle,
			            		// and launch_ready keeps its last value.
			            		gd.active = false;
			            	}
		            	
			            	//always visible
			            	gd.visible = true;		            		
						}
						else if((gd.config_type == GenericDrawable.GD_PROJECTILE || gd.config_type == GenericDrawable.GD_FLYING_TARGET) && gd.launch_time != 0) //Projectile or flying target in the air...
						{
		               		// Only shots and flying targets still in the air, those with a nonzero
		               		// launch_time, are moved.
		               		long currenttime = System.currentTimeMillis();
		               		GenericPoint projectilePoint = GetProjectileCoordinates(gd.launch_angle, gd.launch_velocity, gd.launch_time);
		               		
		               		// A predicted hit is applied once the flight time passes hit_timems:
		               		// the shot is frozen at the predicted point and the struck entry's hit
		               		// count rises. A hit_targetid of 0 stands for no hit, so the entry at
		               		// index 0 cannot be registered as struck.
		               		if(gd.hit_targetid != 0 && gd.hit_timems < (currenttime - gd.launch_time))
		               		{
		               			//hit the target!!!
		               			gd.launch_time = 0;
		               			gd.active = true;
				            	
		               			// The frozen position is measured from the launch point with the
		               			// tip leading. y is negated because game height grows upward while
		               			// screen y grows downward.
		               			gd.x1 = gd.hit_x + gd.launch_x - gd.width;
					    		gd.y1 = (-(gd.hit_y)) + gd.launch_y - (int)(gd.height * 0.5) ;	            		
						        gd.x2 = gd.hit_x + gd.launch_x;
					            gd.y2 = (-(gd.hit_y)) + gd.launch_y + (int)(gd.height * 0.5);

					            GenericDrawable onHitDrawable = mSceneDrawables.get(gd.hit_targetid);
		            			
				            	onHitDrawable.act_hit_count++;

		            			// Scoring only changes while the scene is in play; passing or
		            			// failing freezes it. Hitting a nontarget costs 5
		            			// points.
		            			if(onHitDrawable.config_type == GenericDrawable.GD_NONTARGET)
		    					{
		            				if(mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED)
		            				{
				            			mLevelScore = mLevelScore - 5;		//deduct for hitting a nontarget
		            				}
		    					}
		    					
		    					else if(onHitDrawable.act_hit_count <= onHitDrawable.config_hitcount) 
		    					{
		    						if(mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED)
		            				{
		    							mLevelScore = mLevelScore + 50;	//add points for the new hit		    						
		    							doVibrate(50);
		            				}
		    					}
		    					
		    					// The hit that reaches hitcount marks the target active, which the
		    					// pass and fail checks read as knocked down. Hits beyond that cost
		    					// 5 while the scene is in play. Example: hitcount 2 gives +50, +50,
		    					// then -5 for every further hit. A nontarget's 5 were taken above.
		    					if(onHitDrawable.act_hit_count > onHitDrawable.config_hitcount)
	            				{
					            	onHitDrawable.active = true;
					            	if(onHitDrawable.config_type != GenericDrawable.GD_NONTARGET & mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED) {mLevelScore = mLevelScore - 5;}//deduct a bit
	            				}
		    					else if(onHitDrawable.act_hit_count == onHitDrawable.config_hitcount)
	            				{
					            	onHitDrawable.active = true;
	            				}
		               		}
		               		else
		               		{
					            //Update the drawable projectile x and y coordinates.
					    		gd.x1 = projectilePoint.x + gd.launch_x - gd.width;
					    		gd.y1 = (-(projectilePoint.y)) + gd.launch_y - (int)(gd.height * 0.5) ;	            		
						        gd.x2 = projectilePoint.x + gd.launch_x;
					            gd.y2 = (-(projectilePoint.y)) + gd.launch_y + (int)(gd.height * 0.5);	
	            			}

				            //rotate the projectile around its tip
				            gd.rotate_x = gd.x2;
				            gd.rotate_y = gd.y2 - (int)(gd.height * 0.5);
				            
				            
				            // Shots point along the direction moved since the last frame, measured
				            // in feet; flying targets are drawn unrotated.
				            if(gd.config_type == GenericDrawable.GD_PROJECTILE)
				            {
				            	gd.rotation = (float)GetDegreesFromXY((projectilePoint.xd - gd.last_xd), (projectilePoint.yd - gd.last_yd));
				            }
				            else
				            {
				            	gd.rotation = 0;					            	
				            }
				            	
				            // Saved so the next frame can compute that direction.
				            gd.last_x = projectilePoint.x;
				            gd.last_y = projectilePoint.y;
				            gd.last_xd = projectilePoint.xd;
				            gd.last_yd = projectilePoint.yd;
				            
				    		// Landing below the scene's scale_y line ends the flight as a miss,
				    		// costing 5 points while in play.
				    		if(-(projectilePoint.y) + gd.launch_y > mScene.scale_y && gd.launch_time != 0) //if below the horizon level
		                	{
				    			gd.launch_time = 0;
				            	gd.active = true;
			            		if(mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED)
	            				{				                			
				            		mLevelScore = mLevelScore - 5;//deduct a bit
	            				}

					            // Failure is only declared once no shot templates remain and every
					            // launched shot has come down, since shots still in flight are
					            // inactive. The challenge then fails if any target is still
					            // standing.
					            boolean bDone = true;
					            boolean bActiveTarget = true;
	   				            int dc = mSceneDrawables.size();
	   				            
            		            if(mSceneProjectiles.size()==0) //IF WE DO NOT HAVE ANY PROJECTILES LEFT!
            		            {
								    for(int t=0;t < dc;t++)
								    {
								    	GenericDrawable tar = mSceneDrawables.get(t);
								    	if(tar.config_type == GenericDrawable.GD_PROJECTILE & tar.active == false){bDone=false;}
								    	else if(tar.config_type == GenericDrawable.GD_TARGET & tar.active == false){bActiveTarget=false;}					    	 
								    }

            		            }
            		            else
            		            {
            		            	//DONT ALLOW THE USER TO CONTINUE IF THEY STILL HAVE ARROWS IN THEIR QUIVER
            		            	bDone = false;
            		            }
            		            
			            		
					            if(bDone == true & bActiveTarget == false)
            		            {
					    			//user failed level
					    			mScene.scene_done_at = System.currentTimeMillis();
					    			mScene.CURRENT_STATE = GenericScene.STATE_FAILED;
					    			showAd(true);
					            	
			                		passedScores[(currentWorld*10) + currentLevel] = 0;
					                mLevelScore = 0;
					    			
					            	//failed overlay
					            	mSceneDrawables.add(new GenericDrawable());
					            	GenericDrawable gd2 = mSceneDrawables.get(dc);
					        		gd2.config_type = GenericDrawable.GD_NONINTERACTIVE;
					        		gd2.drawable_default = mRes.getDrawable(mRes.getIdentifier(mScene.config_drawable_scene_failed_string, "drawable", PACKAGE_NAME));
					        		gd2.scaleToScreen = true;
					        		gd2.visible = true;
					            	
					            	mScene.expires_time = 0;	
				    				mScene.config_time = 0;

            		            }
		                	}
				    		else if((projectilePoint.x + gd.launch_x - gd.width) > mCanvasWidth  & gd.launch_time != 0) //if to the right of the screen
		                	{
				    			gd.launch_time = 0;
				            	gd.active = true;
			            		if(mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED)
	            				{				                			
				            		mLevelScore = mLevelScore - 5;//deduct a bit
	            				}

					            boolean bDone = true;
					            boolean bActiveTarget = true;
	   				            int dc = mSceneDrawables.size();
	   				            
            		            if(mSceneProjectiles.size()==0) //IF WE DO NOT HAVE ANY PROJECTILES LEFT!
            		            {
								    for(int t=0;t < dc;t++)
								    {
								    	GenericDrawable tar = mSceneDrawables.get(t);
								    	if(tar.config_type == GenericDrawable.GD_PROJECTILE & tar.active == false){bDone=false;}
								    	else if(tar.config_type == GenericDrawable.GD_TARGET & tar.active == false){bActiveTarget=false;}					    	 
								    }

            		            }
            		            else
            		            {
            		            	//DONT ALLOW THE USER TO CONTINUE IF THEY STILL HAVE ARROWS IN THEIR QUIVER
            		            	bDone = false;
            		            }
					            
					            if(bDone == true & bActiveTarget == false)
            		            {
					    			//user failed level
					    			mScene.scene_done_at = System.currentTimeMillis();
					    			mScene.CURRENT_STATE = GenericScene.STATE_FAILED;
					    			showAd(true);
					            	
			                		passedScores[(currentWorld*10) + currentLevel] = 0;
					                mLevelScore = 0;
					    			
					            	//failed overlay
					            	mSceneDrawables.add(new GenericDrawable());
					            	GenericDrawable gd2 = mSceneDrawables.get(dc);
					        		gd2.config_type = GenericDrawable.GD_NONINTERACTIVE;
					        		gd2.drawable_default = mRes.getDrawable(mRes.getIdentifier(mScene.config_drawable_scene_failed_string, "drawable", PACKAGE_NAME));
					        		gd2.scaleToScreen = true;
					        		gd2.visible = true;
					            	
					            	mScene.expires_time = 0;	
				    				mScene.config_time = 0;

            		            }	
		                	}
			               	else if(gd.launch_time == 0 && mScene.CURRENT_STATE == GenericScene.STATE_PLAYING)
			               	{
			               		//the projectile just hit something, check whether all targets are down
			               		boolean taractive = true;					    		
					    		// Reached in the frame a shot strikes, because the hit branch just
					    		// zeroed launch_time. Passing needs every target knocked down.
					    		// Otherwise, with no shot templates left, the challenge fails even
					    		// if another shot is still flying.
					    		for(int t=0;t < mSceneDrawables.size();t++)
					    		{
					    			GenericDrawable tar = mSceneDrawables.get(t);
					    			if(tar.config_type == GenericDrawable.GD_TARGET & tar.active == false)
					    			{
					    				//a target is still standing
					    				taractive = false;
					    				t = mSceneDrawables.size();
					    			}
					    		}
					    		
			            		int dc = mSceneDrawables.size();

					    		if(taractive == true)
					    		{
					    			//user passed level
					            	mScene.scene_done_at = System.currentTimeMillis();
					            	mScene.CURRENT_STATE = GenericScene.STATE_COMPLETED;
					    			showAd(true);
					            	
			                		// The level score becomes the stored score for this
			                		// challenge's slot, which the grid ribbons and the total read.
			                		passedScores[(currentWorld*10) + currentLevel] = mLevelScore;	//save whatever your score is in the level
					    			
					            	//completed overlay
		        					mSceneDrawables.add(new GenericDrawable());
		        		        	GenericDrawable gd2 = mSceneDrawables.get(dc);
		        		    		gd2.config_type = GenericDrawable.GD_NONINTERACTIVE;
		        		    		gd2.drawable_default = mRes.getDrawable(mRes.getIdentifier(mScene.config_drawable_scene_complete_string, "drawable", PACKAGE_NAME));
		        		    		gd2.scaleToScreen = true;
		        		    		gd2.visible = true;					    		
					            	
					            	mScene.expires_time = 0;
				    				mScene.config_time = 0;
					    		}
					    		else if(mSceneProjectiles.size()==0)
					    		{
					    			//user failed level
					            	mScene.scene_done_at = System.currentTimeMillis();
					            	mScene.CURRENT_STATE = GenericScene.STATE_FAILED;
					    			showAd(true);
					            	
			                		passedScores[(currentWorld*10) + currentLevel] = 0;
			                		mLevelScore = 0;
					    			
					            	//failed overlay
					            	mSceneDrawables.add(new GenericDrawable());
					            	GenericDrawable gd2 = mSceneDrawables.get(dc);
					        		gd2.config_type = GenericDrawable.GD_NONINTERACTIVE;
					        		gd2.drawable_default = mRes.getDrawable(mRes.getIdentifier(mScene.config_drawable_scene_failed_string, "drawable", PACKAGE_NAME));
					        		gd2.scaleToScreen = true;
					        		gd2.visible = true;
					            	
					            	mScene.expires_time = 0;
				    				mScene.config_time = 0;
					    		}
			               	}
			               	else
			               	{
			            		// A shot still in flight is marked inactive, which the failure
			            		// checks use to wait for it.
			            		gd.active = false;			            		
			               	}
			            	gd.visible = true;
						}					
					}
				}
				else if(mWorld != null)
				{
					
					// On the scene grid, each icon's box, lock state and highlight are recomputed
					// every frame.
					mLevelScore = 0;

					for(int i=0;i < mWorld.mDrawables.size();i++)
					{
		            	GenericDrawableIcon gdi = mWorld.mDrawables.get(i);						            	

		            	gdi.x1 = gdi.scale_x;
						gdi.y1 = gdi.scale_y;
				        gdi.x2 = gdi.x1 + gdi.scale_width;
				        gdi.y2 = gdi.y1 + gdi.scale_height;
				        
				        // Every scene of an already finished world is open and complete. Otherwise
				        // scenes up to passedLevel are complete, the next one is open and the rest
				        // are locked. Example: passedLevel 2 completes 0 to 2, opens 3 and locks 4
				        // onward.
				        if(currentWorld <= passedWorld)
				        {
				        	gdi.allow = true;
		            		gdi.complete = true;
				        }
				        else if(i <= passedLevel)
		            	{
		            		gdi.allow = true;
		            		gdi.complete = true;
		            	}
		            	else if((i-1) ==  passedLevel)
		            	{
	        		    	gdi.allow = true;
	        		    	gdi.complete = false;	                        		    
		            	}
		            	else
		            	{
		            		gdi.allow = false;
		            		gdi.complete = false;		            		
		            	}
		            	
		            	if(gdi.allow == true)
		            	{
		            		gdi.opacity = 255;
						    // A gesture that has moved less than 50 pixels counts as a tap, and
						    // the open icon under the touch-down point is highlighted. doTouchUp
						    // opens the highlighted icon.
						    if(GetRawDistance(0, 0, (int)mPreviousDx,(int)mPreviousDy) < 50)
						    {					
				            	if(mPreviousX > gdi.x1 & mPreviousX < gdi.x2 & mPreviousY > gdi.y1 & mPreviousY < gdi.y2)
				            	{
				            		gdi.active = true;
				            	}
				            	else
				            	{
				            		gdi.active = false;
				            	}	
				            	
						    }
						    else
						    {
			            		gdi.active = false;
						    }
		            	}
		            	else
		            	{
		            		gdi.opacity = 128;
		            		gdi.active = false;
		            	}
		            	
					}					
				}
				else if(mWorlds != null)
				{
					mLevelScore = 0;
					for(int i=0;i < mWorlds.mDrawables.size();i++)
					{
		            	GenericDrawableIcon gdi = mWorlds.mDrawables.get(i);
		            	
		                // While dragging, icons follow the pan offset plus the live drag, clamped
		                // between maxpanoffset and 0. Example: panoffset -125 with a 200 pixel
		                // right drag exceeds 0, so icons sit at their unpanned place.
		                if(mWorlds.panoffset + (int)mPreviousDx > 0)
		                {
		                	//NEVER SCROLL PASS THE INTRO SCREEN
		                	gdi.x1 = gdi.scale_x;
		                }
		                else if(mWorlds.panoffset + (int)mPreviousDx < mWorlds.maxpanoffset)
		                {
		                	gdi.x1 = gdi.scale_x + mWorlds.maxpanoffset;	                			                	
		                }
		                else
		                {
		            		gdi.x1 = gdi.scale_x + mWorlds.panoffset + (int)mPreviousDx;
		                }
		                


		            	gdi.y1 = gdi.scale_y;
				        gdi.x2 = gdi.x1 + gdi.scale_width;
				        gdi.y2 = gdi.y1 + gdi.scale_height;
		            	
				        // Worlds up to passedWorld are complete and the next one is open. On first
				        // play passedWorld is -1, so only world 0 is open.
				        if(i <= passedWorld)
				        {
	            			gdi.allow = true;
	            			gdi.complete = true;
				        }
				        else if((i-1) ==  passedWorld)
				        {
	            			gdi.allow = true;
	            			gdi.complete = false;
				        }
				        else
				        {
	            			gdi.allow = false;
	            			gdi.complete = false;		            		
				        }
		            	
		            	if(gdi.allow == true)
		            	{
		            		gdi.opacity = 255;
						    // Only horizontal movement counts here, since the list pans
						    // horizontally.
						    if(Math.abs(mPreviousDx) < 50)
						    {					
				            	if(mPreviousX > gdi.x1 & mPreviousX < gdi.x2 & mPreviousY > gdi.y1 & mPreviousY < gdi.y2)
				            	{
				            		gdi.active = true;
				            	}
				            	else
				            	{
				            		gdi.active = false;
				            	}		            	
						    }
						    else
						    {
			            		gdi.active = false;
						    }
		            	}
		            	else
		            	{
		            		gdi.opacity = 128;
		            		gdi.active = false;
		            	}
					}									
				}
			}
			catch(Throwable t)
			{
			}
			
			// The total is the sum of all 30 slots, recomputed every running frame whatever screen
			// is shown.
			mPlayerScore = 0;
			for(int index=0;index<30;index++)
			{
				mPlayerScore = mPlayerScore + passedScores[index];
			}

			mLastPhysicsUpdate = System.currentTimeMillis();
		}
		
		private double DegreesToRadians(double alpha)
		{
			return ((Math.PI/180.0)*alpha);	
		}
		private double RadiansToDegrees(double alpha)
		{
			return (alpha*(180.0/Math.PI));	
		}
		
		
		/**
		 * Uses atan of dy over dx, not atan2, so results lie between -90 and 90 degrees and the
		 * sign of dx is lost. A zero dx gives plus or minus 90, or NaN when dy is zero too.
		 */
		private double GetDegreesFromXY(double dx, double dy)
		{
		    return Math.atan(dy/dx)*(180.0/Math.PI);
		}


		
		/**
		 * Euclidean distance truncated to int; (0,0) to (3,4) gives 5.
		 */
		private int GetRawDistance(int x1, int y1, int x2, int y2)
		{
            int Dx = Math.abs(x1 - x2);
            int Dy = Math.abs(y1 - y2);

            return (int)Math.sqrt(Math.pow(Dx,2) + Math.pow(Dy,2));
		}

    	/**
    	 * Returns the point at distance r and angle theta, counterclockwise from the positive x
    	 * axis, around (cx, cy). sin is negated because screen y grows downward, so r 10 at 90
    	 * degrees gives (cx, cy - 10).
    	 */
    	private GenericPoint GetPointOnArc(int r, int cx, int cy, double theta)
    	{
            GenericPoint gp = new GenericPoint();
            
            double x = cx + (r * Math.cos(DegreesToRadians(theta)));
            double y = cy + (r * -(Math.sin(DegreesToRadians(theta))));
            gp.x = (int)x;
            gp.y = (int)y;

            return gp;
    	}
    	
    	/**
    	 * Returns the shot's position after the time elapsed since startime, in feet and in
    	 * pixels. With a flat slope the horizontal speed is v0 cos theta, and the height is v0 sin
    	 * theta t minus half G t squared. Example: v0 100 and theta 45, one second in, gives 71.21
    	 * feet out (including a constant half foot) and 54.63 feet up.
    	 */
    	private GenericPoint GetProjectileCoordinates(double theta, double v0, long startime)
    	{
    		GenericPoint gp = new GenericPoint();
    		
    		double yVel,yDist,slopeZeroDeg,xD,yD,zD,xV,yV;
    				
    		
    		slopeZeroDeg = 0; //points flat on the horizon
    		long timediffms = System.currentTimeMillis()-startime;
    		double timediffsec = timediffms/1000.0;
    		
    		xV =  v0 * Math.cos(DegreesToRadians(theta)) * Math.sin(DegreesToRadians(slopeZeroDeg));
    		yV = v0 * Math.cos(DegreesToRadians(theta)) * Math.cos(DegreesToRadians(slopeZeroDeg));
    		
    		//Vertical velocity
    		//v = v0 * sin(theta) - g(t)
    		yVel = Math.sin(DegreesToRadians(theta)) * v0 - (G * timediffsec);
    		
    		//Height
    		//d(distance) = v0(sectime) * sin(theta) - 0.5g(sectime)^2
    		yDist = Math.sin(DegreesToRadians(theta)) * v0 * timediffsec - 0.5*G*Math.pow(timediffsec, 2);
    		
    		
    		// Horizontal distance in feet, with a constant 0.5 foot added.
    		xD = yV*timediffsec + 0.5+ 0*Math.pow(timediffsec, 2);
    		yD = xV*timediffsec+ 0*Math.pow(timediffsec, 2);
    		zD = yDist;

    		try
    		{
	    		gp.xd = xD;
	    		gp.yd = zD;
	    		// Feet are converted to pixels with the scene's scale. With no scene open, the
	    		// catch returns the origin.
	    		gp.x = (int)(xD * mScene.scale_pixels_per_foot);
	    		gp.y = (int)(zD * mScene.scale_pixels_per_foot);
    		}
    		catch(Throwable t)
    		{
	    		gp.xd = 0;
	    		gp.yd = 0;
	    		gp.x = 0;
	    		gp.y = 0;    		
    		}
    			    		
	    	return gp;
    	}
    	
    	/**
    	 * Same vibration as the outer class's helper, used for hit feedback from updatePhysics.
    	 */
    	private void doVibrate(long millis)
    	{
    		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    		v.vibrate(millis);
    	}
		
    	/**
    	 * Paints the screen chosen by the same first-non-null rule as updatePhysics, using the
    	 * boxes and flags that method computed.
    	 */
    	private void doDraw(Canvas canvas)
		{
    		try
    		{
                Boolean bDrawScore = false;
                
			    canvas.drawColor(Color.WHITE);
			    // The same source crop serves every background: the bitmap's lower part, scaled
			    // onto the full canvas.
			    Rect recsrc = new Rect(mDeviceBackgroundLeft, mDeviceBackgroundTop, mDeviceBackgroundWidth, mDeviceBackgroundHeight);
			    Rect recdst = new Rect(0, 0, mCanvasWidth, mCanvasHeight);			    
			    
				Drawable d = null;
				Drawable dover = null;
			    
			    if(mScene != null)
			    {
			    	bDrawScore = true;
			    	
			    	canvas.drawBitmap(mScene.config_bitmap_background, recsrc, recdst, null);
			    	//Draw all visible Drawables
			    	int os = 0;
			    	
			    	// List order is paint order, so overlays appended last cover everything. Game
			    	// angles grow counterclockwise while canvas rotation is clockwise, so the
			    	// canvas is rotated by the negative angle around the pivot and turned back
			    	// right after.
			    	for(int i=0;i < mSceneDrawables.size();i++)
			    	{
			    		GenericDrawable gd = mSceneDrawables.get(i);
	            		
	    		        if(gd.visible == true)		            		
	    		        {
							if(gd.active == true)
							{
	                			d = gd.drawable_active;
							}
							else
							{
								d = gd.drawable_default;
							}
							
		    		    	d.setBounds(gd.x1, gd.y1, gd.x2, gd.y2);
	            			
    		    			if(gd.rotation != 0) {canvas.rotate(-gd.rotation, gd.rotate_x, gd.rotate_y);}
		    		    	d.draw(canvas);
    		    			if(gd.rotation != 0) {canvas.rotate(gd.rotation, gd.rotate_x, gd.rotate_y);}
	               			os++;	
	    		        }
			    	}
			    	
			    	mDebugCount = os;

			    	//POWER BAR
			    	
					if(mScene.launch_ready == false & mScene.CURRENT_STATE != GenericScene.STATE_INSTRUCT)
					{
			            // When not aiming during play, the top-left shows the shots left in
			            // template 0. While aiming, and also during the instructions, the power
			            // bar and its caption are drawn instead.
			            Paint paint_font = new Paint();
			            paint_font.setStyle(Paint.Style.FILL);
			            paint_font.setAntiAlias(true);
			            paint_font.setColor(Color.BLACK);
			            paint_font.setTextAlign(Paint.Align.LEFT);
			            paint_font.setTextSize(mFontSize);
			            paint_font.setTypeface(Typeface.SANS_SERIF);
			    		
			            if(mSceneProjectiles.size() > 0)
			            {
				    		if(mSceneProjectiles.get(0).config_count == 1)
				    		{
				    			paint_font.setColor(Color.RED);
				    			// Text sits half a line in from the left with its baseline one and
				    			// a half lines down, a line being a thirtieth of the height. On a
				    			// 480 pixel high canvas that is x 8 and y 24.
				    			canvas.drawText("You only have one more shot!",(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);
				    		}
				    		else
				    		{
				    			paint_font.setColor(Color.BLACK);
				    			canvas.drawText("Shots Remaining: " + mSceneProjectiles.get(0).config_count,(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);
				    		}
			            }
			            else
			            {
			    			paint_font.setColor(Color.BLACK);
			    			canvas.drawText("YOU ARE OUT OF ARROWS!",(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);			    			
			            }
					}
					else
					{
			            Paint power_level_container = new Paint();
			            Paint power_level_value = new Paint();
			
			            power_level_container.setStyle(Paint.Style.FILL);
			            power_level_container.setAntiAlias(true);
			            power_level_container.setColor(Color.LTGRAY);
			            
			            // The bar spans from a sixth to a third of the width and fills in
			            // proportion to power_level. On an 800 pixel canvas it runs from 133 to
			            // 266, and power 0.5 fills it to about 200.
			            canvas.drawRect(mCanvasWidth/6, (float)((mCanvasHeight/30*0.5) + 1), mCanvasWidth/3, (float)(mCanvasHeight/30*1.5), power_level_container);
			            
		            	if(mScene.CURRENT_STATE != GenericScene.STATE_INSTRUCT)
		            	{
		            		power_level_value.setStyle(Paint.Style.FILL);
		            		power_level_value.setAntiAlias(true);
		            		power_level_value.setColor(Color.BLACK);
		            		
		            		canvas.drawRect(mCanvasWidth/6, (float)((mCanvasHeight/30*0.5) + 1), (float) ((mCanvasWidth/6) + ((mCanvasWidth/6) * mScene.power_level)), (float)(mCanvasHeight/30*1.5), power_level_value);			            		
		            	}

			            Paint paint_font = new Paint();
			            paint_font.setStyle(Paint.Style.FILL);
			            paint_font.setAntiAlias(true);
			            paint_font.setColor(Color.BLACK);
			            paint_font.setTextAlign(Paint.Align.LEFT);
			            paint_font.setTextSize(mFontSize);
			            paint_font.setTypeface(Typeface.SANS_SERIF);
			    		
			            canvas.drawText(POWER_CAPTION + ":",(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);			    			
					}
			    	
			    	//current world and level
    	            Paint paint_font = new Paint();
    	            paint_font.setStyle(Paint.Style.FILL);
    	            paint_font.setAntiAlias(true);
    	            paint_font.setColor(Color.BLACK);
    	            paint_font.setTextAlign(Paint.Align.RIGHT);
    	            paint_font.setTextSize(mFontSize);
    	            paint_font.setTypeface(Typeface.SANS_SERIF);
    	            // Expects mWorld to be set while a scene is open, as it is on every path in
    	            // this class that opens one. The challenge number is shown one-based.
    	            canvas.drawText("Level: " + mWorld.WorldName + ", Challenge #" + (currentLevel+1), (float)(mCanvasWidth - ((mCanvasHeight/30)*0.5))
    	            		,(float)(mCanvasHeight - ((mCanvasHeight/30)*1.5))
    	            		,paint_font);			    			

    	            paint_font.setFakeBoldText(true);
    	            paint_font.setTextAlign(Paint.Align.LEFT);
    	            canvas.drawText(APP_NAME + " v" + APP_VERSION, (float)((mCanvasHeight/30*0.5)), (float)(mCanvasHeight - ((mCanvasHeight/30)*1.5)),paint_font);			    			
			    			
    	            // The level score is shown only during play, red when negative and blue when
    	            // positive.
    	            if(mScene.CURRENT_STATE != GenericScene.STATE_INSTRUCT & mScene.CURRENT_STATE != GenericScene.STATE_FAILED & mScene.CURRENT_STATE != GenericScene.STATE_COMPLETED)
    	            {
    	            	
			            Paint paint_font2 = new Paint();
			            paint_font2.setStyle(Paint.Style.FILL);
			            paint_font2.setAntiAlias(true);
			            paint_font2.setColor(Color.BLACK);
			            paint_font2.setTextAlign(Paint.Align.LEFT);
			            paint_font2.setTextSize(mFontSize);
			            paint_font2.setTypeface(Typeface.SANS_SERIF);

			            canvas.drawText("Level Score:",(mCanvasWidth/10)*4, (float)(mCanvasHeight/30*1.5),paint_font2);			    			

			            paint_font2.setTextAlign(Paint.Align.RIGHT);
			            
			            if(mLevelScore < 0)
			            {
			            	paint_font2.setColor(Color.RED);				            	
			            }				            
			            else if(mLevelScore > 0)
			            {
			            	paint_font2.setColor(Color.BLUE);
			            }

			            canvas.drawText("" + mLevelScore,(mCanvasWidth/10)*6, (float)(mCanvasHeight/30*1.5),paint_font2);			    			
			    	}
			    	

			    	if(mScene.CURRENT_STATE == GenericScene.STATE_INSTRUCT && mScene.scene_challenge.equalsIgnoreCase("") == false)
					{
			            // During the instructions, the scene's challenge text, if any, is centered
			            // with a heading above and a prompt to touch below.
			            Paint paint_font2 = new Paint();
			            paint_font2.setStyle(Paint.Style.FILL);
			            paint_font2.setAntiAlias(true);
			            paint_font2.setColor(Color.BLACK);
			            paint_font2.setTextAlign(Paint.Align.CENTER);
			            paint_font2.setTextSize(mFontSize);
			            paint_font2.setTypeface(Typeface.SANS_SERIF);

			    		canvas.drawText(mScene.scene_challenge, (mCanvasWidth/2), (mCanvasHeight/2),paint_font2);
			    		paint_font2.setFakeBoldText(true);
			    		canvas.drawText("CHALLENGE:", (mCanvasWidth/2), (mCanvasHeight/2)-(float)(mFontSize*1.5),paint_font2);
			    		paint_font2.setFakeBoldText(false);	    		
			    		canvas.drawText("Touch the Screen to Continue", (mCanvasWidth/2), (mCanvasHeight/2)+mFontSize*2,paint_font2);

					}
			    }
			    else if(mWorld != null)
			    {
			    	bDrawScore = true;
			    	canvas.drawBitmap(mWorld.config_bitmap_background, recsrc, recdst, null);

			    	//Draw all Drawables
			    	for(int i=0;i < mWorld.mDrawables.size();i++)
			    	{
			        	GenericDrawableIcon gdi = mWorld.mDrawables.get(i);
	            		dover = null;
	            		Drawable ribbon  = null;
		            	d = gdi.drawable;	
                		d.setBounds(gdi.x1, gdi.y1, gdi.x2, gdi.y2);
                		// The demo overlay takes precedence over the lock and completion overlays.
                		if((currentWorld >= DEMO_WORLD_LIMIT) & (i >= DEMO_LEVEL_LIMIT))
                		{
                			dover =  mRes.getDrawable(R.drawable.overlay_scene_icon_pro);
                		}
                		else if(gdi.allow == false)
                		{
                			dover = mWorld.drawable_locked;	                    			
                		}
                		else if(gdi.complete == true)
                		{
                			dover = mWorld.drawable_complete;
                			
                			// The ribbon needs a score of at least 97.5 percent of max_points;
                			// with 400 max points, a stored 390 or more qualifies.
                			int mylevel = (currentWorld*10) + i;
                			
                			//ribbon for nearly perfect scores
                			if(passedScores[mylevel] >= gdi.max_points * 0.975)
                			{
                				ribbon  =  mWorld.drawable_ribbon;
                			}		                			
                		}

	                	// Locked icons carry opacity 128 from updatePhysics, open ones 255.
	                	d.setAlpha(gdi.opacity);
                		d.draw(canvas);
                		if(dover != null)
                		{
				    		dover.setBounds(gdi.x1, gdi.y1, gdi.x2, gdi.y2);
                			dover.draw(canvas);
                		}
                		
                		if(ribbon != null)
                		{
				    		ribbon.setBounds(gdi.x1, gdi.y1, gdi.x2, gdi.y2);
                			ribbon.draw(canvas);
                		}
			    	}
			    	
    	            Paint paint_font = new Paint();
    	            paint_font.setStyle(Paint.Style.FILL);
    	            paint_font.setAntiAlias(true);
    	            paint_font.setColor(Color.BLACK);
    	            paint_font.setTextAlign(Paint.Align.LEFT);
    	            paint_font.setTextSize(mFontSize);
    	            paint_font.setTypeface(Typeface.SANS_SERIF);
    	            canvas.drawText("Level: " + mWorld.WorldName,(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);

			    }
			    else if(mWorlds != null)
			    {
			    	bDrawScore = true;
			    	canvas.drawBitmap(mWorlds.config_bitmap_background, recsrc, recdst, null);

			    	//Draw all Drawables
			    	for(int i=0;i < mWorlds.mDrawables.size();i++)
			    	{
			        	GenericDrawableIcon gdi = mWorlds.mDrawables.get(i);
	            		dover = null;
	            		d = gdi.drawable;	
	                	d.setBounds(gdi.x1, gdi.y1, gdi.x2, gdi.y2);
	                	// Worlds get only the lock or completion overlay, with no ribbon and no
	                	// demo overlay.
	                	if(gdi.allow == false)
	                	{
	                		dover = mWorlds.drawable_locked;	
	                	}
	                	else if(gdi.complete == true)
	                	{
	                		dover = mWorlds.drawable_complete;
	                	}

	                	d.setAlpha(gdi.opacity);
                		d.draw(canvas);

                		if(dover != null)
                		{
				    		dover.setBounds(gdi.x1, gdi.y1, gdi.x2, gdi.y2);
                			dover.draw(canvas);
                		}
			    	}
			    	
    	            Paint paint_font = new Paint();
    	            paint_font.setStyle(Paint.Style.FILL);
    	            paint_font.setAntiAlias(true);
    	            paint_font.setColor(Color.BLACK);
    	            paint_font.setTextAlign(Paint.Align.LEFT);
    	            paint_font.setTextSize(mFontSize);
    	            paint_font.setTypeface(Typeface.SANS_SERIF);
    	            canvas.drawText("Choose a Level...",(float)(mCanvasHeight/30*0.5),(float)(mCanvasHeight/30*1.5),paint_font);
			    }
			    else
			    {
	            	// The splash shows the loading bitmap centered, the title in larger bold text
	            	// and a credit line below it.
	            	canvas.drawBitmap(mBackground, (mCanvasWidth/2) - (mBackground.getWidth()/2) , (mCanvasHeight/2) - (mBackground.getHeight()/2), null);		    

		            Paint p = new Paint();
		            p.setStyle(Paint.Style.FILL);
		            p.setAntiAlias(true);
		            p.setColor(Color.BLACK);
		            p.setTextAlign(Paint.Align.CENTER);
		            p.setTextSize(mFontSize*1.5f);
		            p.setTypeface(Typeface.SANS_SERIF);
		            p.setFakeBoldText(true);
		            canvas.drawText(APP_NAME + " v" + APP_VERSION, (mCanvasWidth/2), (float)(mCanvasHeight - ((mCanvasHeight/30)*3*1.5)),p);
			    	
		            p.setFakeBoldText(false);	    
			    	p.setTextSize(mFontSize);
			    	canvas.drawText("Developed by Alex Morgan", (mCanvasWidth/2), (float)(mCanvasHeight - ((mCanvasHeight/30)*1.5)),p);
			    }

    	        // The total score appears at the top right on every screen except the splash.
    	        if(bDrawScore == true)
    	        {	  	        
	                Paint paint_font = new Paint();
	                paint_font.setStyle(Paint.Style.FILL);
	                paint_font.setAntiAlias(true);
	                paint_font.setColor(Color.BLACK);
	                paint_font.setTextAlign(Paint.Align.RIGHT);
	                paint_font.setTextSize(mFontSize);
	                paint_font.setTypeface(Typeface.SANS_SERIF);
	                
	                canvas.drawText("" + mPlayerScore,mCanvasWidth - (float)(mCanvasHeight/30*0.5), (float)(mCanvasHeight/30*1.5), paint_font);			    			

	                paint_font.setTextAlign(Paint.Align.LEFT);
	                canvas.drawText("Total Score:",(float)(mCanvasWidth * 0.8), (float)(mCanvasHeight/30*1.5), paint_font);			    			
    	        }
    		}
    		catch(Throwable t)
    		{
    		}
		}
    	
		/**
		 * Pauses the game and reloads the open world, the open scene and all 30 slots from the
		 * keys saveState writes. passedWorld and passedLevel are not in the bundle; they come from
		 * setGameProgress.
		 */
		public synchronized void restoreState(Bundle savedState) {
			synchronized (mSurfaceHolder) {
				setState(STATE_PAUSE);
				currentLevel = savedState.getInt("currentLevel");
				currentWorld = savedState.getInt("currentWorld");
				for(int index=0;index<30;index++)
				{
					passedScores[index] = savedState.getInt("scores_" + index);
				}
			}
		}

		/**
		 * Writes currentLevel, currentWorld and scores_0 to scores_29. A null map is returned as
		 * it is.
		 */
		public Bundle saveState(Bundle map) {
			synchronized (mSurfaceHolder) {
				if (map != null) {
					map.putInt("currentLevel", currentLevel);
					map.putInt("currentWorld", currentWorld);
					for(int index=0;index<30;index++)
					{
						map.putInt("scores_" + index, passedScores[index]);
					}
				}
			}
			return map;
		}

		/* Invoke when the surface is resized. */
		public void setSurfaceSize(int width, int height) {

			synchronized (mSurfaceHolder) 
			{

				// Fits the background crop to the device's shape by keeping the full width and
				// trimming the top. Example: an 800 by 480 bitmap on an 800 by 400 surface gives
				// ratio 0.5 and a needed height of 400, so the crop starts at row 80.
				int ow = mBackground.getWidth();
				int oh = mBackground.getHeight();
				double device_ratio = (double)height/width;
				double newh = ow * device_ratio;
				double sby= oh - newh;

				mDeviceBackgroundTop = (int)sby;
				mDeviceBackgroundLeft = 0;
				mDeviceBackgroundWidth = ow;
				mDeviceBackgroundHeight = oh;
				
				mCanvasWidth = width;
				mCanvasHeight = height;

			    // The font size is a thirtieth of the height, at least 8; a height of 480 gives
			    // 16.
			    mFontSize = mCanvasHeight / 30;
			    if(mFontSize < 8) {mFontSize = 8;}
			}
		}	
		
		/* Invoke when touch up/down event occurs. */
		boolean doTouchDown(float x, float y) {
			synchronized (mSurfaceHolder) 
			{
		    	// READY starts the game. In any state other than RUNNING the touch is otherwise
		    	// ignored, including during the splash.
		    	if(STATE_CURRENT == STATE_READY)
		    	{
		    		doStart();
		    	}
		    	else if(STATE_CURRENT == STATE_PAUSE)
		    	{
		    	}
		    	else if(STATE_CURRENT == STATE_RUNNING)
		    	{
					if(mScene != null)
		    		{
			    		if(mScene.CURRENT_STATE == GenericScene.STATE_INSTRUCT)
		    			{
			    			//dismiss the message and start the scene
			    			mScene.CURRENT_STATE = GenericScene.STATE_PLAYING;
			    			// The instruction overlay is the last entry at this point; hiding it
			    			// starts play, and the timer starts with it.
			    			mSceneDrawables.get(mSceneDrawables.size()-1).visible = false;
			    			
			    			mScene.start_time = System.currentTimeMillis();
			    			mScene.expires_time = mScene.start_time + mScene.config_time;
			    			
			    			showAd(false);
		    			}
		    			
		    		}
		    		
		    		
		    		// Records where the gesture started and clears the drag. Launcher aim and icon
		    		// taps are measured from here.
		    		mLastDownTime = System.currentTimeMillis();
		    		mPreviousX = x;
		    		mPreviousY = y;				
			    	mPreviousDx = 0;	
			    	mPreviousDy = 0;
		    	}
		    	return true;
			}
		}

	    /* Callback invoked when the pointer is released. */
	    boolean doTouchUp(float x, float y) {
	    	synchronized (mSurfaceHolder) 
	    	{
	    		mLastUpTime = System.currentTimeMillis();
	    		
	    		// The clock counts whole milliseconds, so only releases 2, 3 or 4 ms after the
	    		// down event are dropped.
	    		if((mLastUpTime - mLastDownTime) > 1 & (mLastUpTime - mLastDownTime) < 5)
	    		{/*taps lasting between 1 and 5 ms are ignored*/
	    		}	    		
			    else if(mScene != null)
			    {				    	
			    	if(mScene.CURRENT_STATE == GenericScene.STATE_FAILED)
			    	{
			    		// Results ignore releases for 750 ms after they appear. A later release on
			    		// a failure reloads the scene file, restarting the challenge from scratch.
			    		if((mLastUpTime - mScene.scene_done_at) > 750)
			    		{
			    			//user failed level.... re-start...
			    			loadScene(mScene.scene_file);
			    		}
			    	}		    	
			    	else if(mScene.CURRENT_STATE == GenericScene.STATE_COMPLETED)
			    	{
			    		if((mLastUpTime - mScene.scene_done_at) > 750)
			    		{
			    			//user passed level... go to next level
			    			if(currentWorld > passedWorld)
			    			{
			    				// Progress only advances for a scene past the stored progress.
			    				// Example: with passedWorld 0 and passedLevel -1, finishing world
			    				// 1 scene 0 sets passedLevel 0. Finishing that world's last scene
			    				// sets passedLevel -1 and passedWorld 1, and drops mWorld, which
			    				// returns to the world list.
			    				if(currentLevel > passedLevel)
			    				{
			    					passedLevel = currentLevel;
				    				if(passedLevel == (mWorld.mDrawables.size()-1))
				    				{
				    					passedLevel = -1;
				    					passedWorld = currentWorld;
		            					mWorld = null;
				    				}
			    				}
			    			}
			    			
			            	// Goes back to the scene grid, or to the world list if mWorld was
			            	// dropped.
			            	mScene = null;
			    		}
			    	}
			    	else if(mScene.launch_ready == true)
			    	{
			    		// A release while aimed fires one shot from template 0, and also releases
			    		// one flying target if any are configured.
			    		int dc = 0;
		            	
				        if(mSceneProjectiles.size() > 0)
				        { 
		            		// The shot is a new entry appended to mSceneDrawables. It copies the
		            		// template's images and size, and takes the aim that updatePhysics
		            		// stored on the scene.
		            		GenericDrawable gd = mSceneProjectiles.get(0);
				        	gd.config_count--;
		        
		            		dc = mSceneDrawables.size();
		            		mSceneDrawables.add(new GenericDrawable());
		        	    	GenericDrawable gdnew = mSceneDrawables.get(dc);
		        	    	
		        	    	gdnew.drawable_active = gd.drawable_active;
		        	    	gdnew.drawable_default = gd.drawable_default;
		        	    	gdnew.width = gd.width;
		        	    	gdnew.height = gd.height;
		            		
	
		        	    	gdnew.launch_angle = mScene.launch_angle;
		        	    	gdnew.rotation = mScene.launch_angle;
		        	    	gdnew.launch_velocity = mScene.launch_velocity;
		        	    	gdnew.launch_x = mScene.launch_x;
		        	    	gdnew.launch_y = mScene.launch_y;
		
		        	    	gdnew.launch_time = System.currentTimeMillis();
		        	    	gdnew.config_type = GenericDrawable.GD_PROJECTILE;
		            		
		        	    	
		                    //Determine if the projectile will hit any target...
		                    double yD,zD,zDH,sectime;
		            		double yg,vel;
		            		vel = mScene.launch_velocity;
		                    
		            		
		                	// Hit prediction: yg is the horizontal speed in feet per second. For
		                	// each target or nontarget, the time to reach its center gives the
		                	// shot's height there, shifted by the launch point's height above
		                	// scale_y. That height is compared to the target's top and bottom in
		                	// feet. Example: 100 ft/s at 45 degrees with the target center 50 feet
		                	// away gives yg 70.71, a time of 0.707 s and a height of 41.96 feet.
		                	yg = vel * Math.cos(DegreesToRadians(mScene.launch_angle));
		
		            		// Only targets and nontargets are tested, in list
		            		// order. The first one whose span the flight path crosses is taken.
		            		for(int i=0;i < mSceneDrawables.size();i++)
		            		{
			                    GenericDrawable gt = mSceneDrawables.get(i);
			                    if(gt.config_type != GenericDrawable.GD_TARGET && gt.config_type != GenericDrawable.GD_NONTARGET){continue;}
		
			                	yD = (gt.scale_x - mScene.launch_x + (gt.width/2.0)); //distance from scale_x to target in pixels
			                    yD = yD / mScene.scale_pixels_per_foot;//distance from foot to target in feet
		
			                    sectime = yD/yg;
		
			                	zD = (vel * Math.sin(DegreesToRadians(mScene.launch_angle)) * sectime) - (16.076 * Math.pow(sectime,2));
		
			                	//zD includes the distance above the starting point +/- to the target position.  the zD can be negative (-)
		
			                	zDH = zD 
			                	+ ((mScene.scale_y - mScene.launch_y) / mScene.scale_pixels_per_foot);
		
			                	double target_feet_top = -gt.scale_y / mScene.scale_pixels_per_foot;
			                	double target_feet_bottom = (-gt.scale_y - gt.height) / mScene.scale_pixels_per_foot;
		
			                	if(zDH < target_feet_top & zDH > target_feet_bottom)
			                	{
			                		//hit the target!  the hit is applied once the flight time reaches hit_timems
			                		gdnew.hit_targetid = i;
			                		gdnew.hit_dx = yD;
			                		gdnew.hit_dy = zD;
			                		gdnew.hit_timems = (long) (1000*sectime);
		
			                		//pixel values...
			                		gdnew.hit_x = (int)(gdnew.hit_dx  * mScene.scale_pixels_per_foot);
			                		gdnew.hit_y = (int)(gdnew.hit_dy  * mScene.scale_pixels_per_foot);
			                		
			                		i = mSceneDrawables.size();
			                	}			                	
		            		}
		            		
		            		// Clearing the aim means the next shot needs a new drag.
		            		mScene.launch_ready = false;
		            		if(gd.config_count == 0)
		            		{
		            			// A template whose count reaches zero is removed, so the next
		            			// template, if there is one, supplies later shots.
		            			mSceneProjectiles.remove(0);
		            		}
				        }
				        else
				        {
				        	Toast.makeText(mContext, "You don't have any more arrows to shoot.", Toast.LENGTH_SHORT).show();
				        }
				        
				        
				        
				        if(mSceneFlyingTargets.size() > 0)
				        { 
		            		// Flying targets launch at their minimum angle and velocity from their
		            		// launch point, with no hit prediction.
		            		GenericDrawable gd = mSceneFlyingTargets.get(0);
				        	gd.config_count--;
		        
		            		dc = mSceneDrawables.size();
		            		mSceneDrawables.add(new GenericDrawable());
		        	    	GenericDrawable gdnew = mSceneDrawables.get(dc);
		        	    	
		        	    	gdnew.drawable_active = gd.drawable_active;
		        	    	gdnew.drawable_default = gd.drawable_default;
		        	    	gdnew.width = gd.width;
		        	    	gdnew.height = gd.height;
		            		
	
		        	    	gdnew.launch_angle = gd.launch_angle_min;
		        	    	gdnew.rotation = gd.launch_angle_min;
		        	    	gdnew.launch_velocity = gd.launch_velocity_min;
		        	    	gdnew.launch_x = gd.exit_x;
		        	    	gdnew.launch_y = gd.exit_y;
		
		        	    	gdnew.launch_time = System.currentTimeMillis();
		        	    	gdnew.config_type = GenericDrawable.GD_FLYING_TARGET;
		            		
		            		if(gd.config_count == 0)
		            		{
		            			mSceneFlyingTargets.remove(0);
		            		}
				        }	            		
			    	}
			    }
			    else if(mWorld != null)
			    {
			    	// A release opens the highlighted scene, or the upgrade link when that scene
			    	// lies past the demo limits.
			    	mWorld.panoffset = 0;

					for(int i=0;i < mWorld.mDrawables.size();i++)
			    	{
			        	GenericDrawableIcon gdi = mWorld.mDrawables.get(i);
			        	
			        	if(gdi.active == true)
			        	{
			        		currentLevel = i;		        		
			        		// Setting i to the size stops the loop after the first highlighted
			        		// icon.
			        		i = mWorld.mDrawables.size();
			        		
			        		if(currentWorld >= DEMO_WORLD_LIMIT & currentLevel >= DEMO_LEVEL_LIMIT)
			        		{
			        			doUpgrade();
			        		}
			        		else
			        		{				    	            	
								loadScene(gdi.xmlfile_name);
			        		}
			        	}
			    	}
			    }
			    else if(mWorlds != null)
			    {
			    	// A release commits the drag to the pan offset, clamped to the range from
			    	// maxpanoffset to 0. With a -250 limit, an offset of -200 dragged 100 further
			    	// left is clamped to -250.
			    	mWorlds.panoffset = mWorlds.panoffset + (int)(mPreviousDx);
			    	if(mWorlds.panoffset < mWorlds.maxpanoffset)
			    	{
			    		mWorlds.panoffset = mWorlds.maxpanoffset;
			    	}
			    	else if(mWorlds.panoffset > 0)
			    	{
			    		mWorlds.panoffset = 0;
			    	}
			    	

			    	
					for(int i=0;i < mWorlds.mDrawables.size();i++)
			    	{
			        	GenericDrawableIcon gdi = mWorlds.mDrawables.get(i);
			        	// Opening a world records its index and loads its scene grid.
			        	if(gdi.active == true & gdi.allow == true)
			        	{
			        		currentWorld = i;		        		
			        		i = mWorlds.mDrawables.size();
							loadWorld(gdi.xmlfile_name);
			        	}
			    	}
			    }
	            
	    		// Clearing the gesture removes icon highlighting and aim on the next frame.
	    		mPreviousDx = 0;
	    		mPreviousDy = 0;				
	    		mPreviousX = 0;
	    		mPreviousY = 0;				
	            
	            
				return true;
	    	}
		}
		
		/* Callback invoked when the finger/pointer is moved. */
		boolean doMouseMove(float x, float y) {
			synchronized (mSurfaceHolder) 
			{					
	    		// The drag is measured from the touch-down point, not from the previous move.
	    		mPreviousDx = x - mPreviousX;
	    		mPreviousDy = y - mPreviousY;
	            return true;
	    	}
		}
	}
}
