/*
 * Reuses the parent viewer unchanged, setting only its own asset folder and photo-name array
 * before onCreate runs.
 */
package com.bririvio.camaroswallpapers;

/**
 * Shows the full photo of the position that Gallery225501 passes as "index_position".
 */
public class Gallery225501_Content extends Gallery225500_Content {
    public Gallery225501_Content() {
        photoFolder = "Gallery225501/gallery_1/";
        photoArrayId = R.array.Gallery225501_photo_files;
    }
}
