/*
 * Answers the drone's handset snap request with a one-byte code, and delivers 0x18 messages to the
 * listener.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Handset snap request (0x18) and its reply. */
public class SnapBean extends BaseBean {
    public interface OnResult {
        void onSnapResult(Bundle result);
    }

    private OnResult listener;

    public SnapBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onSnapResult(b);
        }
    }

    public void sendReply(int code) {
        // Sent with no timeout, so a lost reply produces no result.
        send(0x18, (byte) code);
    }
}
