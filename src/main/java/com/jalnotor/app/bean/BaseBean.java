/*
 * Frames outgoing commands with pack and sends them through CMDSendUtil, and validates incoming
 * bytes with checkMsg. request arms a per-id timeout on a main-looper Handler, and getResult
 * cancels it; whichever comes first, the reply code or the timeout code, reaches deliver as msg_id
 * and result_code. A reply arriving after its timeout is still delivered. Subclasses only choose
 * ids, payloads and timeout codes and pass results to their listener.
 */
package com.jalnotor.app.bean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drone message frame, both directions: [0] header 0xA5, [1] id, [2] length of the whole frame,
 * payload, [len-1] checksum = (sum of bytes 0..len-2) & 0xFF. Id 0x00 (handset control) is always
 * 11 bytes. Multi-byte fields are little-endian. Subclasses send requests and get replies.
 */
public abstract class BaseBean {
    public static final int HEADER = 0xA5;
    public static final int TIMEOUT_MS = 3000;

    /** Pending timeouts: what = message id, arg1 = timeout result code. */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            post(m.what, m.arg1);
            return true;
        }
    });

    /** Length of the message at index (>= 4), -2 incomplete, -1 bad header/length, -3 bad checksum. */
    public static int checkMsg(byte[] buf, int index, int remaining, int total) {
        // Fewer than 4 bytes can't hold the header, id and length yet, so the caller should wait
        // for more.
        if (remaining < 4) {
            return -2;
        }
        if ((buf[index] & 0xFF) != HEADER) {
            return -1;
        }
        // The length byte is signed, so a value of 0x80 or more reads as negative and is rejected
        // by the check below.
        int len = buf[index + 1] == 0 ? 11 : buf[index + 2];
        if (len < 4) {
            return -1;
        }
        // The header is valid but the whole frame hasn't arrived yet.
        if (len > remaining) {
            return -2;
        }
        // For A5 06 04 AF, 0xA5 + 0x06 + 0x04 = 0xAF matches the last byte, so 4 is returned.
        return sum(buf, index, len - 1) == (buf[index + len - 1] & 0xFF) ? len : -3;
    }

    private static int sum(byte[] b, int off, int n) {
        int s = 0;
        for (int i = off; i < off + n; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFF;
    }

    /** Logs the first len bytes in hex. */
    public static void printfArray(byte[] buf, int len, String tag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X ", buf[i]));
        }
        Log.d(tag, sb.toString());
    }

    /** Builds a frame for id around payload. */
    public static byte[] pack(int id, byte[] payload) {
        // An empty payload gives 4 bytes: for id 0x06 that is A5 06 04 AF.
        int n = payload.length + 4;
        byte[] f = new byte[n];
        f[0] = (byte) HEADER;
        f[1] = (byte) id;
        f[2] = (byte) n;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[n - 1] = (byte) sum(f, 0, n - 1);
        return f;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static void putLatLon(ByteBuffer b, double lat, double lon) {
        // Degrees scaled by 1e7 and rounded: 22.5 becomes 225000000, and ±180 still fits in an
        // int.
        b.putInt((int) Math.round(lat * 1e7)).putInt((int) Math.round(lon * 1e7));
    }

    /** Sends a frame without waiting for a reply. */
    void send(int id, byte... payload) {
        CMDSendUtil.send(pack(id, payload));
    }

    /** Sends a frame; without a reply within TIMEOUT_MS, timeoutCode is delivered as its result. */
    void request(int id, byte[] payload, int timeoutCode) {
        // Only one timeout per id is pending; sending the same id again restarts its 3 s timer.
        handler.removeMessages(id);
        handler.sendMessageDelayed(handler.obtainMessage(id, timeoutCode, 0), TIMEOUT_MS);
        send(id, payload);
    }

    /** Handles a reply at index: cancels its timeout and delivers {msg_id, result_code}. */
    public void getResult(byte[] buf, int index) {
        int id = buf[index + 1];
        handler.removeMessages(id);
        post(id, resultCode(buf, index));
    }

    /** First payload byte, 0 when the message has none. */
    static int resultCode(byte[] buf, int index) {
        // A length over 4 means at least one payload byte: A5 06 05 01 AD gives 1.
        return buf[index + 2] > 4 ? buf[index + 3] : 0;
    }

    private void post(int id, int code) {
        final Bundle b = new Bundle();
        b.putInt("msg_id", id);
        b.putInt("result_code", code);
        // Runs deliver at once on the main thread; otherwise it is posted, so listeners are called
        // only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(b);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(b);
                }
            });
        }
    }

    /** Hands a result to the listener on the main thread. */
    protected abstract void deliver(Bundle b);
}
