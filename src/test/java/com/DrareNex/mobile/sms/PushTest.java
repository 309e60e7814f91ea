/*
 * Robolectric tests of push handling. Each push is built as a RemoteMessage and handed to
 * onMessageReceived of a freshly set-up FirebaseIntentService, on a separate thread that the test
 * joins. Before an SMS push, the matching message is first sent to the local server as a second
 * account, so the server holds what the push refers to. Results are read from the latest dialog,
 * the notification manager's shadow, the main screen's badge and conversation list, and the device
 * token stored in the server's data. setUp turns the static popup flag back on for each test.
 */
package com.DrareNex.mobile.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.fragments.SMSFragment;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.fcm_notifications.FirebaseIntentService;
import com.drarenex.stubphone.ShadowFirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Pushes as the push service delivers them to FirebaseIntentService, on a thread of their own. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Context from AppHarness.start, replaced before each test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SMSUtils.setNeedShowSMSPopup(true); // a static that outlives the app of an earlier test
    }

    /**
     * join gives up after 10000 ms. If the work is still running, the test carries on anyway, and
     * its later waits must cover the rest.
     */
    static void inBackground(Runnable work) throws Exception {
        Thread thread = new Thread(work, "push");
        thread.start();
        thread.join(10_000);
    }

    static void push(String... pairs) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Arguments are taken as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // The builder needs a destination address; the pairs above go in as the message data.
        RemoteMessage message = new RemoteMessage.Builder("phone@fcm.googleapis.com").setData(data).build();
        // A new service instance is created and started by setupService for every push.
        FirebaseIntentService service = Robolectric.setupService(FirebaseIntentService.class);
        inBackground(() -> service.onMessageReceived(message));
    }

    /** A request to the server, as another client of it makes. */
    static void post(String user, String password, String path, String json) throws Exception {
        // OkHttp builds Basic credentials from the given user and password here, unlike
        // SettingsTest.server, which reuses the header the app saved.
        Request request = new Request.Builder().url("http://127.0.0.1:" + AppHarness.server.port() + "/api/" + path)
                .header("Authorization", Credentials.basic(user, password))
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        // Any status outside 200 to 299 fails the test.
        assertTrue(new OkHttpClient().newCall(request).execute().isSuccessful());
    }

    /** Tom texts Dana's office line through the server. */
    static void tomTextsDana(String text) throws Exception {
        // The JSON is built by concatenation, so text must contain no quotes or backslashes.
        post("tom.baker@example.com", "tom12345", "SMS/SendSMS", "{\"src\":\"442079460321\",\"dst\":\"97233760100\",\"msg\":\"" + text + "\"}");
    }

    private static String serverToken() {
        // Reads the server's data field by reflection and finds the user whose UserInfo.AccountId
        // is 100101. It returns that user's DeviceToken, or null if the user has none or is not
        // there.
        JsonObject data = ReflectionHelpers.getField(AppHarness.server, "data");
        for (JsonElement u : data.getAsJsonArray("Users")) {
            JsonObject o = u.getAsJsonObject();
            if (o.getAsJsonObject("UserInfo").get("AccountId").getAsString().equals("100101"))
                return o.has("DeviceToken") ? o.get("DeviceToken").getAsString() : null;
        }
        return null;
    }

    @Test
    public void thePhonesTokenAndThenANewOneAreRegisteredWithTheServer() throws Exception {
        SmsTest.openMain(app);
        // equals is called on the shadow's token, so a null from serverToken while waiting counts
        // as false rather than throwing.
        assertTrue(AppHarness.runUntil(() -> ShadowFirebaseMessaging.token().equals(serverToken()), 10000));
        FirebaseIntentService service = Robolectric.setupService(FirebaseIntentService.class);
        // onNewToken also runs on its own thread, the way the push service calls it, and the
        // server must end up with the new token.
        inBackground(() -> service.onNewToken("token-42"));
        assertTrue(AppHarness.runUntil(() -> "token-42".equals(serverToken()), 10000));
    }

    @Test
    public void smsPushWhileOpenShowsThePopupThatOpensTheConversation() throws Exception {
        MainActivity main = SmsTest.openMain(app);
        tomTextsDana("Running late");
        // The content and sender match the message just sent to the server.
        push("type", "sms", "content", "Running late", "SMSFrom", "442079460321", "packageRegistrationId", "P-100101-1");
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Running late", ((TextView) popup.findViewById(R.id.DQ_question_txv)).getText().toString());
        TextView badge = main.findViewById(R.id.FN_chat_badge_txv);
        // The chat badge must read "1" for the single new message.
        assertTrue(AppHarness.runUntil(() -> badge.getText().toString().equals("1"), 10000));
        popup.findViewById(R.id.DQ_positive_btn).performClick();
        AppHarness.run(300);
        // The popup's positive button must switch the main container to the SMS conversation.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof SMSFragment);
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 1, 10000));
        // Once the conversation shows the message, the badge must disappear.
        assertTrue(AppHarness.runUntil(() -> badge.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void smsPushWhileClosedPostsANotificationThatOpensTheConversation() throws Exception {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, SmsTest.mainIntent(app)).setup();
        AppHarness.run(300);
        // The screen goes through pause, stop and destroy, so the push arrives with no main screen
        // open.
        running.pause().stop().destroy();
        tomTextsDana("Running late");
        push("type", "sms", "content", "Running late", "SMSFrom", "442079460321", "packageRegistrationId", "P-100101-1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is checked at once, without waiting, since push has already joined the handler
        // thread.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), tap.getPackage());
        // The notification's saved intent must be limited to this package and resolve to
        // MainActivity, and a main screen built from it must open the conversation.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppHarness.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof SMSFragment);
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void smsPushIntoTheOpenConversationShowsThereWithoutAPopup() throws Exception {
        MainActivity main = SmsTest.openInbox(app);
        SmsTest.chatWith(main, "+44 20 7946 0321");
        tomTextsDana("Running late");
        push("type", "sms", "content", "Running late", "SMSFrom", "442079460321", "packageRegistrationId", "P-100101-1");
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 1, 10000));
        // The message must appear in the open thread, and no dialog of any kind may have been
        // shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherPushWhileOpenPostsANotificationThatShowsItsText() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, SmsTest.mainIntent(app)).setup();
        AppHarness.run(300);
        // A push of another type, sent while the screen is open, must post a notification with the
        // app name as its title.
        push("type", "regular", "content", "Your balance is low");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHarness.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        // The notification's saved intent is passed to the running screen through newIntent, which
        // must show the push text in a dialog.
        controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Your balance is low", ((TextView) popup.findViewById(R.id.DQ_question_txv)).getText().toString());
    }
}
