/*
 * Robolectric tests for the moving-grids editor at 360×640 dp. The collage fills a square as wide
 * as the view and centred vertically. start() records that side and its top offset, and every
 * probe is given as a fraction of the square: side/8, for instance, is the middle of the first of
 * four equal columns. The tests cover the first layout, a filter applied by long-press, a layout
 * that is previewed and then confirmed, the path-angle slider, saving, the draw tool and a photo
 * that cannot be opened.
 */
package com.km.textphotocollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.textphotocollages.view.StickerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MovingGridsActivityTest {
    private MovingGridsActivity activity;
    private StickerView stickerView;
    private float top;
    private float side;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private void start(List<String> paths) {
        activity = Device.start(MovingGridsActivity.class, "arrayImage", paths);
        stickerView = activity.findViewById(R.id.filmstrip_view);
        side = stickerView.getWidth();
        // For a view 360 pixels wide and 560 tall the square has side 360, and top is (560 − 360)
        // / 2 = 100.
        top = (stickerView.getHeight() - side) / 2;
    }

    private int pixel(float x, float y) {
        // Coordinates are truncated to whole pixels.
        return Device.render(stickerView).getPixel((int) x, (int) y);
    }

    private void pickLayout(int index) {
        Device.click(activity, activity.getString(R.string.tool_layout));
        ViewGroup tiles = activity.findViewById(R.id.containerLayouts);
        // The layout tool is expected to offer ten tiles.
        assertEquals(10, tiles.getChildCount());
        tiles.getChildAt(index).performClick();
    }

    @Test
    public void fourPhotosFillTheFirstLayoutAndAConfirmedLayoutKeepsAFilteredPhoto() throws Exception {
        start(Device.photos(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA));
        assertEquals(4, stickerView.getImages().size());
        // In the first layout the four photos sit in left-to-right columns: red is at x = side/8
        // and magenta at 7·side/8, both on the square's middle row.
        assertEquals(Color.RED, pixel(side / 8, top + side / 2));
        assertEquals(Color.MAGENTA, pixel(side * 7 / 8, top + side / 2));
        // x = 2 lies outside every cell, so it shows the background texture.
        assertTrue(TextPhotoBackgroundActivityTest.textureColors().contains(pixel(2, top + side / 2)));

        Device.longPress(stickerView, side / 8, top + side / 2);
        Device.click(activity, "Invert");
        activity.onClickEffectDone(null);
        // Inverting opaque red 0xFFFF0000 gives 0xFF00FFFF, which is cyan. So the filter stuck to
        // the red photo after the effect was confirmed.
        assertEquals(Color.CYAN, pixel(side / 8, top + side / 2));

        pickLayout(1);
        // Layout 1 is only previewed here. Back restores the first layout, still with the cyan
        // photo on the left, and blue back in the third column.
        assertEquals(Color.CYAN, pixel(side / 2, top + side / 8));
        activity.onBackPressed();
        Device.idle();
        assertEquals(Color.CYAN, pixel(side / 8, top + side / 2));
        assertEquals(Color.BLUE, pixel(side * 5 / 8, top + side / 8));

        pickLayout(1);
        activity.findViewById(R.id.textViewOk).performClick();
        Device.idle();
        // Once the layout is confirmed, the filtered photo keeps its filter in the new layout.
        assertEquals(Color.CYAN, pixel(side / 2, top + side / 8));
        assertEquals(Color.MAGENTA, pixel(side / 2, top + side * 7 / 8));
    }

    @Test
    public void thePathAngleTurnsTheCellsAndSaveWritesTheSquare() throws Exception {
        start(Device.photos(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA));
        // Green's column, near the top edge of the square.
        assertEquals(Color.GREEN, pixel(side * 3 / 8, top + side / 10));
        Device.click(activity, activity.getString(R.string.tool_adjust));
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust_pathangle)).setProgress(180);
        // At progress 180 the cells turn away from that point. The centre still shows magenta.
        assertNotEquals(Color.GREEN, pixel(side * 3 / 8, top + side / 10));
        assertEquals(Color.MAGENTA, pixel(side / 2, top + side / 2));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // The saved picture is the square alone, side by side pixels, cast to int as the view size
        // is.
        assertEquals((int) side, picture.getWidth());
        assertEquals((int) side, picture.getHeight());
    }

    @Test
    public void theBrushButtonClosesTheOpenColourPopup() throws Exception {
        start(Device.photos(Color.RED, Color.GREEN, Color.BLUE));
        Device.click(activity, activity.getString(R.string.tool_draw));
        Device.click(activity, activity.getString(R.string.tool_brush));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.colorRelative)).getChildCount());
    }

    @Test
    public void aPhotoThatCannotBeOpenedLeavesItsCellEmpty() throws Exception {
        ArrayList<String> paths = Device.photos(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
        // The second path is made unreadable, so only three images load.
        paths.set(1, "/missing/photo.png");
        start(paths);
        assertEquals(3, stickerView.getImages().size());
        assertEquals(Color.RED, pixel(side / 8, top + side / 2));
        // The failed photo's cell shows the texture, and the later photos keep their own columns
        // instead of moving up.
        assertTrue(TextPhotoBackgroundActivityTest.textureColors().contains(pixel(side * 3 / 8, top + side / 2)));
        assertEquals(Color.BLUE, pixel(side * 5 / 8, top + side / 2));
        assertEquals(Color.MAGENTA, pixel(side * 7 / 8, top + side / 2));
    }
}
