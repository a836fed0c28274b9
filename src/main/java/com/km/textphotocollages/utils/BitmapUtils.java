package com.km.textphotocollages.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;

/**
 * Decodes photo files no larger than they are needed.
 */
public class BitmapUtils {

    /**
     * The photo at most screen-sized; throws when the file can't be decoded.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path) throws FileNotFoundException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = loadScaledBitmap(context, path, metrics.widthPixels, metrics.heightPixels);
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        return bitmap;
    }

    /**
     * The photo scaled down, keeping its proportions, to fit maxWidth×maxHeight; null when the file
     * can't be decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, int maxWidth, int maxHeight) {
        return loadBitmap(context, maxWidth, maxHeight, false, null, path);
    }

    /**
     * The photo decoded with the given options (plain ones when null) and scaled down, keeping its
     * proportions, to fit maxWidth×maxHeight, or with crop cut to fill exactly that size; null when
     * the file can't be decoded.
     */
    public static Bitmap loadBitmap(Context context, int maxWidth, int maxHeight, boolean crop, BitmapFactory.Options options, String path) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (crop) {
            return ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight);
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
