/*
 * Shared touch and drawing logic for the collage canvases. Outside freehand mode, touches go to a
 * GestureDetector. Its onDown stores the target under the finger: the topmost sticker, else
 * whatever the subclass's findUnder returns. The scroll, tap and long-press callbacks that follow
 * all act on that stored target, so they depend on onDown having run first. In freehand mode
 * touches build strokes instead; finished strokes move between a done list and an undone list
 * through undo and redo, and subclasses paint them with drawStrokes.
 */
package com.km.textphotocollages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the collage canvases share: stickers (BitmapSticker) that are dragged, a texture, taps and
 * long presses on what lies under the finger, and freehand strokes with undo and redo.
 */
public abstract class BaseStickerView extends View {

    protected Bitmap texture;
    /**
     * Copy-on-write list: iterating it while stickers are added or removed works on a snapshot and
     * throws no ConcurrentModificationException. Later entries are drawn over earlier ones and are
     * hit-tested first.
     */
    private final List<BitmapSticker> stickers = new CopyOnWriteArrayList<BitmapSticker>();
    /** Freehand strokes as path and paint pairs. */
    private final List<Object[]> strokes = new ArrayList<Object[]>();
    /**
     * Holds strokes taken back by undo, newest last. It is cleared whenever a new stroke is
     * finished, so redo only replays an unbroken run of undos.
     */
    private final List<Object[]> undoneStrokes = new ArrayList<Object[]>();
    private Path currentStroke;
    private Paint currentPaint;
    private int drawColor = Color.WHITE;
    private DrawingObject drawingObject;
    private boolean freeHandDrawMode;
    private boolean resizeMode;
    /**
     * Set on every gesture down. It is null when nothing lies under the finger; then drags change
     * nothing, but taps and long presses still report null to the subclass.
     */
    private Object touched;
    private final GestureDetector gestureDetector;

    public BaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                touched = findTarget(e.getX(), e.getY());
                // Returning true claims the gesture; with false the view would not get the later
                // events that scroll, tap and long press come from.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Matrix matrix = matrixOf(touched);
                if (matrix != null) {
                    if (resizeMode) {
                        // Each scroll step scales by 1 − distanceY/height about the finger. On a
                        // 1000 px tall view, a 10 px move up (distanceY 10) gives 0.99, and a 10
                        // px move down gives 1.01. Math.max keeps the divisor at least 1 before
                        // layout.
                        float scale = 1 - distanceY / Math.max(1, getHeight());
                        matrix.postScale(scale, scale, e2.getX(), e2.getY());
                    } else {
                        // distanceX and distanceY are the last position minus the current one, so
                        // they are negated to make the target follow the finger.
                        matrix.postTranslate(-distanceX, -distanceY);
                    }
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(touched, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                BaseStickerView.this.onLongPress(touched, e.getX(), e.getY());
            }
        });
    }

    protected abstract void onTap(Object target, float x, float y);

    protected abstract void onLongPress(Object target, float x, float y);

    /**
     * The topmost sticker under the point, else what findUnder finds.
     */
    private Object findTarget(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return findUnder(x, y);
    }

    /**
     * What else than a sticker lies under the point; null by default.
     */
    protected Object findUnder(float x, float y) {
        return null;
    }

    /**
     * The matrix a drag of the target changes.
     */
    protected Matrix matrixOf(Object target) {
        return target instanceof BitmapSticker ? ((BitmapSticker) target).getMatrix() : null;
    }

    protected List<BitmapSticker> getStickers() {
        return stickers;
    }

    protected void drawStrokes(Canvas canvas) {
        for (Object[] stroke : strokes) {
            canvas.drawPath((Path) stroke[0], (Paint) stroke[1]);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke, currentPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freeHandDrawMode) {
            // Gestures and drawing exclude each other: in freehand mode no target is picked and
            // nothing is dragged.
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
                // A DrawingObject overrides both the plain colour and the default 15 px width, and
                // also sets the alpha.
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
                    // Path and paint are stored together, so each stroke keeps the colour and
                    // width it was drawn with after the settings change.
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

    /**
     * Moves the newest entry from one list to the other. On an empty list it does nothing and
     * skips the redraw.
     */
    private void moveLastStroke(List<Object[]> from, List<Object[]> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            invalidate();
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
            // For example, on a 900×1500 view a 600×400 bitmap gets min(1, 300/600) = 0.5. Bitmaps
            // that are already small enough keep scale 1 and are never enlarged. Before layout the
            // view's size is 0, which makes the scale 0.
            scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        // setScale replaces the whole matrix, so any earlier drag of this sticker is dropped
        // before it is centred.
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate(center[0] - bitmap.getWidth() * scale / 2, center[1] - bitmap.getHeight() * scale / 2);
    }

    public void removeSticker(Object sticker) {
        stickers.remove(sticker);
    }

    public void setResizeMode(boolean resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public void setDrawingObject(Object drawingObject) {
        // The cast throws ClassCastException for anything that is not a DrawingObject. Null is
        // accepted and brings back drawColor with the 15 px width.
        this.drawingObject = (DrawingObject) drawingObject;
    }

    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }
}
