/*
 * Shows one photo full screen: the intent's position picks a name from a string-array resource,
 * and that asset under the folder is decoded on the main thread into a plain ImageView. Subclasses
 * swap the folder and array in their constructors, before onCreate reads them.
 */
package com.bririvio.camaroswallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full photo of the position that the gallery passes as "index_position".
 */
public class Gallery225500_Content extends AppCompatActivity {
    protected String photoFolder = "Gallery225500/gallery_0/";
    protected int photoArrayId = R.array.Gallery225500_photo_files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] photoFiles = getResources().getStringArray(photoArrayId);
        ImageView photo = new ImageView(this);
        // No extra means position 0; a position outside the array throws, as only IOException is
        // caught.
        try (InputStream in = getAssets().open(photoFolder + photoFiles[getIntent().getIntExtra("index_position", 0)])) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        setContentView(photo);
    }
}
