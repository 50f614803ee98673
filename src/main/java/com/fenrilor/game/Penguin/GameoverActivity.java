/*
 * Shows the game-over scores and offers to submit, retry or quit. The current and high scores
 * arrive as int extras "curScore" and "highScore" and count as 0 when there are no extras. Submit
 * uploads the high score through ScoreloopManager while a cancelable progress dialog is shown. A
 * nested observer closes that dialog when a response or a failure arrives, and on failure it
 * offers to run the submit again. Try again opens TipsActivity and closes this screen, and quit
 * only closes it.
 */
package com.fenrilor.game.Penguin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.scoreloop.android.coreui.ScoreloopManager;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

public class GameoverActivity extends Activity implements View.OnClickListener 
{
	
	private SharedPreferences mBaseSettings;
	
    private int mCurScore;
    private int mHighScore;	
	
    private ProgressDialog  waitDlg   = null;   
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        //hide titlebar of application, must be before setting the layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //hide statusbar of Android
        //could also be done later
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
        setContentView(R.layout.gameover);
        Button btn =(Button)findViewById(R.id.btn_submit);
        btn.setOnClickListener(this);
           
        btn =(Button)findViewById(R.id.btn_tryagain);
        btn.setOnClickListener(this);
        
        btn =(Button)findViewById(R.id.btn_quit);
        btn.setOnClickListener(this);
        
		// Get Parameters
		Bundle extrasBundle = getIntent().getExtras();
		if(extrasBundle != null) 
		{
			mCurScore = extrasBundle.getInt("curScore", 0);	
			mHighScore = extrasBundle.getInt("highScore", 0);
		} 
		
		TextView curScore  = (TextView) findViewById(R.id.tv_cur_score);
		curScore.setText(Integer.toString(mCurScore));
		
		TextView highScore  = (TextView) findViewById(R.id.tv_high_score);
		highScore.setText(Integer.toString(mHighScore));
	   	
    }

    public void onClick(View v) 
    {
    	Intent i = null;    	
    	boolean needStartIntent = false;
    	
    	
    	switch (v.getId()) 
		{
		case R.id.btn_submit: 
			showSubmitScoreDlg();
		    break;
		    
		case R.id.btn_tryagain:    
			// TipsActivity is started before finish so it replaces this screen in the back stack.
			startActivity(new Intent(this, TipsActivity.class));
		    finish();		    
		    break;
		    
		case R.id.btn_quit:
			finish();		    
		    break;
		    
		default:		
			break;
		}
		
		if (needStartIntent) 
		{
			startActivity(i);
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		 
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	   private void waitDlgShow() 
	    {	    	
	    	// Any dialog still showing is dismissed first, so repeated submits leave only one
	    	// progress dialog on screen.
	    	if (waitDlg != null && waitDlg.isShowing())
	    	{
	    		waitDlg.dismiss();
	    	}
	    	
	        waitDlg = ProgressDialog.show(GameoverActivity.this, "", 
	                        "Submit Score to Server...", true);
	        // The user can dismiss the dialog with back while the request keeps running; the
	        // observer's later close then finds it no longer showing.
	        waitDlg.setCancelable(true);
	    }  
	    
	    private void waitDlgClose() 
	    {  
	    	if (waitDlg != null && waitDlg.isShowing())
	    	{
	    		// The field is cleared only when the dialog was still showing, so after a user
	    		// cancel it keeps pointing at the dismissed dialog.
	    		waitDlg.dismiss();
	    		waitDlg = null;
	    	}
	    }  

	    
	   public void showSubmitScoreDlg() 
	   {	
		   waitDlgShow();
			
	        final int DEFAULT_MODE = 0;
	        // The high score, not the current one, is uploaded, in mode 0; the result comes back
	        // asynchronously through the observer.
	        ScoreloopManager.submitScore(mHighScore, DEFAULT_MODE, new ScoreSubmitObserver());		              
	    }
	    
	    private class ScoreSubmitObserver implements RequestControllerObserver 
	    {

	        /**
	         * Closes the progress dialog and, unless the screen has been quit, offers a retry. "Yes"
	         * runs the whole submit again, including a new progress dialog.
	         */
	        public void requestControllerDidFail(RequestController aRequestController, final Exception exception) {
	        	waitDlgClose();
	        	// No retry dialog is built once the activity is closing, because its window is
	        	// going away.
	        	if (isFinishing()) {
	        		return;
	        	}
	            new AlertDialog.Builder(GameoverActivity.this)
	                    .setTitle("Upload Failure!")
	                    .setMessage("Network error, submit again?")
	                    .setIcon(R.drawable.icon)
	                    .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	                    		
	                    		public void onClick(DialogInterface dialog, int whichButton) {			
	                    			dialog.dismiss();
	                    			// The retry calls back into the same entry point, so every
	                    			// attempt gets a new progress dialog and a new observer.
	                    			showSubmitScoreDlg();
	                    		}
	                    })
	                    
	                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
	                    		
	                    		public void onClick(DialogInterface dialog, int whichButton) {
	                    			dialog.dismiss();
	                    		}
	                    })
	                    .create()
	                    .show();
	        }

	        public void requestControllerDidReceiveResponse(RequestController aRequestController) {
	        	// A response of any kind only closes the progress dialog; no outcome is shown to
	        	// the user.
	        	waitDlgClose();	        	
	        }
	    }	
}
