/*
 * Home screen that turns button taps into collage features and offers link sharing to social apps.
 * Each feature has a numeric code from 100 to 600. launchFeature uses that code as the permission
 * request code and, for picker screens, as the activity request code. onRequestPermissionsResult
 * repeats the same launches once storage access is granted, and onActivityResult forwards the
 * picked paths to the matching editor screen. onCreate sets up the ad client and the ImageLoader
 * singleton, fills the promo area and shows or hides share icons by installed apps; onDestroy
 * tears the ImageLoader down again.
 */
package com.km.textphotocollages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dexati.adclient.AdClient;
import com.dexati.adclient.PromoAds;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Paths returned by a multi-selection picker. onActivityResult replaces it with a new empty
     * list on every result, then with the picker's list for codes 100, 500 and 600.
     */
    ArrayList<String> selectedImagePaths;
    /**
     * Parallel arrays handed to PromoAds.show in onCreate together with featureIcons. Entry i of
     * each array describes the same promoted item, so all four must keep their ten entries in the
     * same order.
     */
    private static String[] featureKeys = new String[]{"faceswap", "snapit", "cutpaste", "makeup", "quotes", "waterfalls", "mixer", "gridbuilder", "multiphoto", "ghostcamera"};
    private static String[] featureTitles = new String[]{"Face Swap", "Snap Stickers", "Cut Paste Photos", "Makeup Editor", "Picture Quotes", "Waterfall Frames", "Photo Mixer", "Picture Grids", "Multi Photo Camera", "Ghost Camera"};
    /**
     * Package names matched by index with featureKeys and featureTitles; index 0 pairs the key
     * faceswap with com.km.faceswap.
     */
    private static String[] featurePackages = new String[]{"com.km.faceswap", "com.km.snappyphotostickers", "com.km.cutpaste.util", "com.km.facemakeup", "com.km.picturequotes", "com.km.waterfallframes", "com.km.photo.mixer", "com.km.photogridbuilder", "com.km.multiphoto.camera", "com.km.ghostcamera"};

    public static int pendingOpenCount = 0;
    public static int pendingShareCount = 0;

    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView whatsappIcon;
    private ImageView snapchatIcon;

    /**
     * Tail appended after this app's package name in every shared link. Each share method adds its
     * own channel word after it (genericshare, facebook, twitter, whatsapp, snapchat), so the end
     * of the text tells which button produced it.
     */
    final String referrerParams = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

    /**
     * Opens the system details screen for this app's own package, where the user can grant storage
     * access by hand; the snackbars shown after a denied request call it. FLAG_ACTIVITY_NEW_TASK
     * starts the settings screen in its own task.
     */
    public static void openAppSettings(Activity activity) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    // Opens the picker for the given feature; the feature code doubles as the request code.
    private void launchFeature(final int feature) {
        // From API 11 (HONEYCOMB) up, storage access is checked before any feature starts; below
        // that the outer else launches directly. Both read and write must be granted, otherwise
        // the request path is taken and nothing starts until onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            feature);
                } else {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE).
                            setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Runs only when the user taps the snackbar action. It
                                    // re-requests with the same feature code, so
                                    // onRequestPermissionsResult resumes the feature that was
                                    // tapped.
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            feature);
                                }
                            }).show();
                }
            } else {
                // Both permissions are granted, so the feature starts now. Codes 100 and 500 pick
                // 3 to 5 photos, 600 picks 1 to 10, 200 sets only a minimum of 3, 400 opens the
                // single-photo GalleryTabActivity, and 300 starts AlphabetsSelectorActivity. Any
                // other code does nothing.
                switch (feature) {
                    case 100:
                        Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                        intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                        intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                        intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                        intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                        intent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                        // The request code equals the feature code, so onActivityResult can route
                        // the picked paths to TextPhotoBackgroundActivity.
                        startActivityForResult(intent, 100);
                        break;
                    case 200:
                        // No EXTRA_MAX_COUNT here, so the shape collage picker gets only the
                        // minimum of 3.
                        Intent shapeCollageIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                        shapeCollageIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_selectatleast3photos));
                        shapeCollageIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                        shapeCollageIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                        shapeCollageIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                        startActivityForResult(shapeCollageIntent, 200);
                        break;
                    case 300:
                        // startActivity, not startActivityForResult, so no result for code 300
                        // ever reaches onActivityResult.
                        startActivity(new Intent(MainActivity.this, AlphabetsSelectorActivity.class));
                        break;
                    case 400:
                        // GalleryTabActivity with multi-selection off returns one path under the
                        // key path, which onActivityResult reads for code 400.
                        Intent alphabetPIPIntent = new Intent().setClass(MainActivity.this, GalleryTabActivity.class);
                        alphabetPIPIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_select_photo));
                        alphabetPIPIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, false);
                        startActivityForResult(alphabetPIPIntent, 400);
                        break;
                    case 500:
                        Intent movingGridsIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                        movingGridsIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                        movingGridsIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                        movingGridsIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                        movingGridsIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                        movingGridsIntent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                        startActivityForResult(movingGridsIntent, 500);
                        break;
                    case 600:
                        Intent freeFormIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                        freeFormIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.free_form_image_picking_range));
                        freeFormIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                        freeFormIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                        freeFormIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 1);
                        freeFormIntent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 10);
                        startActivityForResult(freeFormIntent, 600);
                        break;
                }
            }
        } else {
            // Below API 11 no runtime permission check is made. This switch repeats the granted
            // branch above, so any change to a picker's extras must be made here, in that branch
            // and in onRequestPermissionsResult.
            switch (feature) {
                case 100:
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    intent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                    startActivityForResult(intent, 100);
                    break;
                case 200:
                    Intent shapeCollageIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    shapeCollageIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_selectatleast3photos));
                    shapeCollageIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    shapeCollageIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    shapeCollageIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    startActivityForResult(shapeCollageIntent, 200);
                    break;
                case 300:
                    startActivity(new Intent(MainActivity.this, AlphabetsSelectorActivity.class));
                    break;
                case 400:
                    Intent alphabetPIPIntent = new Intent().setClass(MainActivity.this, GalleryTabActivity.class);
                    alphabetPIPIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_select_photo));
                    alphabetPIPIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, false);
                    startActivityForResult(alphabetPIPIntent, 400);
                    break;
                case 500:
                    Intent movingGridsIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    movingGridsIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    movingGridsIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    movingGridsIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    movingGridsIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    movingGridsIntent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                    startActivityForResult(movingGridsIntent, 500);
                    break;
                case 600:
                    Intent freeFormIntent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    freeFormIntent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.free_form_image_picking_range));
                    freeFormIntent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    freeFormIntent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    freeFormIntent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 1);
                    freeFormIntent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 10);
                    startActivityForResult(freeFormIntent, 600);
                    break;
            }
        }
    }

    /**
     * Builds a generic share text from app_name, a space, share_link, this package name,
     * referrerParams and genericshare. EXTRA_TEXT gets a leading space before the link.
     */
    private void shareAppLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        String appPackage = getPackageName();
        share.setType("text/plain");
        String link = getString(R.string.app_name) + " " + getString(R.string.share_link) + appPackage + referrerParams + "genericshare";
        share.putExtra(Intent.EXTRA_TEXT, " " + link);
        // The chooser, titled with lbl_share_img, lets the user pick any app that accepts plain
        // text rather than a fixed target.
        startActivity(Intent.createChooser(share, getString(R.string.lbl_share_img)));
    }

    /**
     * Looks up the four share icons and shows each only when its app is installed; the others are
     * removed from the layout with GONE. It calls findViewById, so it must run after
     * setContentView; onCreate calls it once the layout is set.
     */
    public void updateShareButtons() {
        facebookIcon = (ImageView) findViewById(R.id.imgView_facebook);
        twitterIcon = (ImageView) findViewById(R.id.imgView_twitter);
        whatsappIcon = (ImageView) findViewById(R.id.imgView_whatsapp);
        snapchatIcon = (ImageView) findViewById(R.id.imgView_snapchat);
        if (isFacebookInstalled()) {
            facebookIcon.setVisibility(View.VISIBLE);
        } else {
            facebookIcon.setVisibility(View.GONE);
        }

        if (isTwitterInstalled()) {
            twitterIcon.setVisibility(View.VISIBLE);
        } else {
            twitterIcon.setVisibility(View.GONE);
        }

        if (isWhatsappInstalled()) {
            whatsappIcon.setVisibility(View.VISIBLE);
        } else {
            whatsappIcon.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            snapchatIcon.setVisibility(View.VISIBLE);
        } else {
            snapchatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the package manager knows com.facebook.katana. getPackageInfo throws
     * NameNotFoundException for an absent package; the catch swallows it and the result stays
     * false. The boxed Boolean is unboxed by the if in updateShareButtons.
     */
    public Boolean isFacebookInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            Log.v("KM", "Facebook app installed");
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Sends a plain-text link aimed at the app whose package starts with com.facebook.katana.
     * Unlike the other channels, this text has no app_name prefix: only a leading space,
     * share_link, the package name, referrerParams and facebook.
     */
    public void shareToFacebook() {
        Intent share = new Intent(Intent.ACTION_SEND);
        String appPackage = getPackageName();
        share.setType("text/plain");
        String link = getString(R.string.share_link) + appPackage + referrerParams + "facebook";
        share.putExtra(Intent.EXTRA_TEXT, " " + link);
        // queryIntentActivities with flags 0 lists every activity that accepts this text/plain
        // ACTION_SEND intent. The loop pins the first whose lowercased package name starts with
        // the target prefix, then stops.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.facebook.katana")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        // If no handler matched, the intent stays implicit and the system resolves it like any
        // other send.
        startActivity(share);
    }

    /**
     * Same check as isFacebookInstalled, for com.twitter.android and without the log line.
     */
    public Boolean isTwitterInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Same pinning flow as shareToFacebook with the com.twitter.android prefix. The text is
     * share_link, package name, referrerParams and twitter, with no leading space and no app name.
     */
    public void shareToTwitter() {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        String appPackage = getPackageName();
        tweetIntent.setType("text/plain");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.share_link) + appPackage + referrerParams + "twitter"));
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(tweetIntent, 0);
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.twitter.android")) {
                tweetIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(tweetIntent);
    }

    /**
     * Same NameNotFoundException check, for com.whatsapp.
     */
    public Boolean isWhatsappInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reset on every result, so a cancelled or failed pick leaves an empty list rather than
        // the previous selection.
        selectedImagePaths = new ArrayList<String>();
        // A cancelled picker or a result without data starts nothing. Lists come back under
        // arrayImage; code 200 passes its list on as image_path_list for ShapeCollageActivity,
        // while 100, 500 and 600 keep the arrayImage key.
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == 100) {
                Log.e("Image List Size", "" + selectedImagePaths.size());
                // getStringArrayListExtra returns null when the picker omits arrayImage, and that
                // null is passed on unchanged.
                selectedImagePaths = intent.getStringArrayListExtra("arrayImage");
                Intent i = new Intent(MainActivity.this, TextPhotoBackgroundActivity.class);
                i.putExtra("arrayImage", selectedImagePaths);
                startActivity(i);
            } else if (requestCode == 200) {
                ArrayList<String> selectedImages = intent.getStringArrayListExtra("arrayImage");
                Intent i = new Intent(MainActivity.this, ShapeCollageActivity.class);
                i.putExtra("image_path_list", selectedImages);
                startActivity(i);
            } else if (requestCode == 400) {
                // Code 400 came from the single-photo picker, so one path string is forwarded to
                // AlphabetPIPActivity under the same key.
                String imagePath = intent.getStringExtra("path");
                Intent i = new Intent(MainActivity.this, AlphabetPIPActivity.class);
                i.putExtra("path", imagePath);
                startActivity(i);
            } else if (requestCode == 500) {
                Log.e("Image List Size", "" + selectedImagePaths.size());
                selectedImagePaths = intent.getStringArrayListExtra("arrayImage");
                Intent i = new Intent(MainActivity.this, MovingGridsActivity.class);
                i.putExtra("arrayImage", selectedImagePaths);
                startActivity(i);
            } else if (requestCode == 600) {
                Log.e("Image List Size", "" + selectedImagePaths.size());
                selectedImagePaths = intent.getStringArrayListExtra("arrayImage");
                Intent i = new Intent(MainActivity.this, FreeFormCollageActivity.class);
                i.putExtra("arrayImage", selectedImagePaths);
                startActivity(i);
            }
        }
    }

    public void onAdvanceGrid(View view) {
        // Feature 100: a pick of 3 to 5 photos that ends in TextPhotoBackgroundActivity.
        launchFeature(100);
    }

    public void onAlphabetPIP(View view) {
        // Feature 400: one photo, then AlphabetPIPActivity.
        launchFeature(400);
    }

    @Override
    public void onBackPressed() {
        // When AdClient has an exit ad ready, it is shown instead of the default back handling, so
        // this press does not close the activity; otherwise back behaves normally.
        if (AdClient.hasExitAd(getApplication())) AdClient.showExitAd(MainActivity.this);
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AdClient.init runs before PromoAds.show and before any hasExitAd call in onBackPressed.
        // The ImageLoader singleton is then set up with default settings; onDestroy destroys it,
        // so each new MainActivity instance sets it up again.
        AdClient.init(getApplication());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        LinearLayout bottomAdsLayout = (LinearLayout) findViewById(R.id.adViewBottom);
        // Icons in the same order as featureKeys, featureTitles and featurePackages. Adding a
        // promoted item means adding one entry to all four arrays at the same index.
        Integer[] featureIcons = {
                R.drawable.faceswap,
                R.drawable.snapit,
                R.drawable.cutpaste,
                R.drawable.makeup,
                R.drawable.quotes,
                R.drawable.waterfalls,
                R.drawable.mixer,
                R.drawable.gridbuilder,
                R.drawable.multiphoto,
                R.drawable.ghostcamera
        };
        // Fills the bottom layout with the promoted items described by the four parallel arrays.
        PromoAds.show(getApplication(), bottomAdsLayout, 6,
                featureKeys,
                featureTitles,
                featurePackages,
                featureIcons
        );
        // Runs after setContentView so the share icons can be found.
        updateShareButtons();
    }

    @Override
    protected void onDestroy() {
        // Clears both ImageLoader caches and destroys the singleton before the activity goes away.
        // Any later ImageLoader use needs a fresh init, which the next onCreate performs.
        // System.gc only asks the runtime to collect.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().destroy();
        System.gc();
        super.onDestroy();
    }

    public void onFreeCollages(View view) {
        // Feature 600: a free-form collage from 1 to 10 photos.
        launchFeature(600);
    }

    public void onMovingGrids(View view) {
        // Feature 500: 3 to 5 photos, then MovingGridsActivity.
        launchFeature(500);
    }

    public void onPeopleText(View view) {
        // Feature 300 needs storage access but picks no photo here; it opens
        // AlphabetsSelectorActivity.
        launchFeature(300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the feature code passed by launchFeature. Each case resumes the tapped
        // feature with the same extras as the granted branch there.
        switch (requestCode) {
            case 100:
                // Only grantResults[0] is checked, which is the read permission because it comes
                // first in the requested array. On API 14 and 15 the feature starts even when that
                // result is not a grant. An empty grantResults falls to the else branch.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    intent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                    startActivityForResult(intent, 100);
                } else {
                    // On denial, an indefinite snackbar offers an action that sends the user to
                    // the app settings screen through openAppSettings; every case uses the same
                    // fallback.
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            case 200:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_selectatleast3photos));
                    intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    startActivityForResult(intent, 200);
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            case 300:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    startActivity(new Intent(MainActivity.this, AlphabetsSelectorActivity.class));
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            case 400:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryTabActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_select_photo));
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, false);
                    startActivityForResult(intent, 400);
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            case 500:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 3);
                    intent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 5);
                    startActivityForResult(intent, 500);
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            case 600:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.free_form_image_picking_range));
                    intent.putExtra(GalleryExtras.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryExtras.EXTRA_MIN_COUNT, 1);
                    intent.putExtra(GalleryExtras.EXTRA_MAX_COUNT, 10);
                    startActivityForResult(intent, 600);
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                break;
            // Code 102 starts no feature; it only confirms access with a short snackbar or offers
            // the settings link.
            case 102:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permision_available_rw, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
                }
                // return skips the super call below; the feature cases break out and then call
                // super.
                return;
        }
        // Reached for the feature codes and for any request code not handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onShapeCollage(View view) {
        // Feature 200: at least 3 photos with no upper limit, then ShapeCollageActivity.
        launchFeature(200);
    }

    public void onShareClick(View view) {
        // Routes each share icon by view id; an id not listed here is ignored.
        switch (view.getId()) {
            case R.id.imgView_share:
                shareAppLink();
                break;

            case R.id.imgView_facebook:
                shareToFacebook();
                break;

            case R.id.imgView_twitter:
                shareToTwitter();
                break;

            case R.id.imgView_snapchat:
                shareToSnapchat();
                break;

            case R.id.imgView_whatsapp:
                shareToWhatsapp();
                break;
        }
    }

    /**
     * Pins the first send handler whose package starts with com.whatsapp. The text is a leading
     * space, app_name, a space, share_link, the package name, referrerParams and whatsapp; if no
     * handler matches, the send stays implicit.
     */
    public void shareToWhatsapp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String appPackage = getPackageName();
        shareIntent.setType("text/plain");
        String link = getString(R.string.app_name) + " " + getString(R.string.share_link) + appPackage + referrerParams + "whatsapp";
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + link);
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.whatsapp")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(shareIntent);
    }

    /**
     * Same NameNotFoundException check, for com.snapchat.android.
     */
    public Boolean isSnapchatInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Same flow as shareToWhatsapp, with the com.snapchat.android prefix and the snapchat suffix.
     */
    public void shareToSnapchat() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String appPackage = getPackageName();
        shareIntent.setType("text/plain");
        String link = getString(R.string.app_name) + " " + getString(R.string.share_link) + appPackage + referrerParams + "snapchat";
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + link);
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.snapchat.android")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(shareIntent);
    }
}
