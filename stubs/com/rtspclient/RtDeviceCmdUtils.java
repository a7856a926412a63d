/*
 * In this stub a card whose total space reads 0 reports status 3, with nothing reported while no
 * listener is set.
 */
package com.rtspclient;

import android.os.Handler;
import android.os.Looper;

import com.runtop.presenter.RtSettingMemoryPresenter;

import java.io.File;

/**
 * Stand-in for the camera module SDK's command channel. The module's card is a folder on this
 * machine: its real free and total space are reported.
 */
public class RtDeviceCmdUtils {
    private final File card;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RtSettingMemoryPresenter listener;

    public RtDeviceCmdUtils(File card) {
        this.card = card;
    }

    public void setSDSpaceListener(RtSettingMemoryPresenter listener) {
        this.listener = listener;
    }

    /** Measures the card on the calling thread and reports it on the main thread. */
    public void querySDSpace() {
        final double total = card.getTotalSpace();
        final double freePercent = total > 0 ? card.getUsableSpace() * 100.0 / total : 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                RtSettingMemoryPresenter l = listener;
                if (l != null) {
                    l.onSDSpace(total > 0 ? 0 : 3, freePercent, total / (1024.0 * 1024 * 1024));
                }
            }
        });
    }
}
