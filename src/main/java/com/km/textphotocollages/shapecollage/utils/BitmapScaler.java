package com.km.textphotocollages.shapecollage.utils;

import android.graphics.Bitmap;

import com.km.textphotocollages.utils.BitmapUtils;

/**
 * Scales shapes to the canvas and decodes photos near their tile size.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /** The whole bitmap fits inside the size, keeping its proportions. */
        FIT
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The photo decoded near width×height and cut to fill it; null when it can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        return BitmapUtils.loadBitmap(null, width, height, true, null, path);
    }
}
