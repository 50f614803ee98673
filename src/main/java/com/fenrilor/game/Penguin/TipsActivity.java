/*
 * Shows the how-to-play layout full screen with the screen kept on. Lifting a finger starts
 * AgileBuddyActivity in sensor mode and finishes this screen.
 */
package com.fenrilor.game.Penguin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The launcher: shows how to play, and a touch starts a round.
 */
public class TipsActivity extends Activity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //hide titlebar of application, must be before setting the layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //hide statusbar of Android
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        // FLAG_FULLSCREEN is the flag that hides the status bar; the one above keeps the screen
        // on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.tips);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// Only the lift starts the game; a press falls through to the default handling.
    	if (event.getAction() == MotionEvent.ACTION_UP) 
    	{
    		Intent i = new Intent(this, AgileBuddyActivity.class);
    		i.putExtra("SENSOR_MODE", true);
    		startActivity(i);
    		finish();
    		return true;
    	}
    	return super.onTouchEvent(event);
    }
}
