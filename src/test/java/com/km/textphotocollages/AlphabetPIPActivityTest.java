/*
 * Robolectric tests of AlphabetPIPActivity that render the StickerView with native graphics and
 * read its pixels. setUp starts the activity with a red-and-blue photo from the Device helper,
 * lets pending work finish, and looks up the StickerView. The tests then type words, move the
 * padding seek bar and save. They check the number and position of cells, each cell's padding, and
 * the colours that end up on screen or in the saved file.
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
import android.widget.EditText;
import android.widget.SeekBar;

import com.km.textphotocollages.view.StickerImage;
import com.km.textphotocollages.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AlphabetPIPActivityTest {
    private AlphabetPIPActivity activity;
    private StickerView stickerView;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlphabetPIPActivity.class);
        intent.putExtra("path", Device.photo(Color.RED, Color.BLUE));
        activity = Robolectric.buildActivity(AlphabetPIPActivity.class, intent).setup().get();
        Device.idle();
        stickerView = activity.findViewById(R.id.filmstrip_view);
    }

    /** Blue in the view's left half: only the letters show the photo's blue half there. */
    private int blueOnTheLeft() {
        Bitmap screen = Device.render(stickerView);
        return Device.count(Bitmap.createBitmap(screen, 0, 0, screen.getWidth() / 2, screen.getHeight()), Color.BLUE);
    }

    private void type(String word) {
        ((EditText) activity.findViewById(R.id.editText_name)).setText(word);
        activity.onDone(null);
        Device.idle();
    }

    @Test
    public void theWordLovesLettersShowThePhotoAndANewWordRebuildsThem() {
        assertEquals(4, stickerView.getImages().size());
        float w = stickerView.getWidth(), h = stickerView.getHeight();
        // Sampling at 3/8 and 5/8 of the width, a quarter of the way down, checks that the letter
        // cells show the photo's blue and red parts.
        assertEquals(Color.BLUE, Device.render(stickerView).getPixel((int) (w * 3 / 8), (int) (h / 4)));
        assertEquals(Color.RED, Device.render(stickerView).getPixel((int) (w * 5 / 8), (int) (h / 4)));

        // Two letters from "A B" give two cells. The second is expected to be centred at (w/4,
        // 3h/4), in the lower-left quarter.
        type("A B");
        assertEquals(2, stickerView.getImages().size());
        StickerImage second = stickerView.getImages().get(1);
        assertEquals(w / 4, second.getCenterX(), 1);
        assertEquals(h * 3 / 4, second.getCenterY(), 1);

        // An empty word only shows the write-something toast and leaves the two previous cells as
        // they are.
        type("");
        assertEquals(activity.getString(R.string.msg_writesomething), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stickerView.getImages().size());
    }

    @Test
    public void paddingGoesToTheSelectedLetterOrToEveryBlock() {
        activity.findViewById(R.id.imageViewborder).performClick();
        Device.idle();
        SeekBar padding = activity.findViewById(R.id.seekbar_adjust_padding);
        int blue = blueOnTheLeft();
        // With nothing selected, padding goes to every block: less blue shows on the left, and the
        // first cell keeps -1, meaning it follows the view's block padding.
        padding.setProgress(60);
        assertTrue(blueOnTheLeft() < blue);
        assertEquals(-1, stickerView.getImages().get(0).getPadding());

        // A tap in the upper-left quarter selects the first letter, so the next padding value goes
        // to that cell alone and the second stays at -1.
        Device.tap(stickerView, stickerView.getWidth() / 4f, stickerView.getHeight() / 4f);
        padding.setProgress(5);
        assertEquals(5, stickerView.getImages().get(0).getPadding());
        assertEquals(-1, stickerView.getImages().get(1).getPadding());
    }

    @Test
    public void saveWritesAPictureAndOpensShare() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Device.idle();
        // After idle, the started activity must be ShareActivity. Its savedImagePath must decode
        // to a picture as wide as the view that still contains blue.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        assertEquals(stickerView.getWidth(), picture.getWidth());
        assertNotEquals(0, Device.count(picture, Color.BLUE));
    }
}
