/*
 * Uninstantiable static helper that hands an intent to the given activity's startActivity; the
 * options menu changes screens through it.
 */
package com.bririvio.camaroswallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
