package com.runtop.presenter;

import com.rtspclient.RtDeviceCmdUtils;
import com.runtop.presenter.inter.RtSettingMemoryView;

/** Stand-in for the camera module SDK's storage presenter: asks the command channel for the card space. */
public class RtSettingMemoryPresenter {
    private RtSettingMemoryView view;
    private RtDeviceCmdUtils utils;

    public RtSettingMemoryPresenter(RtSettingMemoryView view) {
        this.view = view;
    }

    public void setRtDeviceCmdUtils(RtDeviceCmdUtils utils) {
        this.utils = utils;
        utils.setSDSpaceListener(this);
    }

    public void getSDSpace() {
        if (utils != null) {
            utils.querySDSpace();
        }
    }

    /** Called on the main thread with the queried space. */
    public void onSDSpace(int error, double space, double totalSpace) {
        if (view != null) {
            view.getSDSpaceCallBack(error, space, totalSpace);
        }
    }

    public void dettach() {
        view = null;
        if (utils != null) {
            utils.setSDSpaceListener(null);
        }
    }
}
