/*
 * Collects up to MAX_POINTS waypoints, sends them as one 0x10 route and enters or leaves guided
 * mode. The points stay held here until clearPoint, so the route can be sent again.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Guided mode (0x08 enter, 0x09 exit) and its route check (0x10). */
public class GuidedModeBean extends BaseBean {
    public interface OnResult {
        void onGuidedResult(Bundle result);
    }

    /** Keeps the 0x10 message within 127 bytes. */
    public static final int MAX_POINTS = 15;

    private final List<PointBean> points = new ArrayList<>();
    private OnResult listener;

    public GuidedModeBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onGuidedResult(b);
        }
    }

    /** Returns the new point count, or -1 when full. */
    public int addPoint(PointBean p) {
        // At the limit the point is refused and the list is unchanged.
        if (points.size() >= MAX_POINTS) {
            return -1;
        }
        points.add(p);
        return points.size();
    }

    public int getPointCnt() {
        return points.size();
    }

    public void clearPoint() {
        points.clear();
    }

    /** Sends the route: count, then lat*1e7 and lon*1e7 of each point. */
    public void sendGPSData() {
        // 1 + 8n bytes: 15 points give 121 payload bytes and a 125-byte frame; an empty list sends
        // one zero byte.
        ByteBuffer b = le(1 + points.size() * 8).put((byte) points.size());
        for (PointBean p : points) {
            putLatLon(b, p.getLatitude(), p.getLongitude());
        }
        request(0x10, b.array(), 2);
    }

    public void start() {
        // Entering times out with -1 and leaving with 2; stop_now sends the exit with no timer.
        request(0x08, new byte[0], -1);
    }

    public void stop() {
        request(0x09, new byte[0], 2);
    }

    public void stop_now() {
        send(0x09);
    }
}
