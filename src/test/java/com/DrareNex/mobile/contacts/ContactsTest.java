/*
 * Tests the contacts tab and a contact's details screen through Robolectric, with the harness's
 * logged-in user. It also holds the static helpers that CallHistoryTest imports: contact() saves a
 * device phone row, open() goes from the launcher through the splash screen to a chosen tab, top()
 * returns the fragment in the main container, and texts() collects the texts that list rows show.
 * details() builds on open() to reach one contact's details screen, and most tests here start by
 * saving contacts and then calling open or details, because the list is read when the tab opens.
 */
package com.DrareNex.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.adapters.ContactHistoryAdapter;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.fragments.SMSFragment;
import com.DrareNex.mobile.sms.SmsTest;
import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The contacts tab and a contact's details, as dana.levi@example.com uses them from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ContactsTest {
    private Application app;
    /**
     * Set by open() or details() in each test, and read by the assertions that follow.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
    }

    /** A phone number of the device's contact of that name, as the contacts app saves it. */
    static void contact(Context app, String name, String number) {
        // Each call inserts one phone row, so calling it twice with the same name gives that name
        // two numbers, which detailsShowTheContactsPhonesAndCalls relies on.
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** The launcher with a past login, then a tab of the bottom bar. */
    static MainActivity open(Context app, int tab) {
        // The launch intent is passed to SplashActivity. The activity the splash starts next,
        // found within the limit, is then built as the MainActivity, so the main screen gets the
        // splash's own intent and extras.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The pause after setup lets the main screen settle before the tab is clicked, and the
        // pause after the click gives the tab time to load its data.
        AppHarness.run(500);
        main.findViewById(tab).performClick();
        AppHarness.run(1500);
        return main;
    }

    static Fragment top(MainActivity main) {
        // Returns null when the container holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container);
    }

    /** The texts of the given view in each row of a list, as shown. */
    static List<String> texts(ViewGroup list, int id) {
        // Only direct children are read, so rows the list has not laid out are missed. Rows
        // without that view, or with it hidden, are skipped, which is why the letter headers read
        // "A" and "B" alone.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.isShown()) texts.add(t.getText().toString());
        }
        return texts;
    }

    private MainActivity details(String name) {
        main = open(app, R.id.FN_contacts_txv);
        ViewGroup list = main.findViewById(R.id.rcv);
        // Every row whose name matches is clicked, not only the first one. When no row matches,
        // nothing is clicked and the later assertions fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.CRI_name);
            if (t != null && t.getText().toString().equals(name)) list.getChildAt(i).findViewById(R.id.CRI_main_lly).performClick();
        }
        AppHarness.run(1500);
        return main;
    }

    @Test
    public void contactsTabListsTheDeviceContactsAndSearchFinds() {
        contact(app, "Bella Tal", "+44 20 7946 0555");
        contact(app, "Avi Cohen", "+972 54-111-2233");
        main = open(app, R.id.FN_contacts_txv);
        ViewGroup list = main.findViewById(R.id.rcv);
        assertEquals(List.of("Avi Cohen", "Bella Tal"), texts(list, R.id.CRI_name));
        // Each contact whose first letter starts a new group shows that letter above its name.
        assertEquals(List.of("A", "B"), texts(list, R.id.letter));

        EditText search = main.findViewById(R.id.FC_search_et);
        // The search "bel" matches a name whatever the letter case.
        search.setText("bel");
        AppHarness.run(300);
        assertEquals(List.of("Bella Tal"), texts(list, R.id.CRI_name));
        // The search "5411" matches the digits of "+972 54-111-2233" once its spaces and dashes
        // are ignored (972541112233 contains 5411), so search looks at numbers as well as names.
        search.setText("5411");
        AppHarness.run(300);
        assertEquals(List.of("Avi Cohen"), texts(list, R.id.CRI_name));
    }

    @Test
    public void leavingAtOnceStopsWatchingTheContacts() {
        // The main screen is created, started and stopped without ever resuming. After the wait,
        // no observer may be left on Contacts.CONTENT_URI.
        Robolectric.buildActivity(MainActivity.class, SmsTest.mainIntent(app)).create().start().stop();
        AppHarness.run(1000);
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Contacts.CONTENT_URI).isEmpty());
    }

    @Test
    public void detailsShowTheContactsPhonesAndCalls() {
        contact(app, "Avi Cohen", "+972 54-111-2233");
        // This is the same number as the row above, written without symbols, so the details screen
        // must show it only once.
        contact(app, "Avi Cohen", "972541112233");
        contact(app, "Avi Cohen", "+44 20 7946 0555");
        details("Avi Cohen");
        assertEquals("Avi Cohen", ((TextView) main.findViewById(R.id.FCD_name_txv)).getText().toString());
        ViewGroup lines = main.findViewById(R.id.FCD_contact_lines_lly);
        // Numbers are shown as bare digits: the two forms of the 972 number collapse into one
        // line, and the +44 number follows.
        assertEquals(List.of("972541112233", "442079460555"), texts(lines, R.id.CLI_line_number_txv));
        // the calls with either number, the newest first
        ViewGroup calls = main.findViewById(R.id.FCD_history_rcv);
        assertEquals(List.of("+442079460555", "+972541112233"), texts(calls, R.id.CHL_contact_num_tv));
    }

    @Test
    public void backFromDetailsShowsTheListAgainAfterContactsAccessIsGranted() {
        // With contacts access denied, opening the tab shows the permission notice instead of the
        // list.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        contact(app, "Alice Cohen", "+972 50 111 2222");
        main = open(app, R.id.FN_contacts_txv);
        ShadowDialog.getLatestDialog().findViewById(R.id.DPP_continue_btn).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The shadow does not deliver the permission result, so the activity's callback is called
        // by hand with the code the contacts screen asks with.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE_FOR_CONTACT_SCREEN,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.run(1500);
        ((ViewGroup) main.findViewById(R.id.rcv)).getChildAt(1).findViewById(R.id.CRI_main_lly).performClick();
        AppHarness.run(1500);
        main.onBackPressed();
        AppHarness.run(1500);
        // After going back, the list must be shown again with its progress view hidden, as it was
        // before the details were opened.
        assertEquals(View.GONE, main.findViewById(R.id.FC_progress).getVisibility());
        assertEquals(List.of("Alice Cohen"), texts(main.findViewById(R.id.rcv), R.id.CRI_name));
    }

    @Test
    public void callFromDetailsDialsTheNumber() {
        contact(app, "Bella Tal", "+44 20 7946 0555");
        details("Bella Tal");
        main.findViewById(R.id.CLI_regular_call_imb).performClick();
        Intent[] started = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        // Dialing from details saves the number as digits only, in the same way as dialing from a
        // history row.
        assertEquals("442079460555", PreferencesManager.getInstance().getString("PREFS_LAST_CALLED_PHONE_NUMBER"));
    }

    @Test
    public void chatFromDetailsOpensTheConversationOnTheChosenLine() {
        contact(app, "Bella Tal", "+44 20 7946 0555");
        details("Bella Tal");
        View chat = main.findViewById(R.id.CLI_chat_imb);
        // with the automatic caller ID there is no line to chat from
        assertFalse(chat.isEnabled());
        main.findViewById(R.id.FCD_lines_btn).performClick();
        AppHarness.run(300);
        // The caller ID dialog is taken as the third fragment in the manager, so any other
        // fragment added before it would break this cast.
        CallerIdDialog lines = (CallerIdDialog) main.getSupportFragmentManager().getFragments().get(2);
        ViewGroup list = lines.requireView().findViewById(R.id.DOC_recycler_view);
        // Choosing the line named New York gives the chat button a line to send from.
        list.getChildAt(texts(list, R.id.IOC_name).indexOf("New York")).performClick();
        AppHarness.run(300);
        assertTrue(chat.isEnabled());
        chat.performClick();
        AppHarness.run(1000);
        SMSFragment sms = (SMSFragment) top(main);
        assertEquals("Bella Tal", ((TextView) main.findViewById(R.id.FSM_name_or_number_txv)).getText().toString());
        PackagesItem line = sms.requireArguments().getParcelable("PackagesItem");
        // The chat opens with the chosen line passed as its PackagesItem argument, and that line's
        // first product carries the DID checked here.
        assertEquals("12125550142", line.getProduct().get(0).getDID());
    }

    @Test
    public void editOpensTheContactsEditorAndTheDetailsFollowTheEdit() {
        contact(app, "Bella Tal", "+44 20 7946 0555");
        details("Bella Tal");
        main.findViewById(R.id.FCD_edit_btn).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor is opened on the lookup URI made from contact id 1 and lookup key "phone-1",
        // with the extra that closes the editor once the contact is saved.
        assertEquals(Contacts.getLookupUri(1, "phone-1"), edit.getData());
        assertTrue(edit.getBooleanExtra("finishActivityOnSaveCompleted", false));
        // the editor saves a second number
        contact(app, "Bella Tal", "+972 54-111-2233");
        // The details screen has to notice the new phone row by itself within the wait and list
        // both numbers, the new one last.
        AppHarness.run(1500);
        assertEquals(List.of("442079460555", "972541112233"), texts(main.findViewById(R.id.FCD_contact_lines_lly), R.id.CLI_line_number_txv));
    }

    @Test
    public void aCallsRecordingPlaysInTheDetails() {
        String url = NetworkingConstants.BASE_URL + "files/rec-C-5002.wav";
        contact(app, "Avi Cohen", "+972 54-111-2233");
        details("Avi Cohen");
        RecyclerView calls = main.findViewById(R.id.FCD_history_rcv);
        // The first click opens the call row and the second clicks its play button. The player may
        // not exist yet, so the wait checks both that it exists and that it is playing.
        calls.getChildAt(0).performClick();
        calls.getChildAt(0).findViewById(R.id.CHL_play_imb).performClick();
        ContactHistoryAdapter adapter = (ContactHistoryAdapter) calls.getAdapter();
        assertTrue(AppHarness.runUntil(() -> adapter.lastItemSelected.player != null && adapter.lastItemSelected.player.isPlaying(), 10000));
        assertEquals(DataSource.toDataSource(url), shadowOf(adapter.lastItemSelected.player).getDataSource());
    }
}
