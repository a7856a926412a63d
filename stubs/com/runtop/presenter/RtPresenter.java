/*
 * This stub saves a blank bitmap of screen size as each photo and creates empty video files.
 */
package com.runtop.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rtspclient.RTDeviceCmd;
import com.rtspclient.RtDeviceCmdUtils;
import com.runtop.presenter.inter.RtView;

import org.libsdl.app.SDLActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera module SDK's presenter (the camera is a device and is not rebuilt). The
 * link connects shortly after start() (callBack_loading, callBack_loadEnd(true), then
 * OnServiceConnected) and carries no video frames. Photos and videos are real files in the app's
 * picture and movie folders; the card is the app's external files folder. A test may drop or
 * restore the link with dropLink() and restoreLink().
 */
public class RtPresenter {
    public static final int CONNECT_DELAY_MS = 500;
    private static final String TAG = "RtPresenter";
    private static final int FPS = 25;
    private final Activity activity;
    private final RtView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RtDeviceCmdUtils cmdUtils;
    private boolean connected, splitScreen, rotated, recording;
    private boolean retryAndStopRec;
    private int wifiChannel;
    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            view.callBack_loading();
            restoreLink();
            view.OnServiceConnected();
        }
    };

    public RtPresenter(Activity activity, RtView view) {
        this.activity = activity;
        this.view = view;
        cmdUtils = new RtDeviceCmdUtils(activity.getExternalFilesDir(null));
        SDLActivity.setContext(activity);
    }

    public void start() {
        main.postDelayed(connect, CONNECT_DELAY_MS);
    }

    /** Stops the link without callbacks, as when the screen goes away. */
    public void stop() {
        main.removeCallbacks(connect);
        if (recording) {
            videoRecord();
        }
        connected = false;
        RTDeviceCmd.setChannel(null);
    }

    public void dropLink() {
        connected = false;
        RTDeviceCmd.setChannel(null);
        if (recording && retryAndStopRec) {
            videoRecord();
        }
        view.callBack_loading();
    }

    public void restoreLink() {
        connected = true;
        RTDeviceCmd.setChannel(cmdUtils);
        view.callBack_loadEnd(true);
    }

    public RtDeviceCmdUtils getRtDeviceCmdUtils() {
        return cmdUtils;
    }

    /** 1 when a photo was saved, 0 when it failed. */
    public int takePic() {
        if (!connected) {
            return 0;
        }
        File file = newFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
        Bitmap frame = Bitmap.createBitmap(getScreenWidth(), getScreenHeight(), Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 1;
        } catch (IOException e) {
            Log.e(TAG, "takePic", e);
            return 0;
        }
    }

    public boolean takePicToPhone() {
        return takePic() == 1;
    }

    /** Starts (1) or stops (0) recording into the movie folder; -1 without a link. */
    public int videoRecord() {
        if (recording) {
            recording = false;
            return 0;
        }
        if (!connected) {
            return -1;
        }
        try {
            recording = newFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4").createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "videoRecord", e);
        }
        return recording ? 1 : -1;
    }

    public void setIsRetryAndStopRec(boolean retryAndStopRec) {
        this.retryAndStopRec = retryAndStopRec;
    }

    /** Flips the image; 1 when it is now rotated. */
    public int rotationImage() {
        rotated = !rotated;
        return rotated ? 1 : 0;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isSpliteScreen() {
        return splitScreen;
    }

    /** Prepares the second video output used by the 3D split view. */
    public void SplitScreen() {
        splitScreen = true;
    }

    /** The module has no card of its own: the phone stores photos and videos. */
    public boolean isHaveSDCard() {
        return false;
    }

    public int getFps() {
        return FPS;
    }

    public int switchWifiChn(int step) {
        wifiChannel = (wifiChannel + step) % 2;
        Log.d(TAG, "switchWifiChn: " + wifiChannel);
        return wifiChannel;
    }

    private File newFile(String type, String prefix, String suffix) {
        return new File(activity.getExternalFilesDir(type), prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix);
    }
}
