/*
 * Robolectric tests for the shape collage screen at 360×640 dp. setUp launches it with a red, a
 * green and a blue photo under "image_path_list". The tests check that the photo mosaic stays
 * inside the chosen shape mask, that Yes in the adjust dialog applies new grid and tile sizes
 * while No and untouched sliders keep 20 and 60, and that Back undoes a previewed background and
 * save writes a picture. mosaicInside() works out where the shape lies in the rendered view and
 * tests every photo-coloured pixel against the mask's alpha.
 */
package com.km.textphotocollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.textphotocollages.shapecollage.utils.BitmapScaler;
import com.km.textphotocollages.shapecollage.utils.ShapeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShapeCollageActivityTest {
    private ShapeCollageActivity activity;
    private ShapeView shapeView;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        activity = Device.start(ShapeCollageActivity.class, "image_path_list", Device.photos(Color.RED, Color.GREEN, Color.BLUE));
        shapeView = activity.findViewById(R.id.imageViewBackground);
    }

    private static boolean isPhoto(int pixel) {
        // Exact colours only, so blended edge pixels are not taken for photo pixels.
        return pixel == Color.RED || pixel == Color.GREEN || pixel == Color.BLUE;
    }

    /**
     * Whether every photo pixel of the view lies on the shape's opaque part, and whether one lies
     * near the shape box's lower left corner, the mosaic being fitted into the view as drawn.
     */
    private boolean[] mosaicInside(int shapeId) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The shape is decoded and fitted to the full screen size with FIT scaling, the sizing
        // these checks expect the screen to use.
        Bitmap shape = BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), shapeId), screen.widthPixels, screen.heightPixels, BitmapScaler.ScaleMode.FIT);
        Bitmap view = Device.render(shapeView);
        // Maps the screen-sized layout into the view, keeping the aspect ratio. A 360×640 screen
        // drawn into a 360×560 view gives scale 0.875.
        float scale = Math.min((float) view.getWidth() / screen.widthPixels, (float) view.getHeight() / screen.heightPixels);
        // The letterbox gap of the scaled screen plus the shape's centring gap inside the screen,
        // scaled. In that example, (360 − 315)/2 = 22.5 plus 0 for a shape as wide as the screen
        // gives 22.5. The centring gap uses integer division.
        float left = (view.getWidth() - screen.widthPixels * scale) / 2 + (screen.widthPixels - shape.getWidth()) / 2 * scale;
        float top = (view.getHeight() - screen.heightPixels * scale) / 2 + (screen.heightPixels - shape.getHeight()) / 2 * scale;
        boolean inside = true;
        int photos = 0;
        for (int y = 0; y < view.getHeight(); y++) {
            for (int x = 0; x < view.getWidth(); x++) {
                if (isPhoto(view.getPixel(x, y))) {
                    photos++;
                    // Inverts the offset and the scale to find the shape pixel under this view
                    // pixel.
                    int sx = Math.round((x - left) / scale), sy = Math.round((y - top) / scale);
                    boolean opaque = false;
                    // Accepts any shape pixel within ±2 with alpha of at least 128. Points beyond
                    // the bitmap count as transparent, so rounding at the mask's edge does not
                    // fail the check.
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            opaque |= sx + dx >= 0 && sy + dy >= 0 && sx + dx < shape.getWidth() && sy + dy < shape.getHeight()
                                    && Color.alpha(shape.getPixel(sx + dx, sy + dy)) >= 128;
                        }
                    }
                    inside &= opaque;
                }
            }
        }
        // Probes 20% across and 80% down the shape box. The heart test expects no photo there and
        // the square test expects one.
        int corner = view.getPixel(Math.round(left + shape.getWidth() * 0.2f * scale), Math.round(top + shape.getHeight() * 0.8f * scale));
        // The first flag also needs at least one photo pixel, so an empty view cannot pass.
        return new boolean[]{photos > 0 && inside, isPhoto(corner)};
    }

    @Test
    public void threePhotosMakeAMosaicInsideTheHeartAndAnotherShapeChangesItWhileLaterPicksAreDropped() {
        boolean[] heart = mosaicInside(R.drawable.heart);
        assertTrue(heart[0]);
        assertTrue(!heart[1]);
        assertTrue(TextPhotoBackgroundActivityTest.textureColors().contains(Device.render(shapeView).getPixel(2, 2)));

        activity.findViewById(R.id.imageView_shape).performClick();
        Device.idle();
        ViewGroup tiles = activity.findViewById(R.id.containerLayouts);
        // Two tiles are clicked in a row. The check that follows expects the square shape's mask.
        tiles.getChildAt(2).performClick();
        tiles.getChildAt(3).performClick();
        Device.idle();
        boolean[] square = mosaicInside(R.drawable.shape_square);
        assertTrue(square[0]);
        assertTrue(square[1]);
    }

    private void adjust(boolean yes) {
        activity.findViewById(R.id.imageview_adjust).performClick();
        Device.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar grid = dialog.findViewById(R.id.seekbaar_grid_size);
        SeekBar image = dialog.findViewById(R.id.seekbaar_image_size);
        // The grid slider is dragged from 10% to 80% of its width and the image slider from 90%
        // back to 30%, so one size rises and the other falls.
        Device.drag(grid, grid.getWidth() * 0.1f, grid.getHeight() / 2f, grid.getWidth() * 0.8f, grid.getHeight() / 2f);
        Device.drag(image, image.getWidth() * 0.9f, image.getHeight() / 2f, image.getWidth() * 0.3f, image.getHeight() / 2f);
        dialog.findViewById(yes ? R.id.btnYes : R.id.btnNo).performClick();
        Device.idle();
    }

    @Test
    public void yesInTheAdjustDialogChangesGridAndTileSizesAndNoChangesNothing() {
        Bitmap before = Device.render(shapeView);
        adjust(false);
        assertEquals(20, shapeView.getGridSize());
        assertEquals(60, shapeView.getImageSize());
        // No leaves the sizes at 20 and 60, and the render stays identical pixel for pixel.
        assertTrue(before.sameAs(Device.render(shapeView)));

        adjust(true);
        assertTrue(shapeView.getGridSize() > 60);
        assertTrue(shapeView.getImageSize() < 60);
        // Yes applies both sizes, redraws the mosaic and keeps it inside the heart.
        assertTrue(mosaicInside(R.drawable.heart)[0]);
        assertTrue(!before.sameAs(Device.render(shapeView)));
    }

    @Test
    public void aSliderReleasedWithoutAMoveKeepsItsSizeAndAnUntouchedOneKeepsItsOwn() {
        SeekBar mainGrid = activity.findViewById(R.id.seekbaar_grid_size);
        // Ends a touch without any move on the main screen's slider. The grid size must stay at
        // 20.
        shadowOf(mainGrid).getOnSeekBarChangeListener().onStopTrackingTouch(mainGrid);
        Device.idle();
        assertEquals(20, shapeView.getGridSize());

        activity.findViewById(R.id.imageview_adjust).performClick();
        Device.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar grid = dialog.findViewById(R.id.seekbaar_grid_size);
        // The same check inside the dialog: Yes after an unmoved grid slider keeps both 20 and the
        // image slider's own 60.
        shadowOf(grid).getOnSeekBarChangeListener().onStopTrackingTouch(grid);
        dialog.findViewById(R.id.btnYes).performClick();
        Device.idle();
        assertEquals(20, shapeView.getGridSize());
        assertEquals(60, shapeView.getImageSize());
    }

    @Test
    public void aPreviewedBackgroundIsUndoneByBackAndSaveWritesAPicture() {
        int committed = Device.render(shapeView).getPixel(2, 2);
        // Finds the first texture whose colour differs from the current background, so the preview
        // can be seen.
        int index = 0;
        while (TextPhotoBackgroundActivityTest.textureColor(index) == committed) {
            index++;
        }
        activity.changeBg(null);
        Device.idle();
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(index).performClick();
        assertEquals(TextPhotoBackgroundActivityTest.textureColor(index), Device.render(shapeView).getPixel(2, 2));
        activity.onBackPressed();
        Device.idle();
        assertEquals(committed, Device.render(shapeView).getPixel(2, 2));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        assertEquals(shapeView.getWidth(), picture.getWidth());
        // The saved picture is as wide as the view and holds red from the first photo.
        assertNotEquals(0, Device.count(picture, Color.RED));
    }
}
