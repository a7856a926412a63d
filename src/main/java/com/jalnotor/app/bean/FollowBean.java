/*
 * Asks the drone to follow the phone, sending an initial position with the 0x04 request. A reply
 * of 2 to 0x04 starts GPS updates, each forwarded as a further 0x04 frame. A reply of 1 to 0x05,
 * or stop_now, ends them.
 */
package com.jalnotor.app.bean;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.nio.ByteBuffer;

/** Follow mode (0x04 enter, 0x05 exit); while on, streams the phone's location as 0x04 frames. */
public class FollowBean extends BaseBean implements LocationListener {
    public interface OnResult {
        void onFollowResult(Bundle result);
    }

    private final LocationManager lm;
    private OnResult listener;

    public FollowBean(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnResult(OnResult l) {
        listener = l;
    }

    @Override
    protected void deliver(Bundle b) {
        if (listener != null) {
            listener.onFollowResult(b);
        }
    }

    public void start() {
        Location l = null;
        try {
            // Tries the GPS fix first and falls back to the network one; without permission both
            // stay null.
            l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) {
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ignored) {
        }
        // 3 is delivered as the result if no reply comes within 3 s.
        request(0x04, position(l), 3);
    }

    public void stop() {
        request(0x05, new byte[0], 2);
    }

    public void stop_now() {
        send(0x05);
        lm.removeUpdates(this);
    }

    private static byte[] position(Location l) {
        ByteBuffer b = le(8);
        // With no location the 8 bytes stay zero, so the drone gets (0, 0).
        if (l != null) {
            putLatLon(b, l.getLatitude(), l.getLongitude());
        }
        return b.array();
    }

    @Override
    public void getResult(byte[] buf, int index) {
        // The base call cancels the timeout and delivers the result before streaming starts or
        // stops.
        super.getResult(buf, index);
        int id = buf[index + 1], code = resultCode(buf, index);
        if (id == 0x04 && code == 2) {
            try {
                // Updates arrive every 1000 ms on the main looper; a repeated code 2 has no extra
                // effect, since the same listener is registered again.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            } catch (SecurityException ignored) {
            }
        } else if (id == 0x05 && code == 1) {
            lm.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location l) {
        // Uses send, not request, so streamed positions arm no timeout and produce no result.
        send(0x04, position(l));
    }

    @Override
    public void onStatusChanged(String p, int s, Bundle e) {
    }

    @Override
    public void onProviderEnabled(String p) {
    }

    @Override
    public void onProviderDisabled(String p) {
    }
}
