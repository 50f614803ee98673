/*
 * Stand-in for the Scoreloop leaderboard client's request controller: the plain object that
 * ScoreloopManager hands to a RequestControllerObserver with its answer.
 */
package com.scoreloop.client.android.core.controller;

public class RequestController {
}
