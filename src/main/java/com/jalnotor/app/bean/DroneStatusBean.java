/*
 * Holds the fields of the last accepted status frame; every getter returns 0 until one has been
 * parsed.
 */
package com.jalnotor.app.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Latest drone status (message 0x01). */
public class DroneStatusBean {
    private double lat, lon;
    private int numSV, distance, altitude, flightMode, fenceAltitude, fenceDistance, circleRadius,
            status1, controlSignal, controlVol, flyVol;

    public DroneStatusBean() {
    }

    /** Parses the 28-byte status message at index; shorter ones are ignored. */
    public void getResult(byte[] buf, int index) {
        // Only the length byte is checked: 3 leading bytes plus 24 data bytes plus the checksum
        // make 28. A signed length of 128 or more reads as negative and is also skipped.
        if (buf[index + 2] < 28) {
            return;
        }
        // Reads 24 bytes: 4+4 position, 1 satellites, 2 distance, 2 altitude, 1 mode, 2+2 fence, 2
        // radius, then 4 single bytes.
        ByteBuffer b = ByteBuffer.wrap(buf, index + 3, 24).order(ByteOrder.LITTLE_ENDIAN);
        lat = b.getInt() / 1e7;
        lon = b.getInt() / 1e7;
        numSV = b.get() & 0xFF;
        distance = b.getShort() & 0xFFFF;
        // Altitude alone is kept signed, so 0xFFFF reads as -1; the other 16-bit fields are masked
        // to 0..65535.
        altitude = b.getShort();
        flightMode = b.get() & 0xFF;
        fenceAltitude = b.getShort() & 0xFFFF;
        fenceDistance = b.getShort() & 0xFFFF;
        circleRadius = b.getShort() & 0xFFFF;
        status1 = b.get() & 0xFF;
        controlSignal = b.get() & 0xFF;
        controlVol = b.get() & 0xFF;
        flyVol = b.get() & 0xFF;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getNumSV() {
        return numSV;
    }

    public int getDistance() {
        return distance;
    }

    public int getAltitude() {
        return altitude;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getFenceAltitude() {
        return fenceAltitude;
    }

    public int getFenceDistance() {
        return fenceDistance;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getStatus1() {
        return status1;
    }

    public int getControlSignal() {
        return controlSignal;
    }

    public int getControlVol() {
        return controlVol;
    }

    public int getFlyVol() {
        return flyVol;
    }

    private int mode(int m) {
        // Returns 1 or 0, not a boolean, for the check methods below.
        return flightMode == m ? 1 : 0;
    }

    /** Flight modes: 0 attitude, 1 position, 2 follow, 3 circle, 4 guided, 5 return-home. */
    public int checkPositionMode() {
        return mode(1);
    }

    public int checkFollowMode() {
        return mode(2);
    }

    public int checkCircleMode() {
        return mode(3);
    }

    public int checkGuidedMode() {
        return mode(4);
    }

    public int checkRTLMode() {
        return mode(5);
    }
}
