/*
 * Stand-in for the ad service's banner, which is not rebuilt here: the banner area stays empty.
 */
package com.bririvio.camaroswallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {
    private AdBannerHelper() {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout) {
    }
}
