/*
 * Robolectric tests of the SMS screens reached through the main screen's chat tab: a line's inbox,
 * a conversation thread, the picker for a new conversation, the line chooser and sending. The
 * static helpers build that path step by step. mainIntent stores the login and follows the splash;
 * openMain builds the main screen from it; openInbox taps the chat tab; chatWith starts a
 * conversation from the inbox. PushTest reuses these helpers. The screen showing is told by the
 * fragment on top of AM_main_container, and lists are read through adapter counts or laid-out
 * children, waited for with AppHarness.runUntil.
 */
package com.DrareNex.mobile.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.ManageNumbersActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.fragments.InboxFragment;
import com.DrareNex.mobile.fragments.SMSContactFragment;
import com.DrareNex.mobile.fragments.SMSFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS, reached from the main screen's chat tab as a person does. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Context from AppHarness.start, replaced before each test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // Contacts permission is granted for each test, so the picker can read the contacts a test
        // inserts.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Dana, logged in, opens the app: what the splash starts. */
    public static Intent mainIntent(Context app) {
        // The login is stored before the splash is built, so the splash starts from a logged-in
        // state.
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The started intent is captured in an array the same way as in SettingsTest.main, because
        // getNextStartedActivity removes what it returns.
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** The main screen that it opens. */
    static MainActivity openMain(Context app) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent(app)).setup().get();
        AppHarness.run(300);
        return main;
    }

    /** Then taps the chat tab. */
    static MainActivity openInbox(Context app) {
        MainActivity main = openMain(app);
        main.findViewById(R.id.FN_chat_txv).performClick();
        AppHarness.run(500);
        return main;
    }

    /**
     * The fragment in the main container; tests check its class to tell which screen is showing.
     */
    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container);
    }

    @Test
    public void inboxListsTheConversationsOfTheLine() {
        MainActivity main = openInbox(app);
        assertTrue(top(main) instanceof InboxFragment);
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        // The adapter is checked for null first because it may be set after the view exists.
        assertTrue(AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
        assertEquals("Office", ((TextView) main.findViewById(R.id.FI_active_line_number)).getText().toString());
    }

    @Test
    public void conversationShowsTheThreadAndSends() {
        MainActivity main = openInbox(app);
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        // Waits for a laid-out child, not just an adapter count, because the next line clicks that
        // child.
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.II_main_lly).performClick();
        AppHarness.run(300);
        assertTrue(top(main) instanceof SMSFragment);
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        // The thread shows two messages before sending. After sending it shows three, and the
        // input field is empty.
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 2, 10000));
        ((EditText) main.findViewById(R.id.FSM_text_edt)).setText("See you there");
        main.findViewById(R.id.FSM_send_imb).performClick();
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 3, 10000));
        assertEquals("", ((EditText) main.findViewById(R.id.FSM_text_edt)).getText().toString());
    }

    /** The new-message button, then the picker's search field and chat button. */
    static SMSFragment chatWith(MainActivity main, String typed) {
        main.findViewById(R.id.FI_add_conversation_imb).performClick();
        AppHarness.run(300);
        assertTrue(top(main) instanceof SMSContactFragment);
        ((EditText) main.findViewById(R.id.FSCO_search_edt)).setText(typed);
        main.findViewById(R.id.FSCO_chat_imb).performClick();
        AppHarness.run(500);
        // The cast throws ClassCastException if the chat button did not open a conversation.
        return (SMSFragment) top(main);
    }

    @Test
    public void newConversationWithATypedNumberIsSentFromTheLine() throws Exception {
        MainActivity main = openInbox(app);
        chatWith(main, "+44 7700 900456");
        // "+44 7700 900456" is shown as "(+44) 7700900456": the country code in brackets and the
        // spaces removed.
        assertEquals("(+44) 7700900456", ((TextView) main.findViewById(R.id.FSM_name_or_number_txv)).getText().toString());
        EditText text = main.findViewById(R.id.FSM_text_edt);
        TextView counter = main.findViewById(R.id.character_counter_txv);
        // new String(new char[n]).replace('\0', c) builds n copies of c.
        text.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals("200/306", counter.getText().toString());
        text.setText(new String(new char[306]).replace('\0', 'a'));
        assertEquals("306/306", counter.getText().toString());
        text.setText(new String(new char[100]).replace('\0', '\u05d0'));
        // The counter limit follows both alphabet and length. Plain letters count against 306 at
        // 200 and at 306 characters, 100 Hebrew letters against 134, and "Hello" against 160.
        assertEquals("100/134", counter.getText().toString());
        text.setText("Hello");
        assertEquals("5/160", counter.getText().toString());
        main.findViewById(R.id.FSM_send_imb).performClick();
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 1, 10000));
        // Back from the new conversation must return to the inbox, not to the picker.
        main.onBackPressed();
        AppHarness.run(300);
        assertTrue(top(main) instanceof InboxFragment);
    }

    @Test
    public void newConversationWithADeviceContact() {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Tom Baker");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+44 20 7946 0321");
        // The contact is inserted before the inbox opens, so the picker lists it with its display
        // name.
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        MainActivity main = openInbox(app);
        main.findViewById(R.id.FI_add_conversation_imb).performClick();
        AppHarness.run(300);
        RecyclerView contacts = main.findViewById(R.id.FSCO_recycler_view);
        assertTrue(AppHarness.runUntil(() -> contacts.findViewById(R.id.CRI_main_lly) != null, 10000));
        contacts.findViewById(R.id.CRI_main_lly).performClick();
        AppHarness.run(500);
        assertTrue(top(main) instanceof SMSFragment);
        assertEquals("Tom Baker", ((TextView) main.findViewById(R.id.FSM_name_or_number_txv)).getText().toString());
    }

    @Test
    public void switchingLinesShowsThatLinesConversations() {
        MainActivity main = openInbox(app);
        main.findViewById(R.id.FI_lines_btn).performClick();
        AppHarness.run(300);
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.DOC_recycler_view);
        // The line dialog holds two lines, and tapping the second makes it the active line.
        assertEquals(2, lines.getAdapter().getItemCount());
        lines.getChildAt(1).performClick();
        AppHarness.run(500);
        assertEquals("New York", ((TextView) main.findViewById(R.id.FI_active_line_number)).getText().toString());
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 1, 10000));
        // The second line's one conversation is shown with its last message.
        assertEquals("Your order has shipped.", ((TextView) list.getChildAt(0).findViewById(R.id.II_message_txv)).getText().toString());
    }

    @Test
    public void theLinesDialogClosesWhenTheScreenTurns() {
        MainActivity main = openInbox(app);
        main.findViewById(R.id.FI_lines_btn).performClick();
        AppHarness.run(300);
        // After the turn, the activity returned by AppHarness.turn must hold no CallerIdDialog
        // among its fragments.
        assertTrue(AppHarness.turn(main).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CallerIdDialog));
    }

    @Test
    public void aDestinationWithoutAnSmsPriceCannotBeTexted() {
        MainActivity main = openInbox(app);
        // This destination has no SMS price, so once the price check answers, the counter must be
        // hidden.
        chatWith(main, "+33 6 12 34 56 78");
        // The hint and the field follow the network state too; the counter only the price check.
        View counter = main.findViewById(R.id.character_counter_txv);
        assertTrue(AppHarness.runUntil(() -> counter.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aFailedSendShowsWhyAndKeepsTheText() {
        MainActivity main = sendHelloWhileTheServerIsDown();
        assertTrue(AppHarness.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        // The toast shows the fixed send-error text, and the typed "Hello" stays in the field.
        assertEquals("Error in RequestsManager.sendSMS()", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", ((EditText) main.findViewById(R.id.FSM_text_edt)).getText().toString());
    }

    @Test
    public void aLineWithIncomingSmsOffIsSwitchedOnBeforeSending() throws Exception {
        // Incoming SMS is switched off for the line on the server, through PushTest.post as the
        // same account, before the app opens.
        PushTest.post("dana.levi@example.com", "dana1234", "Feature/SetFeatureOptions/P-100101-1/IncomingSMS/", "{\"isenabled\":\"false\"}");
        MainActivity main = openInbox(app);
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.II_main_lly).performClick();
        AppHarness.run(300);
        ((EditText) main.findViewById(R.id.FSM_text_edt)).setText("See you there");
        main.findViewById(R.id.FSM_send_imb).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sms_disabled_title), ((TextView) ask.findViewById(R.id.DQ_title_txv)).getText().toString());
        ask.findViewById(R.id.DQ_positive_btn).performClick();
        // The positive answer starts ManageNumbersActivity for a result. That screen is built
        // separately, and its result is handed back by hand with receiveResult.
        ShadowActivity.IntentForResult manage = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ManageNumbersActivity> numbers = Robolectric.buildActivity(ManageNumbersActivity.class, manage.intent).setup();
        AppHarness.run(300);
        numbers.get().findViewById(R.id.FMNS_sms).performClick();
        assertTrue(AppHarness.runUntil(() -> numbers.get().isFinishing(), 10000));
        shadowOf(main).receiveResult(manage.intent, shadowOf(numbers.get()).getResultCode(), shadowOf(numbers.get()).getResultIntent());
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        // With the feature back on, the pending message is sent with no further tap, so the thread
        // grows from two to three.
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 3, 10000));
    }

    /** Opens a conversation, stops the server and sends "Hello"; the answer is still to come. */
    private MainActivity sendHelloWhileTheServerIsDown() {
        MainActivity main = openInbox(app);
        chatWith(main, "+44 7700 900456");
        AppHarness.run(500);
        // The server is stopped only after the conversation has loaded, so only the send finds it
        // down. The method returns right after the click, before the failure comes back.
        AppHarness.server.stop();
        ((EditText) main.findViewById(R.id.FSM_text_edt)).setText("Hello");
        main.findViewById(R.id.FSM_send_imb).performClick();
        return main;
    }

    @Test
    public void leavingBeforeAFailedSendReturnsDoesNotCrash() {
        MainActivity main = sendHelloWhileTheServerIsDown();
        // Back is pressed right after the send, and the 3000 run lets the failure arrive after the
        // conversation is gone; the inbox must still be on top.
        main.onBackPressed();
        AppHarness.run(3000);
        assertTrue(top(main) instanceof InboxFragment);
    }
}
