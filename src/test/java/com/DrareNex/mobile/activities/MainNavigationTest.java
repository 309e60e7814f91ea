/*
 * Robolectric tests of the main screen after a past login. open() stores the login, runs the
 * launcher intent through SplashActivity, waits for the handover with StartTest.next, then builds
 * MainActivity from that intent and keeps its controller in a field. tap() clicks a bottom-bar
 * view, checks that it is now selected and returns the fragment in the main container. The tests
 * cover tab switching and back, the contacts permission flow, personal details and logout, and the
 * expired-password dialog. login() calls the harness server over HTTP to check which password it
 * now accepts.
 */
package com.DrareNex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.CallHistoryFragment;
import com.DrareNex.mobile.fragments.ContactsFragment;
import com.DrareNex.mobile.fragments.DialerFragment;
import com.DrareNex.mobile.fragments.InboxFragment;
import com.DrareNex.mobile.fragments.MenuFragment;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The main screen: its bottom bar, the menu's logout, and the expired password. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    /**
     * Cast to Application so that shadowOf(app) gives the application shadow that can grant
     * permissions.
     */
    private Application app;
    /**
     * Kept so that a test can drive the lifecycle (pause, resume) of the same activity that open()
     * built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHarness.start();
    }

    /** The user opens the app from the launcher, logged in before. */
    private MainActivity open(String user, String password) {
        // Must come before the splash is built, because the splash chooses between login and the
        // main screen from the stored login.
        AppHarness.loggedInAs(user, password);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // StartTest.next polls for up to 10000 and fails rather than returning null when the
        // splash starts nothing.
        Intent next = StartTest.next(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Reuses the splash's intent, so the main screen receives the extras it was given, such as
        // the "UserInfo" parcel.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppHarness.run(300);
        return controller.get();
    }

    /**
     * tab is the view id of a bottom-bar item. The result is whatever fragment sits in
     * AM_main_container after the click, or null if there is none.
     */
    private Fragment tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        AppHarness.run(100);
        // Checked here, so every caller also proves that the bar highlights the tapped item.
        assertTrue(main.findViewById(tab).isSelected());
        return main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container);
    }

    @Test
    public void bottomBarSwitchesTheScreens() {
        // Granted up front so the contacts tab opens directly. The permission request is covered
        // by the next test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = open("dana.levi@example.com", "dana1234");
        assertTrue(tap(main, R.id.FN_contacts_txv) instanceof ContactsFragment);
        assertTrue(tap(main, R.id.FN_chat_txv) instanceof InboxFragment);
        assertTrue(tap(main, R.id.FN_history_txv) instanceof CallHistoryFragment);
        assertTrue(tap(main, R.id.FN_menu_txv) instanceof MenuFragment);
        assertTrue(tap(main, R.id.FN_dialer_txv) instanceof DialerFragment);

        // Back pressed on a non-dialer tab must restore both the dialer fragment and the dialer's
        // selection, and clear the history highlight.
        tap(main, R.id.FN_history_txv);
        main.onBackPressed();
        AppHarness.run(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof DialerFragment);
        assertTrue(main.findViewById(R.id.FN_dialer_txv).isSelected());
        assertFalse(main.findViewById(R.id.FN_history_txv).isSelected());
    }

    @Test
    public void withoutContactsAccessATabAsksFirst() {
        MainActivity main = open("dana.levi@example.com", "dana1234");
        // Clicked directly, not through tap(), because the screen is not expected to switch until
        // the permission is granted.
        main.findViewById(R.id.FN_contacts_txv).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.DPP_continue_btn).performClick();
        // Continuing in the privacy dialog must request READ_CONTACTS as the first permission.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not deliver the answer itself. The test grants the permission and then
        // replays the recorded request code; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        AppHarness.run(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof ContactsFragment);
    }

    @Test
    public void menuOpensPersonalDetailsAndLogoutReturnsToLogin() {
        MainActivity main = open("dana.levi@example.com", "dana1234");
        tap(main, R.id.FN_menu_txv);
        main.findViewById(R.id.FM_personal_details_txv).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the user parcel with the account id the server returned.
        assertEquals("100101", ((UserInfo) details.getParcelableExtra("UserInfo")).getAccountId());

        main.findViewById(R.id.FM_logout_txv).performClick();
        // Logout restarts the app at the splash rather than going to login directly.
        Intent restart = StartTest.next(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(PreferencesManager.getInstance().getBoolean("PREF_IS_LOGIN"));
        // The stored user is cleared asynchronously, so the check polls for up to 3000.
        assertTrue(AppHarness.runUntil(() -> new UserInfoRepository(app).getUserInfo() == null, 3000));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // A fresh splash built from the restart intent now leads to login, so no trace of the
        // login remains.
        assertEquals(LoginActivity.class.getName(), StartTest.next(splash).getComponent().getClassName());
    }

    @Test
    public void expiredPasswordIsChangedThroughTheDialog() throws Exception {
        // This user's password is expired, so opening the main screen shows the change dialog.
        open("tom.baker@example.com", "tom12345");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.FPD_oldPass_et)).setText("tom12345");
        ((EditText) dialog.findViewById(R.id.FPD_newPass_et)).setText("tom54321");
        ((EditText) dialog.findViewById(R.id.FPD_confirmPass_et)).setText("tom54321");
        // The dialog closes only once the change succeeds, so closing is polled for up to 5000.
        dialog.findViewById(R.id.DCP_send_logs_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> !dialog.isShowing(), 5000));
        // The server now accepts the new password (200) and refuses the old one (401).
        assertEquals(200, login("tom.baker@example.com", "tom54321"));
        assertEquals(401, login("tom.baker@example.com", "tom12345"));
        // The stored user's expired flag is also cleared, asynchronously.
        assertTrue(AppHarness.runUntil(() -> !new UserInfoRepository(app).getUserInfo().isPasswordExpired(), 3000));
    }

    @Test
    public void expiredPasswordDialogRefusesAWrongOldPassword() throws Exception {
        open("tom.baker@example.com", "tom12345");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.FPD_oldPass_et)).setText("guess123");
        ((EditText) dialog.findViewById(R.id.FPD_newPass_et)).setText("tom54321");
        ((EditText) dialog.findViewById(R.id.FPD_confirmPass_et)).setText("tom54321");
        dialog.findViewById(R.id.DCP_send_logs_btn).performClick();
        // A fixed wait rather than polling, because the expected result is that nothing changes.
        AppHarness.run(300);
        assertTrue(dialog.isShowing());
        // The server still accepts the old password, so no change took effect.
        assertEquals(200, login("tom.baker@example.com", "tom12345"));
    }

    @Test
    public void forgotPasswordFromTheDialogOpensTheBrowserThenLogsOut() {
        MainActivity main = open("tom.baker@example.com", "tom12345");
        ShadowDialog.getLatestDialog().findViewById(R.id.AL_forgot_pass).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        // The dialog's link opens the same address as the login screen's forgot-password link.
        assertEquals(LoginActivity.API_FORGOT_PASSWD, browser.getDataString());
        // Pause and resume stand for returning from the browser. On resume the app logs out and
        // restarts at the splash.
        controller.pause().resume(); // back from the browser
        assertEquals(SplashActivity.class.getName(), StartTest.next(main).getComponent().getClassName());
        assertFalse(PreferencesManager.getInstance().getBoolean("PREF_IS_LOGIN"));
    }

    /**
     * Posts the credentials as JSON to the harness server's login endpoint and returns only the
     * HTTP status. The values are inserted as given, so the credentials passed in contain no quote
     * or backslash.
     */
    private static int login(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.port() + "/api/Provisioning/Login").openConnection();
        // setDoOutput makes the connection send a request body, which turns it into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and returns error statuses such as 401 as numbers
        // instead of throwing.
        return c.getResponseCode();
    }
}
