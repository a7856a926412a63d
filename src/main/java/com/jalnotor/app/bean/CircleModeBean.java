/*
 * Enters and leaves circle mode. start times out with -1 and stop with 2, while stop_now sends the
 * exit with no timer.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Circle mode (0x06 enter, 0x07 exit). */
public class CircleModeBean extends BaseBean {
    public interface OnResult {
        void onCircleResult(Bundle result);
    }

    private OnResult listener;

    public CircleModeBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onCircleResult(b);
        }
    }

    public void start() {
        request(0x06, new byte[0], -1);
    }

    public void stop() {
        request(0x07, new byte[0], 2);
    }

    public void stop_now() {
        send(0x07);
    }
}
