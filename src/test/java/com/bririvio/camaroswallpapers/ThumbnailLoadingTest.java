/*
 * Unit tests of thumbnail loading: the tag check that keeps a late bitmap out of a recycled view,
 * and the cache's path from a null first answer through a background decode to an immediate cached
 * answer.
 */
package com.bririvio.camaroswallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoadingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadedBitmapGoesOnlyToViewStillWaitingForItsPath() {
        ImageView view = new ImageView(context);
        BitmapDrawable bitmap = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The recycled view has moved on from path a to path b.
        view.setTag("b");
        new ImageLoadCallback(view, "a").onImageLoaded(bitmap);
        assertNull(view.getDrawable());
        assertEquals("b", view.getTag());

        // The matching callback sets the bitmap and clears the tag to mark the view done.
        new ImageLoadCallback(view, "b").onImageLoaded(bitmap);
        assertSame(bitmap, view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void cacheDecodesInBackgroundThenAnswersAtOnce() throws InterruptedException {
        String path = "Gallery225501/gallery_1/cyan.jpg";
        ImageView view = new ImageView(context);
        view.setTag(path);
        BitmapCache cache = BitmapCache.getInstance(context);
        assertNull(cache.getBitmap(path, new ImageLoadCallback(view, path)));
        // Sleeps, then idles the main looper, up to 500 times, until the posted callback clears
        // the tag.
        for (int tries = 0; tries < 500 && view.getTag() != null; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(480, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
        // The second request hits the cache, so the null callback is never used and the same
        // drawable instance comes back.
        assertSame(view.getDrawable(), cache.getBitmap(path, null));
    }
}
