/*
 * Keeps each added photo twice, as given and as a square thumbnail of imageSize, computes tile
 * corners from the shape bitmap and renders the mosaic into an offscreen bitmap that onDraw scales
 * to fit. setCanvasSize should come before setShape, rescaleImages or regenerateGrid, because
 * placeTiles centres the shape on whatever canvas size it finds. drawMosaic reads the current
 * tiles and thumbnails, and nothing is shown until it has run.
 */
package com.km.textphotocollages.shapecollage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mosaic of the photos inside a shape: square tiles of the image size, one every grid size
 * pixels wherever the tile lies wholly on the shape's opaque part, drawn over the view's
 * background. The mosaic is laid out on the canvas size and fitted into the view.
 */
public class ShapeView extends View {
    /**
     * The full-size photos, kept so rescaleImages can crop them again at a new size.
     */
    private final List<Bitmap> sourceImages = new CopyOnWriteArrayList<Bitmap>();
    private List<Bitmap> scaledImages = new CopyOnWriteArrayList<Bitmap>();
    private List<Point> tiles = new ArrayList<Point>();
    private Bitmap shape;
    /**
     * Replaced as a whole by drawMosaic and read once into a local by onDraw, so a draw sees
     * either the old mosaic or the new one.
     */
    private volatile Bitmap mosaic;
    private int gridSize = 20;
    private int imageSize = 60;
    private int canvasWidth;
    private int canvasHeight;

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public int getGridSize() {
        return gridSize;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setCanvasSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    /**
     * Adds one photo to the mosaic.
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            sourceImages.add(bitmap);
            // extractThumbnail crops the centre square, so every tile image is exactly imageSize
            // on each side, whatever the photo's proportions.
            scaledImages.add(ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize));
        }
    }

    public void setShape(Bitmap shape) {
        this.shape = shape;
        placeTiles();
    }

    /**
     * Re-crops every source into a fresh list before swapping it in, then places the tiles again,
     * because whether a tile fits depends on imageSize.
     */
    public void rescaleImages(int imageSize) {
        this.imageSize = imageSize;
        List<Bitmap> scaled = new CopyOnWriteArrayList<Bitmap>();
        for (Bitmap source : sourceImages) {
            scaled.add(ThumbnailUtils.extractThumbnail(source, imageSize, imageSize));
        }
        scaledImages = scaled;
        placeTiles();
    }

    public void regenerateGrid(int gridSize) {
        this.gridSize = gridSize;
        placeTiles();
    }

    /**
     * The tiles' top-left corners on the canvas, the shape being centred on it.
     */
    private void placeTiles() {
        List<Point> placed = new ArrayList<Point>();
        if (shape != null) {
            int left = (canvasWidth - shape.getWidth()) / 2;
            int top = (canvasHeight - shape.getHeight()) / 2;
            // One buffer is reused for every window. A stride of imageSize packs the rows tightly.
            int[] pixels = new int[imageSize * imageSize];
            // Windows step by gridSize but are imageSize wide, so with the defaults (grid 20,
            // image 60) neighbouring tiles overlap by 40 pixels. A shape 100 pixels wide gives x =
            // 0, 20 and 40, because the loop stops once x + 60 exceeds 100.
            for (int y = 0; y + imageSize <= shape.getHeight(); y += gridSize) {
                for (int x = 0; x + imageSize <= shape.getWidth(); x += gridSize) {
                    shape.getPixels(pixels, 0, imageSize, x, y, imageSize, imageSize);
                    if (isOpaque(pixels)) {
                        placed.add(new Point(left + x, top + y));
                    }
                }
            }
        }
        tiles = placed;
    }

    private static boolean isOpaque(int[] pixels) {
        for (int pixel : pixels) {
            // Alpha is the top byte. A single pixel with alpha below 128 rejects the whole window.
            if (pixel >>> 24 < 128) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lays the photos on the tiles in turn.
     */
    public void drawMosaic() {
        // A bitmap can't be created without a canvas size, so the previous mosaic stays as it was.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        Bitmap drawn = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        List<Bitmap> images = scaledImages;
        // Tile i gets thumbnail i % count. With 3 photos, tiles 0, 3 and 6 get the first one. With
        // no photos the loop doesn't run and the bitmap stays blank.
        for (int i = 0; i < tiles.size() && !images.isEmpty(); i++) {
            canvas.drawBitmap(images.get(i % images.size()), tiles.get(i).x, tiles.get(i).y, null);
        }
        mosaic = drawn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap drawn = mosaic;
        if (drawn != null) {
            // Fits uniformly. A 1000×500 mosaic in a 500×500 view scales by 0.5 and sits 125
            // pixels down, leaving bands above and below.
            float scale = Math.min((float) getWidth() / drawn.getWidth(), (float) getHeight() / drawn.getHeight());
            float left = (getWidth() - drawn.getWidth() * scale) / 2;
            float top = (getHeight() - drawn.getHeight() * scale) / 2;
            canvas.drawBitmap(drawn, null, new RectF(left, top, left + drawn.getWidth() * scale, top + drawn.getHeight() * scale), null);
        }
    }

    /**
     * Once recycled, these bitmaps can't be drawn again. The list is cleared, so drawMosaic draws
     * no photos until rescaleImages rebuilds it from the sources.
     */
    public void recycleScaledImages() {
        for (Bitmap bitmap : scaledImages) {
            bitmap.recycle();
        }
        scaledImages.clear();
    }

    /**
     * After this, rescaleImages finds no sources and builds an empty thumbnail list.
     */
    public void recycleSourceImages() {
        for (Bitmap bitmap : sourceImages) {
            bitmap.recycle();
        }
        sourceImages.clear();
    }
}
