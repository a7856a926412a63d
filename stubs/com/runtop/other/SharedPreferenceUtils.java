/*
 * This stub keeps the language under key language in the private preferences file settings.
 */
package com.runtop.other;

import android.content.Context;

/**
 * Stand-in for the camera module SDK's settings helper: keeps the interface language in the app's
 * SharedPreferences. An unset language reads as the string "null".
 */
public class SharedPreferenceUtils {
    private static final String PREFS = "settings";
    private static final String KEY_LANGUAGE = "language";

    public static String getDefaultLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "null");
    }

    public static void setDefaultLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
    }
}
