/*
 * Draws the collage and resolves touches on it. Each cell's outline starts from its control
 * points. cellMatrix insets it by padding, turns it by pathAngle and scales it toward the frame
 * centre. cellPath builds that outline, and both the hit test in findUnder and the drawing in
 * drawImage use it, so a tap lands on the cell as it is shown. drawImage fills the outline with
 * the photo on a layer of its own, then keeps only what the letter mask covers. Drags on a cell
 * change that StickerImage's transform through matrixOf, and getPhotoMatrix applies it last.
 */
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

import com.km.textphotocollages.view.event.StickerEventInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The collage canvas: photo cells (StickerImage) laid in the frame clip rect over the texture,
 * stickers over them and freehand strokes on top. Cells and stickers are dragged; taps and long
 * presses are reported to the StickerViewListener.
 */
public class StickerView extends BaseStickerView {

    /** While true, selection marks are left out of what is drawn. */
    public boolean saveMode;

    /**
     * Copy-on-write list, so onDraw can iterate it while images are added. Later images are drawn
     * over earlier ones and are hit-tested first.
     */
    private List<StickerImage> images = new CopyOnWriteArrayList<StickerImage>();
    private RectF frameClipRect;
    private int blockPadding;
    /**
     * Scales every outline about the frame centre. For example, in a 400 px wide frame, a point on
     * the left edge moves to 200 − 200×0.95 = 10 px.
     */
    private float scaleFactor = 0.95f;
    private int pathAngle;

    private StickerViewListener listener;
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
    }

    @Override
    protected void onTap(Object target, float x, float y) {
        if (listener != null) {
            listener.onStickerSelected(target, new StickerEventInfo(x, y));
        }
    }

    @Override
    protected void onLongPress(Object target, float x, float y) {
        if (listener != null) {
            listener.onStickerLongPressed(target, new StickerEventInfo(x, y));
        }
    }

    /**
     * The photo cell under the point, else null.
     */
    @Override
    protected Object findUnder(float x, float y) {
        RectF cell = new RectF();
        for (int i = images.size() - 1; i >= 0; i--) {
            cellPath(images.get(i)).computeBounds(cell, true);
            // Only the outline's bounding box is tested, so a point just outside a slanted edge,
            // but inside the box, still selects that cell.
            if (cell.contains(x, y)) {
                return images.get(i);
            }
        }
        return null;
    }

    @Override
    protected Matrix matrixOf(Object target) {
        // Dragging a cell moves its photo inside the outline; the outline itself stays in place.
        return target instanceof StickerImage ? ((StickerImage) target).getTransform() : super.matrixOf(target);
    }

    /**
     * The cell's outline inset by its padding, turned by the path angle about its centre and
     * scaled by the scale factor about the frame's centre.
     */
    private Matrix cellMatrix(StickerImage image) {
        RectF bounds = image.getBounds();
        // A cell's own padding of 0 or more takes precedence; -1 falls back to blockPadding.
        float padding = image.getPadding() >= 0 ? image.getPadding() : blockPadding;
        Matrix matrix = new Matrix();
        // Each side is inset by the padding: a 200 px wide cell with padding 20 gets (200 −
        // 40)/200 = 0.8 about its centre. max(0, …) stops a padding larger than half the cell from
        // flipping the outline.
        matrix.setScale(Math.max(0, bounds.width() - 2 * padding) / bounds.width(),
                Math.max(0, bounds.height() - 2 * padding) / bounds.height(), bounds.centerX(), bounds.centerY());
        matrix.postRotate(pathAngle, bounds.centerX(), bounds.centerY());
        // Without a frame clip rect, the whole view's rectangle is used as the frame.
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
            // The texture is stretched to fill the frame and lies under every cell.
            canvas.drawBitmap(texture, null, frameClipRect != null ? frameClipRect : new RectF(0, 0, getWidth(), getHeight()), photoPaint);
        }
        for (StickerImage image : images) {
            drawImage(canvas, image);
        }
        // Restoring here lets the stickers and strokes draw outside the frame clip.
        canvas.restore();
        for (BitmapSticker sticker : getStickers()) {
            sticker.draw(canvas);
        }
        drawStrokes(canvas);
    }

    private void drawImage(Canvas canvas, StickerImage image) {
        if (image.getBitmap() == null || image.getControlPoints().isEmpty()) {
            return;
        }
        Path path = cellPath(image);
        RectF cell = new RectF();
        path.computeBounds(cell, true);
        // The offscreen layer is bounded by the cell, so the DST_IN mask below only removes this
        // cell's pixels and leaves the texture and earlier cells alone.
        canvas.saveLayer(cell, null);
        BitmapShader photo = new BitmapShader(image.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        photo.setLocalMatrix(image.getPhotoMatrix());
        cellPaint.setShader(photo);
        canvas.drawPath(path, cellPaint);
        Bitmap mask = image.getMask();
        if (mask != null) {
            Matrix maskMatrix = new Matrix();
            // The mask is stretched over the cell's bounds before padding, then given the same
            // inset, rotation and frame scaling as the outline, so the letter and the outline stay
            // aligned.
            maskMatrix.setRectToRect(new RectF(0, 0, mask.getWidth(), mask.getHeight()), image.getBounds(), Matrix.ScaleToFit.FILL);
            maskMatrix.postConcat(cellMatrix(image));
            // The shader's clamped transparent edge also clears the layer beyond the mask.
            BitmapShader shader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(maskMatrix);
            maskPaint.setShader(shader);
            canvas.drawPaint(maskPaint);
        }
        // Restoring the layer composites the masked photo onto the canvas.
        canvas.restore();
        if (image.isSelected() && !saveMode) {
            // The selection outline is drawn after the layer is restored, so the mask cannot cut
            // it away.
            canvas.drawPath(path, selectionPaint);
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

    public void clearSelection() {
        for (StickerImage image : images) {
            image.setSelected(false);
        }
    }

    public void setBlockPadding(int blockPadding) {
        this.blockPadding = blockPadding;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPathAngle(int pathAngle) {
        this.pathAngle = pathAngle;
        // Of the setters in this class, only this one calls invalidate; changes from the others
        // show at the next redraw.
        invalidate();
    }

    public void setFrameClipRect(RectF frameClipRect) {
        this.frameClipRect = frameClipRect;
    }

    public RectF getFrameClipRect() {
        return frameClipRect;
    }

    public interface StickerViewListener {
        void onStickerSelected(Object sticker, StickerEventInfo info);

        void onStickerLongPressed(Object sticker, StickerEventInfo info);
    }
}
