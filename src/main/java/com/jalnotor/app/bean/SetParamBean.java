/*
 * Keeps the fence and circle-radius values locally and sends them on request. The getters return
 * the values last set here, not those read from the drone, and each send reports 2 on timeout.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.os.Bundle;

/** Fence (0x02) and circle radius (0x03) settings. */
public class SetParamBean extends BaseBean {
    public interface OnResult {
        void onSetParamResult(Bundle result);
    }

    private OnResult listener;
    /**
     * Sent as 16-bit values, so anything above 65535 wraps.
     */
    private int fenceAltitude, fenceDistance, circleRadius;

    public SetParamBean(Context context) {
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onSetParamResult(b);
        }
    }

    public int getFenceAltitude() {
        return fenceAltitude;
    }

    public void setFenceAltitude(int v) {
        fenceAltitude = v;
    }

    public int getFenceDistance() {
        return fenceDistance;
    }

    public void setFenceDistance(int v) {
        fenceDistance = v;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int v) {
        circleRadius = v;
    }

    public void sendFenceData() {
        // Fence altitude and then distance, little-endian: an altitude of 120 goes out as 78 00.
        request(0x02, le(4).putShort((short) fenceAltitude).putShort((short) fenceDistance).array(), 2);
    }

    public void sendCircleRadiusData() {
        request(0x03, le(2).putShort((short) circleRadius).array(), 2);
    }
}
