/*
 * Stand-in for the analytics service, which is not rebuilt here: each event goes to the log.
 */
package com.bririvio.camaroswallpapers;

import android.util.Log;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i("AnalyticsTracker", category + ": " + action + ": " + label);
    }
}
