/*
 * Stand-in for the Scoreloop leaderboard server, which can't be had here. It keeps each
 * submitted score in memory and answers on the main thread after the call returns, as a
 * network answer would: a failure when one has been set, a success otherwise.
 */
package com.scoreloop.android.coreui;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManager {
    /** Each submission as {score, mode}, oldest first. */
    public static final List<int[]> submitted = new ArrayList<int[]>();

    /** When not null, every submission fails with this; only a test sets it. */
    public static Exception failure;

    /**
     * Unlike the real Scoreloop client, nothing reaches a server: the score stays in submitted and
     * the reply is posted to the main looper.
     */
    public static void submitScore(int score, int mode, final RequestControllerObserver observer) {
        submitted.add(new int[] {score, mode});
        final Exception answer = failure;
        final RequestController controller = new RequestController();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (answer != null) {
                    observer.requestControllerDidFail(controller, answer);
                } else {
                    observer.requestControllerDidReceiveResponse(controller);
                }
            }
        });
    }
}
