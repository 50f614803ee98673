/*
 * Hosts the game view full-screen and turns device input into game actions. An intent extra picks
 * the control mode: when extras are present, "SENSOR_MODE" defaults to false, and with no extras
 * at all sensor mode is on. In sensor mode accelerometer x readings reach the view's handleMoving;
 * otherwise horizontal flings do. A tap toggles pause and resume, and the ad is shown only while
 * the game is paused. The back key pauses the game and asks before leaving. Looping music starts
 * when the "sounds" preference is on, and finish, which onPause always calls, stops the music and
 * unregisters the sensor listener.
 */
package com.fenrilor.game.Penguin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

/**
 * A simple activity wrapping the game view.
 */
public class AgileBuddyActivity extends Activity 
{
	/**
	 * Fixed once in onCreate and read by both the sensor callback and the fling handler, so only
	 * one of them ever moves the player.
	 */
	private boolean mIsSensorMode;							 // control method 
	
	private AgileBuddyView mAgileBuddyView;
	
	/**
	 * Kept hidden while the game runs and made visible on every path that pauses the game.
	 */
	private AdView mAdTop;                                   // AdMob
	
	private SharedPreferences mBaseSettings;				 // Base Settings	
		
	private GestureDetector mGestureDetector = null;
	
	private AlertDialog  mExitDlg;
	
	private MediaPlayer mMusicMP;	
	
	private AsyncPlayer mAsyncPlayer;
	
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private SensorEventListener mSensorEventListener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
        super.onCreate(savedInstanceState);

        
        //hide titlebar of application, must be before setting the layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //hide statusbar of Android
        //could also be done later
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
        setContentView(R.layout.main);
        
        
    	mAgileBuddyView = (AgileBuddyView)findViewById(R.id.agile_buddy);
    	
    	//AdMob
    	mAdTop = (AdView)findViewById(R.id.ad);
    	// The game starts running, so the ad starts hidden.
    	showAd(false);
    	
    	mAgileBuddyView.setActivity(this);
    	
    	
    	Bundle extrasBundle = getIntent().getExtras();
    	// With no extras at all sensor mode is on, but extras without the key give false, so two
    	// kinds of launch can end in different modes.
    	if (extrasBundle != null) {
    		mIsSensorMode = extrasBundle.getBoolean("SENSOR_MODE", false);
    	} else {
    		mIsSensorMode = true;
    	}
    	
    	
    	// check sensor
    	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);    	
    	mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered in both modes so that no separate setup is needed; the mode check inside
        // decides whether readings are used.
        mSensorEventListener = new SensorEventListener(){

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
            	if (mIsSensorMode) {
            		// Only the x axis (values[0]) is forwarded, and the true flag tells the view
            		// it is a tilt value rather than a fling distance.
            		mAgileBuddyView.handleMoving(true, event.values[0]);
            	}
            }
    };
    
    //Register the listener to enable it..
    mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
      
    	mGestureDetector = new GestureDetector(this, new LearnGestureListener());

    	// Read with the same file name and key as any settings screen must use, since a missing
    	// "sounds" entry counts as on.
    	mBaseSettings = getBaseContext().getSharedPreferences("com.fenrilor.game.Penguin", 0);
    	
    	boolean soundOn = mBaseSettings.getBoolean("sounds", true);    	    	
    	if (soundOn){
    		playMusic();	
    	}
    }
    
    public boolean isSensorMode() {
    	return mIsSensorMode;
    }
    
    @Override
    protected void onPause() {
         super.onPause();
         //This way, when you go from this activity to another one or return to home screen and then back the from which the activity 
         //resumes it'll be the one in which the mainmenu is diplayed and focused
         //You don't want to see some other activity after clicking the game icon again, and this solves it
         finish();
    }
    
	@Override
    protected void onResume() {
         super.onResume();

    }
	
    @Override
    public void finish() {
    		// Music and the listener are released here rather than in onPause, so the dialog's
    		// "Yes" path and the onPause path both run the same cleanup.
    		stopMusic();
	    	mSensorManager.unregisterListener(mSensorEventListener,mSensor);
    		
	        super.finish();     
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{    		
    		// pause the game
    		mAgileBuddyView.gamePause();
    		
    		// The game is paused before the dialog appears, and "Cancel" leaves it paused until
    		// the player taps.
    		showAd(true);
    		
    		confirmExitDlg();
    		
    		handled = false;
    	}
    	else
    	{
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	mAgileBuddyView.gamePause();
    	showAd(true);
    	// Returning false means no menu is shown, so the menu key only pauses the game and shows
    	// the ad.
    	return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
    }
    
    public void showAd(boolean isShow) 
    {
    	if (isShow)
    	{
    		mAdTop.setVisibility(View.VISIBLE);
    	} 
    	else
    	{
    		mAdTop.setVisibility(View.GONE);
    	}
    }   
    
    public void playMusic_old() 
    {
    	stopMusic();
    	
    	if (mMusicMP == null)
    	{
    		mMusicMP = MediaPlayer.create(getBaseContext(), R.raw.m_game);
    	}
    	
    	float vol = 0.5f;				
		mMusicMP.setVolume(vol, vol);
		mMusicMP.start();
		mMusicMP.setLooping(true);
    	
    	
    }

    public void playMusic() 
    {
    	if (mAsyncPlayer == null){
    		mAsyncPlayer = new AsyncPlayer("aPlayer");
    	}
    	Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.m_game);
    	// The true argument loops the track, and playback runs on the player's own thread, so this
    	// call returns at once.
    	mAsyncPlayer.play(getBaseContext(), soundUri, true, AudioManager.STREAM_MUSIC);
    }    
    
    private void stopMusic() 
    {    	
		if (mAsyncPlayer != null){
			mAsyncPlayer.stop();	
			// Clearing the field makes the next playMusic create a fresh player.
			mAsyncPlayer = null;
		}
    }      
    
	private void confirmExitDlg() 
	{
		AlertDialog exitDlg = new AlertDialog.Builder(this)
		.setMessage("Do you want to exit?")
		.setTitle("Exit")
		.setIcon(R.drawable.tip_pool_guy)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			
				public void onClick(DialogInterface dialog, int whichButton) {			
					dialog.dismiss();
					AgileBuddyActivity.this.finish();
				}
		})
		.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
			
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
		})
		.create();

		exitDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dlg) {
			}
		});

		exitDlg.show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		// The gesture detector's answer becomes the return value, so gesture handling decides
		// whether the touch counts as consumed.
		return mGestureDetector.onTouchEvent(event);
	}
    
    class LearnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
		@Override
		public boolean onDown(MotionEvent ev) {			
			// Claiming the down event lets the detector go on to report taps and flings for the
			// same gesture.
			return true;
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}   	
    	
    	// a tap toggles between paused and running
    	public boolean onSingleTapUp(MotionEvent ev) {
			if ( mAgileBuddyView.isGamePause() ) {
				AgileBuddyActivity.this.showAd(false);
				mAgileBuddyView.gameResume();
			} else {
				AgileBuddyActivity.this.showAd(true);
				mAgileBuddyView.gamePause();
			}
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
			// Flings are ignored in sensor mode so they never compete with tilt input.
			if(!AgileBuddyActivity.this.mIsSensorMode) {
				// The start x minus the end x gives a positive value for a leftward swipe, for
				// example 300 - 100 = 200 for a swipe from x=300 to x=100.
				float x = e1.getX() - e2.getX();
				
				mAgileBuddyView.handleMoving(false, x);
			}

			return true;
        }
		
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			return true;
		}


    }    
}
