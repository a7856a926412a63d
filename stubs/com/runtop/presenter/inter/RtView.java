package com.runtop.presenter.inter;

import android.view.View;

/** Stand-in for the camera module SDK's view callbacks. */
public interface RtView {
    /** The link is (re)connecting; the video stopped. */
    void callBack_loading();

    /** The link is up (status true) or failed. */
    void callBack_loadEnd(boolean status);

    /** The module's command service is bound. */
    void OnServiceConnected();

    void callBack_setTakePicState(boolean state);

    /** Bytes that the module relays from the drone, with the port they came in on. */
    void callBack_rvsData(byte[] data, int port);

    void callBack_getSaveFrameCount(int saveFrameCount);

    void callBack_isSDCardRecord(boolean isRecordOn);

    void callBack_setRecordState(boolean isSuccess, boolean status);

    void callBack_TextureViewOnClick(View view);
}
