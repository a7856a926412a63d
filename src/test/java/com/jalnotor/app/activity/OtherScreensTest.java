/*
 * Checks how the Home, control and media screens hand over to each other through intents, and what
 * the media lists show. Clicks run the main looper and return the next activity started, which the
 * tests then build themselves with Robolectric. A control screen comes from ControlScreen, so its
 * camera link is up and its photos and flight records are real files. tearDown closes a screen
 * that is still open, so a failed assertion does not leak the socket or the activity.
 */
package com.jalnotor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.jalnotor.app.HomeActivity;
import com.jalnotor.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private ControlScreen cs;

    @After
    public void tearDown() {
        // Null when the test already closed its screen or never made one.
        if (cs != null) cs.close();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the click started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static MediaTypeSelectActivity media(Intent intent) {
        // The media screen is built from the intent another screen started, so its extras, such as
        // activity, drive its behaviour.
        return Robolectric.buildActivity(MediaTypeSelectActivity.class, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.media_list);
    }

    private static File[] records(Activity a) {
        // Flight records are the .json files in the app's private files folder.
        return a.getFilesDir().listFiles((d, n) -> n.endsWith(".json"));
    }

    /** Go on pages 0 and 3 opens Control1 / Control2, which take photos like the control screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void goOpensWorkingControlScreen() throws Exception {
        Class<?>[] types = {MainActivity_Control1.class, MainActivity_Control2.class};
        for (int i = 0; i < 2; i++) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(3 * i);
            Intent go = click(home, R.id.btn_go);
            assertEquals(types[i].getName(), go.getComponent().getClassName());
            // The class is read from the started intent, so the test builds exactly the screen
            // Home asked for.
            cs = new ControlScreen((Class<? extends MainActivity_Control_Map>) Class.forName(go.getComponent().getClassName()));
            click(cs.screen, R.id.btn_picOrRec);
            assertEquals(cs.screen.getString(R.string.photo_success), ShadowToast.getTextOfLatestToast());
            cs.close();
            // Cleared so tearDown does not close the same screen twice.
            cs = null;
        }
    }

    /** Photos from Home lists the photo the camera link saved. */
    @Test
    public void photosFromHomeListSavedPhoto() throws Exception {
        cs = new ControlScreen(MainActivity_Control1.class);
        click(cs.screen, R.id.btn_picOrRec);
        // The stub presenter saves photos as files in the app's external Pictures folder, so
        // exactly one file is expected after one shutter click.
        String[] saved = cs.screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, saved.length);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = list(media(click(home, R.id.btn_photos)));
        assertEquals(1, list.getAdapter().getCount());
        // The media list's items are file names, compared with the name list() gave.
        assertEquals(saved[0], list.getAdapter().getItem(0));
    }

    /** The folder button opens the media screen, whose records button lists the record of a link drop. */
    @Test
    public void folderListsFlightRecord() throws Exception {
        cs = new ControlScreen(MainActivity_Control1.class);
        MainActivity_Control_Map screen = cs.screen;
        Intent folder = click(screen, R.id.btn_floder);
        assertEquals(MediaTypeSelectActivity.class.getName(), folder.getComponent().getClassName());
        // The extra names the screen that opened the media screen; mediaBack checks what it
        // changes.
        assertEquals("gaodemap", folder.getStringExtra("activity"));
        // let the first load land, then empty the list so only the reload can fill it
        ControlScreen.waitFor(() -> MainActivity_Control_Map.adapter.getCount() > 0
                || ShadowToast.showedToast(screen.getString(R.string.fly_nodata)));
        // The adapter is static, so it also holds entries from earlier screens until emptied here.
        MainActivity_Control_Map.adapter.setFileArrayList(new ArrayList<>());
        for (File f : records(screen)) f.delete();
        // Dropping the link must write the flight record, so exactly one .json file appears after
        // the old ones are deleted.
        screen.rtPresenter.dropLink();
        File[] written = records(screen);
        assertEquals(1, written.length);
        // Cycling the lifecycle makes the screen load its records again, which must bring the list
        // back to one entry.
        cs.controller.pause().stop().start().resume();
        ControlScreen.waitFor(() -> MainActivity_Control_Map.adapter.getCount() == 1);

        MediaTypeSelectActivity m = media(folder);
        click(m, R.id.btn_media_record);
        // The record list holds File objects, compared with the file written by the drop.
        assertEquals(written[0], list(m).getAdapter().getItem(0));
    }

    /** Back from the media screen returns to Home only when Home opened it. */
    @Test
    public void mediaBack() {
        for (String from : new String[]{"home", "gaodemap"}) {
            Activity m = media(new Intent(RuntimeEnvironment.getApplication(), MediaTypeSelectActivity.class).putExtra("activity", from));
            Intent next = click(m, R.id.btn_media_back);
            // The back button always finishes the media screen, whichever screen opened it.
            assertTrue(m.isFinishing());
            // The source string is the message, so a failure shows which case broke: Home is
            // started only for home, and nothing is started for gaodemap.
            assertEquals(from, from.equals("home") ? HomeActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }
}
