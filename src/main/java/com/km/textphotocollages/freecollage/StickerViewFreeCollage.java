package com.km.textphotocollages.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.km.textphotocollages.freecollage.model.CollageImage;
import com.km.textphotocollages.freecollage.model.StickerImage;
import com.km.textphotocollages.freecollage.model.touch.TouchInfo;
import com.km.textphotocollages.view.BaseStickerView;
import com.km.textphotocollages.view.BitmapSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-form collage: photos and stickers over the texture, each dragged freely; a tap marks the
 * touched item and reports it.
 */
public class StickerViewFreeCollage extends BaseStickerView {

    /** While true, the mark on the tapped item is left out of what is drawn. */
    public boolean isSaving;

    private OnTapListener tapListener;
    private Object tapped;
    private boolean arrangePending;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4);
        selectionPaint.setColor(Color.YELLOW);
    }

    public void addImage(StickerImage image) {
        addSticker(image);
    }

    public void removeImage(Object image) {
        removeSticker(image);
    }

    public List<BitmapSticker> getImages() {
        return getStickers();
    }

    /**
     * Puts the last added item with its top-left corner at topLeft; with fitToView it is scaled
     * down about its centre to at most a third of the view's smaller side.
     */
    public void placeImage(Context context, boolean fitToView, int[] topLeft) {
        List<BitmapSticker> items = getStickers();
        if (!items.isEmpty()) {
            Bitmap bitmap = items.get(items.size() - 1).getBitmap();
            positionLastSticker(context, fitToView, new int[]{topLeft[0] + bitmap.getWidth() / 2, topLeft[1] + bitmap.getHeight() / 2});
        }
    }

    /**
     * Lays the collage photos out loosely over the area (the whole view when null): a grid of as
     * many columns as rows, each photo fitted into its cell and tilted a little either way. Before
     * the view has a size, it waits for one.
     */
    public void arrangeImages(Context context, RectF area) {
        if (area == null) {
            area = new RectF(0, 0, getWidth(), getHeight());
        }
        if (area.isEmpty()) {
            arrangePending = true;
            return;
        }
        List<CollageImage> photos = new ArrayList<CollageImage>();
        for (BitmapSticker item : getStickers()) {
            if (item instanceof CollageImage && ((CollageImage) item).isCollagePhoto()) {
                photos.add((CollageImage) item);
            }
        }
        int columns = (int) Math.ceil(Math.sqrt(photos.size()));
        int rows = (int) Math.ceil(photos.size() / (float) Math.max(1, columns));
        for (int i = 0; i < photos.size(); i++) {
            float cellWidth = area.width() / columns, cellHeight = area.height() / rows;
            Bitmap bitmap = photos.get(i).getBitmap();
            float scale = 0.9f * Math.min(cellWidth / bitmap.getWidth(), cellHeight / bitmap.getHeight());
            Matrix matrix = photos.get(i).getMatrix();
            matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(i % 2 == 0 ? -6 : 6);
            matrix.postTranslate(area.left + (i % columns + 0.5f) * cellWidth, area.top + (i / columns + 0.5f) * cellHeight);
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (arrangePending) {
            arrangePending = false;
            arrangeImages(getContext(), null);
        }
    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    protected void onTap(Object target, float x, float y) {
        tapped = target;
        invalidate();
        if (tapListener != null) {
            tapListener.onStickerTapped(target, new TouchInfo(x, y));
        }
    }

    @Override
    protected void onLongPress(Object target, float x, float y) {
    }

    /**
     * Photos first, then stickers over them, then the freehand strokes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texture != null) {
            canvas.drawBitmap(texture, null, new RectF(0, 0, getWidth(), getHeight()), null);
        }
        for (boolean stickers : new boolean[]{false, true}) {
            for (BitmapSticker item : getStickers()) {
                if (((StickerImage) item).isSticker() == stickers) {
                    item.draw(canvas);
                }
            }
        }
        if (!isSaving && tapped instanceof BitmapSticker && getStickers().contains(tapped)) {
            BitmapSticker item = (BitmapSticker) tapped;
            Path outline = new Path();
            outline.addRect(0, 0, item.getBitmap().getWidth(), item.getBitmap().getHeight(), Path.Direction.CW);
            outline.transform(item.getMatrix());
            canvas.drawPath(outline, selectionPaint);
        }
        drawStrokes(canvas);
    }

    public interface OnTapListener {
        void onStickerTapped(Object sticker, TouchInfo info);
    }
}
