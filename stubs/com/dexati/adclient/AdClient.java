/*
 * Stand-in for the ad service's client library, which can't be had here. It serves no ads: every
 * availability check answers that no ad is available, and a request to show one does nothing.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdClient {

    public static void init(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean hasExitAd(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }
}
