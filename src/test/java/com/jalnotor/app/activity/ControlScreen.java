/*
 * Builds one Robolectric control screen for the activity tests, with its camera link already up.
 * The constructor opens a local UDP socket and publishes its port in the jalnotor.cmd.port
 * property. It then builds the activity through setup() and runs the main looper past
 * RtPresenter.CONNECT_DELAY_MS, so the stub presenter's delayed connect has fired before any test
 * step. Tests push drone frames into the screen, read the frames the screen sent with sent(), and
 * inspect views through icon() and text(). close() must run after each test so the activity is
 * torn down and the socket is freed.
 */
package com.jalnotor.app.activity;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.jalnotor.app.bean.BaseBean;
import com.runtop.presenter.RtPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a started control screen whose camera link is up, a command port on this machine, and frames. */
public class ControlScreen {
    /**
     * Kept beside the activity so tests can drive its lifecycle, for example a pause, stop, start
     * and resume to make the screen reload.
     */
    public final ActivityController<? extends MainActivity_Control_Map> controller;
    public final MainActivity_Control_Map screen;
    public final DatagramSocket port;

    public ControlScreen(Class<? extends MainActivity_Control_Map> type) throws Exception {
        MapsInitializer.setNetworkEnable(false);
        // Port 0 lets the system pick a free port, so several ControlScreens made one after
        // another never collide.
        port = new DatagramSocket(0);
        // With this timeout, sent() throws SocketTimeoutException after 3 s instead of blocking
        // the test forever when no frame comes; a test that expects silence lowers it.
        port.setSoTimeout(3000);
        // Set before the activity is built, so the screen's command frames are aimed at this
        // socket from setup() on.
        System.setProperty("jalnotor.cmd.port", String.valueOf(port.getLocalPort()));
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        // The stub presenter posts its connect step CONNECT_DELAY_MS after start(); running the
        // looper that far fires callBack_loading, callBack_loadEnd(true) and OnServiceConnected
        // before the constructor returns.
        idle(RtPresenter.CONNECT_DELAY_MS);
    }

    /** Runs the main looper's tasks due within ms. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits up to 5 s for background work (timers, threads) to make the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s in all; the condition is checked before each
        // round.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Running the main looper each round lets results that background threads posted to it
            // reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The next frame that reached the command port. */
    public byte[] sent() throws Exception {
        // Datagrams longer than 256 bytes are cut to 256 here.
        DatagramPacket p = new DatagramPacket(new byte[256], 256);
        port.receive(p);
        // Only the received length is copied, so the result has the frame's real size and the
        // tests can compare whole arrays.
        byte[] b = new byte[p.getLength()];
        System.arraycopy(p.getData(), 0, b, 0, b.length);
        return b;
    }

    /** The mipmap that an ImageView of the screen shows. */
    public int icon(int id) {
        // Reads the resource id Robolectric records for the drawable, so tests compare mipmap ids
        // instead of bitmaps.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public void close() {
        // The activity is taken through pause, stop and destroy first, so its delayed work and
        // link are shut before the port goes away.
        controller.pause().stop().destroy();
        port.close();
    }

    /** A status message: GPS position, satellites, distance, altitude, flight mode, fence, radius, signal and voltages. */
    public static byte[] status(double lat, double lon, int sv, int dist, int alt, int mode, int fenceAlt, int fenceDist,
                                int radius, int signal, int controlVol, int flyVol) {
        // 4 + 4 + 1 + 2 + 2 + 1 + 2 + 2 + 2 + 1 + 1 + 1 + 1 = 24 bytes, laid out in this put order
        // in little-endian byte order.
        ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // Coordinates go as degrees times 1e7, rounded, so 22.5 becomes 225000000; the short
        // fields keep only the low 16 bits of larger values.
        b.putInt((int) Math.round(lat * 1e7)).putInt((int) Math.round(lon * 1e7)).put((byte) sv)
                .putShort((short) dist).putShort((short) alt).put((byte) mode).putShort((short) fenceAlt)
                .putShort((short) fenceDist).putShort((short) radius).put((byte) 0).put((byte) signal)
                .put((byte) controlVol).put((byte) flyVol);
        return BaseBean.pack(0x01, b.array());
    }

    /** A status message in the given flight mode (0 attitude, 1 position, 2 follow, 3 circle, 4 guided, 5 return home). */
    public static byte[] mode(int mode) {
        // Fence altitude 120, fence distance 500 and radius 20 are the values that
        // FlightModesTest.parameters expects the parameter dialog to show.
        return status(22.5, 113.9, 9, 30, 12, mode, 120, 500, 20, 5, 3, 4);
    }

    /** The drone's reply to a request, or its own request, with one code byte. */
    public static byte[] reply(int id, int code) {
        return BaseBean.pack(id, new byte[]{(byte) code});
    }
}
