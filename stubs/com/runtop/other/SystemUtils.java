package com.runtop.other;

import java.util.Locale;

/** Stand-in for the camera module SDK's time helper. */
public class SystemUtils {
    /** Elapsed time as HH:mm:ss. */
    public static String getTimerByPts(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
