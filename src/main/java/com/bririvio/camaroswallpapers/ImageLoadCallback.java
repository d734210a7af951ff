/*
 * Delivers a decoded bitmap only while the view's tag still equals this callback's path, then
 * clears the tag to mark the view as no longer waiting; a view re-tagged for another path, or
 * untagged, is left alone.
 */
package com.bririvio.camaroswallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a bitmap loaded by {@link BitmapCache} into the view that asked for it, unless the view
 * has moved on to another path meanwhile (its tag tells which path it waits for).
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable bitmap) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(bitmap);
            view.setTag(null);
        }
    }
}
