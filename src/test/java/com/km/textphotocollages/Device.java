/*
 * Gives Robolectric tests a device-like setting. setUp points external storage at the
 * public-directory root, runs AsyncTask work inline and starts the image loader; the tests call it
 * before anything else. photos() and photo() write PNGs under DCIM/Camera, and start() launches a
 * screen with their paths. The touch helpers build MotionEvents, hand them straight to a view and
 * then drain the main looper, so posted work is done before any assertion. render() and count()
 * turn a view into pixels to check, and savedPictures() lists what a save wrote under
 * DCIM/Effects.
 */
package com.km.textphotocollages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The emulated device the tests run on: its storage, its photos, a finger and the screen. */
final class Device {

    /** Storage laid out as on a device; background tasks run at once; the image loader as MainActivity starts it. */
    static void setUp() {
        // Sets the emulated storage root to the path the public-directory lookup returns, so code
        // that reads the storage root and code that asks for folders such as DCIM work in one
        // tree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Every AsyncTask body runs at once on the calling thread. Results that are posted back to
        // the paused main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // ImageLoader is a process-wide singleton that keeps its state across tests in one run, so
        // init is called only the first time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    /** Solid-colour photos in the camera folder, one per colour. */
    static ArrayList<String> photos(int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // Both halves get the same colour, so each photo is solid. The list keeps the argument
            // order: (RED, GREEN) gives [red photo, green photo].
            paths.add(photo(color, color));
        }
        return paths;
    }

    /** A photo in the camera folder, its left half in one colour and its right half in another. */
    static String photo(int left, int right) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the folder already exists, which is harmless here.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        // eraseColor filled all 200×150 pixels with the left colour. Clipping to x 100–199 then
        // limits drawColor to the right half.
        canvas.clipRect(100, 0, 200, 150);
        canvas.drawColor(right);
        // createTempFile gives each call a new unique name, so photos never overwrite each other.
        // Pickers can be driven by clicking that name.
        File file = File.createTempFile("photo", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back exactly. The quality argument has no
            // effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Starts the screen as the home screen does, with the picked photos' paths under the extra. */
    static <T extends Activity> T start(Class<T> screen, String extra, List<String> paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // putStringArrayListExtra needs an ArrayList, so any List is copied into one.
        intent.putStringArrayListExtra(extra, new ArrayList<>(paths));
        // setup() runs the activity through create, start and resume and makes it visible. The
        // idle() after it lets posted loads finish before the caller looks at the screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static File[] savedPictures() {
        // listFiles returns null when the Effects folder does not exist yet; an empty array is
        // returned instead.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Effects").listFiles();
        return files == null ? new File[0] : files;
    }

    static void idle() {
        // Runs every task queued on the paused main looper that is due now. Delayed tasks wait for
        // the clock to move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap render(View view) {
        // The bitmap takes the view's laid-out size, so the view must already have been measured.
        // createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times and no meta state. x and y are in
        // the view's own coordinates, because the event goes to the view directly and not through
        // the window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 4; step++) {
            // Four MOVE events at quarter steps. For example, a drag from y 100 to 200 moves
            // through 125, 150, 175 and 200.
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moves the looper clock 100 ms past the long-press timeout, so the view's delayed
        // long-press check fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // DOWN and UP come with no idle between them, so no long-press timer can fire.
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Clicks the view that shows the word, as text or as its description. */
    static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any case-insensitive substring, in either the text or the
        // content description.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Keeps only exact matches, so "Draw" does not pick "Drawings". A TextView is compared by
        // its text and any other view by its content description.
        found.removeIf(v -> !word.contentEquals(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription()));
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + word);
        }
        View view = found.get(0);
        // Climbs from a label to its nearest clickable ancestor, such as a row layout. The loop
        // stops at the root, whose parent is not a View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static int count(Bitmap bitmap, int color) {
        // getPixels fills the array row by row, with the bitmap width as the stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // Counts exact ARGB matches only. Anti-aliased edge pixels that blend two colours are
            // not counted.
            if (pixel == color) {
                count++;
            }
        }
        return count;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void returnResult(Intent started, Activity from, Activity to) {
        // Takes the result code and data that `from` set and delivers them to `to` as the answer
        // to the request that started `started`, as onActivityResult would receive them.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }
}
