/*
 * Process-wide cache of decoded asset bitmaps, keyed by asset path. A hit returns the drawable at
 * once. A miss queues the decode on a single background thread and returns null; the result is
 * then stored and handed to the callback in a post to the main looper, so the map itself is only
 * touched on the main thread. A second miss for the same path before the first decode lands queues
 * another decode.
 */
package com.bririvio.camaroswallpapers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's cache of bitmaps decoded from its assets. The cache is read and written on the main
 * thread only; decoding happens on a background thread.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final Map<String, BitmapDrawable> bitmaps = new HashMap<>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCache(Context context) {
        this.context = context;
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, whichever context the first caller passes, so no
            // activity is kept alive by the singleton.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the cached bitmap of the asset, or null; then the asset is decoded in the
     * background, cached, and handed to the callback on the main thread
     */
    public BitmapDrawable getBitmap(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable bitmap = bitmaps.get(assetPath);
        if (bitmap != null) {
            return bitmap;
        }
        decoder.execute(() -> {
            try (InputStream in = context.getAssets().open(assetPath)) {
                final BitmapDrawable decoded = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                mainHandler.post(() -> {
                    bitmaps.put(assetPath, decoded);
                    callback.onImageLoaded(decoded);
                });
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and the callback is never called.
                e.printStackTrace();
            }
        });
        return null;
    }
}
