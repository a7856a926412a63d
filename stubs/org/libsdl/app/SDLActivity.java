package org.libsdl.app;

import android.content.Context;

/** Stand-in for SDL's activity holder: the camera link registers the screen that shows its video. */
public class SDLActivity {
    private static Context context;

    /**
     * In this stub, getContext gives null until setContext is called, unlike SDL, whose activity
     * sets the context itself when it is created.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SDLActivity.context = context;
    }
}
