/*
 * Holds the wallpaper flow's fixed switches, both hard-coded true, and a launcher that starts the
 * system's ACTION_SET_WALLPAPER picker from the given activity.
 */
package com.bririvio.camaroswallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's wallpaper settings and the system's wallpaper picker.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * @return true: a photo is set as wallpaper through the 'Set as' chooser
     */
    public static boolean prefersChooser() {
        return true;
    }

    /**
     * @return true: where no app takes the chooser, the system's wallpaper picker is offered
     */
    public static boolean canPromptForApp() {
        return true;
    }

    /**
     * Starts the system's wallpaper picker.
     */
    public static void promptForApp(Activity activity) {
        // An implicit intent with no data or type, so any app answering ACTION_SET_WALLPAPER can
        // take it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
