/*
 * Tests a line's auto attendant on ManageNumbersActivity against the harness server. openAttendant
 * opens a line, turns the attendant on, opens its screen and waits until the key panel is fully
 * shown. Each key holds a circle, an edit icon and a disabled icon: key() reads an icon's
 * visibility, tapKey opens the key's bottom sheet, and sheet() finds that sheet among the
 * fragments. extension() asks the server for the line's extensions, to check what a sheet saved.
 * Numbers.controller drives the activity's lifecycle, so tests can pause, stop and restart the
 * screen while a sheet is open.
 */
package com.DrareNex.mobile.numbers;

import static com.DrareNex.mobile.numbers.Numbers.LINE1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.ManageNumbersActivity;
import com.DrareNex.mobile.fragments.AttendantBottomSheetFragment;
import com.DrareNex.mobile.fragments.RecordBottomSheetFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** A line's auto attendant: the extensions on its keys, and its greeting. */
@RunWith(RobolectricTestRunner.class)
public class AutoAttendantTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    /** Dana opens the line, turns its attendant on if it is off, and opens the attendant's screen. */
    private ManageNumbersActivity openAttendant(int line) {
        ManageNumbersActivity activity = Numbers.openLine(app, line);
        ((SwitchCompat) activity.findViewById(R.id.FMNS_attendant)).setChecked(true);
        assertTrue(AppHarness.runUntil(() -> activity.findViewById(R.id.FMNS_attendant_manage).isShown(), 5000));
        activity.findViewById(R.id.FMNS_attendant_manage).performClick();
        // The panel may not exist until the attendant's screen is inflated, and its alpha reaches
        // 1 only once it is fully shown.
        assertTrue(AppHarness.runUntil(() -> activity.findViewById(R.id.FMA_buttons_cly) != null
                && activity.findViewById(R.id.FMA_buttons_cly).getAlpha() == 1, 5000));
        return activity;
    }

    @Test
    public void theKeysShowTheExtensionsAndANewOneIsAdded() {
        ManageNumbersActivity activity = openAttendant(0);
        // Key 1 already has an extension, so it shows the edit icon. Key 3 has none, so its edit
        // icon is gone.
        assertEquals(View.VISIBLE, key(activity, R.id.FMA_1_btn, R.id.VE_edit_imv));
        assertEquals(View.GONE, key(activity, R.id.FMA_3_btn, R.id.VE_edit_imv));

        View sheet = tapKey(activity, R.id.FMA_3_btn);
        assertTrue(sheet.findViewById(R.id.FAB_add_title_lly).isShown());
        // An empty key opens the sheet in add mode, labelled with the key's own number.
        assertEquals("3", ((TextView) sheet.findViewById(R.id.FAB_add_number_txv)).getText().toString());
        ((EditText) sheet.findViewById(R.id.FAB_name_txv)).setText("Support");
        ((EditText) sheet.findViewById(R.id.FAB_number_pnv).findViewById(R.id.VPN_phone_number)).setText("972541112299");
        sheet.findViewById(R.id.FAB_add_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> key(activity, R.id.FMA_3_btn, R.id.VE_edit_imv) == View.VISIBLE, 5000));
        JsonObject added = extension("3");
        assertEquals("Support", added.get("Description").getAsString());
        assertEquals("972541112299", added.get("Divert").getAsString());
        // The server saves the name as Description and the number as Divert, and a new extension
        // gets Active 1.
        assertEquals(1, added.get("Active").getAsInt());
    }

    @Test
    public void anExtensionSwitchedOffIsSavedAndShownInactive() {
        ManageNumbersActivity activity = openAttendant(0);
        View sheet = tapKey(activity, R.id.FMA_1_btn);
        // A key that already has an extension opens the sheet in edit mode, filled with its saved
        // name.
        assertTrue(sheet.findViewById(R.id.FAB_edit_title_lly).isShown());
        assertEquals("Reception", ((TextView) sheet.findViewById(R.id.FAB_name_txv)).getText().toString());
        ((SwitchCompat) sheet.findViewById(R.id.FAB_enabled_swb)).setChecked(false);
        sheet.findViewById(R.id.FAB_add_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> key(activity, R.id.FMA_1_btn, R.id.VE_disabled_imv) == View.VISIBLE, 5000));
        // Switching the extension off saves Active 0 and keeps its Description unchanged.
        assertEquals(0, extension("1").get("Active").getAsInt());
        assertEquals("Reception", extension("1").get("Description").getAsString());
    }

    @Test
    public void cancelThenLeavingAtOnceClosesTheSheet() {
        ManageNumbersActivity activity = openAttendant(0);
        tapKey(activity, R.id.FMA_1_btn).findViewById(R.id.FAB_cancel_btn).performClick();
        // The screen is paused, has its state saved and is stopped right after the cancel, then
        // restarted after the wait. A cancelled sheet must not come back with the restored state.
        Numbers.controller.pause().saveInstanceState(new Bundle()).stop();
        AppHarness.run(600);
        Numbers.controller.restart().resume();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AttendantBottomSheetFragment));
    }

    @Test
    public void closingTheSheetWhileItSavesKeepsTheScreen() {
        ManageNumbersActivity activity = openAttendant(0);
        View sheet = tapKey(activity, R.id.FMA_1_btn);
        synchronized (AppHarness.server) { // the server answers once the sheet is closed
            sheet.findViewById(R.id.FAB_add_btn).performClick();
            sheet(activity).requireDialog().cancel();
            AppHarness.run(300);
        }
        // Once the lock is released, the delayed reply arrives after the sheet has gone, and the
        // attendant screen must still be shown.
        AppHarness.run(1000);
        assertTrue(activity.findViewById(R.id.FMA_buttons_cly).isShown());
    }

    @Test
    public void theForwardingNumberIsPickedFromTheContactsOnceAllowed() {
        // Saves one device contact, in the same way as ContactsTest.contact, before the attendant
        // opens.
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, "Noa Cohen");
        contact.put(Phone.NUMBER, "+972 52 777 8888");
        app.getContentResolver().insert(Phone.CONTENT_URI, contact);
        ManageNumbersActivity activity = openAttendant(0);
        View sheet = tapKey(activity, R.id.FMA_4_btn);
        ((EditText) sheet.findViewById(R.id.FAB_name_txv)).setText("Front desk");
        sheet.findViewById(R.id.FAB_contacts_imv).performClick();
        // The screen is paused and stopped as the picker comes to the front, just as it would be
        // on a device.
        Numbers.controller.pause().stop();

        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
        // The picker is a MainActivity started for a result, and it hides the bottom navigation.
        assertFalse(picker.findViewById(R.id.AM_navigation_container).isShown());
        List<Dialog> notices = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.DPP_continue_btn) != null).collect(Collectors.toList());
        // Exactly one permission notice may be showing; getShownDialogs also returns dialogs that
        // were already closed, so those are filtered out.
        assertEquals(1, notices.size());
        notices.get(0).findViewById(R.id.DPP_continue_btn).performClick();
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        shadowOf((Application) app).grantPermissions(asked);
        // The permission result is delivered by hand with the picker's request code, because the
        // shadow does not call back.
        picker.onRequestPermissionsResult(708, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView[] contacts = new RecyclerView[1];
        assertTrue(AppHarness.runUntil(() -> (contacts[0] = picker.findViewById(R.id.FSCO_recycler_view)) != null
                && contacts[0].getAdapter() != null && contacts[0].getAdapter().getItemCount() == 2, 5000));
        contacts[0].findViewHolderForAdapterPosition(1).itemView.performClick(); // the letter N, then Noa Cohen
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result is delivered between restart and resume, in the order the system would use
        // when returning from the picker.
        Numbers.controller.restart();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Numbers.controller.resume();
        String number = ((EditText) sheet.findViewById(R.id.FAB_number_pnv).findViewById(R.id.VPN_phone_number)).getText().toString();
        // The picked "+972 52 777 8888" must yield the digits 972527778888. Symbols are stripped
        // first, because the field may format the number.
        assertEquals("972527778888", number.replaceAll("\\D", ""));
        // The name typed before picking must survive the trip to the picker and back.
        assertEquals("Front desk", ((TextView) sheet.findViewById(R.id.FAB_name_txv)).getText().toString());
        sheet.findViewById(R.id.FAB_add_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> key(activity, R.id.FMA_4_btn, R.id.VE_edit_imv) == View.VISIBLE, 5000));
        assertEquals("972527778888", extension("4").get("Divert").getAsString());
    }

    @Test
    public void aRecordedMenuBecomesTheAttendantsGreeting() throws Exception {
        ManageNumbersActivity activity = openAttendant(0);
        assertTrue(activity.findViewById(R.id.FMA_play_imb).isShown());
        activity.findViewById(R.id.FMA_change_btn).performClick();
        // The recording sheet is driven by Numbers.record, and when it closes, the upload has
        // finished.
        RecordBottomSheetFragment sheet = Numbers.record(activity, R.id.FMA_record_upload_imv);
        assertTrue(AppHarness.runUntil(() -> !sheet.isAdded(), 5000));
        String path = Numbers.call("GET", "Feature/GetFeature/" + LINE1 + "/Extensions", null).getAsJsonObject()
                .get("AutoAttendantMenuPath").getAsString();
        // The saved menu path must be a file under files/ on the local server, named after LINE1
        // with a numeric part and .aac.
        assertTrue(path, path.matches("http://127.0.0.1:\\d+/files/" + LINE1 + "-\\d+\\.aac"));
        assertTrue(activity.findViewById(R.id.FMA_play_imb).isShown());
    }

    @Test
    public void theGreetingShownIsTheAttendantsOwnNotTheVoicemails() {
        // The second line already has an attendant greeting of its own, so play is shown and
        // upload is not.
        ManageNumbersActivity activity = openAttendant(1);
        assertTrue(activity.findViewById(R.id.FMA_play_imb).isShown());
        assertFalse(activity.findViewById(R.id.FMA_record_upload_imv).isShown());
    }

    private static int key(ManageNumbersActivity activity, int key, int part) {
        // Returns a View visibility constant, which callers compare with VISIBLE or GONE.
        return activity.findViewById(key).findViewById(part).getVisibility();
    }

    private static View tapKey(ManageNumbersActivity activity, int key) {
        activity.findViewById(key).findViewById(R.id.VE_circle_imv).performClick();
        // The wait lets the bottom sheet attach. requireView throws if the sheet's view is not
        // there yet.
        AppHarness.run(300);
        return sheet(activity).requireView();
    }

    private static AttendantBottomSheetFragment sheet(ManageNumbersActivity activity) {
        // Returns the first attendant sheet in the manager; get() throws NoSuchElementException
        // when none is open.
        return (AttendantBottomSheetFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AttendantBottomSheetFragment).findFirst().get();
    }

    private static JsonObject extension(String number) {
        // The request body names LINE1 as packageregistrationid, and the extensions come back as a
        // JSON array that is searched by Number.
        for (JsonElement e : Numbers.call("POST", "Feature/GetExtensions", "{\"packageregistrationid\":\"" + LINE1 + "\"}").getAsJsonArray()) {
            if (e.getAsJsonObject().get("Number").getAsString().equals(number)) return e.getAsJsonObject();
        }
        // A key with no extension on the server fails the calling test here rather than with a
        // null.
        throw new AssertionError("no extension " + number);
    }
}
