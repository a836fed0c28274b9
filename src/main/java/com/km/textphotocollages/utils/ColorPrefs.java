package com.km.textphotocollages.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The drawing colour, kept in the default preferences under "color_1" (white until one is saved).
 */
public class ColorPrefs {
    private static final String KEY = "color_1";

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, Color.WHITE);
    }

    public static void saveColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY, color).apply();
    }
}
