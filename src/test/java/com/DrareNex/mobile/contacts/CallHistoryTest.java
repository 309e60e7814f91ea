/*
 * Drives the main screen's call history tab through Robolectric, against the harness's logged-in
 * user and its server data. setUp starts the harness, logs in, grants the contact, call and
 * location permissions, sets the SIM country and saves one device contact whose number matches one
 * of the served calls, so that row shows a name. history() opens the tab and returns its list, and
 * sortBy, tap and drag act on the list the way a finger would. moreCalls changes what the server
 * serves, so it must run before history(). Row texts are read through ContactsTest.texts, which
 * only sees rows that are laid out, and the tall 1400dp screen in the class's config leaves room
 * for all of them.
 */
package com.DrareNex.mobile.contacts;

import static com.DrareNex.mobile.contacts.ContactsTest.contact;
import static com.DrareNex.mobile.contacts.ContactsTest.open;
import static com.DrareNex.mobile.contacts.ContactsTest.texts;
import static com.DrareNex.mobile.contacts.ContactsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.adapters.HistoryAdapter;
import com.DrareNex.mobile.dialogs.SortByDialog;
import com.DrareNex.mobile.fragments.ContactDetailsFragment;
import com.DrareNex.mobile.fragments.DialerFragment;
import com.DrareNex.mobile.utils.FragmentsUtils;
import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The call history tab, as dana.levi@example.com uses it from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CallHistoryTest {
    private Application app;
    /**
     * Set by history(); tests that call open directly set it themselves, and sortBy reads it, so
     * it must be assigned before sortBy runs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The cast gives an Application, so shadowOf(app) yields the application shadow that can
        // grant and deny permissions.
        app = (Application) AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        // Granted before any activity opens, so every screen under test starts with contacts,
        // calling and location already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
        // Several expected row texts below are this contact's name rather than a formatted number,
        // so those assertions depend on this insert.
        contact(app, "Avi Cohen", "+972 54-111-2233");
    }

    private ViewGroup history() {
        // The history screen is reached by clicking its bottom-bar tab, and the list is returned
        // as a ViewGroup so texts() can walk its children; tests cast it back to RecyclerView when
        // they need the adapter.
        main = open(app, R.id.FN_history_txv);
        return main.findViewById(R.id.FCH_rcv);
    }

    @Test
    public void historyListsTheServersCallsNewestFirst() {
        ViewGroup rows = history();
        // A row with no matching contact shows its number as the country code in brackets followed
        // by the rest of the digits, while the matched row shows the contact's name.
        assertEquals(List.of("(+49) 30901820555", "(+44) 2079460555", "Avi Cohen", "(+1) 2125550199"), texts(rows, R.id.HLI_name));
        // Once the first page is shown, the progress view must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.FCH_progress).getVisibility());
    }

    /** Restarts the server with n more calls of dana's, a day apart in April, before her oldest. */
    private static void moreCalls(int n) throws Exception {
        // The lambda edits the server's data before it is served again, adding n calls to the
        // first user's CallLogs array.
        AppHarness.serve(data -> {
            JsonArray calls = data.getAsJsonArray("Users").get(0).getAsJsonObject().getAsJsonArray("CallLogs");
            for (int day = 1; day <= n; day++) {
                // The fourth existing call (index 3) is the template, so the data must hold at
                // least four calls. deepCopy keeps the edits off the template, and each copy gets
                // its own CallId, from C-1 up to C-n.
                JsonObject call = calls.get(3).getAsJsonObject().deepCopy();
                call.addProperty("CallId", "C-" + day);
                // Each timestamp keeps everything from character 10 on (the time part), and its
                // first ten characters are replaced with an April date. For example, day 5 is
                // padded to 05. Local and UTC fields are changed together so they stay consistent.
                for (String key : new String[]{"StartCall", "EndCall", "StartCallUTC", "EndCallUTC"})
                    call.addProperty(key, String.format("2025-04-%02d", day) + call.get(key).getAsString().substring(10));
                calls.add(call);
            }
        });
    }

    /** A person's finger dragging the list up by dy pixels. */
    private static void drag(View list, int dy) {
        // One uptime serves as the down time of all three events, which makes them a single
        // gesture 100 ms long. It starts at y 1000, so the list must reach that far down the
        // screen.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1000 - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000 - dy, 0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // The 22 added calls plus the 4 served ones make 26. The first page holds 20, and the drag
        // should load the remaining 6, which is the count awaited below.
        moreCalls(22);
        RecyclerView rows = (RecyclerView) history();
        assertEquals(20, rows.getAdapter().getItemCount());
        // A 900-pixel drag carries the list to its end, which is what should trigger the request
        // for the next page.
        drag(rows, 900);
        assertTrue(AppHarness.runUntil(() -> rows.getAdapter().getItemCount() == 26, 5000));
    }

    /**
     * Each waiting step lets the dialog appear (300) and then the reordered list be drawn (500).
     * getLatestDialog picks up the sort dialog only because it is the dialog opened most recently.
     */
    private void sortBy(int choice) {
        main.findViewById(R.id.FCH_sort_by).performClick();
        AppHarness.run(300);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(choice).performClick();
        sort.findViewById(R.id.DSB_apply).performClick();
        AppHarness.run(500);
    }

    @Test
    public void sortByNameOrNumberAndTheChoiceStays() {
        // A second contact matches the +49 call, so two rows show names and the name sort has
        // names to compare.
        contact(app, "Zoe Berg", "+49 30 901820555");
        ViewGroup rows = history();
        sortBy(R.id.DSB_name);
        // Sorting by name puts the rows without a name first, then the named rows alphabetically.
        assertEquals(List.of("(+1) 2125550199", "(+44) 2079460555", "Avi Cohen", "Zoe Berg"), texts(rows, R.id.HLI_name));
        sortBy(R.id.DSB_number);
        // Sorting by number orders the rows by their digits: 1…, 44…, 49…, then 972…. So a
        // contact's row sits by its number, whatever its name.
        assertEquals(List.of("(+1) 2125550199", "(+44) 2079460555", "Zoe Berg", "Avi Cohen"), texts(rows, R.id.HLI_name));
        // the next visit keeps the order
        main.findViewById(R.id.FN_dialer_txv).performClick();
        // Going to the dialer and back rebuilds the history screen, so the order shown after the
        // wait comes from the kept choice and not from the old view.
        main.findViewById(R.id.FN_history_txv).performClick();
        AppHarness.run(1500);
        // The list is looked up again, because the old view belonged to the screen that was left.
        rows = main.findViewById(R.id.FCH_rcv);
        assertEquals(List.of("(+1) 2125550199", "(+44) 2079460555", "Zoe Berg", "Avi Cohen"), texts(rows, R.id.HLI_name));
    }

    @Test
    public void theSortDialogClosesWhenTheScreenTurns() {
        history();
        main.findViewById(R.id.FCH_sort_by).performClick();
        AppHarness.run(300);
        // turn() rotates the activity and returns the one now in use. The sort dialog was opened
        // before the turn, and no SortByDialog fragment may be left in the new activity's manager.
        assertTrue(AppHarness.turn(main).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SortByDialog));
    }

    @Test
    public void clearEmptiesTheHistoryOnTheServer() {
        ViewGroup rows = history();
        // The clear button first asks for confirmation, and only the positive button starts the
        // clear.
        main.findViewById(R.id.FCH_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DQ_positive_btn).performClick();
        // the list is reloaded from the server after the local rows are gone
        assertTrue(AppHarness.runUntil(() -> ((RecyclerView) rows).getAdapter().getItemCount() == 0, 5000));
        // The extra wait lets the server reload finish, so the final count of 0 shows the server's
        // cleared state and not only the local one.
        AppHarness.run(1000);
        assertEquals(0, ((RecyclerView) rows).getAdapter().getItemCount());
    }

    @Test
    public void clearThenLeavingAtOnceEndsOnTheDialer() {
        history();
        main.findViewById(R.id.FCH_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DQ_positive_btn).performClick();
        // The dialer is chosen right after confirming, before the clear's reply can arrive, and
        // the test checks that the late reply does not take the user back to history.
        main.findViewById(R.id.FN_dialer_txv).performClick();
        AppHarness.run(1500);
        assertTrue(FragmentsUtils.getById(main.getSupportFragmentManager(), R.id.AM_main_container) instanceof DialerFragment);
    }

    @Test
    public void clearThatFailsSaysSo() {
        history();
        // The server is stopped after the four rows have loaded, so the clear request fails while
        // the list is still full.
        AppHarness.server.stop();
        main.findViewById(R.id.FCH_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DQ_positive_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> "Something went wrong, try again later...".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, main.findViewById(R.id.FCH_progress).getVisibility());
        // A failed clear must hide the progress view and keep all four rows.
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.FCH_rcv)).getAdapter().getItemCount());
    }

    @Test
    public void historyWhileTheServerIsDownStopsWaiting() {
        // Opening the dialer first lets the server be stopped before the history tab ever requests
        // its data.
        main = open(app, R.id.FN_dialer_txv);
        AppHarness.server.stop();
        main.findViewById(R.id.FN_history_txv).performClick();
        assertTrue(AppHarness.runUntil(() -> main.findViewById(R.id.FCH_progress).getVisibility() == View.GONE, 3000));
    }

    /** Taps the row of the call with that name (opening its buttons), then the given button of the row. */
    private static void tap(ViewGroup rows, String name, int button) {
        // The row is found by its position among the shown names, so this only lines up while
        // every child shows a name. A name that is not shown gives index -1, getChildAt returns
        // null, and the click throws.
        View row = rows.getChildAt(texts(rows, R.id.HLI_name).indexOf(name));
        // The first click opens the row's buttons, and only then is the chosen button clicked.
        row.performClick();
        row.findViewById(button).performClick();
        AppHarness.run(500);
    }

    @Test
    public void callFromARowDialsItsNumber() {
        tap(history(), "(+44) 2079460555", R.id.HLI_regular_call);
        // The one-slot array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        Intent[] started = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        // The saved last-called number is the row's digits only: "(+44) 2079460555" becomes
        // 442079460555, with no plus sign or spaces.
        assertEquals("442079460555", PreferencesManager.getInstance().getString("PREFS_LAST_CALLED_PHONE_NUMBER"));
    }

    @Test
    public void callbackWithoutASimNumberAsksForOne() {
        tap(history(), "(+44) 2079460555", R.id.HLI_call_back);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.call_type_no_number), ((TextView) asked.findViewById(R.id.DQ_question_txv)).getText().toString());
        // Instead of dialing, call back must show the no-number question and start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recordingPlaysFromTheServersUrl() {
        String url = NetworkingConstants.BASE_URL + "files/vm-C-5003.wav";
        ViewGroup rows = history();
        // the voicemail of the missed call
        tap(rows, "(+44) 2079460555", R.id.HLI_play_imb);
        // lastItemSelected is the adapter's holder for the row that was tapped, and the holder
        // owns the MediaPlayer that plays the call's voicemail.
        HistoryAdapter.HistoryVH row = ((HistoryAdapter) ((RecyclerView) rows).getAdapter()).lastItemSelected;
        MediaPlayer player = row.player;
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The time label counts down as the clip plays, and "-00:01" is the value awaited within
        // the limit.
        assertTrue(AppHarness.runUntil(() -> "-00:01".equals(((TextView) row.itemView.findViewById(R.id.HLI_player_time_tv)).getText().toString()), 2000));
        // the server has it, so the app's check of the stream finds it
        AppHarness.run(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOptionsOpenTheCallersDetailsOrOfferToAddTheNumber() {
        ViewGroup rows = history();
        tap(rows, "Avi Cohen", R.id.HLI_more_options);
        // A row that matches a contact opens that contact's details, with the edit button shown
        // because the contact exists on the device.
        assertTrue(AppHarness.runUntil(() -> top(main) instanceof ContactDetailsFragment, 3000));
        assertEquals("Avi Cohen", ((TextView) main.findViewById(R.id.FCD_name_txv)).getText().toString());
        assertTrue(main.findViewById(R.id.FCD_edit_btn).isShown());

        main.onBackPressed();
        AppHarness.run(1000);
        // After going back, the list is fetched again, because the history screen was rebuilt.
        tap(main.findViewById(R.id.FCH_rcv), "(+49) 30901820555", R.id.HLI_more_options);
        AppHarness.run(1000);
        // A row without a contact opens details that hold only its number, as bare digits.
        assertEquals(List.of("4930901820555"), texts(main.findViewById(R.id.FCD_contact_lines_lly), R.id.CLI_line_number_txv));
        main.findViewById(R.id.FCD_add_user_btn).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        // The add button hands the contacts app an insert intent, and the number it passes gains a
        // leading plus sign.
        assertEquals("+4930901820555", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
