/*
 * Stand-in for the Scoreloop leaderboard client's callback: told whether a request succeeded.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
    void requestControllerDidFail(RequestController aRequestController, Exception exception);

    void requestControllerDidReceiveResponse(RequestController aRequestController);
}
