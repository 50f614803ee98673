/*
 * Runs AgileBuddyActivity under Robolectric with its real layout and drives it with sensor events,
 * touches, keys and lifecycle calls. The main looper is paused, so nothing moves until play
 * advances its clock, and the view posts and runs one frame every 30 ms of that clock. start keeps
 * the controller in a field for the lifecycle test, and the music tests share the players queue,
 * which is filled from a create listener. Game state is read straight from the view's
 * package-visible fields.
 */
package com.fenrilor.game.Penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AgileBuddyActivityTest {
    private ActivityController<AgileBuddyActivity> controller;

    private AgileBuddyActivity start() {
        return start(true);
    }

    private AgileBuddyActivity start(boolean sensorMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgileBuddyActivity.class)
                .putExtra("SENSOR_MODE", sensorMode);
        // setup runs create, start and resume and makes the window visible.
        controller = Robolectric.buildActivity(AgileBuddyActivity.class, intent).setup();
        AgileBuddyActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();           // lays the view out: the round starts
        // mRoleX and mFootboards are ready for the caller because the round started during that
        // idle.
        return activity;
    }

    private static AgileBuddyView view(AgileBuddyActivity activity) {
        return (AgileBuddyView) activity.findViewById(R.id.agile_buddy);
    }

    /**
     * Advances the paused looper's clock; with a 30 ms frame, 1000 ms runs about 33 frames.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks that the round ended the way gameOver ends it, and returns the started intent for its
     * score extras.
     */
    private static Intent gameover(AgileBuddyActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameoverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    /**
     * A press and a lift 50 ms apart at one point, then a second of looper time, which runs frames
     * unless the tap paused the game.
     */
    private static void tap(AgileBuddyActivity activity, long time) {
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        play(1000);
    }

    private static void press(AgileBuddyActivity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();  // where the window hands key events
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static int adVisibility(AgileBuddyActivity activity) {
        return activity.findViewById(R.id.ad).getVisibility();
    }

    @Test
    public void tiltToThePositiveSideMovesTheBuddyLeft() {
        // The accelerometer must be registered before start so the activity finds it when it
        // begins listening.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        AgileBuddyActivity activity = start();
        float x = view(activity).mRoleX;

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(1).setValues(new float[] {3f, 0f, 9f}).build());
        // Gives the frames time to apply the sideways speed.
        play(300);

        assertTrue(view(activity).mRoleX < x);
    }

    @Test
    public void withoutSensorModeASwipeToTheLeftMovesTheBuddyLeft() {
        AgileBuddyActivity activity = start(false);
        float x = view(activity).mRoleX;
        long now = SystemClock.uptimeMillis();

        // A swipe from x 300 to 120 within 40 ms with no looper time, so the buddy must move at
        // once and not through frames.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 120, 300, 0));

        assertTrue(view(activity).mRoleX < x);
    }

    @Test
    public void ridingToTheTopEndsTheRoundKeepingAHigherStoredHighScore() {
        // A stored high score above anything this round can reach.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fenrilor.game.Penguin", 0)
                .edit().putInt("highScore", 5).commit();
        AgileBuddyActivity activity = start();

        // With no input, the start footboard carries the buddy up until its top passes 0, which
        // ends the round without a landing.
        play(10000);

        Intent next = gameover(activity);
        assertEquals(0, next.getIntExtra("curScore", -1));
        // max(5, 0) keeps the stored 5.
        assertEquals(5, next.getIntExtra("highScore", -1));
    }

    @Test
    public void landingOnANewFootboardScoresOneAndRaisesTheHighScore() {
        AgileBuddyActivity activity = start();
        AgileBuddyView view = view(activity);
        // Index 1 lies one gap below the start footboard; moving it to the left edge puts it under
        // the buddy once the buddy is flung there.
        AgileBuddyView.Footboard below = view.mFootboards.get(1);
        below.x = 0;
        view.handleMoving(false, 1000);                     // flung to the left edge, off the start

        // moveRole clamped the 1000 px move to x 0, so these frames let the buddy fall from the
        // start height onto the moved footboard.
        play(1000);
        // One point for the first landing on a new footboard.
        assertEquals(1, view.mScore);

        // Riding that footboard to the top ends the round; with nothing stored, max(0, 1) = 1 is
        // saved.
        play(10000);
        Intent next = gameover(activity);
        assertEquals(1, next.getIntExtra("curScore", -1));
        assertEquals(1, next.getIntExtra("highScore", -1));
        assertEquals(1, activity.getSharedPreferences("com.fenrilor.game.Penguin", 0).getInt("highScore", 0));
    }

    @Test
    public void fallingBelowTheBottomEndsTheRound() {
        AgileBuddyActivity activity = start();
        AgileBuddyView view = view(activity);
        // bound - 1 is the largest value randomX can ask for, since its bound already adds 1.
        view.mRandom = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;                           // new footboards at the right edge
            }
        };
        // Every footboard but the start one moves right, so none is under the buddy at the left
        // edge and it falls through the bottom.
        for (AgileBuddyView.Footboard fb : view.mFootboards.subList(1, view.mFootboards.size())) {
            fb.x = view.getWidth() - 80;
        }
        view.handleMoving(false, 1000);

        play(2000);

        assertEquals(0, gameover(activity).getIntExtra("curScore", -1));
    }

    @Test
    public void aTapPausesAndShowsTheAdTheNextResumes() {
        AgileBuddyActivity activity = start();
        AgileBuddyView view = view(activity);
        long now = SystemClock.uptimeMillis();

        tap(activity, now);
        assertTrue(view.isGamePause());
        assertEquals(View.VISIBLE, adVisibility(activity));
        // mRoleY is read right after the pause and compared below with zero tolerance.
        float y = view.mRoleY;
        play(1000);
        assertEquals(y, view.mRoleY, 0f);                   // no frames while paused

        tap(activity, now + 5000);
        assertFalse(view.isGamePause());
        // Resuming hides the ad again.
        assertEquals(View.GONE, adVisibility(activity));
    }

    @Test
    public void backAsksToExitAndOnlyYesFinishes() {
        AgileBuddyActivity activity = start();
        press(activity, KeyEvent.KEYCODE_BACK);

        assertTrue(view(activity).isGamePause());
        assertEquals(View.VISIBLE, adVisibility(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle());
        // The neutral button closes the dialog and keeps the game open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        play(100);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        press(activity, KeyEvent.KEYCODE_BACK);
        // Only the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        play(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuKeyPausesAndShowsTheAdButNoMenu() {
        AgileBuddyActivity activity = start();
        press(activity, KeyEvent.KEYCODE_MENU);

        assertTrue(view(activity).isGamePause());
        assertEquals(View.VISIBLE, adVisibility(activity));
        // Only the activity's own window root exists; a shown options menu would add another.
        assertEquals(1, WindowManagerGlobal.getInstance().getViewRootNames().length); // no menu window
    }

    @Test
    public void leavingTheScreenFinishesIt() {
        AgileBuddyActivity activity = start();
        // Moving to paused, as when the screen is left, is expected to finish the activity.
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    /**
     * A thread-safe queue, since the create listener may run on the player's own thread.
     */
    private final BlockingQueue<MediaPlayer> players = new LinkedBlockingQueue<MediaPlayer>();

    private void listenForPlayers() {
        // Registers the game music resource with the shadow player so it can be prepared;
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
        Uri music = Uri.parse("android.resource://com.fenrilor.game.Penguin/" + R.raw.m_game);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every player created from now on is added to the queue.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void await(MediaPlayer player, ShadowMediaPlayer.State state) throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s before the final assert.
        for (int i = 0; i < 100 && shadowOf(player).getState() != state; i++) {
            Thread.sleep(50);                               // AsyncPlayer works on its own thread
        }
        assertEquals(state, shadowOf(player).getState());
    }

    @Test
    public void musicLoopsWhenSoundsIsUnsetAndStopsWithTheScreen() throws InterruptedException {
        listenForPlayers();
        AgileBuddyActivity activity = start();

        // Waits up to 5 s; null would mean no player was created.
        MediaPlayer player = players.poll(5, TimeUnit.SECONDS);
        await(player, ShadowMediaPlayer.State.STARTED);
        assertTrue(player.isLooping());

        activity.finish();
        // Finishing the screen should release the player, which the shadow reports as END.
        await(player, ShadowMediaPlayer.State.END);
    }

    @Test
    public void noMusicWhenSoundsIsOff() throws InterruptedException {
        // Turns sounds off before the activity reads its preferences at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fenrilor.game.Penguin", 0)
                .edit().putBoolean("sounds", false).commit();
        listenForPlayers();
        start();

        // One second with no player created counts as no music.
        assertNull(players.poll(1, TimeUnit.SECONDS));
    }
}
