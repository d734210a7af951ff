/*
 * Fixed feature switch: the wallpaper restriction check is hard-coded to answer false.
 */
package com.bririvio.camaroswallpapers;

/**
 * The app's feature settings.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * @return true when setting photos as wallpaper is turned off; this app allows it
     */
    public static boolean isWallpaperRestricted() {
        return false;
    }
}
