/*
 * Robolectric tests of the map control screen, built through ControlScreen before each test and
 * closed after it. Tests push telemetry and card events straight into the activity's callbacks and
 * press buttons through click. They read text, icons, visibility, toasts and files back. Values
 * the screen shows only on a later poll are awaited with ControlScreen.waitFor rather than read at
 * once.
 */
package com.jalnotor.app.activity;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.jalnotor.app.R;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.SoundPlayUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlMapTest {
    /**
     * The three panels that btn_hide hides and that a map or video tap shows again.
     */
    private static final int[] PANELS = {R.id.layout_top, R.id.layout_left, R.id.layout_right};
    private ControlScreen s;
    private MainActivity_Control_Map a;

    @Before
    public void setUp() throws Exception {
        s = new ControlScreen(MainActivity_Control_Map.class);
        a = s.screen;
    }

    @After
    public void tearDown() {
        s.close();
    }

    /** The screen is full screen, the link connects, a drop keeps a flight record, refresh reconnects, no link guards the buttons, the link icon opens WiFi settings. */
    @Test
    public void link() throws Exception {
        // The hide-navigation flag must be set in the decor's system UI visibility.
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(R.mipmap.aircraft_connected, s.icon(R.id.tv_conn_status));
        assertTrue(CMDSendUtil.isConnected());
        // A status with latitude 22.5, distance 345 and altitude 67 is fed in first, so the record
        // written on the drop has known values to check.
        a.callBack_rvsData(ControlScreen.status(22.5, 113.9, 9, 345, 67, 1, 120, 500, 20, 5, 3, 4), 0);
        File fold = new File(MainActivity_Control_Map.fold);
        // Clearing the folder first makes the single file found after dropLink the record of this
        // drop.
        for (File f : files(fold)) f.delete();
        a.rtPresenter.dropLink();
        File[] rec = files(fold);
        assertEquals(1, rec.length);
        // The record file holds a JSON array, and its first object carries the last status.
        JSONObject o = new JSONArray(new String(Files.readAllBytes(rec[0].toPath()))).getJSONObject(0);
        assertEquals(345, o.getInt("distance"));
        assertEquals(67, o.getInt("altitude"));
        assertEquals(22.5, o.getDouble("latitude"), 1e-6);
        assertEquals(R.mipmap.aircraft_not_connected, s.icon(R.id.tv_conn_status));
        assertFalse(CMDSendUtil.isConnected());
        // With the link down, every guarded button must show exactly one no_connect_device toast
        // and change nothing. The 3D tag stays false, the mode tag stays 0, the rotate icon keeps
        // its default, no picture is saved and no fragment opens.
        for (int id : new int[]{R.id.btn_picOrRec, R.id.btn_3d, R.id.btn_follow, R.id.btn_switch, R.id.farui_btn_rotate,
                R.id.btn_flyBack, R.id.btn_point, R.id.btn_surround}) {
            ShadowToast.reset();
            click(id);
            assertEquals(1, ShadowToast.shownToastCount());
            toast(R.string.no_connect_device);
        }
        assertEquals(false, v(R.id.btn_3d).getTag());
        assertEquals(0, v(R.id.btn_switch).getTag());
        assertEquals(R.mipmap.btn_rotate, s.icon(R.id.farui_btn_rotate));
        assertEquals(0, files(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).length);
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        click(R.id.tv_conn_status);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Refresh brings the link back: the connected icon and isConnected return.
        click(R.id.refresh_connection);
        assertEquals(R.mipmap.aircraft_connected, s.icon(R.id.tv_conn_status));
        assertTrue(CMDSendUtil.isConnected());
    }

    /** A status message shows on the next poll: satellites, distance, height, mode, signal and voltage icons, the drone's marker. */
    @Test
    public void telemetry() throws Exception {
        // Values appear only on the next poll, so the test waits for the satellite count before
        // reading the rest.
        a.callBack_rvsData(ControlScreen.mode(2), 0);
        ControlScreen.waitFor(() -> s.text(R.id.tv_gps).equals("9"));
        assertEquals("30m", s.text(R.id.tv_distance));
        assertEquals("12m", s.text(R.id.tv_height));
        assertEquals(R.mipmap.btn_follow2, s.icon(R.id.btn_follow));
        assertEquals(R.mipmap.btn_control_signal_4, s.icon(R.id.btn_control_signal));
        assertEquals(R.mipmap.btn_control_vol_3, s.icon(R.id.btn_control_vol));
        assertEquals(R.mipmap.btn_fly_vol_4, s.icon(R.id.btn_fly_vol));
        AMap map = ((MapView) v(R.id.mapView)).getMap();
        // The drone's marker is found by its "drone" title among the map's screen markers.
        assertTrue(map.getMapScreenMarkers().stream().anyMatch(m -> "drone".equals(m.getTitle())));
    }

    /** A photo (toast, shutter sound, file) and a video recording (REC mark, toasts); no photo/video switch while recording. */
    @Test
    public void photoAndVideo() {
        // The pool is private and static, so reflection reads it to check that the shutter sound
        // played.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayUtils.class, "soundPool");
        click(R.id.btn_picOrRec);
        toast(R.string.photo_success);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shutter));
        assertEquals(1, files(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).length);
        // Switching to video and then clicking starts recording: both REC views show and the label
        // reads " REC".
        click(R.id.btn_switch);
        click(R.id.btn_picOrRec);
        assertRec(View.VISIBLE);
        assertEquals(" REC", s.text(R.id.farui_tv_recTime3));
        toast(R.string.record_start);
        // Switching during recording is refused with switch_record_msg, and the mode tag stays 1.
        click(R.id.btn_switch);
        toast(R.string.switch_record_msg);
        assertEquals(1, v(R.id.btn_switch).getTag());
        click(R.id.btn_picOrRec);
        assertRec(View.GONE);
        toast(R.string.record_success);
    }

    /** Rotation, the 3D split and its undo, hiding the panels and a map or video tap showing them, folder, exit. */
    @Test
    public void viewControls() {
        click(R.id.farui_btn_rotate);
        assertEquals(R.mipmap.btn_rotate1, s.icon(R.id.farui_btn_rotate));
        click(R.id.farui_btn_rotate);
        assertEquals(R.mipmap.btn_rotate, s.icon(R.id.farui_btn_rotate));
        // In 3D mode each half of the screen width goes to one view. Leaving 3D gives the full
        // width back to the surface view and 0 to the right view.
        int half = a.getResources().getDisplayMetrics().widthPixels / 2;
        click(R.id.btn_3d);
        assertEquals(half, v(R.id.layout_content_surfaceView).getWidth());
        assertEquals(half, a.getTextTureViewRight().getWidth());
        click(R.id.btn_3d);
        assertEquals(2 * half, v(R.id.layout_content_surfaceView).getWidth());
        assertEquals(0, a.getTextTureViewRight().getWidth());
        // Entering 3D again and then opening the folder must undo the split. The right view's
        // width is 0 after the media selector starts with the extra "gaodemap".
        click(R.id.btn_3d);
        click(R.id.btn_floder);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaTypeSelectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("gaodemap", i.getStringExtra("activity"));
        assertEquals(0, a.getTextTureViewRight().getWidth());
        click(R.id.btn_hide);
        assertPanels(View.GONE);
        a.onMapClick(new LatLng(22.5, 113.9));
        assertPanels(View.VISIBLE);
        click(R.id.btn_hide);
        assertPanels(View.GONE);
        click(R.id.layout_content_surfaceView);
        assertPanels(View.VISIBLE);
        click(R.id.btn_exit);
        assertTrue(a.isFinishing());
    }

    /** The card's space shows once the link's service connects; the card's record and photo callbacks update the REC mark and toast. */
    @Test
    public void card() throws Exception {
        // The card's space text looks like "3.2G/14.8G". Splitting on "G/" or "G" gives "3.2" and
        // "14.8", and the first value may not exceed the second.
        ControlScreen.waitFor(() -> s.text(R.id.farui_tv_recTime4).matches("\\d+\\.\\dG/\\d+\\.\\dG"));
        String[] g = s.text(R.id.farui_tv_recTime4).split("G/|G");
        assertTrue(Double.parseDouble(g[0]) <= Double.parseDouble(g[1]));
        a.callBack_isSDCardRecord(true);
        assertRec(View.VISIBLE);
        assertEquals(" TF", s.text(R.id.farui_tv_recTime3));
        toast(R.string.record_start);
        ShadowToast.reset();
        // A repeated true must not show a second record_start toast.
        a.callBack_isSDCardRecord(true);
        assertEquals(0, ShadowToast.shownToastCount());
        a.callBack_isSDCardRecord(false);
        assertRec(View.GONE);
        toast(R.string.record_success);
        // The record and photo result callbacks drive the same mark and toasts: true then false
        // for recording, success then failure for photos.
        a.callBack_setRecordState(true, true);
        assertRec(View.VISIBLE);
        toast(R.string.record_start);
        a.callBack_setRecordState(true, false);
        assertRec(View.GONE);
        toast(R.string.record_success);
        a.callBack_setTakePicState(true);
        toast(R.string.photo_success);
        a.callBack_setTakePicState(false);
        toast(R.string.take_picture_faile);
    }

    /** Flight records load into the list at start; none gives the fly_nodata toast. */
    @Test
    public void flightRecords() throws Exception {
        File dir = a.getFilesDir();
        for (File f : files(dir)) f.delete();
        // One .json file holding an empty JSON array should give one list entry after a restart.
        // An emptied folder should give the fly_nodata toast instead.
        Files.write(new File(dir, "2024-05-01 10:00:00.json").toPath(), "[]".getBytes());
        restart();
        // The count is polled because loading does not finish within the restart call.
        ControlScreen.waitFor(() -> MainActivity_Control_Map.adapter.getCount() == 1);
        for (File f : files(dir)) f.delete();
        ShadowToast.reset();
        restart();
        ControlScreen.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.fly_nodata)));
    }

    /** Stops and starts the screen again; the link reconnects only when the clock moves on. */
    private void restart() {
        s.controller.pause().stop().restart().resume();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        // A hidden or disabled button fails the test instead of being clicked.
        assertTrue(v(id).isShown() && v(id).isEnabled());
        v(id).performClick();
        // Lets queued work run before the caller asserts on the result.
        ControlScreen.idle(2000);
    }

    private void toast(int res) {
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void assertRec(int visibility) {
        assertEquals(visibility, v(R.id.farui_tv_recTime2).getVisibility());
        assertEquals(visibility, v(R.id.farui_tv_recTime3).getVisibility());
    }

    private void assertPanels(int visibility) {
        for (int id : PANELS) assertEquals(visibility, v(id).getVisibility());
    }

    private static File[] files(File dir) {
        File[] f = dir.listFiles();
        // listFiles gives null for a missing directory, such as a pictures folder nothing was
        // saved to. Returning an empty array instead keeps the counts and loops working.
        return f == null ? new File[0] : f;
    }
}
