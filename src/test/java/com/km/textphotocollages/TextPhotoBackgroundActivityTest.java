/*
 * Robolectric tests of TextPhotoBackgroundActivity, run through the Device helpers. Each test
 * starts the activity with photo paths, renders the filmstrip_view StickerView to a bitmap and
 * reads pixels at fractions of the square frame, whose side is the view's width and which is
 * centred vertically. The tests cover the first three-cell layout over a texture, layouts and
 * textures that back undoes and OK keeps, the padding and zoom sliders, a per-photo filter,
 * drawing with undo and redo, text and sticker results, and saving either to the Effects folder or
 * refusing when no photo loaded.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartfrag.AddTextScreen;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.view.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TextPhotoBackgroundActivityTest {
    /**
     * These are the solid fill colours of the test photos, so pixel reads are compared with exact
     * ARGB values.
     */
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;

    private TextPhotoBackgroundActivity activity;
    private StickerView stickerView;
    private float top;
    private float side;

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * The paths go to the activity under the key "arrayImage". For example, a 360x560 view gives
     * side = 360 and top = (560 - 360) / 2 = 100, so the frame covers rows 100 to 460.
     */
    private void start(List<String> paths) {
        activity = Device.start(TextPhotoBackgroundActivity.class, "arrayImage", paths);
        stickerView = activity.findViewById(R.id.filmstrip_view);
        side = stickerView.getWidth();
        top = (stickerView.getHeight() - side) / 2;
    }

    /**
     * The whole view is rendered on every call, so each read reflects the current state.
     * Coordinates are truncated to int.
     */
    private int pixel(float x, float y) {
        return Device.render(stickerView).getPixel((int) x, (int) y);
    }

    /** Colour at the frame's left edge, where no cell reaches: the texture. */
    private int texture() {
        return pixel(2, top + side / 2);
    }

    /**
     * This reads the top-left pixel of the texture drawable at the given index. Comparing it with
     * texture() relies on that corner pixel being the colour drawn at the frame's edge.
     */
    static int textureColor(int index) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), ResourceCatalog.textureIds[index]).getPixel(0, 0);
    }

    /**
     * Textures whose corner pixels share a colour collapse into one entry of the set.
     */
    static Set<Integer> textureColors() {
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < ResourceCatalog.textureIds.length; i++) {
            colors.add(textureColor(i));
        }
        return colors;
    }

    @Test
    public void threePhotosFillTheFirstLayoutOverATextureAndAnotherLayoutIsPreviewedOrConfirmed() throws Exception {
        start(Device.photos(RED, GREEN, BLUE));

        assertEquals(3, stickerView.getImages().size());
        // On the middle row, x = side/6, side/2 and 5*side/6 are the centres of three equal
        // columns, read here as red, green and blue from left to right.
        assertEquals(RED, pixel(side / 6, top + side / 2));
        assertEquals(GREEN, pixel(side / 2, top + side / 2));
        assertEquals(BLUE, pixel(side * 5 / 6, top + side / 2));
        assertTrue(textureColors().contains(texture()));

        Device.click(activity, activity.getString(R.string.tool_layout));
        ViewGroup tiles = activity.findViewById(R.id.containerLayouts);
        // Six layout tiles are offered for three photos.
        assertEquals(6, tiles.getChildCount());
        tiles.getChildAt(1).performClick();
        // Tile 1 is applied as a preview straight away: the top cell's centre now shows the first
        // photo.
        assertEquals(RED, pixel(side / 2, top + side / 6));
        activity.onBackPressed();
        Device.idle();
        // Back restores the first layout, where the same point falls in the green middle column.
        assertEquals(GREEN, pixel(side / 2, top + side / 6));

        Device.click(activity, activity.getString(R.string.tool_layout));
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(1).performClick();
        activity.findViewById(R.id.textViewOk).performClick();
        Device.idle();
        // After OK the chosen layout stays: red in the top row and blue in the bottom row. The
        // emptied layout_fragment shows the tool panel was closed.
        assertEquals(RED, pixel(side / 2, top + side / 6));
        assertEquals(BLUE, pixel(side / 2, top + side * 5 / 6));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_fragment)).getChildCount());
    }

    @Test
    public void slidersChangePaddingAndZoomAndAPreviewedTextureIsUndoneByBack() throws Exception {
        start(Device.photos(RED, GREEN, BLUE));
        Device.click(activity, activity.getString(R.string.tool_adjust));
        // Red pixels are counted before each slider change. A padding of 40 must shrink the red
        // area, and a zoom of 0 must shrink it further.
        int red = Device.count(Device.render(stickerView), RED);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust_padding)).setProgress(40);
        int padded = Device.count(Device.render(stickerView), RED);
        assertTrue(padded < red);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust_zoom)).setProgress(0);
        assertTrue(Device.count(Device.render(stickerView), RED) < padded);
        activity.onBackPressed();
        Device.idle();

        int confirmed = texture();
        int index = 0;
        // This finds the first texture whose corner colour differs from the current one. It runs
        // past the end of textureIds if every texture shares that colour, and it assumes tile i
        // shows texture i.
        while (textureColor(index) == confirmed) {
            index++;
        }
        int otherColor = textureColor(index);

        Device.click(activity, activity.getString(R.string.tool_texture));
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(index).performClick();
        // Picking a texture tile previews it at once. Back at the next step brings back the
        // confirmed texture, and OK afterwards keeps the new one.
        assertEquals(otherColor, texture());
        activity.onBackPressed();
        Device.idle();
        assertEquals(confirmed, texture());

        Device.click(activity, activity.getString(R.string.tool_texture));
        ((ViewGroup) activity.findViewById(R.id.containerLayouts)).getChildAt(index).performClick();
        activity.findViewById(R.id.textViewOk).performClick();
        Device.idle();
        assertEquals(otherColor, texture());
    }

    @Test
    public void aLongPressedPhotoTakesAFilterAndAStrokeIsDrawnUndoneAndRedone() throws Exception {
        start(Device.photos(RED, GREEN, BLUE));
        // A long press at the left cell's centre selects that photo and opens the filter panel.
        Device.longPress(stickerView, side / 6, top + side / 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_filter).getVisibility());
        Device.click(activity, "Invert");
        // Invert turns red 0xFFFF0000 into cyan 0xFF00FFFF only in the pressed cell, so the green
        // cell stays as it was.
        assertEquals(Color.CYAN, pixel(side / 6, top + side / 2));
        assertEquals(GREEN, pixel(side / 2, top + side / 2));

        Device.click(activity, activity.getString(R.string.tool_draw));
        // The popup is the first child of colorRelative. Child 1 of its row is picked, and the pen
        // colour is then read back from ColorPrefs rather than assumed.
        ViewGroup popup = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.colorRelative)).getChildAt(0);
        popup.getChildAt(1).performClick();
        int pen = com.km.textphotocollages.utils.ColorPrefs.getColor(activity);
        // No pixel may already have the pen colour, or the counts below could not tell whether a
        // stroke exists.
        assertEquals(0, Device.count(Device.render(stickerView), pen));
        // The stroke is a horizontal drag at one third of the frame's height, 20 px in from each
        // edge, so it must leave well over 100 pen pixels.
        Device.drag(stickerView, 20, top + side / 3, side - 20, top + side / 3);
        assertTrue(Device.count(Device.render(stickerView), pen) > 100);
        Device.click(activity, activity.getString(R.string.tool_undo));
        assertEquals(0, Device.count(Device.render(stickerView), pen));
        Device.click(activity, activity.getString(R.string.tool_redo));
        int stroke = Device.count(Device.render(stickerView), pen);
        assertTrue(stroke > 100);

        // The second click on the draw tool must leave drawing mode, because the following drag
        // may not change the pen pixel count.
        Device.click(activity, activity.getString(R.string.tool_draw));
        Device.drag(stickerView, side / 6, top + side * 2 / 3, side / 6, top + side / 2);
        assertEquals(stroke, Device.count(Device.render(stickerView), pen));
    }

    @Test
    public void textAndStickerResultsAddStickersAndDeleteRemovesOne() throws Exception {
        start(Device.photos(RED, GREEN, BLUE));

        Device.click(activity, activity.getString(R.string.tool_text));
        // The text tool's intent is used to build AddTextScreen. After "Hi" is typed and Done is
        // clicked, Device.returnResult hands that screen's result back to the activity, and the
        // text must show some white pixels.
        Intent textIntent = shadowOf(activity).getNextStartedActivity();
        AddTextScreen textScreen = Robolectric.buildActivity(AddTextScreen.class, textIntent).setup().get();
        EditText edit = findEditText(textScreen.getWindow().getDecorView());
        edit.setText("Hi");
        Device.click(textScreen, "Done");
        Device.returnResult(textIntent, textScreen, activity);
        assertTrue(Device.count(Device.render(stickerView), Color.WHITE) > 0);

        Device.click(activity, activity.getString(R.string.tool_sticker));
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, pickerIntent).setup().get();
        Device.click(picker, "heart.png");
        Device.click(picker, "Done");
        Device.returnResult(pickerIntent, picker, activity);
        // The heart's colour is sampled at (48, 48) of the asset and then counted in the render to
        // prove the sticker is drawn.
        int heart = BitmapFactory.decodeStream(activity.getAssets().open("stickers/heart.png")).getPixel(48, 48);
        assertTrue(Device.count(Device.render(stickerView), heart) > 0);

        // The long press at the view's centre brings up a dialog. Item 0 must remove the heart
        // while the text stays visible.
        Device.longPress(stickerView, side / 2, stickerView.getHeight() / 2f);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Device.idle();
        assertEquals(0, Device.count(Device.render(stickerView), heart));
        assertTrue(Device.count(Device.render(stickerView), Color.WHITE) > 0);
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when there
     * is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void saveWritesTheSquareIntoTheEffectsFolderAndOpensShare() throws Exception {
        start(Device.photos(RED, GREEN, BLUE));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("savedImagePath"));
        assertEquals(new File(ResourceCatalog.effectsDirectory), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is side x side, so it holds only the square frame. The bands above and
        // below it are not saved: the red check at (side/6, side/2) works without adding top.
        assertEquals((int) side, picture.getWidth());
        assertEquals((int) side, picture.getHeight());
        assertEquals(RED, picture.getPixel((int) side / 6, (int) side / 2));
    }

    @Test
    public void saveWithNoPhotoShowsTheMessageAndWritesNothing() {
        // None of these files exist, so no photo loads and the sticker view holds no images.
        start(Arrays.asList("/missing/one.png", "/missing/two.png", "/missing/three.png"));
        assertEquals(0, stickerView.getImages().size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        // Device.savedPictures() must be empty, so the refused save writes no file.
        assertEquals(0, Device.savedPictures().length);
        assertNotEquals(ShareActivity.class.getName(), String.valueOf(shadowOf(activity).getNextStartedActivity()));
    }
}
