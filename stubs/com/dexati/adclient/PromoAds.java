/*
 * Stand-in for the ad service's promo strip, which can't be had here. With no ad service behind it
 * it only shows, in the given layout, the icons of the first promos the app hands it.
 */
package com.dexati.adclient;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PromoAds {

    public static void show(Application application, LinearLayout layout, int count, String[] keys, String[] titles, String[] packages, Integer[] icons) {
        int size = Math.round(48 * application.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count && i < icons.length; i++) {
            ImageView icon = new ImageView(application);
            icon.setImageResource(icons[i]);
            icon.setContentDescription(titles[i]);
            layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }
}
