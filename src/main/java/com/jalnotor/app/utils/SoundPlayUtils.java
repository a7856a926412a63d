/*
 * Holds one static SoundPool limited to a single stream, plus the id of the loaded shutter sound.
 * init must run before play can sound anything.
 */
package com.jalnotor.app.utils;

import android.app.Application;
import android.media.SoundPool;

import com.jalnotor.app.R;

/** Short sound effects; key 2 is the shutter sound. */
public class SoundPlayUtils {

    private static SoundPool soundPool;
    private static int shutterId;

    /** Creates the pool and loads the shutter sound. */
    public static void init(Application app) {
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        shutterId = soundPool.load(app, R.raw.shutter, 1);
    }

    /** Plays the sound registered under key (2 = shutter); unknown keys or no init do nothing. */
    public static void play(int key) {
        if (soundPool != null && key == 2) {
            // Full volume on both channels, no loop, normal rate.
            soundPool.play(shutterId, 1, 1, 0, 0, 1);
        }
    }
}
