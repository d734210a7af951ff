/*
 * Shows the bundled asset photos as a scrollable grid, and a long-press menu lets the user set a
 * photo as wallpaper or share it. The adapter builds thumbnail paths from one string array, while
 * the wallpaper and share actions build full-image paths from a second array at the same position.
 * Setting a wallpaper goes through the context menu, then a runtime storage-permission check,
 * which carries pendingPosition and permissionRequestCode into the result callback. It then either
 * streams the asset straight to WallpaperManager, or copies it to public storage and offers it
 * through an attach-data chooser. A receiver, registered in onCreate and unregistered in
 * onDestroy, shows a success toast only while wallpaperPending is set.
 */
package com.bririvio.camaroswallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery225500 extends AndromoActivity implements ItemClickListener {
    /**
     * Static flags that the view holders read when they are built and when they create their
     * menus; wallpaperEnabled is worked out once, when the class loads.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperRestricted();
    private static boolean shareEnabled = true;
    /**
     * Static, so every instance of this activity shares one rating helper.
     */
    private static AndromoActivity.RatingHelper ratingHelper = new AndromoActivity.RatingHelper();
    /**
     * -1 means no category has been set yet; onCreate then asks CategoryHelper for one.
     */
    int categoryId = -1;
    private int lastIndex = -1;
    /**
     * True while a wallpaper set by this activity waits for the wallpaper changed broadcast
     */
    private boolean wallpaperPending = false;
    /**
     * A single final instance, so that onDestroy unregisters the same object that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Filled in by onCreate from the display size and used as the square thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * 1 selects a grid with spacing decoration; any other value falls to the linear list in
     * onCreate's switch.
     */
    private int layoutType = 1;
    /**
     * Code used in the callbacks for permission check
     */
    int permissionRequestCode;
    /**
     * Pending position used in a permission check
     */
    private int pendingPosition;


    /**
     * Binds one square thumbnail per entry of the index-files array. Bitmaps come from the shared
     * BitmapCache, and taps and long-presses are routed back to the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            /**
             * The context-menu listener is attached only when at least one action is enabled, so
             * with both flags off a long-press opens no menu. The thumbnail is made square,
             * columnWidth by columnWidth.
             */
            public PhotoViewHolder(View itemView, int columnWidth, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION for a holder being
                    // removed; the value is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as each menu item's id, and the group ids 1 and 3
                // choose the action; onContextItemSelected reads both back to learn which photo
                // was pressed and what to do.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }


        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;
        Resources resources;
        String[] fileNames;
        /**
         * Thumbnails use this array, while getPhotoPath uses the photo-files array; both are
         * indexed by the same position, so their entries at a position must name the same photo.
         */
        int photoArrayId = R.array.Gallery225500_photo_index_files;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        public final int getItemCount() {
            return fileNames.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder thumbnailHolder = (PhotoViewHolder) holder;

            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // The path is relative to the app's assets folder.
                    final String path = "Gallery225500/gallery_0/" + fileNames[position];
                    final ImageLoadCallback loadCallback = new ImageLoadCallback(thumbnailHolder.thumbnail, path);

                    // The tag records the path being loaded and is cleared below when the cache
                    // returns the bitmap at once, so a non-null tag marks a view still waiting on
                    // loadCallback.
                    thumbnailHolder.thumbnail.setTag(path);


                    // A non-null result means the bitmap was ready now; otherwise the view keeps
                    // its current image, and loadCallback, built with this view and path, is the
                    // route for a later result.
                    final BitmapDrawable bitmap = imageLoader.getBitmap(path, loadCallback);
                    if (bitmap != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // The holder gets the computed column width as its thumbnail size and the activity as
            // its click listener.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            // Registered before any wallpaper can be set, so the changed broadcast always finds
            // the receiver; this pairs with unregisterReceiver in onDestroy.
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, intentFilter);
        }

        if (categoryId == -1) {
            categoryId = CategoryHelper.getCategoryId(this);
        }

        setActivityTitle(R.string.Gallery225500_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Aims for about a third of the shorter screen side, then takes the ceiling of width
            // over that and recomputes the width to fill the screen exactly. Example: 1000x1500
            // gives min(333, 500) = 333; 1000/333 = 3, but 3 < 3.003, so there are 4 columns and
            // columnWidth becomes 1000/4 = 250. At 1080x1920 it gives 360, then 3 columns, then
            // 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < ((double)display.getWidth() / columnWidth)) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount; //recalculate using the number of columns

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                // default is placed before case 0, so any unknown layoutType falls through to the
                // linear manager.
                default:
                case 0: { //linear
                    layoutManager = new LinearLayoutManager(this);
                }
                break;
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                }
                break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The column width doubles as the thumbnail size, which keeps every grid cell square.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                final RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Turns a file into a MediaStore image URI. It queries for a row whose DATA column equals the
     * file's absolute path and appends that row's id to the base URI. If there is no row but the
     * file exists, it inserts a row holding just the path and returns the inserted URI. If the
     * file is missing, it returns null. The finally block closes the cursor on every path,
     * including the early returns.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(
                baseUri,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {filePath}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(baseUri, String.valueOf(id));
            }
            else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create a unique file path for the given base file name and extension in the given folder
     * @param folderPath the folder to test for duplicate names
     * @param fileName the file's name - used as a prefix
     * @param extension the extension for the file
     * @return a file:// path that does not exist yet
     */
    private static String uniqueFilePath(String folderPath, String fileName, String extension) {
        int counter = 0;
        String uniqueFileName = fileName + extension;

        File file = new File(folderPath, uniqueFileName);

        while (file.exists()) {
            counter++;
            uniqueFileName = fileName + counter + extension;
            file = new File(folderPath, uniqueFileName);
        }
        return "file://" + folderPath + File.separator + uniqueFileName;
    }

    private Uri copyPhotoToStorage(int position, boolean forWallpaper) {
        final String pathName = getPhotoPath(position);
        Uri fileUri = null;

        if (pathName != "") {
            Uri uri = Uri.parse(pathName);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                File dstFile = null;
                String extension = null;
                String baseName = null;

                // The extension keeps its leading dot, so photo.png gives ".png".
                extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    // Wallpaper copies share the base name "wallpaper", so repeated sets produce
                    // wallpaper, wallpaper1 and so on rather than overwriting earlier copies.
                    baseName = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else {
                        extension = ".jpg";
                    }
                }
                else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    }
                    else {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File wallpaperFolder = null;
                // From Froyo on, the platform supplies the public Pictures directory; before it,
                // the same location is built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "CAMAROS WALLPAPERS");
                }
                else {
                    // before Froyo we need to construct the external storage directory ourselves
                    final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    wallpaperFolder = new File(extStorageDirectory + File.separator + "Pictures" + File.separator + "CAMAROS WALLPAPERS");
                }
                if (!wallpaperFolder.exists()) {
                    // The folder is created on demand, so the first copy has somewhere to go.
                    wallpaperFolder.mkdirs();
                }
                String filePath = wallpaperFolder.getAbsolutePath();
                if (null != filePath) {
                    filePath = uniqueFilePath(filePath, baseName, extension);
                }
                if (null != filePath)
                {
                    fileUri = Uri.parse(filePath);
                    if (null != fileUri) {
                        dstFile = new File(fileUri.getPath());
                    }
                }

                if (dstFile != null) {
                    try {
                        // A failure in opening or copying clears fileUri, so callers see null and
                        // cannot use a partly written file's Uri.
                        AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(pathName);
                        copyAsset(assetFd, dstFile);

                        // The media-scanner broadcast asks the system to index the new file, so it
                        // can show up in the media store and galleries.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileUri = null;
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Streams the asset into dstFile through an 8 KB buffer until read returns -1 at end of
     * stream. Both streams are closed in finally, and any IOException is printed and rethrown to
     * the caller.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File dstFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        final int bufSize = 8192;
        try {
            byte[] buff = new byte[bufSize];
            int len = 0;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected final boolean shouldPromptRating() {
        // Delegates to the shared static helper with the fixed argument "none".
        return ratingHelper.shouldPrompt(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
        // Lists activity classes from a resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isContentActivity() {
        // Marks this screen as the index rather than a content page.
        return false;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery225500_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected final String getActivityType() {
        // A fixed type label for this activity.
        return "Photo Index";
    }
	
	@Override
	public final void reloadAds() {
		super.reloadAds();

		// Reloads the banner into the same content ad layout that onCreate used.
		AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the asset-relative path of the full-size photo, or "" when the array entry is empty;
     * every caller tests for "" before using the path.
     */
    private String getPhotoPath(int position) {
        String[] photoFileNames = this.getResources().getStringArray(R.array.Gallery225500_photo_files);
        String pathName = "";

        if (photoFileNames[position] != "") {
            pathName = "Gallery225500/gallery_0/" + photoFileNames[position];
        }
        return pathName;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position that onCreateContextMenu stored.
        int position = item.getItemId();

        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder had no position
        // as the menu was built; such items fall through to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            // Group 1 is wallpaper and group 3 is share; group 2 is accepted but does nothing, and
            // any other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1: { //wallpaper
                    if (wallpaperEnabled) {
                        // Must equal the case 2 in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        // The position is saved because the permission result arrives later, in
                        // onRequestPermissionsResult, which has no other way to know which photo
                        // was chosen.
                        pendingPosition = position;
                        int hasPermission = ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, the request is made only if the user
                            // presses OK; Cancel closes the dialog, and no wallpaper is set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery225500.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(this)
                                                .setMessage(message)
                                                .setPositiveButton(android.R.string.ok, listener)
                                                .setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once
                            // without a request.
                            setAsWallpaper(position);
                        }
                    }
                }
                break;
                case 2:
                break;
                case 3: { //share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is always image/jpeg, whatever the asset's extension.
                            intent.setType("image/jpeg");
                            final String imagePath = getPhotoPath(position);

                            if (imagePath != "") {
                                // The asset path is appended to a content URI of the app's
                                // FileAssetProvider authority; unlike setting a wallpaper, sharing
                                // makes no copy in storage.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.bririvio.camaroswallpapers.provider.FileAssetProvider/" + imagePath));

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                            else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Returns true for every handled group, even when the feature is disabled or group 2
            // does nothing.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The content activity is looked up by name; if the class is not found, the exception
            // is swallowed and the tap does nothing.
            final Class<?> contentClass = Class.forName("com.bririvio.camaroswallpapers.Gallery225500_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content screen receives the tapped position in the "index_position" extra.
            intent.putExtra("index_position", position);

            ActivityNavigator.start(this, intent);
        }
        catch (ClassNotFoundException e) {
        }
    }

    /**
     * Set the image that corresponds to the position in the adapter to be the wallpaper
     * @param position the adapter position of the photo
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // The stream is set directly only on Android versions before Gingerbread, and only when
        // WallpaperSupport does not prefer a chooser; every other case goes through setPictureAs.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) //Android < 2.3
                ) {
            final String filePath = getPhotoPath(position);

            if (filePath != "") {
                try {
                    // The flag is raised before setStream, so the WALLPAPER_CHANGED broadcast that
                    // follows triggers the success toast; it is lowered again if the stream fails.
                    wallpaperPending = true;
                    try (InputStream in = this.getResources().getAssets().open(filePath)) {
                        WallpaperManager.getInstance(this).setStream(in);
                    }

                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", filePath);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            setPictureAs(position);
        }
    }

    private void setPictureAs(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        final String imagePath = getPhotoPath(position);

        if (imagePath != "") {
            // wallpaperEnabled is true here because of the early return above, so the copy always
            // takes the "wallpaper" base name.
            Uri uri = copyPhotoToStorage(position, wallpaperEnabled);
            final Uri wallpaperUri = uri == null ? null : findMediaUri(this, new File(uri.getPath()));

            if (wallpaperUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(wallpaperUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app read and write the media item through the
                // content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AnalyticsTracker.trackEvent("Photo", "Set picture as", imagePath);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { //no activity can take the image
                    // When no app accepts ATTACH_DATA, the user is prompted to get one if
                    // WallpaperSupport allows it; otherwise the asset is streamed straight to
                    // WallpaperManager.
                    if (WallpaperSupport.canPromptForApp()) {
                        WallpaperSupport.promptForApp(this);
                    }
                    else {
                        try {
                            if (imagePath != "") {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream in = this.getResources().getAssets().open(imagePath)) {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    }

                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
                                }
                                catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException e1) {
                            // ignored
                        }
                    }
                }
            }
            else {
                // This toast covers both a failed copy and a failed media-store lookup.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads and clears the outer activity's wallpaperPending, so the success toast appears only
     * for a change this activity started, and only once per change.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Case 2 matches the permissionRequestCode set in onContextItemSelected. An empty
            // grantResults, as after a cancelled request, counts as a denial, and a denial does
            // nothing.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }
}
