/*
 * Robolectric tests for the personal-details screen and for the password dialog shown on the main
 * screen. setUp starts the harness, logs in the default test user and fixes the SIM country. open
 * walks from the main screen's menu to PDetailsActivity. Edits use type and save, and results are
 * checked in toasts, stored preferences and the server's user record through SettingsTest.user.
 * save waits until the save button is enabled again, and tests that expect an immediate rejection
 * click save directly.
 */
package com.DrareNex.mobile.settings;

import static com.DrareNex.mobile.settings.SettingsTest.click;
import static com.DrareNex.mobile.settings.SettingsTest.answer;
import static com.DrareNex.mobile.settings.SettingsTest.user;
import static com.DrareNex.mobile.settings.SettingsTest.tapRow;
import static com.DrareNex.mobile.settings.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.PDetailsActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Credentials;

/** Personal details, reached from the main screen's menu as Dana does. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        // Fixes the SIM country that the shadowed TelephonyManager reports, before any screen
        // starts.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("il");
    }

    private PDetailsActivity open() {
        MainActivity main = SettingsTest.main(app);
        click(main, R.id.FN_menu_txv);
        click(main, R.id.FM_personal_details_txv);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the menu entry really targets PDetailsActivity before building it from the
        // same intent.
        assertEquals(PDetailsActivity.class.getName(), next.getComponent().getClassName());
        PDetailsActivity pd = Robolectric.buildActivity(PDetailsActivity.class, next).setup().get();
        // Gives the screen 500 ms to load the user's details.
        AppHarness.run(500);
        return pd;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(PDetailsActivity pd, int id, String value) {
        ((TextView) pd.findViewById(id)).setText(value);
    }

    private static void save(PDetailsActivity pd) {
        click(pd, R.id.FPD_save);
        // The save button being enabled again marks the end of the save request; the wait is up to
        // 5000 ms.
        assertTrue(AppHarness.runUntil(() -> pd.findViewById(R.id.FPD_save).isEnabled(), 5000));
    }

    @Test
    public void savesNameAndEmail() throws Exception {
        PDetailsActivity pd = open();
        assertEquals("Dana Levi", text(pd, R.id.FPD_name_et));
        assertEquals("dana.levi@example.com", text(pd, R.id.FPD_mail_et));
        // Two spaces between the words still give "Cohen" as the last name, not an empty one.
        type(pd, R.id.FPD_name_et, "Dana  Cohen");
        type(pd, R.id.FPD_mail_et, "dana.cohen@example.com");
        save(pd);
        assertEquals(app.getString(R.string.changes_have_been_saved), ShadowToast.getTextOfLatestToast());
        // The record is looked up by the new address, because the user name changed with the
        // email.
        JsonObject u = user("dana.cohen@example.com");
        assertEquals("Cohen", u.get("LastName").getAsString());
        assertEquals("dana.cohen@example.com", u.get("UserName").getAsString());
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOneAndAMatchingNewOne() throws Exception {
        PDetailsActivity pd = open();
        type(pd, R.id.FPD_oldPass_et, "wrong123");
        type(pd, R.id.FPD_newPass_et, "secret99");
        type(pd, R.id.FPD_confirmPass_et, "secret99");
        click(pd, R.id.FPD_save);
        // A wrong old password is rejected before the new one is checked.
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        type(pd, R.id.FPD_oldPass_et, "dana1234");
        type(pd, R.id.FPD_newPass_et, "short");
        type(pd, R.id.FPD_confirmPass_et, "short");
        click(pd, R.id.FPD_save);
        // "short" has 5 characters, under the minimum of 6.
        assertEquals("Password must contain at least 6 characters", ShadowToast.getTextOfLatestToast());
        type(pd, R.id.FPD_newPass_et, "secret99");
        click(pd, R.id.FPD_save);
        // The new password is now "secret99" but the confirmation is still "short".
        assertEquals("Passwords not match", ShadowToast.getTextOfLatestToast());

        type(pd, R.id.FPD_confirmPass_et, "secret99");
        save(pd);
        // After a successful change, the stored basic credentials use the new password, so later
        // requests authenticate with it.
        assertEquals(Credentials.basic("dana.levi@example.com", "secret99"), PreferencesManager.getInstance().getString("BASIC_CREDENTIALS"));
        assertEquals("Dana", user("dana.levi@example.com").get("FirstName").getAsString());
        // The other fields are left alone, and the old-password field is cleared once the change
        // is saved.
        assertEquals("", text(pd, R.id.FPD_oldPass_et));
    }

    @Test
    public void savesTheHomeCountry() throws Exception {
        PDetailsActivity pd = open();
        click(pd, R.id.FPD_country_spinner);
        tapRow(R.id.DDD_recycler_view, "Germany");
        assertEquals("Germany", text(pd, R.id.FPD_country_name_tv));
        save(pd);
        // The country is saved as its two-letter code, on the server and in the stored profile
        // preference.
        assertEquals("DE", user("dana.levi@example.com").get("HomeCountry").getAsString());
        assertEquals("DE", PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO2"));
    }

    @Test
    public void reloadingTheDataRestartsTheApp() {
        PDetailsActivity pd = open();
        click(pd, R.id.PD_reload_data_btn);
        answer(R.id.DR_yes_btn);
        assertTrue(AppHarness.runUntil(() -> shadowOf(pd).peekNextStartedActivity() != null, 5000));
        // Confirming the reload restarts the app at SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(pd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithUnsavedChangesAsksAndNoLeaves() {
        PDetailsActivity pd = open();
        type(pd, R.id.FPD_name_et, "Dana Cohen");
        click(pd, R.id.FPD_back_imb);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The no answer closes the screen without saving.
        answer(R.id.DQ_negative_btn);
        assertTrue(pd.isFinishing());
    }

    @Test
    public void anExpiredPasswordIsChangedInTheDialogOnTheMainScreen() throws Exception {
        // A second fixture user whose password has expired; the main screen asks for a new one on
        // start.
        AppHarness.loggedInAs("tom.baker@example.com", "tom12345");
        SettingsTest.main(app);
        // The dialog is recognised by its confirm button, since other dialogs may show first.
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.DCP_send_logs_btn) != null, 5000));
        Dialog change = ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.FPD_oldPass_et)).setText("tom12345");
        ((TextView) change.findViewById(R.id.FPD_newPass_et)).setText("tom12345");
        ((TextView) change.findViewById(R.id.FPD_confirmPass_et)).setText("tom12345");
        answer(R.id.DCP_send_logs_btn);
        // A new password equal to the old one is refused, and the dialog stays open.
        assertEquals(app.getString(R.string.old_password_same_as_new), ShadowToast.getTextOfLatestToast());

        ((TextView) change.findViewById(R.id.FPD_newPass_et)).setText("baker777");
        ((TextView) change.findViewById(R.id.FPD_confirmPass_et)).setText("baker777");
        answer(R.id.DCP_send_logs_btn);
        // With a different new password the dialog closes once the change succeeds.
        assertTrue(AppHarness.runUntil(() -> !change.isShowing(), 5000));
        assertEquals(Credentials.basic("tom.baker@example.com", "baker777"), PreferencesManager.getInstance().getString("BASIC_CREDENTIALS"));
        // The server clears the expiry flag along with the password change.
        assertFalse(user("tom.baker@example.com").get("PasswordExpired").getAsBoolean());
    }

    @Test
    public void savesAThreeWordNameWithTheRestAsTheLastName() throws Exception {
        PDetailsActivity pd = open();
        type(pd, R.id.FPD_name_et, "Dana Maria Levi");
        save(pd);
        // The first word is the first name and the rest is the last name: "Dana Maria Levi" gives
        // "Maria Levi".
        assertEquals("Maria Levi", user("dana.levi@example.com").get("LastName").getAsString());
    }

    @Test
    public void theOldPasswordAloneIsNotSaved() throws Exception {
        PDetailsActivity pd = open();
        type(pd, R.id.FPD_oldPass_et, "dana1234");
        click(pd, R.id.FPD_save);
        // With only the old password filled in, the empty new password fails the length check.
        assertEquals("Password must contain at least 6 characters", ShadowToast.getTextOfLatestToast());
        // The stored credentials still hold the original password.
        assertEquals(Credentials.basic("dana.levi@example.com", "dana1234"), PreferencesManager.getInstance().getString("BASIC_CREDENTIALS"));
    }
}
