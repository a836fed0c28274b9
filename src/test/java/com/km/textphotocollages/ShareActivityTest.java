/*
 * Robolectric tests of ShareActivity. Each test starts the activity with an optional
 * "savedImagePath" extra. The first test writes a PNG under DCIM/Effects and registers a fake
 * installed app that answers image sends. It then checks which app rows are shown and that a row
 * click and the generic share both start ACTION_SEND with the same content URI. The second test
 * starts the activity without a path and checks that nothing is sent and that the close item
 * finishes the activity.
 */
package com.km.textphotocollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Device.setUp() runs before the public DCIM directory is used, so the picture goes where the
     * activity will look for it. The picture is a 20x20 solid red PNG named saved.png.
     */
    private static File savePicture() throws Exception {
        Device.setUp();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Effects");
        // mkdirs returns false when the folder already exists from an earlier test, which is
        // harmless because the file is simply overwritten.
        dir.mkdirs();
        File file = new File(dir, "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Registers an installed app whose activity takes image shares. */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".ShareActivity";
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, resolve);
    }

    /**
     * A null path leaves the extra out entirely, which is the case the second test covers. setup()
     * drives the activity through create, start and resume and makes it visible.
     */
    private static ShareActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        if (path != null) {
            intent.putExtra("savedImagePath", path);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsPictureAndSharesItPinnedOrGenerically() throws Exception {
        File picture = savePicture();
        install("com.whatsapp");
        ShareActivity activity = start(picture.getAbsolutePath());

        // A non-null drawable shows that the picture at the given path was loaded into the
        // preview.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_whatsapp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_fb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_insta).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_twitter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_snapchat).getVisibility());

        activity.findViewById(R.id.lyt_whatsapp).performClick();
        // getNextStartedActivity takes the next recorded startActivity intent, so the later read
        // sees only what onShareClick started.
        Intent pinned = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, pinned.getAction());
        assertEquals("com.whatsapp", pinned.getPackage());
        Uri stream = pinned.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the app's FileProvider authority rather than a
        // file path. It must also carry FLAG_GRANT_READ_URI_PERMISSION so the receiving app may
        // read it.
        assertEquals("content", stream.getScheme());
        assertEquals("com.km.textphotocollages.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("saved.png"));
        assertTrue((pinned.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The handler is given a null View, so it must not use its argument.
        activity.onShareClick(null);
        Intent generic = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, generic.getAction());
        // With no package set, any app that answers the intent may take the share, unlike the
        // pinned WhatsApp send above.
        assertNull(generic.getPackage());
        assertEquals(stream, generic.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutPathShareSendsNothingAndCloseFinishes() {
        // Without a path, neither share handler may start an activity, so no intent is recorded.
        ShareActivity activity = start(null);
        activity.onShareClick(null);
        activity.onWhatsappClick(null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A RoboMenuItem carrying only the action_close id is enough to reach the close branch.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        assertTrue(activity.isFinishing());
    }
}
