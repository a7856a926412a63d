/*
 * Starts and ends return-home; both requests report 2 if no reply comes within 3 s.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Return-home mode (0x16 enter, 0x17 exit). */
public class RTLModeBean extends BaseBean {
    public interface OnResult {
        void onRTLResult(Bundle result);
    }

    private OnResult listener;

    public RTLModeBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onRTLResult(b);
        }
    }

    public void start() {
        request(0x16, new byte[0], 2);
    }

    public void stop() {
        request(0x17, new byte[0], 2);
    }
}
