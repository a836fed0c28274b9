/*
 * Robolectric tests for the home screen. They check which picker or screen each feature button
 * starts, with its title and count limits. They walk a pick through the gallery picker back to the
 * matching editor, and cover the storage-permission request, the denial and the rationale flow,
 * plus the share icons. setUp writes red, green and blue photos before each test. start() can
 * grant storage permission first. pick() drives a picker activity by clicking photo file names,
 * and Device.returnResult then hands the picker's answer to the screen that asked.
 */
package com.km.textphotocollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Both permissions are requested together and granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity home;
    private ArrayList<String> photos;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        photos = Device.photos(Color.RED, Color.GREEN, Color.BLUE);
    }

    private void start(boolean granted) {
        if (granted) {
            // Permission is granted before the activity is built, so checks made while it starts
            // already see it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    private Intent press(int feature) {
        Device.click(home, home.getString(feature));
        // Returns the intent the home screen started after the click, or null if it started none.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the photos in the picker the intent starts, then its Done; the picker's answer goes home. */
    private Activity pick(Intent picker, List<String> paths, boolean done) throws Exception {
        // The picker class is read from the intent's component, so one helper can drive any picker
        // the home screen opens.
        Activity gallery = Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup().get();
        for (String path : paths) {
            // Each photo is clicked by the file name createTempFile gave it.
            Device.click(gallery, new File(path).getName());
        }
        // Single-photo pickers are passed false, and their result is taken right after the tap.
        if (done) {
            Device.click(gallery, "Done");
        }
        return gallery;
    }

    @Test
    public void eachFeatureButtonOpensItsPickerWithItsTitleAndCounts() {
        start(true);
        // Each row holds the button label, the expected title, the minimum and the maximum count.
        // -1 means the extra is absent, since it is also the getIntExtra default. For example,
        // shape collage needs at least 3 photos with no upper limit.
        Object[][] features = {
                {R.string.feature_text_collage, R.string.advanced_grid_image_picking_range, 3, 5},
                {R.string.feature_shape_collage, R.string.msg_selectatleast3photos, 3, -1},
                {R.string.feature_picture_in_letters, R.string.msg_select_photo, -1, -1},
                {R.string.feature_moving_grids, R.string.advanced_grid_image_picking_range, 3, 5},
                {R.string.feature_free_collage, R.string.free_form_image_picking_range, 1, 10}};
        for (Object[] feature : features) {
            Intent picker = press((Integer) feature[0]);
            assertEquals(home.getString((Integer) feature[1]), picker.getStringExtra(GalleryExtras.EXTRA_TITLE));
            assertEquals(feature[2], picker.getIntExtra(GalleryExtras.EXTRA_MIN_COUNT, -1));
            assertEquals(feature[3], picker.getIntExtra(GalleryExtras.EXTRA_MAX_COUNT, -1));
        }
        // The alphabets button skips the picker and opens its selector directly.
        assertEquals(AlphabetsSelectorActivity.class.getName(), press(R.string.feature_alphabets).getComponent().getClassName());
    }

    @Test
    public void picksOpenTheRightEditorAndTooFewAreRefused() throws Exception {
        start(true);
        Intent picker = press(R.string.feature_text_collage);
        Activity gallery = pick(picker, photos.subList(0, 2), true);
        // Two photos are below the text collage's 3-to-5 range, so the picker stays open and shows
        // a toast.
        assertFalse(gallery.isFinishing());
        assertEquals("Pick 3 to 5 photos", ShadowToast.getTextOfLatestToast());
        Device.click(gallery, new File(photos.get(2)).getName());
        Device.click(gallery, "Done");
        Device.returnResult(picker, gallery, home);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(TextPhotoBackgroundActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets all three paths in the order they were picked, which matches the photos
        // list.
        assertEquals(photos, editor.getStringArrayListExtra("arrayImage"));

        picker = press(R.string.feature_shape_collage);
        Device.returnResult(picker, pick(picker, photos, true), home);
        editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ShapeCollageActivity.class.getName(), editor.getComponent().getClassName());
        // Shape collage reads its paths under a different key from text collage.
        assertEquals(photos, editor.getStringArrayListExtra("image_path_list"));

        picker = press(R.string.feature_picture_in_letters);
        Device.returnResult(picker, pick(picker, photos.subList(1, 2), false), home);
        editor = shadowOf(home).getNextStartedActivity();
        assertEquals(AlphabetPIPActivity.class.getName(), editor.getComponent().getClassName());
        // Picture-in-letters takes one path, as a plain string.
        assertEquals(photos.get(1), editor.getStringExtra("path"));
    }

    @Test
    public void theAlphabetsSelectorTakesAWordAndAPhotoAndRefusesAnEmptyWord() throws Exception {
        start(true);
        Intent started = press(R.string.feature_alphabets);
        AlphabetsSelectorActivity selector = Robolectric.buildActivity(AlphabetsSelectorActivity.class, started).setup().get();
        Device.click(selector, selector.getString(R.string.msg_select_photo));
        // With an empty word the selector shows a toast and starts nothing.
        assertEquals(selector.getString(R.string.msg_writesomething), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).getNextStartedActivity());

        ((EditText) selector.findViewById(R.id.editText_word)).setText("Hi");
        Device.click(selector, selector.getString(R.string.msg_select_photo));
        Intent picker = shadowOf(selector).getNextStartedActivity();
        // This time the picker's answer goes back to the selector, not home.
        Device.returnResult(picker, pick(picker, photos.subList(2, 3), false), selector);
        Intent editor = shadowOf(selector).getNextStartedActivity();
        assertEquals(AlphabetPIPActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Hi", editor.getStringExtra("word"));
        assertEquals(photos.get(2), editor.getStringExtra("path"));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndADenialOffersTheSettingsPage() {
        start(false);
        press(R.string.feature_free_collage);
        // Without a grant, pressing a feature asks for both permissions with request code 600.
        assertEquals(600, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        home.onRequestPermissionsResult(600, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Device.idle();
        // After both are denied, a dialog offers the settings page. Its button opens this app's
        // details by "package:" URI.
        Device.click(home, home.getString(R.string.goToPermissionSetting));
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // Once a rationale is due, pressing a feature first shows an explanation. Its done button
        // asks again, this time with code 200.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        press(R.string.feature_shape_collage);
        Device.idle();
        Device.click(home, home.getString(R.string.done));
        assertEquals(200, shadowOf(home).getLastRequestedPermission().requestCode);

        home.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting code 200 opens the multi-selection picker.
        assertEquals(GalleryMultiSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareIconShowsOnlyForAnInstalledAppAndSendsTheLinkPinnedToIt() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.whatsapp";
        target.activityInfo.name = "com.whatsapp.Send";
        // Installs one package and makes it the only resolver for text/plain SEND, so only its
        // share icon can qualify.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        start(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgView_whatsapp).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgView_facebook).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgView_twitter).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgView_snapchat).getVisibility());
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.adViewBottom)).getChildCount());

        home.findViewById(R.id.imgView_whatsapp).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The share is pinned to that package with setPackage, and the text carries the share link
        // followed by this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.share_link) + home.getPackageName()));

        home.findViewById(R.id.imgView_share).performClick();
        // The general share icon goes through a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        home.onBackPressed();
        // Back on the home screen finishes the activity.
        assertTrue(home.isFinishing());
    }
}
