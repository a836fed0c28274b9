package com.km.textphotocollages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.textphotocollages.view.event.StickerEventInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The collage canvas: photo cells (StickerImage) laid in the frame clip rect over the texture,
 * stickers (BitmapSticker) over them and freehand strokes on top. Cells and stickers are dragged;
 * taps and long presses are reported to the StickerViewListener.
 */
public class StickerView extends View {

    /** While true, selection marks are left out of what is drawn. */
    public boolean saveMode;

    private List<StickerImage> images = new CopyOnWriteArrayList<StickerImage>();
    private final List<BitmapSticker> stickers = new CopyOnWriteArrayList<BitmapSticker>();
    /** Freehand strokes as path and paint pairs. */
    private final List<Object[]> strokes = new ArrayList<Object[]>();
    private final List<Object[]> undoneStrokes = new ArrayList<Object[]>();
    private Path currentStroke;
    private Paint currentPaint;

    private Bitmap texture;
    private RectF frameClipRect;
    private int blockPadding;
    private float scaleFactor = 0.95f;
    private int pathAngle;
    private int drawColor = Color.WHITE;
    private DrawingObject drawingObject;
    private boolean freeHandDrawMode;
    private boolean resizeMode;

    private StickerViewListener listener;
    private Object touched;
    private final GestureDetector gestureDetector;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(6);
        selectionPaint.setColor(Color.YELLOW);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                touched = findTarget(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Matrix matrix = touched instanceof BitmapSticker ? ((BitmapSticker) touched).getMatrix()
                        : touched instanceof StickerImage ? ((StickerImage) touched).getTransform() : null;
                if (matrix != null) {
                    if (resizeMode) {
                        float scale = 1 - distanceY / Math.max(1, getHeight());
                        matrix.postScale(scale, scale, e2.getX(), e2.getY());
                    } else {
                        matrix.postTranslate(-distanceX, -distanceY);
                    }
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onStickerSelected(touched, new StickerEventInfo(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onStickerLongPressed(touched, new StickerEventInfo(e.getX(), e.getY()));
                }
            }
        });
    }

    /**
     * The topmost sticker under the point, else the photo cell under it, else null.
     */
    private Object findTarget(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        RectF cell = new RectF();
        for (int i = images.size() - 1; i >= 0; i--) {
            cellPath(images.get(i)).computeBounds(cell, true);
            if (cell.contains(x, y)) {
                return images.get(i);
            }
        }
        return null;
    }

    /**
     * The cell's outline inset by its padding, turned by the path angle about its centre and
     * scaled by the scale factor about the frame's centre.
     */
    private Matrix cellMatrix(StickerImage image) {
        RectF bounds = image.getBounds();
        float padding = image.getPadding() >= 0 ? image.getPadding() : blockPadding;
        Matrix matrix = new Matrix();
        matrix.setScale(Math.max(0, bounds.width() - 2 * padding) / bounds.width(),
                Math.max(0, bounds.height() - 2 * padding) / bounds.height(), bounds.centerX(), bounds.centerY());
        matrix.postRotate(pathAngle, bounds.centerX(), bounds.centerY());
        RectF frame = frameClipRect != null ? frameClipRect : new RectF(0, 0, getWidth(), getHeight());
        matrix.postScale(scaleFactor, scaleFactor, frame.centerX(), frame.centerY());
        return matrix;
    }

    private Path cellPath(StickerImage image) {
        Path path = new Path();
        List<ControlPoint> points = image.getControlPoints();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        path.close();
        path.transform(cellMatrix(image));
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (frameClipRect != null) {
            canvas.clipRect(frameClipRect);
        }
        if (texture != null) {
            canvas.drawBitmap(texture, null, frameClipRect != null ? frameClipRect : new RectF(0, 0, getWidth(), getHeight()), photoPaint);
        }
        for (StickerImage image : images) {
            drawImage(canvas, image);
        }
        canvas.restore();
        for (BitmapSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        for (Object[] stroke : strokes) {
            canvas.drawPath((Path) stroke[0], (Paint) stroke[1]);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke, currentPaint);
        }
    }

    private void drawImage(Canvas canvas, StickerImage image) {
        if (image.getBitmap() == null || image.getControlPoints().isEmpty()) {
            return;
        }
        Path path = cellPath(image);
        RectF cell = new RectF();
        path.computeBounds(cell, true);
        canvas.saveLayer(cell, null);
        BitmapShader photo = new BitmapShader(image.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        photo.setLocalMatrix(image.getPhotoMatrix());
        cellPaint.setShader(photo);
        canvas.drawPath(path, cellPaint);
        Bitmap mask = image.getMask();
        if (mask != null) {
            Matrix maskMatrix = new Matrix();
            maskMatrix.setRectToRect(new RectF(0, 0, mask.getWidth(), mask.getHeight()), image.getBounds(), Matrix.ScaleToFit.FILL);
            maskMatrix.postConcat(cellMatrix(image));
            // The shader's clamped transparent edge also clears the layer beyond the mask.
            BitmapShader shader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(maskMatrix);
            maskPaint.setShader(shader);
            canvas.drawPaint(maskPaint);
        }
        canvas.restore();
        if (image.isSelected() && !saveMode) {
            canvas.drawPath(path, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freeHandDrawMode) {
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(event.getX(), event.getY());
                currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setStrokeCap(Paint.Cap.ROUND);
                currentPaint.setStrokeJoin(Paint.Join.ROUND);
                currentPaint.setColor(drawingObject != null ? drawingObject.getColor() : drawColor);
                currentPaint.setStrokeWidth(drawingObject != null ? drawingObject.getSize() : 15);
                if (drawingObject != null) {
                    currentPaint.setAlpha(drawingObject.getAlpha());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.lineTo(event.getX(), event.getY());
                    strokes.add(new Object[]{currentStroke, currentPaint});
                    undoneStrokes.clear();
                    currentStroke = null;
                }
                break;
        }
        invalidate();
        return true;
    }

    public void undo() {
        moveLastStroke(strokes, undoneStrokes);
    }

    public void redo() {
        moveLastStroke(undoneStrokes, strokes);
    }

    private void moveLastStroke(List<Object[]> from, List<Object[]> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            invalidate();
        }
    }

    public void setOnLongClickListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public void addImage(StickerImage image) {
        images.add(image);
    }

    public List<StickerImage> getImages() {
        return images;
    }

    /**
     * Starts a new list, so a list got from getImages before keeps its images.
     */
    public void clearImages() {
        images = new CopyOnWriteArrayList<StickerImage>();
    }

    /**
     * Centres the last added photo on (centerX, centerY), scaled to cover bounds.
     */
    public void positionLastImage(Context context, float centerX, float centerY, RectF bounds) {
        if (!images.isEmpty()) {
            images.get(images.size() - 1).place(centerX, centerY, bounds);
        }
    }

    public void addSticker(BitmapSticker sticker) {
        stickers.add(sticker);
    }

    /**
     * Centres the last added sticker on center; with fitToView it is first scaled down to at most a
     * third of the view's smaller side.
     */
    public void positionLastSticker(Context context, boolean fitToView, int[] center) {
        if (stickers.isEmpty()) {
            return;
        }
        BitmapSticker sticker = stickers.get(stickers.size() - 1);
        Bitmap bitmap = sticker.getBitmap();
        float scale = 1f;
        if (fitToView) {
            scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate(center[0] - bitmap.getWidth() * scale / 2, center[1] - bitmap.getHeight() * scale / 2);
    }

    public void removeSticker(Object sticker) {
        stickers.remove(sticker);
    }

    public void clearSelection() {
        for (StickerImage image : images) {
            image.setSelected(false);
        }
    }

    public void setResizeMode(boolean resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setBlockPadding(int blockPadding) {
        this.blockPadding = blockPadding;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPathAngle(int pathAngle) {
        this.pathAngle = pathAngle;
        invalidate();
    }

    public void setFrameClipRect(RectF frameClipRect) {
        this.frameClipRect = frameClipRect;
    }

    public RectF getFrameClipRect() {
        return frameClipRect;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public void setDrawingObject(Object drawingObject) {
        this.drawingObject = (DrawingObject) drawingObject;
    }

    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    public interface StickerViewListener {
        void onStickerSelected(Object sticker, StickerEventInfo info);

        void onStickerLongPressed(Object sticker, StickerEventInfo info);
    }
}
