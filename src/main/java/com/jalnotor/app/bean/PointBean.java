/*
 * A waypoint holding a fixed latitude and longitude pair, read when a route is sent.
 */
package com.jalnotor.app.bean;

/** A waypoint in GPS degrees. */
public class PointBean {
    private final double latitude, longitude;

    public PointBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
