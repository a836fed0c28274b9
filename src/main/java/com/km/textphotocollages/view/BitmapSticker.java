/*
 * Pairs a bitmap with the matrix that places it on the canvas; the owning view changes that matrix
 * through drags and draws through it.
 */
package com.km.textphotocollages.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A free image (a sticker or a rendered text) that floats over the collage and can be dragged.
 */
public class BitmapSticker {
    protected Bitmap bitmap;
    private final Matrix matrix = new Matrix();

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Maps the touch point back into bitmap pixels with the inverse matrix. A matrix that cannot
     * be inverted, such as a scale of 0, counts as a miss.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
