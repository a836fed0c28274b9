package com.km.textphotocollages.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Applies a FilterCatalog colour filter to the image set with setImage. Every call to applyFilter
 * starts again from that image, so filters replace each other instead of stacking.
 */
public class FilterPreview {

    private final int width;
    private final int height;
    private Bitmap image;

    /**
     * The second argument has no use here; every caller passes 0.
     */
    public FilterPreview(Context context, int unused, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void reset() {
        this.image = null;
    }

    /**
     * Returns a new bitmap: the image, scaled down to fit width×height when it is larger, drawn
     * through the type's colour matrix. Returns null when no image is set. arg is not used.
     */
    public Bitmap applyFilter(FilterCatalog.FilterType type, String arg) {
        if (image == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / image.getWidth(), (float) height / image.getHeight()));
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getMatrix(type)));
        new Canvas(result).drawBitmap(image, null, new Rect(0, 0, w, h), paint);
        return result;
    }

    private static ColorMatrix getMatrix(FilterCatalog.FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAYSCALE:
                matrix.setSaturation(0);
                break;
            case SEPIA:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.95f, 0.82f, 1f);
                matrix.postConcat(tint);
                break;
            case INVERT:
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case WARM:
                matrix.setScale(1.1f, 1f, 0.85f, 1f);
                break;
            case COOL:
                matrix.setScale(0.85f, 1f, 1.1f, 1f);
                break;
        }
        return matrix;
    }
}
