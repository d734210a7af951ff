/*
 * Robolectric end-to-end tests, run once per gallery with its menu index, asset folder and
 * resource prefix. Each test starts from the launch intent and, for the second gallery, moves
 * there through the first screen's options menu. It then drives the grid as a user would: tap,
 * long-press and the photo menu's two entries. Expectations come from the app's resources and
 * assets looked up by name. Shadows record started intents, permission requests, dialogs, toasts
 * and MediaStore inserts, which the tests read back in order.
 */
package com.bririvio.camaroswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of both galleries, each run from the app's start as a user would: the launcher
 * activity that the manifest names, and the options menu for the second gallery.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryJobsTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Rows of menu index, asset folder and resource prefix; each run is named by the prefix, so a
     * failure names its gallery.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{2}")
    public static List<Object[]> galleries() {
        return Arrays.asList(
                new Object[]{0, "Gallery225500/gallery_0/", "Gallery225500"},
                new Object[]{1, "Gallery225501/gallery_1/", "Gallery225501"});
    }

    private final int menuIndex;
    private final String folder;
    private final String gallery;
    private final Context context = RuntimeEnvironment.getApplication();

    public GalleryJobsTest(int menuIndex, String folder, String gallery) {
        this.menuIndex = menuIndex;
        this.folder = folder;
        this.gallery = gallery;
    }

    @Test
    public void startShowsSquareThumbnailsOfOwnEntriesInGrid() throws Exception {
        Activity activity = start();
        // Title resources follow the prefix, e.g. Gallery225501_activity_title for the second
        // gallery.
        assertEquals(string(gallery + "_activity_title"), activity.getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Robolectric's screen is 320x470 px: a third of the shorter side, 106, fits 3.02 times, so 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        String[] thumbnails = array(gallery + "_photo_index_files");
        // getChildCount counts only the cells laid out, so this also requires every entry of the
        // index array to be on screen.
        assertEquals(thumbnails.length, recycler.getChildCount());
        // Thumbnails arrive later through the bitmap cache, so this waits until every cell's tag
        // has been cleared.
        waitForThumbnails(recycler);
        for (int i = 0; i < thumbnails.length; i++) {
            View cell = recycler.getChildAt(i);
            ImageView thumbnail = cell.findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getWidth());
            assertEquals(80, thumbnail.getHeight());
            // 4dp of spacing, half of it on each side of a cell.
            assertEquals(2 + 80 * i, cell.getLeft());
            // sameAs compares size, config and pixels, so the view must hold the asset's bitmap
            // unscaled and unaltered.
            assertTrue(decode(folder + thumbnails[i]).sameAs(bitmapOf(thumbnail)));
        }
    }

    @Test
    public void optionsMenuListsBothGalleriesAndOpensTheChosenOne() throws Exception {
        Activity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(2, menu.size());
        assertEquals(string("Gallery225500_activity_title"), menu.getItem(0).getTitle().toString());
        assertEquals(string("Gallery225501_activity_title"), menu.getItem(1).getTitle().toString());
        // 1 - menuIndex is the other gallery: item 1 from the first gallery, item 0 from the
        // second.
        activity.onOptionsItemSelected(menu.getItem(1 - menuIndex));
        // 225501 - menuIndex names the other gallery: Gallery225501 from the first, Gallery225500
        // from the second.
        assertEquals(Gallery225500.class.getPackage().getName() + ".Gallery" + (225501 - menuIndex),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensFullPhotoAtTappedPosition() throws Exception {
        Activity activity = start();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Starting at 1 keeps a missing extra, which the viewer reads as 0, from passing by
        // accident.
        for (int position = 1; position <= 2; position++) {
            recycler.getChildAt(position).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // For a class in the app's package the short name begins with a dot, e.g.
            // .Gallery225500_Content; substring(1) drops it.
            assertEquals(gallery + "_Content", intent.getComponent().getShortClassName().substring(1));
            assertEquals(position, intent.getIntExtra("index_position", -1));
            // Builds the viewer from that same intent; its content root's first child is the photo
            // view.
            Activity content = build(intent);
            ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
            // The full photo comes from the _photo_files array, not the thumbnail index array.
            assertTrue(decode(photo(position)).sameAs(bitmapOf(photo)));
        }
    }

    @Test
    public void longPressShowsPhotoMenu() throws Exception {
        Activity activity = start();
        AlertDialog menu = longPress(activity, 2);
        assertEquals(string("photo_context_menu_title"), shadowOf(menu).getTitle().toString());
        assertEquals(2, menu.getListView().getCount());
        MenuItem wallpaper = (MenuItem) menu.getListView().getItemAtPosition(0);
        MenuItem share = (MenuItem) menu.getListView().getItemAtPosition(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals("Share", share.getTitle().toString());
        // Both items carry item id 2 and are told apart by group ids 1 and 3; their titles are
        // literal English, not resources.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void setAsWallpaperWithPermissionCopiesPhotoAndOpensSetAsChooser() throws Exception {
        // Granted before the start, so the app asks for nothing and copies at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        Activity activity = start();
        // The first copy is expected as wallpaper.jpg and the second, of the same photo, as
        // wallpaper1.jpg.
        String[] names = {"wallpaper.jpg", "wallpaper1.jpg"};
        for (String name : names) {
            // Item 0 of the photo menu is Set as wallpaper.
            shadowOf(longPress(activity, 1)).clickOnItem(0);
            File copy = wallpaperCopy(name);
            // The copy must equal the full-size asset byte for byte, not a re-encoded bitmap.
            assertArrayEquals(bytes(photo(1)), Files.readAllBytes(copy.toPath()));
            assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), copy);
        }
    }

    @Test
    public void setAsWallpaperWhenCopyFailsShowsFailureAndStartsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // A plain file where the copy's folder should be refuses the write.
        File folderInTheWay = wallpaperCopy("wallpaper.jpg").getParentFile();
        // Creates the Pictures folder so that createNewFile can put a plain file where the copy's
        // folder goes.
        folderInTheWay.getParentFile().mkdirs();
        assertTrue(folderInTheWay.createNewFile());
        Activity activity = start();
        shadowOf(longPress(activity, 1)).clickOnItem(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(string("failed_to_set_wallpaper"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperWithoutPermissionAsksAndCarriesOnOnlyAfterGrant() throws Exception {
        Activity activity = start();
        shadowOf(longPress(activity, 2)).clickOnItem(0);
        // Request code 2 is the code that onRequestPermissionsResult must carry below for the app
        // to continue.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{PERMISSION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The system's permission dialog is all that starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The shadow grant makes any recheck of the real permission state agree with the result
        // passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        activity.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The copy is of position 2, the photo long-pressed before the dialog, saved under the
        // first name.
        File copy = wallpaperCopy("wallpaper.jpg");
        assertArrayEquals(bytes(photo(2)), Files.readAllBytes(copy.toPath()));
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), copy);
    }

    @Test
    public void rationaleDialogAsksOnlyFromPositiveButton() throws Exception {
        // Makes the app show its own rationale dialog instead of asking straight away.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Activity activity = start();
        shadowOf(longPress(activity, 0)).clickOnItem(0);
        // The rationale is an AppCompat dialog, unlike the framework photo menu, so it is cast
        // accordingly.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Asking again shows the rationale again, as the shadow still says a rationale is due.
        shadowOf(longPress(activity, 0)).clickOnItem(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void setAsWallpaperWithoutChooserAppOpensWallpaperPicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // With activity checks on, only intents that resolve can be started; just
        // ACTION_SET_WALLPAPER gets a handler, the made-up picker below, so the test expects the
        // picker to start in place of the Set as chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Picker";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Activity activity = start();
        shadowOf(longPress(activity, 0)).clickOnItem(0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOpensChooserOnProviderUriThatServesPhotoBytes() throws Exception {
        Activity activity = start();
        for (int position = 0; position <= 1; position++) {
            // Item 1 of the photo menu is Share.
            shadowOf(longPress(activity, position)).clickOnItem(1);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(string("share_using"), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI path is the asset path itself, after the provider's authority.
            assertEquals("content://com.bririvio.camaroswallpapers.provider.FileAssetProvider/" + photo(position),
                    stream.toString());
            // The bytes read back through the content resolver must equal the asset, so the
            // provider serves the asset unchanged.
            try (InputStream in = context.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(bytes(photo(position)), in.readAllBytes());
            }
        }
    }

    /** Starts the app at its launcher activity and, for the second gallery, goes there by its menu. */
    private Activity start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = build(launch);
        if (menuIndex > 0) {
            // From the first gallery's menu, item menuIndex leads to the gallery under test, whose
            // started intent is built next.
            activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().getItem(menuIndex));
            activity = build(shadowOf(activity).getNextStartedActivity());
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component: the activity class is loaded by the name it carries.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog longPress(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The cell's long-click listener must consume the press, or the test fails here.
        assertTrue(recycler.getChildAt(position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertSetAsChooser(Intent chooser, File copy) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string("set_as_chooser_title"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached data is a MediaStore images URI with a row appended, so the copy must be
        // inserted into the media store.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The newest insert in the shadow resolver must record the copy's absolute path in its
        // DATA column.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
        assertEquals(copy.getAbsolutePath(),
                inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    /**
     * Polls up to 500 times, 10ms apart, roughly five seconds, running main-looper work each round
     * so posted callbacks can clear tags; any non-null tag means a cell still waits.
     */
    private static void waitForThumbnails(RecyclerView recycler) throws InterruptedException {
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean waiting = false;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                waiting |= recycler.getChildAt(i).findViewById(R.id.thumbnail).getTag() != null;
            }
            if (!waiting) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("thumbnails not loaded");
    }

    private static File wallpaperCopy(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "CAMAROS WALLPAPERS"), name);
    }

    private String photo(int position) {
        // Full-size photo path: the folder plus the name at that position in the gallery's
        // _photo_files array.
        return folder + array(gallery + "_photo_files")[position];
    }

    private String string(String name) {
        // Resolves resources by name at run time so the gallery prefix can be joined in; an
        // unknown name gives id 0, and getString then throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private String[] array(String name) {
        return context.getResources().getStringArray(
                context.getResources().getIdentifier(name, "array", context.getPackageName()));
    }

    private byte[] bytes(String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            return in.readAllBytes();
        }
    }

    private Bitmap decode(String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
