/*
 * Runs one round of the game on a custom View, driven by a Runnable that reposts itself every
 * FRAME_MS on the view's handler. The first layout with a real size builds a column of footboards
 * a fifth of the height apart and sets the buddy on the middle one. Each frame then raises the
 * footboards, drops the top one once it is off screen, adds one at the bottom, moves the buddy
 * sideways, and either carries it on its footboard or lets it fall and checks for a landing. The
 * round ends once the buddy's top leaves the view, and gameOver stores the high score and opens
 * GameoverActivity through the activity given to setActivity, which must be set by then.
 * handleMoving, gamePause and gameResume are the inputs from outside, and onDraw only paints the
 * state.
 */
package com.fenrilor.game.Penguin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The game itself: footboards rise through the field and the buddy rides them or falls.
 */
public class AgileBuddyView extends View 
{
	private static final int FRAME_MS = 30;				// time between two frames
	private static final float RISE_STEP = 2f;			// pixels a footboard rises each frame
	private static final float GRAVITY = 1f;			// fall speed gained each frame
	private static final float MAX_FALL_SPEED = 12f;
	private static final float TILT_FACTOR = 1f;		// pixels a frame for each m/s² of tilt
	/**
	 * With a view 800 px high the gap is 160 px.
	 */
	private static final int FOOTBOARD_ROWS = 5;		// footboards spacing is the height over this
	
	static class Footboard {
		float x, y;
		boolean landed;								// scored already
		
		Footboard(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
	
	private AgileBuddyActivity mActivity;
	
	private final Bitmap mFootboardBmp;
	private final Bitmap mRoleBmp;
	private final Paint mScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Package-visible so a test can swap in its own generator and fix where new footboards appear.
	 */
	Random mRandom = new Random();
	/**
	 * Kept in screen order, highest first: nextFrame removes only index 0 and appends after the
	 * last one.
	 */
	final List<Footboard> mFootboards = new ArrayList<Footboard>();
	private float mGap;
	
	float mRoleX, mRoleY;									// top left of the buddy
	private float mSideSpeed, mFallSpeed;
	private Footboard mStandOn;								// null while falling
	int mScore;
	
	/**
	 * mStarted makes startRound run once, and mOver keeps gameResume from restarting frames after
	 * the round ended.
	 */
	private boolean mStarted, mPaused, mOver;
	
	private final Runnable mFrame = new Runnable() {
		public void run() {
			nextFrame();
		}
	};
	
	public AgileBuddyView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mFootboardBmp = BitmapFactory.decodeResource(getResources(), R.drawable.footboard_normal);
		mRoleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.role_standing);
		mScorePaint.setColor(Color.rgb(13, 71, 161));
		mScorePaint.setTextSize(24);
	}
	
	public void setActivity(AgileBuddyActivity activity) {
		mActivity = activity;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Later size changes never rebuild the round, and a zero size waits for a real layout.
		if (!mStarted && w > 0 && h > 0) {
			startRound(w, h);
		}
	}
	
	private void startRound(int w, int h) {
		mStarted = true;
		mGap = (float) h / FOOTBOARD_ROWS;
		
		Footboard start = new Footboard((w - mFootboardBmp.getWidth()) / 2f, h / 2f);
		start.landed = true;								// the starting footboard scores nothing
		mFootboards.add(start);
		// For h = 800: the gap is 160 and the start is at 400, then come 560 and 720; 880 is off
		// screen, so the field starts with footboards only below the start.
		for (float y = start.y + mGap; y < h; y += mGap) {
			mFootboards.add(new Footboard(randomX(), y));
		}
		
		mRoleX = start.x + (mFootboardBmp.getWidth() - mRoleBmp.getWidth()) / 2f;
		mRoleY = start.y - mRoleBmp.getHeight();
		mStandOn = start;
		
		// If the game is paused before the first layout, no frame is posted; gameResume posts it
		// later because mStarted is now true.
		if (!mPaused) {
			postDelayed(mFrame, FRAME_MS);
		}
	}
	
	private float randomX() {
		// The bound includes the right edge: a width of 480 and a 100 px bitmap give x from 0 to
		// 380. The view must be at least as wide as the bitmap.
		return mRandom.nextInt(getWidth() - mFootboardBmp.getWidth() + 1);
	}
	
	private boolean isAbove(Footboard fb) {
		// The buddy counts as above a footboard when its horizontal center lies within the
		// footboard's width, edges included.
		float feetX = mRoleX + mRoleBmp.getWidth() / 2f;
		return feetX >= fb.x && feetX <= fb.x + mFootboardBmp.getWidth();
	}
	
	private void nextFrame() {
		for (Footboard fb : mFootboards) {
			fb.y -= RISE_STEP;
		}
		// At most one is removed per frame, which is enough because footboards rise only 2 px per
		// frame and sit a gap apart.
		if (mFootboards.get(0).y + mFootboardBmp.getHeight() < 0) {
			mFootboards.remove(0);
		}
		Footboard last = mFootboards.get(mFootboards.size() - 1);
		// With h = 800 and the last footboard at 640, the next slot at 800 is on screen, so one is
		// added there.
		if (last.y + mGap <= getHeight()) {
			mFootboards.add(new Footboard(randomX(), last.y + mGap));
		}
		
		// Negated, so a positive tilt speed moves the buddy left.
		moveRole(-mSideSpeed);
		
		// Checked after the sideways move, so stepping past the edge starts a fall in this same
		// frame.
		if (mStandOn != null && !isAbove(mStandOn)) {
			mStandOn = null;								// walked off its edge
		}
		if (mStandOn != null) {
			mRoleY = mStandOn.y - mRoleBmp.getHeight();
		} else {
			float oldFeet = mRoleY + mRoleBmp.getHeight();
			// The speed goes 1, 2, 3 px per frame and so on, and stays at 12.
			mFallSpeed = Math.min(mFallSpeed + GRAVITY, MAX_FALL_SPEED);
			mRoleY += mFallSpeed;
			float feet = mRoleY + mRoleBmp.getHeight();
			// Example: feet at 400, a footboard whose top was 402 and is now 400, and a fall of 3
			// px bring the feet to 403, so the buddy lands. The first match in screen order wins.
			for (Footboard fb : mFootboards) {
				// the footboard's top before this frame's rise was fb.y + RISE_STEP
				if (oldFeet <= fb.y + RISE_STEP && feet >= fb.y && isAbove(fb)) {
					land(fb);
					break;
				}
			}
		}
		
		// Below zero, the buddy was carried past the top; above the height, it fell wholly out
		// below.
		if (mRoleY < 0 || mRoleY > getHeight()) {
			gameOver();
			// Returning without posting ends the frame chain for good.
			return;
		}
		
		invalidate();
		postDelayed(mFrame, FRAME_MS);
	}
	
	private void land(Footboard fb) {
		mStandOn = fb;
		mFallSpeed = 0;
		mRoleY = fb.y - mRoleBmp.getHeight();
		// Only the first landing on a footboard scores, and the start footboard is marked
		// beforehand.
		if (!fb.landed) {
			fb.landed = true;
			mScore++;
		}
	}
	
	private void moveRole(float dx) {
		mRoleX = Math.max(0, Math.min(mRoleX + dx, getWidth() - mRoleBmp.getWidth()));
	}
	
	private void gameOver() {
		mOver = true;
		
		// Mode 0 is Context.MODE_PRIVATE. The stored value only grows, and commit writes it before
		// the next screen opens.
		SharedPreferences settings = mActivity.getSharedPreferences("com.fenrilor.game.Penguin", 0);
		int highScore = Math.max(settings.getInt("highScore", 0), mScore);
		settings.edit().putInt("highScore", highScore).commit();
		
		Intent i = new Intent(mActivity, GameoverActivity.class);
		i.putExtra("curScore", mScore);
		i.putExtra("highScore", highScore);
		mActivity.startActivity(i);
		mActivity.finish();
	}
	
	/**
	 * A positive value moves the buddy left. With isSensor, value is the tilt in m/s² and sets
	 * the sideways speed; else it is a distance in pixels, moved at once.
	 */
	public void handleMoving(boolean isSensor, float value) {
		if (isSensor) {
			// A tilt of 3 gives 3 px per frame, applied in nextFrame.
			mSideSpeed = value * TILT_FACTOR;
		} else {
			moveRole(-value);
		}
	}
	
	public void gamePause() {
		mPaused = true;
		removeCallbacks(mFrame);
	}
	
	public void gameResume() {
		mPaused = false;
		// Removing first keeps two resumes in a row from starting two frame chains.
		removeCallbacks(mFrame);
		if (mStarted && !mOver) {
			postDelayed(mFrame, FRAME_MS);
		}
	}
	
	public boolean isGamePause() {
		return mPaused;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn back to front: background, footboards, buddy, then the score.
		canvas.drawColor(Color.rgb(179, 229, 252));
		for (Footboard fb : mFootboards) {
			canvas.drawBitmap(mFootboardBmp, fb.x, fb.y, null);
		}
		canvas.drawBitmap(mRoleBmp, mRoleX, mRoleY, null);
		canvas.drawText("Score: " + mScore, 10, 30, mScorePaint);
	}
}
