/*
 * Checks that a touch on the tips screen starts AgileBuddyActivity in sensor mode and finishes the
 * tips screen.
 */
package com.fenrilor.game.Penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    @Test
    public void aTouchStartsTheGameInSensorModeAndFinishes() {
        TipsActivity activity = Robolectric.setupActivity(TipsActivity.class);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The screen reacts on the lift, so both halves of the touch are sent.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgileBuddyActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means the extra must be present and true.
        assertTrue(next.getBooleanExtra("SENSOR_MODE", false));
        assertTrue(activity.isFinishing());
    }
}
