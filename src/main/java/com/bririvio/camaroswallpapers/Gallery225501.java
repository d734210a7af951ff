package com.bririvio.camaroswallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery225501 extends AndromoActivity
        implements ItemClickListener {
    /**
     * These flags are static because the nested static ThumbnailViewHolder reads them.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperRestricted();
    private static boolean shareEnabled = true;
    private static AndromoActivity.RatingHelper promptHelper = new AndromoActivity.RatingHelper();
    PhotoGridAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    int categoryId = -1;
    int permissionRequestCode;
    private int columnWidth = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver to get notified about wallpaper changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with the unregisterReceiver call in onDestroy. Both must
        // stay in onCreate and onDestroy to keep the calls balanced.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks the category id as not yet set.
        if (categoryId == -1) {
            categoryId = CategoryHelper.getCategoryId(this);
        }

        // Set the activity's title and get a reference to the recycler view
        setActivityTitle(R.string.Gallery225501_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Determine the size of the wallpaper thumbnails to be shown in the grid.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Start from a third of the smaller screen side and derive the column count.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example: on a 1920x1080 display, columnWidth = min(640, 360) = 360 and
            // spanCount = 1920 / 360 = 5, with 120 pixels left over.
            spanCount = display.getWidth() / columnWidth;

            // There may be some left space at the right side of the screen, when the
            // screen width is not exactly divided by the thumbnail width for the
            // column. In this case, increase the column count by 1.
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }

            // Spread the full width over the final column count, so the thumbnails shrink to fill
            // the row. In the 1920 example this is 1920 / 6 = 320; in the 1080 example it stays
            // 1080 / 3 = 360.
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            // A layoutType of 1 gives a grid with spanCount columns. Any other value gives a
            // single list column and no spacing decoration.
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter
            adapter = new PhotoGridAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        // The item id carries the adapter position. It is RecyclerView.NO_POSITION when the holder
        // was no longer bound as the menu was built.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Store the index in a member variable, because it is required again
                        // once the permission request is answered.
                        permissionRequestCode = 2;
                        selectedPosition = index;

                        // permissionRequestCode 2 must match case 2 in onRequestPermissionsResult,
                        // or the grant never leads to setAsWallpaper.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show the user the reason why the permission is required.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            // Show request directly.
                                            ActivityCompat.requestPermissions(Gallery225501.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                        .create()
                                        .show();
                            } else {
                                // Directly request permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission already granted.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    // The event is consumed even when wallpapers are disabled.
                    return true;

                case 2:
                    // Not used
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent intent = shareEnabled ? getShareIntent(index) : null;

                        // The intent is null when no photo path is available for the index, and
                        // nothing is started then.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The receiver must be unregistered exactly once, matching the registration in onCreate.
        super.onDestroy();

        // Unregister wallpaper changes receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick(int position) {
        // The target class is looked up by name. If it cannot be found, the click does nothing.
        try {
            // Open the photo in Gallery225501_Content
            Intent intent = new Intent(this,
                    Class.forName("com.bririvio.camaroswallpapers.Gallery225501_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The position is passed under "index_position"; the receiving activity has to read
            // the same key.
            intent.putExtra("index_position", position);
            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException e) {
            // Ignore
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isContentActivity() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery225501_activity_title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean shouldPromptRating() {
        return promptHelper.shouldPrompt(this, "none");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void reloadAds() {
        super.reloadAds();
        // Show the banner ad in the content ad layout.
        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Callback method from {@link ActivityCompat#requestPermissions}
     * that is called when a permission request is answered by the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request was interrupted, so the length check
                // comes first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Sets the photo with the given index as wallpaper, either directly on older devices
     * or through the 'Set as' chooser.
     *
     * @param index the index of the photo to set
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
                showSetPictureChooser(index);
            } else {
                String photo = getPhotoPath(index);
                if (photo != "") {
                    try {
                        // Set the flag before setStream, so the WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast. It is cleared again on failure.
                        wallpaperPending = true;
                        try (InputStream ins = getResources().getAssets().open(photo)) {
                            WallpaperManager.getInstance(Gallery225501.this).setStream(ins);
                        }
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photo);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to external storage and shows the 'Set as' chooser for it.
     * When no chooser is available, the photo is set as wallpaper in another way.
     *
     * @param index the index of the photo to set.
     */
    private void showSetPictureChooser(int index) {
        if (wallpaperEnabled) {
            String photo = getPhotoPath(index);
            if (photo != "") {
                // Store the photo on external storage and look up its media store URI.
                Uri dataUri = copyPhotoToStorage(index, wallpaperEnabled);
                if (dataUri != null) {
                    File imgFile = new File(dataUri.getPath());
                    dataUri = getMediaStoreUri(this, imgFile);
                }

                if (dataUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(dataUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets access to the media store URI only through these
                    // grant flags.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK as well.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", photo);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Fallback order: the chooser first, then the wallpaper picker, then
                        // setting the asset stream directly.
                        if (WallpaperSupport.canPromptForApp()) {
                            WallpaperSupport.promptForApp(this);
                        } else {
                            // Fall back to setting the wallpaper directly.
                            try {
                                if (photo != "") {
                                    try {
                                        // As in setAsWallpaper, the flag must be set before
                                        // setStream for the success toast to show.
                                        wallpaperPending = true;
                                        try (InputStream ins = getResources().getAssets().open(photo)) {
                                            WallpaperManager.getInstance(Gallery225501.this).setStream(ins);
                                        }
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photo);
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // Ignore
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns a share intent to allow the user to share the image with friends.
     * Note that this intent assumes that the image file is distributed with and
     * is provisioned by the app.
     *
     * @param index the index of the photo to share.
     * @return an intent that can be used to share the photo.
     */
    private Intent getShareIntent(int index) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String photo = getPhotoPath(index);
            if (photo != "") {
                // The photo is served through the app's FileAssetProvider using its assets path,
                // so no copy to storage is needed for sharing.
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.bririvio.camaroswallpapers.provider.FileAssetProvider/" + photo));
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    private int selectedPosition;
    private int pendingIndex = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * A broadcast receiver used to be notified on wallpaper change.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by this activity is reported. The flag is cleared so that
            // later changes made elsewhere stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the photo with the given index to external storage. The method creates a
     * subfolder with the app name in the Pictures folder if it does not exist. This method
     * assumes that we have permission to write to external storage.
     *
     * @param index the index of the photo to copy.
     * @return the new photo's URI, or null when failed to create.
     */
    private Uri copyPhotoToStorage(int index, boolean isWallpaper) {
        // Naming scheme:
        // * in case of a wallpaper, the name is "wallpaper" followed by an optional number
        //   and the original extension.
        // * otherwise the original file name is kept, or "image.jpg" if there is none.
        String photo = getPhotoPath(index);
        if (photo == "")
            return null;

        // Get the URI of the photo, and based on that try to derive a reasonable
        // name appropriate for a wallpaper.
        Uri uri = Uri.parse(photo);
        if (uri == null)
            return null;

        String baseFilename = uri.getLastPathSegment();
        String extension = baseFilename.substring(baseFilename.lastIndexOf("."));
        if (isWallpaper) {
            if ((baseFilename == null) || ("".equals(baseFilename))) {
                // wallpaper
                baseFilename = "wallpaper";
                extension = ".jpg";
            } else {
                // wallpaper_x
                extension = baseFilename.substring(baseFilename.lastIndexOf("."));
                // Every wallpaper copy is named "wallpaper" with the source extension, so
                // ".../car.png" is stored as "wallpaper.png", "wallpaper1.png" and so on. Existing
                // copies are never overwritten.
                baseFilename = "wallpaper";
            }
        } else {
            if ((baseFilename == null) || ("".equals(baseFilename))) {
                // image
                baseFilename = "image";
                extension = ".jpg";
            }
        }

        // Use the external pictures folder to also hint the user that this is the target
        // location.
        // Note that Environment.getExternalStoragePublicDirectory is not available before API 8.
        File newDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "CAMAROS WALLPAPERS");
        } else {
            newDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "CAMAROS WALLPAPERS");
        }
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        String path = newDir.getAbsolutePath();
        if (path != null) {
            path = uniqueFilePath(path, baseFilename, extension);
        }

        // Now copy the photo from file-asset to external storage file (the scheme is assumed and
        // hardcoded).
        File file = null;
        if (path != null) {
            uri = Uri.parse(path);
            if (uri != null) {
                file = new File(uri.getPath());
            }
        } else {
            uri = null;
        }

        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed. Any IOException
                // here is logged, and null is returned.
                copyAssetToFile(getResources().getAssets().openFd(photo), file);

                // The scan request asks the media store to index the new copy, so getMediaStoreUri
                // can find it by path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Returns the media store URI of the given image file, inserting the file into the
     * media store when it is not yet indexed.
     *
     * @param context the context used to access the content resolver.
     * @param imgFile the image file.
     * @return the media store URI, or null if the file does not exist.
     */
    private static Uri getMediaStoreUri(Context context, File imgFile) {
        String filePath = imgFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // A row whose DATA column equals the absolute path means the file is already indexed. Its
        // _ID gives the content URI.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            } else if (imgFile.exists()) {
                // The file is not indexed yet, so a row holding only its path is inserted. The
                // returned URI may be null if the insert is refused.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Given a directory, returns a unique file name, appending an incremental
     * integer starting from 1 when the plain name is already taken.
     */
    private static String uniqueFilePath(String base, String filename, String ext) {
        String name = filename + ext;

        File file = new File(base, name);
        int number = 0;
        while (file.exists()) {
            number++;
            name = filename + number + ext;
            file = new File(base, name);
        }

        return "file://" + base + File.separator + name;
    }

    /**
     * Copies the data in the given assetFDesc into the given file. Existing file
     * with the same name is overwritten.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFDesc, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // The copy uses an 8 KB buffer. read returns -1 at end of stream, and only count bytes
            // of each chunk are written.
            byte[] data = new byte[8192];

            input = new BufferedInputStream(assetFDesc.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and rethrown, so the caller sees the failure.
            throw e;
        } finally {
            // Both streams are closed here even when the copy failed. A close failure is rethrown
            // as well.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the full assets file path of the image with the given index.
     *
     * @param index the index of the photo to retrieve its path.
     * @return the path to the photo, or an empty string in case of no path available.
     */
    private String getPhotoPath(int index) {
        String photo = "";

        // The index must be inside the array, or an ArrayIndexOutOfBoundsException is thrown.
        String[] photos = getResources().getStringArray(R.array.Gallery225501_photo_files);
        if (photos[index] != "") {
            photo = "Gallery225501/gallery_1/" + photos[index];
        }

        return photo;
    }

    /**
     * The adapter that loads the grid items.
     */
    public static final class PhotoGridAdapter
            extends RecyclerView.Adapter<PhotoGridAdapter.ThumbnailViewHolder> {
        Resources resources;
        String[] photoFiles;
        /**
         * The grid shows thumbnails from this array, while getPhotoPath reads full images from
         * Gallery225501_photo_files at the same position. Both arrays must keep the same order and
         * length.
         */
        int photoIndexArrayRes = R.array.Gallery225501_photo_index_files;
        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        /**
         * Creates a new {@link PhotoGridAdapter} instance.
         */
        public PhotoGridAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // The adapter position indexes photo_index_files directly.
                    String photoFile = "Gallery225501/gallery_1/" + photoFiles[position];

                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback(holder.thumbnail, photoFile);

                    // The view tag may be manipulated by the image load callback.
                    holder.thumbnail.setTag(photoFile);
                    // A null result means the bitmap is not cached yet, and imageLoadCallback
                    // receives it later.
                    BitmapDrawable image = imageLoader.getBitmap(photoFile, imageLoadCallback);
                    if (image != null) {
                        // The image is already cached, set directly in grid.
                        holder.thumbnail.setImageDrawable(image);
                        // On a cache hit the tag is cleared, because the image is already in
                        // place.
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);

                // Only require context menu listener when necessary.
                if (wallpaperEnabled ||
                        shareEnabled) {
                    // Long-press menus are attached only when they would have at least one entry.
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                // The thumbnail is made square at columnWidth on both sides, so every grid row has
                // the same height.
                if (thumbnail != null) {
                    // Set the exact size so that the LayoutManager can determine the
                    // size exactly for the row.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The index is stored as the menu item id. Group ids 1 (wallpaper) and 3 (share)
                // must match the cases in onContextItemSelected.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
