package com.km.textphotocollages.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo cell of a StickerView: the photo shown through its cell's outline (the control points)
 * and, when it has one, through the mask of a raw letter resource.
 */
public class StickerImage {
    private final Resources resources;
    private final Bitmap originalBitmap;
    private Bitmap bitmap;
    private String imagePath;
    /** -1 follows the view's block padding. */
    private int padding = -1;
    private boolean selected;
    private boolean flipped;
    private float zoom = 1f;
    /** The user's drag of the photo inside its cell. */
    private Matrix transform = new Matrix();
    private List<ControlPoint> controlPoints = new ArrayList<ControlPoint>();
    private final RectF bounds = new RectF();
    private Integer maskId;
    private Bitmap mask;
    private boolean firstLoad = true;
    private float centerX;
    private float centerY;
    private final RectF placeBounds = new RectF();

    public StickerImage(Context context, Bitmap bitmap, Resources resources) {
        this.resources = resources;
        this.originalBitmap = bitmap;
        this.bitmap = bitmap;
    }

    /**
     * A null or 0 maskId means the cell has no letter mask.
     */
    public void setControlPoints(List<ControlPoint> controlPoints, Integer maskId) {
        this.controlPoints = controlPoints;
        this.maskId = maskId != null && maskId != 0 ? maskId : null;
        this.mask = null;
        this.firstLoad = true;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ControlPoint point : controlPoints) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        bounds.set(left, top, right, bottom);
    }

    /**
     * The cell is the rectangle itself, masked by the letter resource.
     */
    public void setLetterMask(RectF cell, Integer maskId) {
        List<ControlPoint> points = new ArrayList<ControlPoint>();
        points.add(new ControlPoint(cell.left, cell.top));
        points.add(new ControlPoint(cell.right, cell.top));
        points.add(new ControlPoint(cell.right, cell.bottom));
        points.add(new ControlPoint(cell.left, cell.bottom));
        setControlPoints(points, maskId);
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Reads the letter mask again when the cell changed since it was last read.
     */
    public void refresh() {
        if (firstLoad) {
            mask = maskId == null ? null : BitmapFactory.decodeStream(resources.openRawResource(maskId));
            firstLoad = false;
        }
    }

    Bitmap getMask() {
        refresh();
        return mask;
    }

    List<ControlPoint> getControlPoints() {
        return controlPoints;
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public float getCenterX() {
        return bounds.centerX();
    }

    public float getCenterY() {
        return bounds.centerY();
    }

    /**
     * Centres the photo on (centerX, centerY), scaled to cover the given bounds.
     */
    void place(float centerX, float centerY, RectF bounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.placeBounds.set(bounds);
    }

    /**
     * Maps the current bitmap onto the view: placed, zoomed and flipped about the cell's centre,
     * then moved by the user's drag.
     */
    Matrix getPhotoMatrix() {
        float scale = zoom * Math.max(placeBounds.width() / bitmap.getWidth(), placeBounds.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipped ? -scale : scale, scale);
        matrix.postTranslate(centerX, centerY);
        matrix.postConcat(transform);
        return matrix;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public Matrix getTransform() {
        return transform;
    }

    public void setTransform(Matrix transform) {
        this.transform = new Matrix(transform);
    }
}
