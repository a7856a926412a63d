/*
 * Scans the folder named by MainActivity_Control_Map.fold on a new thread for plain files ending
 * in .json and sorts them by name. It then hands the folder and the list to the attached
 * FlyRecordView. The view field is the only state shared with callers, and dettach clears it so
 * that a scan still running reports nowhere.
 */
package com.jalnotor.app.persenter;

import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.persenter.inter.FlyRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Lists the flight record files (*.json) of MainActivity_Control_Map.fold, newest first. */
public class FlyRecordPresenter {

    private volatile FlyRecordView view;

    public FlyRecordPresenter(FlyRecordView view) {
        this.view = view;
    }

    /** Loads on a background thread and reports there, unless detached. */
    public void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fold = MainActivity_Control_Map.fold;
                ArrayList<File> list = new ArrayList<>();
                // listFiles gives null when the path is not a readable directory. A null fold, or
                // such a folder, leaves the list empty, and the view still gets both callbacks.
                File[] files = fold == null ? null : new File(fold).listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && f.getName().endsWith(".json")) {
                            list.add(f);
                        }
                    }
                }
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Reversed String order, so "b.json" sorts before "a.json".
                        return b.getName().compareTo(a.getName());
                    }
                });
                // The field is read once, so both callbacks go to the same view, or to none when
                // dettach already ran. They arrive on this worker thread, not on the UI thread.
                FlyRecordView v = view;
                if (v != null) {
                    v.callBack_videoFolder(fold);
                    v.callBack_loadVideos(list);
                }
            }
        }).start();
    }

    /** Stops further callbacks. */
    public void dettach() {
        view = null;
    }
}
