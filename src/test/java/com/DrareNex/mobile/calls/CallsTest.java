/*
 * Robolectric tests of placing and receiving calls as the stored test user. setUp stores the login
 * and sets the SIM country to "il". openDialer() grants the given permissions, runs the splash
 * into MainActivity and returns the dialer's number view, so every other helper needs it first.
 * dial() and call() tap buttons, and dialled() polls for the ACTION_CALL intent. runService()
 * hands the started CallManagerService intent to a service controller, and overlay() finds the
 * popup window. answer() replays a permission result, which Robolectric does not deliver itself.
 */
package com.DrareNex.mobile.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.utils.call_utils.CallManagerService;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.fcm_notifications.FirebaseIntentService;
import com.drarenex.stubphone.Device;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Credentials;

/** Calls, as dana.levi@example.com places and receives them, from the dialer that the logged-in start opens. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * With all of these granted a call goes straight through. Tests pass subsets to reach the
     * permission paths.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE};
    private Application app;
    /**
     * Used to replay lifecycle steps, such as returning to the screen.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        // With SIM country "il" the dialer starts at 972, and a leading 0 is read as that
        // country's trunk prefix.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
    }

    /** The launcher with a past login: the splash hands over to the main screen, whose base is the dialer. */
    private PhoneNumberView openDialer(String... granted) {
        shadowOf(app).grantPermissions(granted);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        // Built from the splash's own intent, so the main screen gets the extras the splash
        // attached.
        screen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = screen.get();
        AppHarness.run(500);
        return main.findViewById(R.id.FD_phone_number);
    }

    private void dial(String digits) {
        // A long press on delete clears the number, so every dial starts empty; dial("") only
        // clears.
        main.findViewById(R.id.VPN_delete).performLongClick();
        for (char d : digits.toCharArray()) {
            // Looks up the button id by the name FD_number_ plus the digit, so only the characters
            // 0 to 9 have buttons.
            main.findViewById(app.getResources().getIdentifier("FD_number_" + d, "id", app.getPackageName())).performClick();
        }
    }

    /** Dials and taps the call button; returns the call that the app dialled, if any. */
    private Intent call(String digits) {
        dial(digits);
        main.findViewById(R.id.CBV_call).performClick();
        return dialled();
    }

    /**
     * Polls for up to 3000 and skips any started activity that is not ACTION_CALL. Because the
     * poll result is not asserted, it returns null when no call was placed, which lets tests
     * assertNull.
     */
    private Intent dialled() {
        Intent[] started = new Intent[1];
        AppHarness.runUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_CALL.equals(next.getAction())) started[0] = next;
            return started[0] != null;
        }, 3000);
        return started[0];
    }

    private ServiceController<CallManagerService> runService(ServiceController<CallManagerService> service) {
        // The next started service must be CallManagerService; the assertion fails otherwise.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CallManagerService.class.getName(), intent.getComponent().getClassName());
        // Creates the service only on the first call. Passing the returned controller back
        // delivers later intents to the same instance, as the ringing test does with IDLE.
        if (service == null) service = Robolectric.buildService(CallManagerService.class, intent).create();
        // Flags 0 and start id 1 for every command.
        return service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Applies the same result to every permission in the last request. On grant it also grants
     * them in the shadow, so later permission checks agree. Returns the request so tests can check
     * what was asked.
     */
    private PermissionsRequest answer(int result) {
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked;
    }

    /** The window that the app shows over other apps, or null. */
    private View overlay() {
        // Walks every root view that WindowManagerGlobal holds and returns the first
        // application-overlay window.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return root;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void dialerFlagFollowsTheTypedNumber() {
        PhoneNumberView number = openDialer(CALL_PERMISSIONS);
        // The "il" SIM gives the prefix 972 and ISR before anything is typed.
        assertEquals("972", number.getText());
        assertEquals("ISR", number.getCurrentISO());
        dial("442079460555");
        assertEquals("GBR", number.getCurrentISO());
        assertEquals("GB", number.getmCurrentCountryName());
        AppHarness.run(300);
        ImageView flag = main.findViewById(R.id.VPN_origin_country_image_view);
        // The flag image must come from the gbr drawable.
        assertEquals(R.drawable.gbr, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // Canada and the USA share prefix 1, so the area code (416 against 212) decides.
        dial("14165550100");
        assertEquals("CAN", number.getCurrentISO());
        dial("12125550100");
        assertEquals("USA", number.getCurrentISO());
        // a leading 0 is the trunk prefix of the SIM's country
        dial("035551234");
        // 035551234 loses its 0 and gains 972, which gives 97235551234.
        assertEquals("97235551234", number.getText());
        assertEquals("ISR", number.getCurrentISO());
    }

    @Test
    public void callDialsTheAccessNumberWithTheRequestIdAndShowsThePopup() {
        PhoneNumberView number = openDialer(CALL_PERMISSIONS);
        Intent dialled = call("442079460555");
        assertEquals("tel", dialled.getData().getScheme());
        // A tel URI of a fixed number, a comma, one or more digits, then #.
        assertTrue(dialled.getData().getSchemeSpecificPart().matches("037630000,\\d+#"));
        // the call button on an empty number brings the last one back
        dial("");
        main.findViewById(R.id.CBV_call).performClick();
        assertEquals("442079460555", number.getText());

        // The call started CallManagerService; running it shows the popup.
        runService(null);
        AppHarness.run(100);
        View popup = overlay();
        // The popup shows the country code in parentheses before the rest of the number.
        assertEquals("(+44) 2079460555", text(popup, R.id.DRP_dest_number_tv));
        // No caller id has been chosen, so the default label shows.
        assertEquals(app.getString(R.string.call_item_default), text(popup, R.id.DRP_source_number));
        popup.findViewById(R.id.DRP_close_imb).performClick();
        AppHarness.run(100);
        assertNull(overlay());
    }

    @Test
    public void callErrorsEndTheAttemptWithAMessage() {
        openDialer(CALL_PERMISSIONS);
        // Both refused attempts return no ACTION_CALL and end with a toast: an unsupported
        // destination, then a number that is too short.
        assertNull(call("33142685300"));
        assertEquals("Calls to this destination are not supported.", ShadowToast.getTextOfLatestToast());
        assertNull(call("4420"));
        assertEquals(app.getString(R.string.error_short_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallWaitsForCallAndContactsPermissionsThenGoesOn() {
        // Only location is granted, so the call waits for the privacy dialog and a permission
        // request. After the grant it goes on without another tap.
        openDialer(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(call("442079460555"));
        ShadowDialog.getLatestDialog().findViewById(R.id.DPP_continue_btn).performClick();
        // CALL_PHONE is the second permission in the request.
        assertEquals(Manifest.permission.CALL_PHONE, answer(PackageManager.PERMISSION_GRANTED).requestedPermissions[1]);
        assertNotNull(dialled());
    }

    @Test
    public void refusedCallPermissionEndsTheAttempt() {
        // Contacts is already granted, so the request comes straight away and is refused.
        openDialer(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        assertNull(call("442079460555"));
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot make the phone call. Permission is missing", ShadowToast.getTextOfLatestToast());
        assertNull(dialled());
    }

    @Test
    public void withoutLocationTheAutomaticAccessNumberAsksWhereToGetIt() {
        // Location is missing. Refusing it leads to a QuestionDialog instead of a call.
        openDialer(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        assertNull(call("442079460555"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(PackageManager.PERMISSION_DENIED).requestedPermissions[0]);
        AppHarness.run(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuestionDialog);
        assertNull(dialled());
    }

    @Test
    public void callbackModeNeedsAVerifiedNumberThenAsksTheServerToCallBack() {
        openDialer(CALL_PERMISSIONS);
        dial("442079460555");
        // With no verified number stored, tapping callback ends in a QuestionDialog.
        main.findViewById(R.id.CBV_callback).performClick();
        main.findViewById(R.id.CBV_callback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuestionDialog);

        // the SIM's number, as its verification leaves it
        PreferencesManager.getInstance().save("PREFS_CALLER_AUTH", "972501234567");
        // With the number stored, callback shows the waiting alert and places no call itself.
        main.findViewById(R.id.CBV_callback).performClick();
        assertTrue(AppHarness.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals(app.getString(R.string.call_type_waiting_cb),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(dialled());
    }

    @Test
    public void offlineTheDialStringIsBuiltOnThePhone() throws Exception {
        // Done before openDialer, while the network is still on.
        chooseAccessNumberOnTheWebSite();
        openDialer(CALL_PERMISSIONS);
        // Switched off after the dialer has loaded, so the dial string must be built without the
        // server.
        Device.network(app, false);
        // access number, the PIN's length, the scrambled PIN 4821, the scrambled destination
        assertEquals("442079460100,43952662271684797#", call("442079460555").getData().getSchemeSpecificPart());
    }

    @Test
    public void offlineInCallbackModeEveryTapOfCallCalls() throws Exception {
        // Callback mode is set before the screen opens.
        PreferencesManager.getInstance().save("PREFS_CALL_BACK_VIEW_MODE", true);
        chooseAccessNumberOnTheWebSite();
        openDialer(CALL_PERMISSIONS);
        Device.network(app, false);
        // back on the screen, it finds the network gone and offers plain calls only
        screen.pause().stop().start().resume();
        // Gives the restarted screen time to notice the network is gone.
        AppHarness.run(300);
        assertNotNull(call("442079460555"));
        // A second tap also dials, so no tap is taken up by callback.
        assertNotNull(call("442079460555"));
    }

    /** dana has chosen her access number by hand on the web site */
    private static void chooseAccessNumberOnTheWebSite() throws Exception {
        // Posts through java.net.http with basic auth to the harness server. The response is not
        // checked.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + AppHarness.server.port()
                        + "/api/Account/SetAccountCustomAccessNumber/"))
                .header("Authorization", Credentials.basic("dana.levi@example.com", "dana1234")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"accountid\":\"100101\",\"customnumber\":\"442079460100\",\"selectiontype\":\"1\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void theChosenCallerIdShowsAndGoesWithTheCall() {
        openDialer(CALL_PERMISSIONS);
        main.findViewById(R.id.FD_lines_btn).performClick();
        AppHarness.run(300);
        // Takes the most recently added fragment as the caller-id dialog.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        RecyclerView rows = dialog.requireView().findViewById(R.id.DOC_recycler_view);
        // A RecyclerView creates child views only after measure and layout; without them
        // getChildCount would be 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(5, rows.getChildCount());
        // Picking the third row sets both the label on the lines button and the stored caller id.
        rows.getChildAt(2).performClick();
        assertEquals("New York", text(main.findViewById(R.id.FD_lines_btn), R.id.FD_active_line_number));
        assertEquals("12125550142", PreferencesManager.getInstance().getString("PREFS_CURRENT_CALLER_ID"));

        assertNotNull(call("442079460555"));
        runService(null);
        // The popup for the next call carries the chosen line.
        assertEquals("New York", text(overlay(), R.id.DRP_source_number));
    }

    @Test
    public void anIncomingCallPushShowsTheRingingPopup() throws Exception {
        // Overlays are allowed and popup mode is on, so a push can show the popup.
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesManager.getInstance().setPopupMode(true);
        openDialer(CALL_PERMISSIONS);
        RemoteMessage push = new RemoteMessage.Builder("phone@fcm.googleapis.com").setData(Map.of("type", "IncommingCallSilent",
                "SpikkoCli", "442079460555", "LineName", "Office", "DIDNumber", "97233760100")).build();
        FirebaseIntentService service = Robolectric.setupService(FirebaseIntentService.class);
        // onMessageReceived runs on its own thread and is joined, as Firebase delivers messages
        // off the main thread. runUntil then runs the work it posted.
        Thread t = new Thread(() -> service.onMessageReceived(push));
        t.start();
        t.join();
        assertTrue(AppHarness.runUntil(() -> overlay() != null, 3000));
        assertEquals("(+44) 2079460555", text(overlay(), R.id.DRP_dest_number_tv));
        assertEquals("Office", text(overlay(), R.id.DRP_source_number));
        assertEquals(app.getString(R.string.call_type_incoming), text(overlay(), R.id.DRP_label_calling));
    }

    @Test
    public void aRingingPhoneShowsTheCallersLineUntilTheCallEnds() {
        // Only phone-state access is granted. The wait lets the screen settle before the phone
        // rings.
        openDialer(Manifest.permission.READ_PHONE_STATE);
        AppHarness.run(1000);
        phoneState(TelephonyManager.CALL_STATE_RINGING, "RINGING");
        // The ringing broadcast makes the app start CallManagerService.
        ServiceController<CallManagerService> service = runService(null);
        assertTrue(AppHarness.runUntil(() -> overlay() != null, 3000));
        assertEquals("(+44) 2079460555", text(overlay(), R.id.DRP_dest_number_tv));
        assertEquals("New York", text(overlay(), R.id.DRP_source_number));

        phoneState(TelephonyManager.CALL_STATE_IDLE, "IDLE");
        // The IDLE intent goes to the same service instance, which removes the popup.
        runService(service);
        AppHarness.run(100);
        assertNull(overlay());
        // after the first call the app asks once to show caller info over other apps, unless it may already
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays already allowed, returning to the screen shows no dialog within 1200.
        screen.pause().resume();
        AppHarness.run(1200);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays not allowed, the dialog appears, and its positive button opens the overlay
        // settings.
        screen.pause().resume();
        AppHarness.run(1200);
        ShadowDialog.getLatestDialog().findViewById(R.id.DQ_positive_btn).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Sets the shadow TelephonyManager's state and number, broadcasts PHONE_STATE_CHANGED with the
     * state name and the same number, then waits 200.
     */
    private void phoneState(int state, String name) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "442079460555");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, name)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "442079460555"));
        AppHarness.run(200);
    }
}
