/*
 * Robolectric tests that drive the settings screen the way a user reaches it: the launcher intent
 * goes through the splash to the main screen, and settings is opened from that screen's menu. Each
 * test checks its results in up to three places. These are the views, the values held by
 * PreferencesManager or AuthNumberManager, and the server's JSON, which is fetched over HTTP with
 * the header the app stored. The dialog helpers always act on the dialog Robolectric saw last, so
 * each must be called after the tap that opens the dialog it means. setUp runs before every test,
 * so each test starts logged in, with fine location granted and an "il" SIM country.
 */
package com.DrareNex.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.SettingsActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.activities.StartTest;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings, reached from the main screen's menu as Dana does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Context returned by AppHarness.start in setUp and replaced before every test. It is cast to
     * Application wherever Robolectric's application shadow is needed to grant or deny
     * permissions.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The harness is started first because every line after it works on the context it
        // returns.
        app = AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        // Fine location is granted for every test. Tests that need it missing revoke it with
        // denyPermissions after opening settings or before starting the main screen.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The SIM country goes on the TelephonyManager shadow as a lowercase two-letter code, the
        // form getSimCountryIso returns on a device.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("il");
    }

    /** What the server holds now, asked with the credentials that the app keeps. */
    static JsonElement server(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.port() + "/api/" + path).openConnection();
        // The header is copied from the BASIC_CREDENTIALS preference rather than built here, so
        // the request carries whatever the app saved at login. getInputStream throws for an error
        // status, which fails the calling test.
        c.setRequestProperty("Authorization", PreferencesManager.getInstance().getString("BASIC_CREDENTIALS"));
        // The body is parsed as a single JSON value; callers choose getAsJsonObject or
        // getAsJsonArray according to the endpoint.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream()));
    }

    /** The app opened from the launcher after a past login: the main screen. */
    static MainActivity main(Context app) {
        // This is the intent a launcher would send, so the splash runs its normal start path and
        // not a test-only one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the first
        // non-null one in a one-element array, since a plain local could not be assigned inside
        // the lambda. The assert fails the test if the splash starts nothing within the limit.
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        // The main screen is built from the exact intent the splash started, extras included, so
        // it sees what the splash passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHarness.run(500);
        return main;
    }

    /**
     * Each call builds a fresh main screen through the splash. A test that calls this twice
     * therefore gets two separate main screens.
     */
    private SettingsActivity openSettings() {
        return openSettings(main(app));
    }

    /**
     * Opens the menu, taps its settings entry and builds SettingsActivity from the intent the main
     * screen recorded. If that tap started a different activity the class-name assert fails; if it
     * started none, next is null and getComponent throws.
     */
    private static SettingsActivity openSettings(MainActivity main) {
        click(main, R.id.FN_menu_txv);
        main.findViewById(R.id.FM_settings_txv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        AppHarness.run(500);
        return settings;
    }

    /**
     * The cast to TextView also covers Button and other subclasses, which is how the Hebrew test
     * reads the save button's label.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the dialog's list that shows the given text. */
    static View row(int listId, String label) {
        // Looks only in the latest dialog, so the dialog holding the list must be the one opened
        // last.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        ArrayList<View> found = new ArrayList<>();
        View row = null;
        // Walks the laid-out children in order until one contains a view whose text contains
        // label, ignoring case, and returns that child. Rows not yet laid out are not searched. If
        // no child matches, getChildAt returns null past the end and the call throws.
        for (int i = 0; found.isEmpty(); i++) (row = list.getChildAt(i)).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return row;
    }

    /** Taps the row of the dialog's list that shows the given text. */
    static void tapRow(int listId, String label) {
        row(listId, label).performClick();
        // The short run after the tap lets the selection reach the screen before the caller
        // asserts on it.
        AppHarness.run(100);
    }

    /**
     * Every click made through this helper is followed by a 300 run of the harness. answer and row
     * add no such pause.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHarness.run(300);
    }

    /** Taps a button of the dialog on top. */
    static void answer(int id) {
        // Nothing is run after the tap, so what the button starts is read straight from the
        // shadows, as the next-started-activity checks that follow it do.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static JsonObject user(String name) throws Exception {
        return server("Account/GetUserByUsername/" + name).getAsJsonObject();
    }

    /**
     * OverrideNumber of account 100101's caller-ID record. The tests expect the chosen line's
     * number here, or "Blocked" after "Do not send caller ID".
     */
    private static String callerId() throws Exception {
        return server("Account/GetAccountCallerId/100101").getAsJsonObject().get("OverrideNumber").getAsString();
    }

    /**
     * Writes the number into the inner VPN_phone_number field of the dialer's phone-number view,
     * with no key events.
     */
    private static void dial(Activity main, String number) {
        ((TextView) main.findViewById(R.id.FD_phone_number).findViewById(R.id.VPN_phone_number)).setText(number);
    }

    /**
     * After the click, the save button is disabled until saving ends. Waiting for it to be enabled
     * again marks the save as finished, and the assert fails if that takes longer than 5000.
     */
    private static void save(Activity a) {
        click(a, R.id.FS_save_btn);
        assertTrue(AppHarness.runUntil(() -> a.findViewById(R.id.FS_save_btn).isEnabled(), 5000));
    }

    /**
     * Two saves from one settings screen without reopening it. The second save must still reach
     * the server, moving the caller ID from a line to withheld.
     */
    @Test
    public void savesOfflineCallerIdTwiceOnOneScreen() throws Exception {
        main(app);
        // the first main screen has fetched the account's caller ID; the next start marks it
        assertTrue(AppHarness.runUntil(() -> !PreferencesManager.getInstance().getString("PREFS_DEFAULT_CALLER_ID").isEmpty(), 5000));
        // The second main screen starts only after the preference is set, and settings is opened
        // from that screen.
        SettingsActivity s = openSettings(main(app));
        assertEquals("Office", text(s, R.id.FS_default_caller_id_txv));
        click(s, R.id.FS_caller_id_rly);
        tapRow(R.id.DOC_recycler_view, "New York");
        assertEquals("New York", text(s, R.id.FS_default_caller_id_txv));
        save(s);
        assertEquals("Your changes have been saved", ShadowToast.getTextOfLatestToast());
        // The server must now hold the number of the chosen line, not just the label on screen.
        assertEquals("12125550142", callerId());

        // The same activity is reused, so this save works on whatever state the first save left.
        click(s, R.id.FS_caller_id_rly);
        tapRow(R.id.DOC_recycler_view, "Do not send caller ID");
        save(s);
        assertEquals("Blocked", callerId());
    }

    /**
     * The main screen comes from the intent StartTest.next yields for a typed login, not from the
     * splash path that main() follows.
     */
    @Test
    public void savesAManuallyChosenAccessNumberAfterALogin() throws Exception {
        Intent main = StartTest.next(StartTest.typeLogin("dana.levi@example.com", "dana1234"));
        SettingsActivity s = openSettings(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertTrue(((RadioButton) s.findViewById(R.id.FS_auto_selection_rdb)).isChecked());
        assertEquals("Tel Aviv (037630000)", text(s, R.id.FS_regions_text_txv));
        // Manual selection is switched on before the region and country rows are tapped.
        click(s, R.id.FS_manual_selection_rdb);
        click(s, R.id.FS_regions_cly);
        tapRow(R.id.DDD_recycler_view, "Haifa");
        click(s, R.id.FS_country_cly);
        // The region picked first is replaced once the country changes: the region text then shows
        // the United States entry rather than Haifa.
        tapRow(R.id.DDD_recycler_view, "United States");
        assertEquals("New York (2125550100)", text(s, R.id.FS_regions_text_txv));
        save(s);
        JsonObject access = user("dana.levi@example.com").getAsJsonObject("CustomAccessNumber");
        assertEquals("2125550100", access.get("CurrentAccessNumber").getAsString());
        assertEquals(1, access.get("AccessNumberSelectionType").getAsInt());
        // Saving must also clear the pending access-number update flag in preferences.
        assertFalse(PreferencesManager.getInstance().getBoolean("PREFS_NEED_UPDATE_ACCESS_NUMBER"));

        // A fresh main screen and settings screen must read the manual choice and number back from
        // what was saved.
        SettingsActivity again = openSettings();
        assertTrue(((RadioButton) again.findViewById(R.id.FS_manual_selection_rdb)).isChecked());
        assertEquals("New York (2125550100)", text(again, R.id.FS_regions_text_txv));
    }

    /**
     * Turning tone dialing on, then saving only a caller-ID change later, must leave it on both on
     * the server and in AuthNumberManager.
     */
    @Test
    public void toneDialingStaysOnWhenOtherSettingsAreSaved() throws Exception {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_tone_dialing_swb);
        save(s);
        assertTrue(user("dana.levi@example.com").get("APP_AlwaysUseDTMF").getAsBoolean());
        assertTrue(AuthNumberManager.alwaysUseDTMF());

        s = openSettings();
        click(s, R.id.FS_caller_id_rly);
        tapRow(R.id.DOC_recycler_view, "New York");
        save(s);
        assertTrue(user("dana.levi@example.com").get("APP_AlwaysUseDTMF").getAsBoolean());
        assertTrue(AuthNumberManager.alwaysUseDTMF());
    }

    @Test
    public void savesTheSimNumberPickedFromTheAuthorisedOnes() {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_current_sim_number_cly);
        Spinner spinner = s.findViewById(R.id.FS_current_sim_number_spn);
        // The spinner's first drop-down row is built with getDropDownView and clicked, in place of
        // opening the spinner.
        spinner.getAdapter().getDropDownView(0, null, spinner).performClick();
        assertEquals("+972501234567", text(s, R.id.FS_current_sim_number_text_txv));
        save(s);
        // The stored number drops the plus that the screen shows: "+972501234567" on screen
        // becomes "972501234567" in AuthNumberManager.
        assertEquals("972501234567", AuthNumberManager.getAuthNumber());
        assertEquals("ISR", AuthNumberManager.getAuthIso());
        // The success dialog is kept so that the wait after the reset can tell when a newer dialog
        // has replaced it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.set_auth_success), dialogText(R.id.DQ_question_txv));
        answer(R.id.DQ_positive_btn);

        click(s, R.id.FS_reset_authorized_number_btn);
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != d, 5000));
        // The number is already cleared before the reset dialog is answered. That dialog's OK then
        // leads to the main screen.
        assertTrue(AuthNumberManager.isAuthNumberEmpty());
        answer(R.id.DQ_positive_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupModeAsksForTheOverlayRightFirst() {
        SettingsActivity s = openSettings();
        // Overlay drawing is denied only after settings is open, so the refusal applies to the
        // switch tap.
        ShadowSettings.setCanDrawOverlays(false);
        click(s, R.id.FMNS_popup_switch);
        answer(R.id.DQ_positive_btn);
        Intent overlay = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Popup mode stays off while the overlay settings screen is still pending.
        assertFalse(PreferencesManager.getInstance().getPopupMode());

        ShadowSettings.setCanDrawOverlays(true);
        // The overlay screen's result is delivered by hand, with the right now allowed, and this
        // alone must switch popup mode on.
        shadowOf(s).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(PreferencesManager.getInstance().getPopupMode());
    }

    /** Picks the language in the open list, OK on the restart prompt, and follows the restart to the main screen. */
    private MainActivity restartIn(SettingsActivity s, String language) {
        tapRow(R.id.DDD_recycler_view, language);
        answer(R.id.DI_ok_btn);
        Intent restart = shadowOf(s).getNextStartedActivity();
        // filterEquals compares action, data, type, class, package and categories but ignores
        // extras. The main(app) call after it then performs that same launch.
        assertTrue(restart.filterEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        return main(app);
    }

    @Test
    public void hebrewChosenInSettingsShowsAfterTheRestartUntilEnglishIsChosen() {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_language_cly);
        // The row is found by the Hebrew label exactly as the list shows it.
        MainActivity main = restartIn(s, "עברית");
        assertEquals("חייגן", text(main, R.id.FN_dialer_txv));
        s = openSettings(main);
        assertEquals("שמירה", text(s, R.id.FS_save_btn));
        assertEquals("עברית", text(s, R.id.FS_language_txv));
        ImageView flag = s.findViewById(R.id.FS_language_flag_imv);
        // The flag is checked by the resource id the drawable was created from.
        assertEquals(R.drawable.isr, shadowOf(flag.getDrawable()).getCreatedFromResId());
        click(s, R.id.FS_language_cly);
        // Reopening the language list must show the Hebrew row with its box checked.
        assertTrue(((CheckBox) row(R.id.DDD_recycler_view, "עברית").findViewById(R.id.DDDI_check_box)).isChecked());

        main = restartIn(s, "English");
        assertEquals("Dialer", text(main, R.id.FN_dialer_txv));
        assertEquals("English", text(openSettings(main), R.id.FS_language_txv));
    }

    @Test
    public void sendsTheLogFilesByMail() {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_app_version_btn);
        // The dialog's access-number text must end with the same access number that the automatic
        // selection shows in the access-number test.
        assertTrue(dialogText(R.id.DSDI_current_access_number_txv).endsWith("037630000"));
        answer(R.id.DSDI_send_logs_btn);
        // Robolectric does not answer permission requests. The test grants what was asked in the
        // application shadow, then calls onRequestPermissionsResult with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        shadowOf((Application) app).grantPermissions(asked.requestedPermissions);
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as EXTRA_INTENT, and the log files travel in it
        // as content URIs under the app's own authority.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(files.isEmpty());
        assertEquals("com.DrareNex.mobile.provider", files.get(0).getAuthority());
    }

    /** Types the number, reads the code that the server sends by SMS, and types it in (or a wrong one). */
    private static void verify(Activity s, String number, boolean rightCode) {
        ((TextView) s.findViewById(R.id.VPN_phone_number)).setText(number);
        // System.out is redirected to a buffer while the code is requested, so the SMS text
        // printed there can be searched. The finally block restores the old stream even if the
        // wait fails.
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(sms, true));
        try {
            click(s, R.id.FVPI_send_code_btn);
            assertTrue(AppHarness.runUntil(() -> s.findViewById(R.id.FVCI_pinview) != null, 5000));
        } finally {
            System.setOut(out);
        }
        // Takes the first four digits that follow "code is"; for example, output containing "code
        // is 0427" gives 0427.
        Matcher code = Pattern.compile("code is (\\d{4})").matcher(sms.toString());
        assertTrue(code.find());
        // A wrong code is the right one plus one, wrapped at 10000. So 0427 gives 0428 and 9999
        // gives 0000, and %04d keeps the leading zeros so the code stays four characters.
        String typed = rightCode ? code.group(1) : String.format("%04d", (Integer.parseInt(code.group(1)) + 1) % 10000);
        ViewGroup pin = s.findViewById(R.id.FVCI_pinview);
        // Each of the pin view's first four children receives one digit of the typed code.
        for (int i = 0; i < 4; i++) ((TextView) pin.getChildAt(i)).setText(typed.substring(i, i + 1));
        click(s, R.id.FVCI_continue_btn);
    }

    /**
     * After a right code the settings screen comes back (its save button exists again). The number
     * is stored, and both the server and the spinner list two authorized numbers.
     */
    @Test
    public void verifiesANewSimNumberWithTheCodeSentBySms() throws Exception {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_add_new_sim_btn);
        verify(s, "972541112233", true);
        assertTrue(AppHarness.runUntil(() -> s.findViewById(R.id.FS_save_btn) != null, 5000));
        assertEquals("972541112233", AuthNumberManager.getAuthNumber());
        assertEquals(2, server("Utils/GetAuthorizedCLIs").getAsJsonArray().size());
        assertEquals(2, ((Spinner) s.findViewById(R.id.FS_current_sim_number_spn)).getAdapter().getCount());
    }

    @Test
    public void verificationRefusesAKnownNumberAndAWrongCode() throws Exception {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_add_new_sim_btn);
        ((TextView) s.findViewById(R.id.VPN_phone_number)).setText("972501234567");
        // A number already authorized is refused with a toast before any code is sent, and the
        // settings screen stays.
        click(s, R.id.FVPI_send_code_btn);
        assertEquals("Number is already authorized", ShadowToast.getTextOfLatestToast());
        assertNotNull(s.findViewById(R.id.FS_save_btn));

        click(s, R.id.FS_add_new_sim_btn);
        // A wrong code leaves no stored number, and the server keeps its single authorized number.
        verify(s, "972541112233", false);
        assertTrue(AppHarness.runUntil(() -> s.findViewById(R.id.FS_save_btn) != null, 5000));
        assertTrue(AuthNumberManager.isAuthNumberEmpty());
        assertEquals(1, server("Utils/GetAuthorizedCLIs").getAsJsonArray().size());
    }

    /**
     * Location is denied after the manual pick. Choosing automatic then shows the rationale, and
     * Cancel puts the selection back to manual with the country row enabled.
     */
    @Test
    public void automaticAccessNumberWithoutLocationAsksAndCancelGoesBackToManual() {
        SettingsActivity s = openSettings();
        click(s, R.id.FS_manual_selection_rdb);
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(s, R.id.FS_auto_selection_rdb);
        assertEquals(app.getString(R.string.location_rationale), dialogText(R.id.DQ_question_txv));
        answer(R.id.DQ_negative_btn);
        assertTrue(((RadioButton) s.findViewById(R.id.FS_manual_selection_rdb)).isChecked());
        assertTrue(s.findViewById(R.id.FS_country_cly).isEnabled());
    }

    /** A callback call from the dialer without a SIM number: "Set number" opens the verification alone. */
    private SettingsActivity verificationFromTheDialer() {
        // The callback button is tapped twice, then the dialog's positive button. Settings is
        // built from the intent the main screen started as a result.
        MainActivity main = main(app);
        dial(main, "12125550199");
        click(main, R.id.CBV_callback);
        click(main, R.id.CBV_callback);
        answer(R.id.DQ_positive_btn);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHarness.run(300);
        return s;
    }

    @Test
    public void aCallbackWithoutSimNumberVerifiesOneAndReturnsToTheDialer() {
        SettingsActivity s = verificationFromTheDialer();
        verify(s, "972541112233", true);
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DQ_positive_btn) != null, 5000));
        assertEquals("972541112233", AuthNumberManager.getAuthNumber());
        answer(R.id.DQ_positive_btn);
        // OK on the success dialog finishes settings, which returns control to the dialer that
        // opened it.
        assertTrue(s.isFinishing());
    }

    @Test
    public void skippingTheVerificationFromTheDialerLeavesIt() {
        SettingsActivity s = verificationFromTheDialer();
        click(s, R.id.FVPI_skip_btn);
        assertTrue(s.isFinishing());
    }

    @Test
    public void aCallWithoutLocationLetsThePersonPickTheAccessNumberByHand() throws Exception {
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", false); // denied once before
        MainActivity main = main(app);
        dial(main, "12125550199");
        click(main, R.id.CBV_call);
        // Declining the dialog after the call tap opens settings, with a toast asking for a manual
        // pick.
        answer(R.id.DQ_negative_btn);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHarness.run(300);
        assertEquals(app.getString(R.string.please_select_access_number_manually), ShadowToast.getTextOfLatestToast());
        click(s, R.id.FS_manual_selection_rdb);
        click(s, R.id.FS_country_cly);
        tapRow(R.id.DDD_recycler_view, "United Kingdom");
        // Going back with an unsaved change asks to save. OK must finish with RESULT_OK and a
        // UserInfo extra, and the server must then hold the United Kingdom access number.
        click(s, R.id.FS_back_imb);
        answer(R.id.DQ_positive_btn);
        assertTrue(AppHarness.runUntil(s::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertNotNull(shadowOf(s).getResultIntent().getParcelableExtra("UserInfo"));
        assertEquals("02079460100", user("dana.levi@example.com")
                .getAsJsonObject("CustomAccessNumber").get("CurrentAccessNumber").getAsString());
    }
}
