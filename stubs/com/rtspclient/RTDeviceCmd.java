/*
 * In this stub the link is up only between the presenter's setChannel calls.
 */
package com.rtspclient;

/** Stand-in for the camera module SDK's static command entry: link state and card space query. */
public class RTDeviceCmd {
    private static volatile boolean connected;
    private static volatile RtDeviceCmdUtils channel;

    public static boolean checkConnectState() {
        return connected;
    }

    /** Set by the camera link when it connects (with its channel) or drops (null). */
    public static void setChannel(RtDeviceCmdUtils utils) {
        channel = utils;
        connected = utils != null;
    }

    /** Asks the connected module for its card space; the answer reaches the storage presenter. */
    public static void GetSDSpace() {
        RtDeviceCmdUtils c = channel;
        if (c != null) {
            c.querySDSpace();
        }
    }
}
