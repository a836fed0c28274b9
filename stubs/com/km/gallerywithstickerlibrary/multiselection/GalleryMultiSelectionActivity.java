/*
 * Stand-in for the maker's multi-selection photo picker (com.km.gallerywithstickerlibrary), which
 * can't be had here. It shows the image files in the DCIM and Pictures folders of the device's
 * external storage; Done returns the picked paths as "arrayImage" when their count lies within
 * the minimum and maximum, and says so otherwise.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.GridPickerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryMultiSelectionActivity extends GridPickerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        List<String> photos = new ArrayList<>();
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photos);
        Collections.sort(photos);
        showPicker(photos, intent.getStringExtra(GalleryExtras.EXTRA_TITLE), 0, 0, intent.getIntExtra(GalleryExtras.EXTRA_DONE_ICON, 0),
                !intent.getBooleanExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true));
    }

    private static void findPhotos(File dir, List<String> photos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPhotos(file, photos);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onDone() {
        int min = getIntent().getIntExtra(GalleryExtras.EXTRA_MIN_COUNT, 1);
        int max = getIntent().getIntExtra(GalleryExtras.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        if (picked.size() < min || picked.size() > max) {
            Toast.makeText(this, max == Integer.MAX_VALUE ? "Pick at least " + min + " photos" : "Pick " + min + " to " + max + " photos", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", picked));
        finish();
    }
}
