/*
 * Starts the app's launcher activity the way a device launcher would: it resolves the
 * MAIN/LAUNCHER activity of this package from the manifest, builds it through Robolectric with
 * that launch intent, and renders its decor view to target/screens/home.png on a 360x640dp xhdpi
 * screen.
 */
package com.km.textphotocollages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device's launcher does, in Robolectric: the MAIN/LAUNCHER activity resolved
 * from the manifest is created and shown, and its screen is written to target/screens/home.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws IndexOutOfBoundsException when the manifest declares no launcher activity
        // in this package; when several match, the first one is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class is loaded by its resolved name, so this test needs no change when the launcher
        // activity changes. asSubclass throws ClassCastException if that class is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Device.idle();
        File screen = new File("target/screens/home.png");
        // The path is relative to the working directory, so target/screens is created under
        // wherever the tests run.
        screen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screen)) {
            Device.render(home.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.activityInfo.name + "; its screen is in " + screen.getAbsolutePath());
    }
}
