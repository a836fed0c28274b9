/*
 * Robolectric tests for the free-form collage screen on a 360×640 dp display with native graphics.
 * Each test launches the screen through Device.start with photo paths under "arrayImage". It then
 * drives the StickerViewFreeCollage with synthetic touches, toolbar clicks and menu items. Results
 * are checked by rendering the view and counting exact colours. Photo positions come from
 * centre(), which expects a three-by-two grid. Texture checks compare the pixel at (2,2) against
 * the colours TextPhotoBackgroundActivityTest reports.
 */
package com.km.textphotocollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.km.textphotocollages.freecollage.StickerViewFreeCollage;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FreeFormCollageActivityTest {
    /**
     * Five distinct solid colours, so each photo can be found by its pixels. They fill five of
     * centre()'s six cells.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.YELLOW};

    private FreeFormCollageActivity activity;
    private StickerViewFreeCollage view;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private void start(List<String> paths) {
        activity = Device.start(FreeFormCollageActivity.class, "arrayImage", paths);
        // The view is looked up after Device.start, so it has already been laid out and has a size
        // to render.
        view = activity.findViewById(R.id.sticker_view);
    }

    private int count(int color) {
        // Renders again on each call, so the count reflects the current state.
        return Device.count(Device.render(view), color);
    }

    /** The centre of the cell photo i was laid in: three columns, two rows. */
    private float[] centre(int i) {
        // Column is i % 3 and row is i / 3. For i = 4 that gives column 1, row 1, which is (W/3 ×
        // 1.5, H/2 × 1.5) = (W/2, 3H/4) for a view W wide and H tall.
        return new float[]{view.getWidth() / 3f * (i % 3 + 0.5f), view.getHeight() / 2f * (i / 3 + 0.5f)};
    }

    private void tapAndAnswer(int photo, int button) {
        // Tapping a photo is expected to open an AlertDialog. The given DialogInterface button is
        // pressed on the latest dialog shown.
        Device.tap(view, centre(photo)[0], centre(photo)[1]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.idle();
    }

    @Test
    public void fivePhotosAreDrawnOverATextureAndDraggedOrDeleted() throws Exception {
        start(Device.photos(COLORS));
        assertEquals(5, view.getImages().size());
        for (int color : COLORS) {
            assertTrue(count(color) > 0);
        }
        // (2,2) is a corner no photo covers, so it shows the background texture.
        assertTrue(TextPhotoBackgroundActivityTest.textureColors().contains(Device.render(view).getPixel(2, 2)));

        float[] red = centre(0);
        Device.drag(view, red[0], red[1], red[0], red[1] + 100);
        // The two checks together show that the red photo moved down 100 pixels: its old centre is
        // no longer red and the point below it is.
        assertNotEquals(Color.RED, Device.render(view).getPixel((int) red[0], (int) red[1]));
        assertEquals(Color.RED, Device.render(view).getPixel((int) red[0], (int) red[1] + 100));

        // The negative button keeps the green photo and the positive one removes it, leaving four
        // images.
        tapAndAnswer(1, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(count(Color.GREEN) > 0);
        tapAndAnswer(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(Color.GREEN));
        assertEquals(4, view.getImages().size());
    }

    @Test
    public void theBrushButtonClosesTheOpenColourPopupAndClosingDrawLetsAPhotoBeDragged() throws Exception {
        start(Device.photos(COLORS));
        ViewGroup colours = activity.findViewById(R.id.colorRelative);
        Device.click(activity, activity.getString(R.string.tool_draw));
        // The draw tool adds one child, a colour popup, to colorRelative. The brush tool must
        // remove it.
        assertEquals(1, colours.getChildCount());
        Device.click(activity, activity.getString(R.string.tool_brush));
        assertEquals(0, colours.getChildCount());

        // A second click closes drawing. The drag is then sent to the parent, so it reaches the
        // sticker view only through normal child dispatch.
        Device.click(activity, activity.getString(R.string.tool_draw));
        float[] red = centre(0);
        Device.drag((View) view.getParent(), red[0], red[1], red[0], red[1] + 100);
        assertEquals(Color.RED, Device.render(view).getPixel((int) red[0], (int) red[1] + 100));
    }

    @Test
    public void aConfirmedTextureStaysAndAPreviewedOneIsUndoneAndSaveWritesTheView() throws Exception {
        start(Device.photos(COLORS));
        int committed = Device.render(view).getPixel(2, 2);
        // Finds the first texture whose colour differs from the current background, so that the
        // preview makes a visible change.
        int index = 0;
        while (TextPhotoBackgroundActivityTest.textureColor(index) == committed) {
            index++;
        }
        activity.onTextureClick(null);
        Device.idle();
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(index).performClick();
        assertEquals(TextPhotoBackgroundActivityTest.textureColor(index), Device.render(view).getPixel(2, 2));
        // Back drops the previewed texture, and the committed colour returns.
        activity.onBackPressed();
        Device.idle();
        assertEquals(committed, Device.render(view).getPixel(2, 2));

        activity.onTextureClick(null);
        Device.idle();
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(index).performClick();
        // OK keeps the previewed texture.
        activity.findViewById(R.id.textViewOk).performClick();
        Device.idle();
        assertEquals(TextPhotoBackgroundActivityTest.textureColor(index), Device.render(view).getPixel(2, 2));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // The saved picture has the view's size and holds the third photo's blue.
        assertEquals(view.getWidth(), picture.getWidth());
        assertEquals(view.getHeight(), picture.getHeight());
        assertTrue(Device.count(picture, Color.BLUE) > 0);
    }

    @Test
    public void aFailedLoadIsReportedAndSaveWithNoPhotoShowsTheMessage() {
        // The path does not exist, so loading fails and a toast reports it.
        start(Arrays.asList("/missing/photo.png"));
        assertEquals(activity.getString(R.string.unable_to_create_collage), ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving with no photo only shows a message and writes nothing to DCIM/Effects.
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.savedPictures().length);
    }
}
