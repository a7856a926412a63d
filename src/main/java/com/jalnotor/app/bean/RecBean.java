/*
 * Answers the drone's handset record request with a one-byte code, and delivers the drone's 0x19
 * messages to the listener.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Handset record request (0x19) and its reply. */
public class RecBean extends BaseBean {
    public interface OnResult {
        void onRecResult(Bundle result);
    }

    private OnResult listener;

    public RecBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onRecResult(b);
        }
    }

    public void sendReply(int code) {
        // Sent with no timeout, so nothing is delivered if the drone stays silent.
        send(0x19, (byte) code);
    }
}
