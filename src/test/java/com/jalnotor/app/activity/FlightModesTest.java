/*
 * Drives the map control screen's flight-mode buttons end to end: each test feeds status and reply
 * frames into callBack_rvsData, clicks buttons, confirms dialogs and reads back the command frames
 * through ControlScreen. A mode button is refused with a toast when the last status has the wrong
 * mode or the phone lacks a GPS fix. Otherwise it asks for confirmation, sends its request and
 * disables itself until the drone's reply code chooses between an error toast and the active icon.
 * Every step runs the main looper at once, so assertions see the result of the posted UI work.
 */
package com.jalnotor.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.jalnotor.app.R;
import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.view.Dialog_Confirm;
import com.jalnotor.app.view.Dialog_ParamSet3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static com.jalnotor.app.activity.ControlScreen.idle;
import static com.jalnotor.app.activity.ControlScreen.mode;
import static com.jalnotor.app.activity.ControlScreen.reply;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a landscape screen of 731 by 411 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FlightModesTest {
    private ControlScreen c;
    private MainActivity_Control_Map s;

    @Before
    public void setUp() throws Exception {
        // Granted before the screen is built, so the location updates simulated in locate() and
        // pdop() are allowed to reach it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c = new ControlScreen(MainActivity_Control_Map.class);
        s = c.screen;
    }

    @After
    public void tearDown() {
        c.close();
    }

    private void feed(byte[] frame) {
        // The 0 is the second argument of callBack_rvsData, which this test passes the same for
        // every frame.
        s.callBack_rvsData(frame, 0);
        // Parsing posts its UI changes to the main looper; idle(0) runs them before the test
        // asserts anything.
        idle(0);
    }

    private void click(int id) {
        s.findViewById(id).performClick();
        idle(0);
    }

    private void toast(int res) {
        assertEquals(s.getString(res), ShadowToast.getTextOfLatestToast());
        // Cleared after each check, so the next toast() sees only toasts raised after this point.
        ShadowToast.reset();
    }

    private byte[] sent(int id) throws Exception {
        byte[] f = c.sent();
        // Byte 1 of a frame is its command id, so a frame of the wrong command fails here.
        assertEquals(id, f[1]);
        return f;
    }

    private boolean enabled(int id) {
        return s.findViewById(id).isEnabled();
    }

    private LocationManager lm() {
        return (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
    }

    private void pdop() {
        // A GSA sentence for a 3D fix with PDOP 2.5, simulated through the location manager's NMEA
        // listeners.
        shadowOf(lm()).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", 0);
        idle(0);
    }

    private Location locate() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Rounded times 1e7, 22.5431234 gives 225431234, the integer that follow() expects in the
        // request.
        l.setLatitude(22.5431234);
        l.setLongitude(113.9512345);
        shadowOf(lm()).simulateLocation(l);
        idle(0);
        return l;
    }

    /** Clicks sure on the showing confirm dialog, which must use the given layout. */
    private void sure(int layout) {
        Dialog_Confirm d = (Dialog_Confirm) last(Dialog_Confirm.class);
        // The layout_id argument tells which confirm text was chosen, for example follow_set
        // against guided_set_err.
        assertTrue(d.getDialog().isShowing());
        assertEquals(layout, d.getArguments().getInt("layout_id"));
        d.getView().findViewById(R.id.btn_dialog_sure).performClick();
        idle(0);
    }

    private Fragment last(Class<?> type) {
        Fragment found = null;
        // The last matching fragment wins, so after several dialogs the newest one is used.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = f;
        assertNotNull(found);
        return found;
    }

    private AMap map() {
        return ((MapView) s.findViewById(R.id.mapView)).getMap();
    }

    private List<String> markers() {
        List<String> t = new ArrayList<>();
        // The drone's own marker is left out, so the list holds only the waypoint numbers in the
        // order they were placed.
        for (Marker m : map().getMapScreenMarkers())
            if (!"drone".equals(m.getTitle())) t.add(m.getTitle());
        return t;
    }

    private void touch(View v, int action, float x, float y) {
        // Down and event time are 0 and the meta state is 0; only action and position matter to
        // the drawing view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Follow's checks, confirm, request with the phone's location, replies and stop. */
    @Test
    public void follow() throws Exception {
        // Mode 0 is attitude, so follow is refused for lack of position mode before the GPS check.
        feed(mode(0));
        click(R.id.btn_follow);
        toast(R.string.flow_entry_position_err);
        feed(mode(1));
        click(R.id.btn_follow);
        toast(R.string.flow_entry_gps_err);
        // A PDOP reading alone is not enough; follow is still refused until a location fix also
        // arrives.
        pdop();
        click(R.id.btn_follow);
        toast(R.string.flow_entry_gps_err);
        Location l = locate();
        click(R.id.btn_follow);
        // Confirming sends the request at once and disables the button until a reply or a timeout.
        sure(R.layout.follow_set);
        assertFalse(enabled(R.id.btn_follow));
        // The payload starts at byte 3, after the header, id and length bytes; it holds latitude
        // and then longitude as 1e7 integers of the phone's location.
        ByteBuffer b = ByteBuffer.wrap(sent(0x04), 3, 8).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(Math.round(l.getLatitude() * 1e7), b.getInt());
        assertEquals(Math.round(l.getLongitude() * 1e7), b.getInt());
        // Code 1 means too far: a toast appears and the button is enabled again for another try.
        feed(reply(0x04, 1));
        toast(R.string.flow_entry_distance_err);
        assertTrue(enabled(R.id.btn_follow));
        // Code 2 means follow is active: the icon changes and the parameter button is locked while
        // it runs.
        feed(reply(0x04, 2));
        assertEquals(R.mipmap.btn_follow2, c.icon(R.id.btn_follow));
        assertFalse(enabled(R.id.farui_btn_set));
        feed(mode(2));
        // In mode 2 (follow) the same button sends the stop request 0x05 with no confirm dialog.
        click(R.id.btn_follow);
        sent(0x05);
    }

    /** Surround and return home: position check, confirm, request, replies and stop. */
    @Test
    public void surroundAndReturnHome() throws Exception {
        feed(mode(0));
        click(R.id.btn_surround);
        toast(R.string.flow_entry_position_err);
        feed(mode(1));
        click(R.id.btn_surround);
        sure(R.layout.surround_set);
        sent(0x06);
        assertFalse(enabled(R.id.btn_surround));
        // For surround, code 2 is the fence refusal and code 1 is success, unlike follow, where
        // code 2 is success.
        feed(reply(0x06, 2));
        toast(R.string.beyond_the_fence);
        feed(reply(0x06, 1));
        assertEquals(R.mipmap.btn_surrond2, c.icon(R.id.btn_surround));
        assertFalse(enabled(R.id.farui_btn_set));
        feed(mode(3));
        click(R.id.btn_surround);
        sent(0x07);
        // Code 1 on the stop reply ends surround and unlocks the parameter button again.
        feed(reply(0x07, 1));
        assertTrue(enabled(R.id.farui_btn_set));

        click(R.id.btn_flyBack);
        sure(R.layout.flyback_set);
        sent(0x16);
        // Return home refuses with code 0 and the entry_mode_err toast.
        feed(reply(0x16, 0));
        toast(R.string.entry_mode_err);
        feed(reply(0x16, 1));
        assertEquals(R.mipmap.btn_flyback2, c.icon(R.id.btn_flyBack));
        feed(mode(5));
        // In mode 5 (return home) the button sends the stop request 0x17 and stays disabled until
        // the drone replies.
        click(R.id.btn_flyBack);
        sent(0x17);
        assertFalse(enabled(R.id.btn_flyBack));
    }

    /** Waypoints by tap and by drawn line, clearing, route check and start. */
    @Test
    public void waypoints() throws Exception {
        feed(mode(0));
        // For waypoints the GPS check comes before the mode check, the reverse of follow.
        click(R.id.btn_point);
        toast(R.string.flow_entry_gps_err);
        pdop();
        locate();
        click(R.id.btn_point);
        toast(R.string.flow_entry_position_err);
        feed(mode(1));
        click(R.id.btn_point);
        // Entering waypoint mode makes the map fill the screen and shows the drawing buttons.
        assertTrue(s.checkIsMapFullScrean());
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_drawpoint).getVisibility());
        click(R.id.btn_drawpoint);
        // Taps are placed from the camera's centre, so the markers land inside the shown map.
        LatLng at = map().getCameraPosition().target;
        s.onMapClick(at);
        s.onMapClick(new LatLng(at.latitude + 0.01, at.longitude + 0.01));
        // Markers are numbered from 1 in tap order.
        assertEquals(List.of("1", "2"), markers());
        click(R.id.btn_clear_point);
        assertTrue(markers().isEmpty());

        click(R.id.btn_drawline);
        assertEquals(View.VISIBLE, s.findViewById(R.id.drawLineView_layout).getVisibility());
        View draw = s.findViewById(R.id.drawLineView);
        touch(draw, MotionEvent.ACTION_DOWN, 100, 100);
        touch(draw, MotionEvent.ACTION_MOVE, 200, 100);
        // Each touch event is dispatched straight to the drawing view; the three points of the
        // stroke become markers 1 to 3, and the drawing layer hides once the stroke ends.
        touch(draw, MotionEvent.ACTION_UP, 300, 120);
        idle(0);
        assertEquals(List.of("1", "2", "3"), markers());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.drawLineView_layout).getVisibility());

        click(R.id.btn_set_point);
        // Byte 3, the first payload byte, holds the number of waypoints in the route, here 3.
        assertEquals(3, sent(0x10)[3]);
        // Reply code 1 accepts the route and asks to start; confirming sends 0x08.
        feed(reply(0x10, 1));
        sure(R.layout.guided_set);
        sent(0x08);
        // Reply code 0 shows the error dialog, and confirming it sends the route 0x10 again.
        feed(reply(0x10, 0));
        sure(R.layout.guided_set_err);
        sent(0x10);
    }

    /** The parameter dialog shows the drone's values; empty altitude is refused; a radius change sends 0x03 only. */
    @Test
    public void parameters() throws Exception {
        feed(mode(1));
        // The dialog fields are filled from the last status, here the values of
        // ControlScreen.mode.
        click(R.id.farui_btn_set);
        EditText alt = edit(R.id.et_fence_altitude);
        assertEquals("120", alt.getText().toString());
        assertEquals("500", edit(R.id.et_fence_distance).getText().toString());
        assertEquals("20", edit(R.id.et_circle_radius).getText().toString());
        // With the altitude left empty, OK only shows a toast; no frame is sent, and the next
        // sent() gets the radius frame.
        alt.setText("");
        ok();
        toast(R.string.altitude_not_null);

        click(R.id.farui_btn_set);
        edit(R.id.et_circle_radius).setText("35");
        ok();
        confirm();
        byte[] f = sent(0x03);
        // The new radius is the little-endian short right after the three header bytes.
        assertEquals(35, ByteBuffer.wrap(f, 3, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
        feed(reply(0x03, 1));

        // Moves the main looper 3 s ahead, so delayed work from the radius change has run before
        // the dialog opens again.
        idle(3000);
        click(R.id.farui_btn_set);
        edit(R.id.et_fence_altitude).setText("150");
        // The radius goes back to 20, the value the status still reports, so only the fence frame
        // 0x02 is expected.
        edit(R.id.et_circle_radius).setText("20");
        ok();
        confirm();
        // The fence frame holds altitude and then distance as shorts; the distance keeps its shown
        // value of 500.
        ByteBuffer b = ByteBuffer.wrap(sent(0x02), 3, 4).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(150, b.getShort());
        assertEquals(500, b.getShort());
    }

    private EditText edit(int id) {
        // Dialog fields are looked up in the newest parameter dialog, since each click opens a new
        // one.
        return last(Dialog_ParamSet3.class).getView().findViewById(id);
    }

    private void ok() {
        last(Dialog_ParamSet3.class).getView().findViewById(R.id.btn_param_ok).performClick();
        idle(0);
    }

    private void confirm() {
        // After OK a plain AlertDialog asks for a final confirmation; its positive button sends
        // the changes.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Handset snap, record and WiFi switch requests are served and answered at most once per 2 s; the shutter then stops the handset's recording. */
    @Test
    public void handsetRequests() throws Exception {
        feed(reply(0x18, 0));
        toast(R.string.photo_success);
        // Each request is fed twice in a row; the second must be ignored, since it comes within 2
        // s of the first.
        feed(reply(0x18, 0));
        feed(reply(0x19, 0));
        feed(reply(0x19, 0));
        feed(reply(0x1A, 0));
        feed(reply(0x1A, 0));
        // The answers wait in the socket buffer and are read in the order sent: one per request,
        // each with payload 1.
        assertArrayEquals(BaseBean.pack(0x18, new byte[]{1}), c.sent());
        assertArrayEquals(BaseBean.pack(0x19, new byte[]{1}), c.sent());
        assertArrayEquals(BaseBean.pack(0x1A, new byte[]{1}), c.sent());
        TextView rec = s.findViewById(R.id.farui_tv_recTime3);
        assertEquals(View.VISIBLE, rec.getVisibility());
        // The 0x19 request started the handset's recording, shown by the REC label.
        assertEquals(" REC", rec.getText().toString());
        click(R.id.btn_picOrRec);
        assertEquals(View.GONE, rec.getVisibility());
        // No further frame is allowed, so a short wait that ends in SocketTimeoutException is the
        // passing case.
        c.port.setSoTimeout(500);
        try {
            fail("extra answer " + c.sent()[1]);
        } catch (SocketTimeoutException expected) {
        }
    }
}
