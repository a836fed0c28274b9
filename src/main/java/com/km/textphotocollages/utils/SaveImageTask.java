/*
 * Saves a collage bitmap off the main thread and passes its file path on to the share screen. The
 * constructor fixes the bitmap and whether it still needs cropping. doInBackground can cut out the
 * centred square, then writes a timestamp-named PNG into the effects directory and returns the
 * absolute path, or null if compression or the stream fails. onPostExecute runs back on the main
 * thread: on null it shows the disk-space toast, otherwise it starts ShareActivity with the path
 * under "savedImagePath".
 */
package com.km.textphotocollages.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.textphotocollages.R;
import com.km.textphotocollages.ShareActivity;
import com.km.textphotocollages.data.ResourceCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the picture as a PNG into the effects folder, then opens ShareActivity with its path.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final Bitmap bitmap;
    private final boolean cropFailed;

    public SaveImageTask(Activity activity, Bitmap bitmap) {
        this(activity, bitmap, false);
    }

    /**
     * cropFailed: the caller could not crop the picture to its centred square, so this task does.
     */
    public SaveImageTask(Activity activity, Bitmap bitmap, boolean cropFailed) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.cropFailed = cropFailed;
    }

    @Override
    protected String doInBackground(Void... params) {
        Bitmap picture = bitmap;
        if (cropFailed) {
            // The side is the shorter edge, so an 800×600 bitmap gives side 600 and origin (100,
            // 0), which keeps the middle 600×600.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            picture = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File directory = new File(ResourceCatalog.effectsDirectory);
        directory.mkdirs();
        File file = new File(directory, "collage_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result from compress is reported the same way as an IOException, with null,
            // so both end in the disk-space toast.
            return picture.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            Toast.makeText(activity, R.string.disk_space, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("savedImagePath", path);
        activity.startActivity(intent);
    }
}
