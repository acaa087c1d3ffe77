package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the analytics service's Tracker: each hit is written to the log under the tag
 * "EasyTracker" and sent nowhere.
 */
public class Tracker {
    public void sendView(String screen) {
        Log.i(EasyTracker.TAG, "sendView " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, "sendEvent " + category + "," + action + "," + label + "," + value);
    }
}
