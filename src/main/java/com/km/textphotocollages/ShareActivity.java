/*
 * Shows an image saved earlier, whose path arrives as the "savedImagePath" extra, and shares it
 * through a general send or straight to one of five apps. onCreate previews the file, then
 * updateShareButtons hides each app's button when that package is not installed. Every share
 * builds the same ACTION_SEND intent: a FileProvider content URI with read permission granted, an
 * image MIME type, and text made of the app name and a store link built from the package name. The
 * per-app variants pin the intent to the first matching package they find. Any exception is
 * printed and swallowed, and an ad may show on create and on back.
 */
package com.km.textphotocollages;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdClient;

import java.io.File;

public class ShareActivity extends AppCompatActivity {
    private ImageView imageView;
    /**
     * File path from the launching intent. When it is null, the preview and every share method do
     * nothing.
     */
    private String savedImagePath;
    private LinearLayout twitterLayout;
    private LinearLayout facebookLayout;
    private LinearLayout instagramLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout snapchatLayout;

    /**
     * Reads the layout fields, so it must run after onCreate has looked them up. Each button row
     * is VISIBLE only when its package check passes, and GONE otherwise.
     */
    public void updateShareButtons() {
        if (isFacebookInstalled()) {
            this.facebookLayout.setVisibility(View.VISIBLE);
        } else {
            this.facebookLayout.setVisibility(View.GONE);
        }
        if (isInstagramInstalled()) {
            this.instagramLayout.setVisibility(View.VISIBLE);
        } else {
            this.instagramLayout.setVisibility(View.GONE);
        }
        if (isTwitterInstalled()) {
            this.twitterLayout.setVisibility(View.VISIBLE);
        } else {
            this.twitterLayout.setVisibility(View.GONE);
        }
        if (isWhatsappInstalled()) {
            this.whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            this.whatsappLayout.setVisibility(View.GONE);
        }
        if (isSnapchatInstalled()) {
            this.snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            this.snapchatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false. The boxed Boolean is unboxed by the if in updateShareButtons.
     */
    public Boolean isFacebookInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing without a saved path. When no activity that accepts the intent has a matching
     * package, the intent stays unpinned and any app that handles an image send can take it.
     */
    public void shareToFacebook() {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // setFlags replaces all flags, so it must come before addFlags. In the other order
                // the read-permission grant would be wiped out and the receiving app could not
                // open the URI.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority must match a FileProvider declared for the app, and the path must
                // lie in one of its configured folders. Otherwise getUriForFile throws
                // IllegalArgumentException, which the catch below absorbs.
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                // The query uses the fully built intent, so only activities that accept an image
                // send are listed. Package names are lowercased and matched by prefix, and the
                // first match wins.
                for (ResolveInfo info : getPackageManager().queryIntentActivities(shareIntent, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same installed check as isFacebookInstalled, for a different package.
     */
    public Boolean isTwitterInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same flow as shareToFacebook, pinned to the matching package when one is found.
     */
    public void shareToTwitter() {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                for (ResolveInfo info : getPackageManager().queryIntentActivities(shareIntent, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installed check for the package that shareToInstagram targets.
     */
    public Boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * May show an ad before the normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.imageView = (ImageView) findViewById(R.id.iv);
        // Null when the extra is missing, which leaves the preview empty and disables sharing.
        this.savedImagePath = getIntent().getStringExtra("savedImagePath");
        if (this.savedImagePath != null) {
            try {
                // A file URI is fine for this in-process preview. Only shares to other apps need
                // the FileProvider content URI.
                this.imageView.setImageURI(Uri.fromFile(new File(this.savedImagePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.facebookLayout = (LinearLayout) findViewById(R.id.lyt_fb);
        this.instagramLayout = (LinearLayout) findViewById(R.id.lyt_insta);
        this.twitterLayout = (LinearLayout) findViewById(R.id.lyt_twitter);
        this.whatsappLayout = (LinearLayout) findViewById(R.id.lyt_whatsapp);
        this.snapchatLayout = (LinearLayout) findViewById(R.id.lyt_snapchat);
        updateShareButtons();
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Click handler; the view argument is not used.
     */
    public void onFbClick(View v) {
        shareToFacebook();
    }

    public void onInstaClick(View v) {
        shareToInstagram();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item goes through onBackPressed, so the ad check runs there as well.
        if (item.getItemId() == R.id.action_close) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * General share: no package is pinned, so the system lets the user choose among every app that
     * accepts an image send.
     */
    public void onShareClick(View v) {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSnapchatClick(View v) {
        shareToSnapchat();
    }

    public void onTwitterClick(View v) {
        shareToTwitter();
    }

    public void onWhatsappClick(View v) {
        shareToWhatsapp();
    }

    /**
     * Same flow as shareToFacebook, pinned to the matching package when one is found.
     */
    public void shareToInstagram() {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                for (ResolveInfo info : getPackageManager().queryIntentActivities(shareIntent, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installed check for the package that shareToWhatsapp targets.
     */
    public Boolean isWhatsappInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same flow as shareToFacebook. If no package matches, the unpinned intent still goes to
     * startActivity.
     */
    public void shareToWhatsapp() {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                for (ResolveInfo info : getPackageManager().queryIntentActivities(shareIntent, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installed check for the package that shareToSnapchat targets.
     */
    public Boolean isSnapchatInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same flow as shareToFacebook. A missing file or a failed launch ends in the catch, so no
     * error reaches the user.
     */
    public void shareToSnapchat() {
        if (this.savedImagePath != null) {
            try {
                File fileWithinMyDir = new File(this.savedImagePath);
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imgUri = FileProvider.getUriForFile(this, "com.km.textphotocollages.fileprovider", fileWithinMyDir);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.setType("image/*");
                for (ResolveInfo info : getPackageManager().queryIntentActivities(shareIntent, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
