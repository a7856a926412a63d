/*
 * Answers the drone's handset WiFi channel switch request with a one-byte code, and delivers 0x1A
 * messages to the listener.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Handset WiFi channel switch request (0x1A) and its reply. */
public class WIFISwitchBean extends BaseBean {
    public interface OnResult {
        void onWifiSwitchResult(Bundle result);
    }

    private OnResult listener;

    public WIFISwitchBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onWifiSwitchResult(b);
        }
    }

    public void sendReply(int code) {
        // Sent with no timeout, so nothing is delivered if the drone does not answer.
        send(0x1A, (byte) code);
    }
}
