package com.runtop.presenter.inter;

/** Stand-in for the camera module SDK's storage view: receives the card space on the main thread. */
public interface RtSettingMemoryView {
    /** space: free space in percent of totalSpace; totalSpace in GB. */
    void getSDSpaceCallBack(int error, double space, double totalSpace);
}
