/*
 * Hosts the game's surface view and its drawing thread, carries player progress between runs, and
 * drives the ad banner and the prompts shown around it. onCreate reads the world, level and 30
 * scores from the "MyFile" preferences, configures the view from string resources, and then either
 * starts the thread or restores it from a saved bundle. onDestroy writes the same keys back from
 * the view. The lifecycle methods pause, stop and destroy the thread in step with the activity,
 * and the ad view is touched only when the view's ad flag is set. Back and Search go to the view
 * first, and Search can open a dialog that fetches a message over the network.
 */
package com.dalnevel.stickarcherlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class AngryNationsThreadLauncherActivity extends Activity {
	
	// Declare an instance of the SurfaceView class
	private AngryNationsView mView;
	/**
	 * Thread owned by mView, fetched once in onCreate and used for saving and restoring state;
	 * onPause, onStop and onDestroy ask the view for it again instead.
	 */
	private AngryNationsView.ViewThread mThread;

	private AdView adView;
	/**
	 * Mirrors mView.adsSet() after setAds. Every ad call and both promotion prompts are gated on
	 * it, so adView stays null while it is false.
	 */
	private Boolean mbAds = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.threadlauncheractivity);
				
	    // Get View references
	    mView = (AngryNationsView) findViewById(R.id.angrynationsview);
	    // The thread is taken before the view is configured so that, later in onCreate, it can
	    // receive either its starting state or the restored bundle.
	    mThread = mView.getThread();
	    mView.setActivity(this);
	    
		SharedPreferences settings = getSharedPreferences("MyFile",MODE_PRIVATE); 
		settings.getString("CurrentVersionString", "");		
		// -1 marks no saved progress; onDestroy writes these keys back only when the view reports
		// a value other than -1.
		int CurrentWorld = settings.getInt("CurrentWorld2000", -1);
		int CurrentLevel = settings.getInt("CurrentLevel2000", -1);
		
	    // Thirty score slots, keyed scores2000_0 through scores2000_29, with 0 for any slot never
	    // written; onDestroy saves the same 30 keys.
	    int[] CurrentScores = new int[30]; 
	    for (int x = 0;  x < 30; x++) {
	    	CurrentScores[x] = settings.getInt("scores2000_"+x, 0);    	
	    }
	    
		Resources res = getResources();
		
		mView.setPackageName(res.getString(R.string.packagename), res.getString(R.string.app_name), res.getString(R.string.app_version), 
							res.getString(R.string.upgrade_link), res.getString(R.string.update_link));
		// The limits are stored as strings in resources and parsed here, so a non-numeric value
		// throws NumberFormatException during onCreate.
		mView.setDemoLimits(Integer.parseInt(res.getString(R.string.world_limit)), Integer.parseInt(res.getString(R.string.level_limit)));		
		// The ad setting goes in as an int and is read back as a boolean through adsSet, which
		// decides the banner's visibility below.
		mView.setAds(Integer.parseInt(res.getString(R.string.show_ads)));
		mbAds = mView.adsSet();
		
		mView.setOptions(res.getString(R.string.power_caption));       

		if (mView.adsSet() == true) {
			RelativeLayout adviewlayout;
			adviewlayout = (RelativeLayout) findViewById(R.id.adview);
			adviewlayout.setVisibility(View.VISIBLE);
		}
  	    // Counts this launch toward the rating prompt; this happens only when ads are on.
  	    if (mbAds) app_launched(this);

		// Progress is reloaded from preferences in both branches. A fresh start puts the thread in
		// the starting state, and a recreation restores the thread from the bundle written in
		// onSaveInstanceState.
		if (savedInstanceState==null) {
				mView.setGameProgress(CurrentWorld, CurrentLevel, CurrentScores);
				mThread.setState(AngryNationsView.STATE_STARTING);
		} else {
			mView.setGameProgress(CurrentWorld, CurrentLevel, CurrentScores);
			mThread.restoreState(savedInstanceState);
		}

	    // Create ad request with the emulator and test devices
	    AdRequest adRequest = new AdRequest.Builder()
	    							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    							.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
	    							.addTestDevice("AAF7584671C81D9A91B96465FA1143C1")	    							
	    							.build();

		// The request is built whether or not ads are on but is loaded only when they are, with
		// ToastAdListener receiving the ad callbacks.
		if (mbAds) {
		    // Lookup your AdView from the layout's reference
		    adView = (AdView)findViewById(R.id.adView);		
		    // Assign the ad request to the AdView
		    adView.setAdListener(new ToastAdListener(this));
		    adView.loadAd(adRequest);
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The activity was paused and resumed later...
        if (mbAds) adView.resume();
    }	
    
  @Override
  public void onPause() {
	  // Pause our thread when lunched activity or send app to home
      mView.getThread().pause(); 
      super.onPause();
      if (mbAds) adView.pause();
  }
  
  @Override
  public void onStop() {
	  // Stop our thread when lunched activity or send app to home
      mView.getThread().stopThread();
	  super.onStop();
  }
  
  @Override
  public void onDestroy() {
	// Progress goes to the same keys onCreate reads, so the next launch resumes from the view's
	// current world, level and scores.
	SharedPreferences settings = getSharedPreferences("MyFile", MODE_PRIVATE); 
	int CurrentWorld = mView.getGameWorld();
	int CurrentLevel = mView.getGameLevel();
	// The loop below indexes this array from 0 to 29, so it needs at least 30 entries or it throws
	// ArrayIndexOutOfBoundsException.
	int[] CurrentScores = mView.getScores(); 
    SharedPreferences.Editor editor = settings.edit();
	    
	Resources res = getResources();
	editor.putString("CurrentVersionString", res.getString(R.string.app_version));
		
	// A -1 from the view leaves the previously stored value in place rather than clearing it.
	if (CurrentWorld!=-1) editor.putInt("CurrentWorld2000", CurrentWorld);
    if (CurrentLevel!=-1) editor.putInt("CurrentLevel2000", CurrentLevel);
    for (int x = 0;  x < 30; x++) {
    	editor.putInt("scores2000_"+x, CurrentScores[x]);
    }
    
    // commit writes synchronously, so the preferences are saved before the thread and the ad view
    // are destroyed.
    editor.commit();	  
	
  	mView.getThread().destroyThread();	          
    if (mbAds) adView.destroy();
    super.onDestroy();  
  }
  
  /** 
   * Saves current state of the game to bundle for renewal. 
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
      // Just have the View's thread save its state into our Bundle
      super.onSaveInstanceState(outState);
      // Paired with restoreState in onCreate; only the thread's state goes into the bundle,
      // because progress is kept in preferences.
      mThread.saveState(outState);
  }
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// An unhandled Back falls through to super.onKeyDown, which lets the system finish the
		// activity. Search is always reported as handled.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (mView.doBackButton()==true) {
				result = true;  // button pressed is handled ok.
			} else {
				// When the view declines Back, ad builds show the cross-promotion prompt before
				// the key is passed on to the system.
				if (mbAds) app_goodbye(this);

				result = false;  // button pressed is NOT handled. Let system handle it.
			}
		} else if (keyCode==KeyEvent.KEYCODE_SEARCH) {
			result = mView.doSearchButton();  // ensures to stop looking for more key presses.
			// A true from the view opens the message-check prompt.
			if (result==true) doLock();
			else result = true;
	    } 
		
	    //Key was not handled, pass it it to the system for handling
	    if (result==false) result = super.onKeyDown(keyCode, event);
	    
	    //If a result was determined, return it. Otherwise pass the event along 
	    //to the next handler
	    return result;

	}

    /**
     * Asks for confirmation before any network use. Only Yes starts doProgress, and because the
     * dialog cannot be cancelled, the user must pick one of the two buttons.
     */
    public void doLock() {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage("Do you want to check for messages?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                       		dialog.cancel();
                            doProgress();
                       }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                }); 
              AlertDialog alert = builder.create();
              alert.show();    	
    }
    
    public void doProgress() {
    // Fetches a text message in the background. The progress dialog is shown on the UI thread
    // first, the lines are read and joined off that thread, and onPostExecute hides the dialog and
    // hands the result to showMessage.
    new AsyncTask<Boolean, Boolean, Boolean>() {

	    ProgressDialog dialog;
        String strMessage="";
        String line = "";
 		// Lines are joined with no separator, so a reply with the lines "ab" and "cd" arrives as
 		// "abcd".
 		String fullMessage ="";

        @Override
        protected void onPreExecute() {
	     	dialog = ProgressDialog.show(mView.getContext(),"Please Wait",
					"Checking for New Messages...", true);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
        	// Declared outside the try so the finally block can close it whether or not reading
        	// succeeded.
        	BufferedReader in = null;
        	try	{
        	URL url = new URL("https://messages.example/secret.asp");
			in = new BufferedReader(new InputStreamReader(url.openStream()));

			while ((line = in.readLine()) != null) {
				fullMessage += line;
  			}
			
 			strMessage = "";
 			if (fullMessage != "") strMessage=fullMessage;
        	} 
        	catch (MalformedURLException mUE) { strMessage = "An error was encountered. Message could not be retrieved (Ux)..."; }
        	catch (IOException iOE) { strMessage = "An error was encountered. Message could not be retrieved (IO)..."; }
        	finally { try { if (in != null) in.close(); } catch (IOException iOE) {} }
            // The Boolean result is not used; the outcome reaches onPostExecute through strMessage
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean params) {
        	// Runs on the UI thread, so the progress dialog can be dismissed and the result dialog
        	// shown from here.
        	dialog.dismiss();
			showMessage(strMessage);
        }
    }.execute(false);
    }
    
    /**
     * An empty message switches the title to "Inbox Empty" and replaces the text with a fallback
     * line. The error texts from doProgress arrive here as ordinary messages.
     */
    public void showMessage(String strMessage) {
    	String strDialogTitle;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		if (strMessage !="") {
 			strDialogTitle = "Message";
 		} else {
 			strDialogTitle = "Inbox Empty";
 			strMessage = "No message was found. Check back later.";
 		}
      builder.setMessage(strMessage)
      	.setTitle(strDialogTitle)
             .setCancelable(true)
             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
             });
      AlertDialog alert = builder.create();
      alert.show();
    }
    
    /**
     * Shows a non-cancellable welcome that names the app and version, with a single Continue
     * button.
     */
    public void createDialog(String appdata, String versiondata) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Welcome to "+appdata+" v"+versiondata+".")
               .setCancelable(false)
               .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
               }); 
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * The apprater preferences hold one launch_count and one date_firstlaunch, and app_goodbye
     * increments the same counter, so exits also move this prompt toward its threshold. It appears
     * from the fifth counted event until dontshowagain_rate is set. For example, a fourth event
     * stores 4 and shows nothing, while the next stores 5 and shows the prompt.
     */
    public static void app_launched(Context mContext) {
    	  SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
          if (prefs.getBoolean("dontshowagain_rate", false)) { return ; }
          
          SharedPreferences.Editor editor = prefs.edit();
          
          // Increment launch counter
          long launch_count = prefs.getLong("launch_count", 0) + 1;
          editor.putLong("launch_count", launch_count);

          // Get date of first launch
          Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
          if (date_firstLaunch == 0) {
        	  date_firstLaunch = System.currentTimeMillis();
              // Recorded once, on the first counted event, and read on every later one.
              editor.putLong("date_firstlaunch", date_firstLaunch);
          }

          // Wait at least n days before opening
          if (launch_count >= 5) {
        	  if (System.currentTimeMillis() >= date_firstLaunch + 
                      (0000L * 24L * 60L * 60L * 1000L)) {
        		  // The dialog receives this same editor so its Rate button can set the stop flag;
        		  // the commit below still saves the counter whether or not the dialog is shown.
        		  showRateDialog(mContext, editor);
              }
          }
          
          editor.commit();
    }   
    
    /**
     * Builds the prompt in code as a vertical layout with a text view and two buttons. "Remind me
     * later" only closes it, so the counter stays above the threshold and the prompt returns on
     * the next counted event.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate Stick Archer");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(35, 35, 35, 35);

        TextView tv = new TextView(mContext);
        tv.setText("It's not perfect - but it took some time to create. If you enjoy it, please consider rating it. Thanks!");
        tv.setWidth(320);
        tv.setPadding(0, 0, 0, 35);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate It'");
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                            // The flag is committed before the store page opens, so app_launched
                            // returns early on every later call.
                            editor.putBoolean("dontshowagain_rate", true);
                            editor.commit();                	
                	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalnevel.stickarcherdemo")));
                dialog.dismiss();
            }
        });        
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        dialog.setContentView(ll);        
        dialog.show();        
    }

    /**
     * Runs when the view does not handle Back. With a threshold of 1, the promotion can show on
     * every exit until dontshowagain_frog is set, and each call also bumps the launch_count that
     * app_launched uses.
     */
    public static void app_goodbye(Context mContext) {
  	  SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
  	  if (prefs.getBoolean("dontshowagain_frog", false)) { return ; }
  	  
	  SharedPreferences.Editor editor = prefs.edit();
	  
	  // Increment launch counter
	  long launch_count = prefs.getLong("launch_count", 0) + 1;
	  editor.putLong("launch_count", launch_count);

	  // Get date of first launch
	  Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	  if (date_firstLaunch == 0) {
		  date_firstLaunch = System.currentTimeMillis();
	      editor.putLong("date_firstlaunch", date_firstLaunch);
	  }

	  // Wait at least n days before opening
	  if (launch_count >= 1) {
		  if (System.currentTimeMillis() >= date_firstLaunch + 
	              (0000L * 24L * 60L * 60L * 1000L)) {
			  showRecDialog(mContext, editor);
	      }
	  }
	  
	  editor.commit();
    }

    /**
     * Same layout as showRateDialog, with a tappable image in place of the Rate button; tapping it
     * sets dontshowagain_frog, which silences only this prompt.
     */
    public static void showRecDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Go Frog, Go!");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(35, 35, 35, 35);

        TextView tv = new TextView(mContext);
        tv.setText("It's our latest fun, simple time-waster. Tap the frog to try it out.");
        tv.setWidth(320);
        tv.setPadding(0, 0, 0, 35);
        ll.addView(tv);

        ImageView iv = new ImageView(mContext);
        iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gofroggo));
        iv.setPadding(35, 35, 35, 35);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                            editor.putBoolean("dontshowagain_frog", true);
                            editor.commit();                	
                	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalnevel.topdownlib.gofroggo")));
                dialog.dismiss();
            }
        });        
        ll.addView(iv);

        Button b2 = new Button(mContext);
        b2.setText("Remind me Later...");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        dialog.setContentView(ll);        
        dialog.show();        
    }

    
}
