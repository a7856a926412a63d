/*
 * Tests how the control screen parses the byte stream from the drone and matches requests to
 * replies. feed() joins frames into a single callBack_rvsData call, so tests can split a frame
 * over calls or pack several into one. Toasts are never reset between steps, so toasted() looks at
 * every toast since setup, and an assertFalse also covers the earlier feeds. The expected request
 * frames are read from the ControlScreen socket as whole byte arrays.
 */
package com.jalnotor.app.activity;

import android.view.View;

import com.jalnotor.app.R;
import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.view.Dialog_Confirm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static com.jalnotor.app.activity.ControlScreen.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private ControlScreen c;
    private MainActivity_Control_Map s;

    @Before
    public void setUp() throws Exception {
        c = new ControlScreen(MainActivity_Control_Map.class);
        s = c.screen;
    }

    @After
    public void tearDown() {
        c.close();
    }

    /** Feeds the frames to the parser as one call. */
    private void feed(byte[]... frames) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] f : frames) o.write(f, 0, f.length);
        // No looper run follows, so only what the parser does at once or shows as a toast is
        // checked right away; status values reach views only through waitFor.
        s.callBack_rvsData(o.toByteArray(), 0);
    }

    private View view(int id) {
        return s.findViewById(id);
    }

    private boolean toasted(int res) {
        return ShadowToast.showedToast(s.getString(res));
    }

    private static byte[] gps(int sv) {
        // Mode 0 and satellite counts such as 7 or 9 make each status show a different value in
        // tv_gps.
        return status(22.5, 113.9, sv, 40, 15, 0, 120, 500, 20, 5, 3, 4);
    }

    /** Framing: a status split over two calls shows on the poll; several in one call all parse, handset control is 11 bytes. */
    @Test
    public void framing() throws Exception {
        byte[] st = gps(7);
        // The first 5 bytes alone must not show; the parser keeps them until the rest arrives.
        feed(Arrays.copyOf(st, 5));
        feed(Arrays.copyOfRange(st, 5, st.length));
        // The satellite count shows only when the screen next polls its state, hence waitFor
        // instead of an immediate check.
        waitFor(() -> c.text(R.id.tv_gps).equals("7"));
        byte[] r = reply(0x07, 0);
        feed(Arrays.copyOf(r, 2));
        // Two bytes of a reply give no toast; code 0 on 0x07 gives exit_mode_err only once the
        // frame is complete.
        assertFalse(toasted(R.string.exit_mode_err));
        feed(Arrays.copyOfRange(r, 2, r.length));
        assertTrue(toasted(R.string.exit_mode_err));
        byte[] handset = BaseBean.pack(0x00, new byte[7]);
        // The length byte is changed to 0x30 and the last byte raised by the same 0x30 - 11, so
        // the frame still passes the byte-sum check.
        handset[2] = 0x30;
        handset[10] = (byte) (handset[10] + 0x30 - 11);
        // The parser must still take 11 bytes for id 0, so the reply and the status after it in
        // the same call are parsed.
        feed(handset, reply(0x06, 0), gps(9));
        assertTrue(toasted(R.string.entry_mode_err));
        waitFor(() -> c.text(R.id.tv_gps).equals("9"));
    }

    /** Errors: bad checksum, bad header and over-long data are dropped; later data still parses. */
    @Test
    public void badDataDropped() {
        byte[] bad = reply(0x07, 0);
        // One changed byte in the checksum must make the parser drop the frame with no toast, and
        // the link stays connected.
        bad[bad.length - 1]++;
        feed(bad);
        assertFalse(toasted(R.string.exit_mode_err));
        assertTrue(CMDSendUtil.isConnected());
        // A stray first byte followed by a valid reply, then a 5000-byte call that begins with a
        // valid reply: neither may show a toast.
        feed(new byte[]{0x11}, reply(0x07, 0));
        feed(Arrays.copyOf(reply(0x07, 0), 5000));
        assertFalse(toasted(R.string.exit_mode_err));
        feed(Arrays.copyOf(gps(7), 5));
        // A 4093-byte call that begins with a valid reply is parsed, even with 5 bytes of an
        // unfinished status still waiting.
        feed(Arrays.copyOf(reply(0x07, 0), 4093));
        assertTrue(toasted(R.string.exit_mode_err));
    }

    /** Confirmed return-home sends its request and the drone's reply reaches the screen. */
    @Test
    public void returnHomeRequestAndReply() throws Exception {
        view(R.id.btn_flyBack).performClick();
        idle(0);
        // With no status fed, the return-home confirm is the only fragment, so index 0 finds it.
        Dialog_Confirm d = (Dialog_Confirm) s.getSupportFragmentManager().getFragments().get(0);
        d.getView().findViewById(R.id.btn_dialog_sure).performClick();
        idle(0);
        assertFalse(view(R.id.btn_flyBack).isEnabled());
        // With no payload the frame is 4 bytes: header, id 0x16, length 4 and a last byte equal to
        // the sum of the first three.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x16, 4, (byte) 0xBF}, c.sent());
        feed(reply(0x16, 1));
        assertTrue(view(R.id.btn_flyBack).isEnabled());
        assertEquals(R.mipmap.btn_flyback2, c.icon(R.id.btn_flyBack));
    }

    /** A request without reply ends in the timeout code; a reply in time cancels it. */
    @Test
    public void missingReplyTimesOut() throws Exception {
        feed(mode(3));
        view(R.id.btn_surround).performClick();
        // In mode 3 the surround button sends the stop request 0x07 at once, with no confirm
        // dialog.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x07, 4, (byte) 0xB0}, c.sent());
        assertFalse(view(R.id.btn_surround).isEnabled());
        // One millisecond short of BaseBean.TIMEOUT_MS no timeout may fire; the last millisecond
        // must fire it and enable the button again.
        idle(BaseBean.TIMEOUT_MS - 1);
        assertFalse(toasted(R.string.set_timeout));
        idle(1);
        assertTrue(toasted(R.string.set_timeout));
        assertTrue(view(R.id.btn_surround).isEnabled());
        // Cleared so the last check sees only toasts from the second request.
        ShadowToast.reset();
        view(R.id.btn_surround).performClick();
        assertFalse(view(R.id.btn_surround).isEnabled());
        feed(reply(0x07, 1));
        assertTrue(view(R.id.btn_surround).isEnabled());
        // After the reply, a full TIMEOUT_MS passes with no timeout toast, so the reply cancelled
        // the timer.
        idle(BaseBean.TIMEOUT_MS);
        assertFalse(toasted(R.string.set_timeout));
    }
}
