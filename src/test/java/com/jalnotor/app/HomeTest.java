/*
 * Robolectric tests of HomeActivity and HelpActivity that drive the real views and read results
 * back through shadows. Each test starts Home from a fresh intent via start, which runs the full
 * lifecycle and drains the main looper. click does the same after a click and returns the next
 * activity the screen asked to start. icon reads which resource an ImageView's drawable came from.
 * refuse feeds a denial of READ_PHONE_STATE into the permission callback and returns the dialog
 * that follows.
 */
package com.jalnotor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnotor.app.activity.MainActivity_Control1;
import com.jalnotor.app.activity.MainActivity_Control2;
import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.activity.MediaTypeSelectActivity;
import com.runtop.other.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Expected text of tv_page_hint in Chinese and in English. Home shows ZH_HINT when no language
     * has been saved.
     */
    private static final String ZH_HINT = "左右滑动或在上方选择机型，然后点击 GO", EN_HINT = "Swipe or pick a model above, then tap GO";
    private Context app;
    /**
     * Replaced by each start call, so controller always drives the most recently started Home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        home = start(new Intent(app, HomeActivity.class));
    }

    private HomeActivity start(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Drains posted work, so layouts, listeners and resume-time requests have run before the
        // test reads any state.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String hint(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_page_hint)).getText().toString();
    }

    private AlertDialog refuse() {
        // Request code 0 matches the code the permission test expects Home to use.
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Pager, dots and spinner stay in step. */
    @Test
    public void pagerDotsAndSpinnerInStep() {
        ViewPager pager = home.findViewById(R.id.viewPager);
        Spinner spinner = home.findViewById(R.id.spinner);
        int[] dots = {R.id.img_point1, R.id.img_point2, R.id.img_point3, R.id.img_point4,
                R.id.img_point5, R.id.img_point6, R.id.img_point7, R.id.img_point8};
        // Page 5 should light dot 5 only and move the spinner to position 5. Selecting spinner
        // position 2 must then move the pager back, which checks the link in both directions.
        pager.setCurrentItem(5);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < dots.length; i++) {
            assertEquals("dot " + i, i == 5 ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator_unfocused, icon(home, dots[i]));
        }
        assertEquals(5, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.page_indicator_focused, icon(home, dots[2]));
        assertEquals(R.mipmap.page_indicator_unfocused, icon(home, dots[5]));
    }

    /** Denied permissions are requested on resume; a refusal shows the dialog and stops further requests. */
    @Test
    public void permissionRefusalDialog() {
        // Granting the other four permissions leaves READ_PHONE_STATE as the only one Home
        // requests on resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home = start(new Intent(app, HomeActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertEquals(0, request.requestCode);

        AlertDialog dialog = refuse();
        assertEquals(home.getString(R.string.notifyTitle), shadowOf(dialog).getTitle().toString());
        // After a refusal, a pause and resume must not request again: the last request is still
        // the same object.
        controller.pause().resume();
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalnotor.app", settings.getDataString());
        assertFalse(home.isFinishing());

        // A second refusal gives a new dialog, and its negative button finishes Home, whereas the
        // positive button above only opened this app's details settings.
        refuse().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    /** The language toggle saves the language and restarts Home in it. */
    @Test
    public void languageToggle() {
        // A fresh start is Chinese, for both the hint and the toggle icon.
        assertEquals(ZH_HINT, hint(home));
        assertEquals(R.mipmap.zh_language, icon(home, R.id.language_switch));
        // Toggling saves "en", finishes Home and returns an intent that restarts it. Starting from
        // that intent shows English, and toggling back saves "zh".
        Intent restart = click(home, R.id.language_switch);
        assertEquals("en", SharedPreferenceUtils.getDefaultLanguage(app));
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        HomeActivity en = start(restart);
        assertEquals(EN_HINT, hint(en));
        assertEquals(R.mipmap.en_language, icon(en, R.id.language_switch));
        assertEquals("en", SharedPreferenceUtils.getDefaultLanguage(app));
        click(en, R.id.language_switch);
        assertEquals("zh", SharedPreferenceUtils.getDefaultLanguage(app));
        assertEquals(ZH_HINT, hint(start(new Intent(app, HomeActivity.class))));
    }

    /** Go opens the control screen of the selected page's group. */
    @Test
    public void goOpensControlScreenOfPage() {
        // Index page - 2 maps pages 2, 3 and 4 to these expected screens and "activity" extras.
        // Page 3 opens MainActivity_Control2 while carrying "MainActivity_Control1".
        Class<?>[] expected = {MainActivity_Control1.class, MainActivity_Control2.class, MainActivity_Control_Map.class};
        String[] extra = {"MainActivity_Control1", "MainActivity_Control1", "MainActivity_Control_Map"};
        ViewPager pager = home.findViewById(R.id.viewPager);
        for (int page = 2; page <= 4; page++) {
            pager.setCurrentItem(page);
            Intent go = click(home, R.id.btn_go);
            assertEquals("page " + page, expected[page - 2].getName(), go.getComponent().getClassName());
            assertEquals(extra[page - 2], go.getStringExtra("activity"));
            assertEquals("en", go.getStringExtra("language"));
        }
    }

    /** Photos, Help, Quit and back. */
    @Test
    public void photosHelpQuitAndBack() {
        // Help leaves Home running, while Photos finishes it and tags its intent with "home". Quit
        // and the back key each finish a freshly started Home, and onKeyDown must report the key
        // as handled.
        Intent help = click(home, R.id.btn_help);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertFalse(home.isFinishing());
        Intent photos = click(home, R.id.btn_photos);
        assertEquals(MediaTypeSelectActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("home", photos.getStringExtra("activity"));
        assertTrue(home.isFinishing());

        click(home = start(new Intent(app, HomeActivity.class)), R.id.btn_quit);
        assertTrue(home.isFinishing());
        home = start(new Intent(app, HomeActivity.class));
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(home.isFinishing());
    }

    /** Help shows the version, closes on back and applies the saved language. */
    @Test
    public void helpVersionBackAndLanguage() throws Exception {
        // The saved language sets Help's locale: "en" gives English and an "app ver：" label with
        // the package version. An unsupported "fr" falls back to "zh" and is saved back as "zh".
        SharedPreferenceUtils.setDefaultLanguage(app, "en");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("app ver：" + version, ((TextView) help.findViewById(R.id.help_version)).getText().toString());
        assertEquals("en", help.getResources().getConfiguration().locale.getLanguage());
        click(help, R.id.btn_help_back);
        assertTrue(help.isFinishing());

        SharedPreferenceUtils.setDefaultLanguage(app, "fr");
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("zh", help.getResources().getConfiguration().locale.getLanguage());
        assertEquals("zh", SharedPreferenceUtils.getDefaultLanguage(app));
    }
}
