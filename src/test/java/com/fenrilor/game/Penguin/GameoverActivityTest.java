/*
 * Runs GameoverActivity under Robolectric with scores 3 and 7, and checks what it shows, what it
 * submits to the Scoreloop stub and how it handles success and failure. The stub posts its reply
 * to the main looper, so answer must run before a reply takes effect. The stub's static list and
 * failure field are cleared after each test.
 */
package com.fenrilor.game.Penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.scoreloop.android.coreui.ScoreloopManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameoverActivityTest {

    /**
     * Current 3 and high 7 differ, so the tests can tell which score an action uses.
     */
    private static GameoverActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameoverActivity.class)
                .putExtra("curScore", 3).putExtra("highScore", 7);
        return Robolectric.buildActivity(GameoverActivity.class, intent).setup().get();
    }

    private static String text(GameoverActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the reply the stub posted when the score was submitted.
     */
    private static void answer() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearServer() {
        // Static state would otherwise carry one test's submissions or failure into the next.
        ScoreloopManager.submitted.clear();
        ScoreloopManager.failure = null;
    }

    @Test
    public void showsTheScoresItIsGiven() {
        GameoverActivity activity = start();
        assertEquals("3", text(activity, R.id.tv_cur_score));
        assertEquals("7", text(activity, R.id.tv_high_score));
    }

    @Test
    public void submitSendsTheHighScoreAndClosesTheProgressOnSuccess() {
        GameoverActivity activity = start();
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the reply is pending.
        assertTrue(progress.isShowing());

        answer();

        assertEquals(1, ScoreloopManager.submitted.size());
        // Entries are {score, mode}, so this checks that the high score 7 is sent and not the
        // current 3.
        assertEquals(7, ScoreloopManager.submitted.get(0)[0]);
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailureOffersToSubmitAgain() {
        // Set before the click because the stub reads it at the moment the score is submitted.
        ScoreloopManager.failure = new Exception("offline");
        GameoverActivity activity = start();
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        answer();

        assertFalse(progress.isShowing());
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload Failure!", shadowOf(failure).getTitle());
        // The positive button submits again, hence the second entry.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer();

        assertEquals(2, ScoreloopManager.submitted.size());
    }

    @Test
    public void aFailureAfterQuittingShowsNoDialog() {
        ScoreloopManager.failure = new Exception("offline");
        GameoverActivity activity = start();
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress and quitting both happen before the failure reply runs.
        progress.cancel();
        activity.findViewById(R.id.btn_quit).performClick();
        answer();

        // The progress dialog is still the latest one, so the late failure opened no dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tryAgainOpensTheTipsAndQuitFinishes() {
        GameoverActivity activity = start();
        activity.findViewById(R.id.btn_tryagain).performClick();
        // Try again goes back to the tips screen, not straight into a round.
        assertEquals(TipsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        GameoverActivity other = start();
        other.findViewById(R.id.btn_quit).performClick();
        assertTrue(other.isFinishing());
    }
}
