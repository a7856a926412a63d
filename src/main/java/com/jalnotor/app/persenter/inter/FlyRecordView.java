/*
 * Two callbacks that FlyRecordPresenter calls from its worker thread: first the folder, then the
 * file list.
 */
package com.jalnotor.app.persenter.inter;

import java.io.File;
import java.util.ArrayList;

/** Receives the flight record files found by FlyRecordPresenter. */
public interface FlyRecordView {
    void callBack_loadVideos(ArrayList<File> files);

    void callBack_videoFolder(String folder);
}
