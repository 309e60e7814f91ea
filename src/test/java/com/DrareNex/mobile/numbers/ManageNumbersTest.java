/*
 * Robolectric tests that drive the number-management screens as a user would and then check the
 * result on the local test server. Each test starts the harness in setUp, reaches the line list or
 * one line's screen through Numbers.open or Numbers.openLine, and acts on the views. It then reads
 * the server's copy of a line through Numbers.line, product or Numbers.call. Server changes happen
 * asynchronously, so checks on server state poll with AppHarness.runUntil rather than asserting
 * right after a click. divertTo also answers the ForwardAllDialog that a divert save brings up.
 */
package com.DrareNex.mobile.numbers;

import static com.DrareNex.mobile.numbers.Numbers.LINE1;
import static com.DrareNex.mobile.numbers.Numbers.LINE2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.ManageNumbersActivity;
import com.DrareNex.mobile.dialogs.ForwardAllDialog;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's lines: the list, one line's name, divert number and feature switches. */
@RunWith(RobolectricTestRunner.class)
public class ManageNumbersTest {
    /**
     * Context returned by AppHarness.start, replaced before every test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test depends on the app state another test left behind.
        app = AppHarness.start();
    }

    @Test
    public void theMenuListsTheLinesAndATapOpensOne() {
        ManageNumbersActivity activity = Numbers.open(app);
        RecyclerView list = activity.findViewById(R.id.FMN_number_list);
        // Two rows, one per fixture line, LINE1 and LINE2.
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a row that is not laid out;
        // Numbers.open runs the loop for 200 ms after setup, so the first row is bound by now.
        TextView status = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.MNI_status);
        assertEquals(app.getString(R.string.status_active), status.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The line's screen appears only after the server has answered, so the test waits up to
        // 5000 ms instead of checking at once.
        assertTrue(AppHarness.runUntil(() -> activity.findViewById(R.id.FMNS_main_view).isShown(), 5000));
        // Name, ringtone title and attendant state all come from the served fixture data for the
        // first line.
        assertEquals("Office", ((TextView) activity.findViewById(R.id.FMNS_number_name)).getText().toString());
        assertEquals("Daybreak", ((TextView) activity.findViewById(R.id.FMNS_ringtone_name)).getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.FMNS_attendant)).isChecked());
        // The attendant's manage entry is visible only while its switch is on.
        assertTrue(activity.findViewById(R.id.FMNS_attendant_manage).isShown());
    }

    @Test
    public void aLineWithoutProductsIsListedWithoutANumberAndDoesNotOpen() throws Exception {
        // The callback edits the served JSON before the app loads it: the first user's second
        // package gets an empty Product array and SMS support turned off.
        AppHarness.serve(data -> {
            JsonObject line = data.getAsJsonArray("Users").get(0).getAsJsonObject().getAsJsonObject("UserInfo")
                    .getAsJsonArray("Packages").get(1).getAsJsonObject();
            line.add("Product", new JsonArray());
            line.addProperty("IsSmsSupported", false);
        });
        RecyclerView list = Numbers.open(app).findViewById(R.id.FMN_number_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // With no product there is no number to show, so the row's number text is empty.
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.MNI_line_number)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After a short run the list is still shown, which shows that the tap opened no line
        // screen.
        AppHarness.run(300);
        assertTrue(list.isShown());
    }

    @Test
    public void savingANewNameRenamesTheLineOnTheServer() {
        ManageNumbersActivity activity = Numbers.openLine(app, 0);
        ((EditText) activity.findViewById(R.id.FMNS_name_et)).setText("Head office");
        activity.findViewById(R.id.FMNS_save).performClick();
        // The new name is stored as Freetext in the line's first product; the test polls until the
        // server holds it.
        assertTrue(AppHarness.runUntil(() -> "Head office".equals(product(LINE1).get("Freetext").getAsString()), 5000));
    }

    @Test
    public void aNewDivertNumberGoesToThisLineOrToAllLines() {
        ManageNumbersActivity activity = Numbers.openLine(app, 0);
        // false leaves the dialog's default choice, so only this line gets the number.
        divertTo(activity, "442079460555", false);
        assertTrue(AppHarness.runUntil(() -> "442079460555".equals(product(LINE1).get("Divert").getAsString()), 5000));
        // LINE2's divert stays the empty string, because a single-line save leaves the other line
        // alone.
        assertEquals("", product(LINE2).get("Divert").getAsString());

        // true picks the dialog's all-numbers option, so both lines are updated.
        divertTo(activity, "4930901820555", true);
        assertTrue(AppHarness.runUntil(() -> "4930901820555".equals(product(LINE2).get("Divert").getAsString()), 5000));
        // LINE1 is overwritten as well: "442079460555" is replaced by "4930901820555".
        assertEquals("4930901820555", product(LINE1).get("Divert").getAsString());
    }

    @Test
    public void theSwitchesTurnTheLinesFeaturesOnAndOff() {
        ManageNumbersActivity activity = Numbers.openLine(app, 0);
        ((SwitchCompat) activity.findViewById(R.id.FMNS_sms)).setChecked(false);
        // Unchecking the switch alone must send the change; no save button is pressed.
        assertTrue(AppHarness.runUntil(() -> !Numbers.line(LINE1).getAsJsonObject("IncomingSMSFeature").get("IsEnabled").getAsBoolean(), 5000));

        ((SwitchCompat) activity.findViewById(R.id.FMNS_voice_mail)).setChecked(false);
        assertTrue(AppHarness.runUntil(() -> !activity.findViewById(R.id.FMNS_voice_mail_manage).isShown(), 5000));
        JsonObject voiceMail = Numbers.line(LINE1).getAsJsonObject("VoiceMailFeature");
        assertFalse(voiceMail.get("IsEnabled").getAsBoolean());
        // Turning voicemail off also resets its Options to 0 on the server.
        assertEquals(0, voiceMail.get("Options").getAsInt());

        ((SwitchCompat) activity.findViewById(R.id.FMNS_attendant)).setChecked(false);
        assertTrue(AppHarness.runUntil(() -> !activity.findViewById(R.id.FMNS_attendant_manage).isShown(), 5000));
        // Numbers.line leaves the extensions feature out, so the test asks the server's feature
        // endpoint for it directly.
        assertFalse(Numbers.call("GET", "Feature/GetFeature/" + LINE1 + "/Extensions", null).getAsJsonObject().get("IsEnabled").getAsBoolean());
    }

    @Test
    public void aSwitchTheServerDidNotTakeFlipsBack() {
        ManageNumbersActivity activity = Numbers.openLine(app, 0);
        // With the server down, the switch's request fails.
        AppHarness.server.stop();
        SwitchCompat sms = activity.findViewById(R.id.FMNS_sms);
        sms.setChecked(false);
        // A failed request must put the switch back on; the test waits up to 5000 ms for that.
        assertTrue(AppHarness.runUntil(sms::isChecked, 5000));
    }

    @Test
    public void aLineGetsItsOwnRingtoneOnceTheAppMayWriteSettings() {
        // READ_PHONE_STATE is granted up front so that write-settings access is the only thing
        // missing.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MODE_ERRORED makes the app see that it may not modify system settings yet.
        writeSettings(AppOpsManager.MODE_ERRORED);
        ManageNumbersActivity activity = Numbers.openLine(app, 0);
        ((SwitchCompat) activity.findViewById(R.id.FMNS_ringtone_switch)).setChecked(true);
        AppHarness.run(300);
        // Turning the per-line ringtone on reveals the ringtone selection row.
        assertTrue(activity.findViewById(R.id.FMNS_ringtone_selection).isShown());

        activity.findViewById(R.id.FMNS_ringtone_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Without write-settings access, the button first sends the user to the system screen that
        // grants it.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The system screen returns RESULT_CANCELED when the user simply goes back; the app must
        // still go on to the picker because access is now allowed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri chosen = Uri.parse("content://media/internal/audio/media/2");
        // The picker's answer carries the chosen sound's URI in EXTRA_RINGTONE_PICKED_URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        AppHarness.run(300);
        // The row shows the title that the test environment gives this URI.
        assertEquals("Marimba", ((TextView) activity.findViewById(R.id.FMNS_ringtone_name)).getText().toString());
        // The choice is kept in the stored package list; its first entry must be LINE1, with the
        // ringtone flag on and the chosen URI as a string.
        PackagesItem stored = PreferencesManager.getInstance().getPackagesItemList().get(0);
        assertEquals(LINE1, stored.getPackageRegistrationID());
        assertTrue(stored.isRingtoneEnabled());
        assertEquals(chosen.toString(), stored.getRingtonUri());
    }

    /** The person's answer on the system screen that lets the app modify system settings. */
    private void writeSettings(int mode) {
        // Sets the write-settings app op for this process's uid and package, which is what the app
        // checks.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * The line's first product, which holds the line's name as Freetext and its divert number as
     * Divert.
     */
    private static JsonObject product(String packageId) {
        return Numbers.line(packageId).getAsJsonArray("Product").get(0).getAsJsonObject();
    }

    /** Types the number into the divert field, saves, and answers the dialog that asks which lines it is for. */
    private static void divertTo(ManageNumbersActivity activity, String number, boolean allLines) {
        // The number field sits inside an included phone-number view, so it is looked up through
        // that view.
        EditText field = activity.findViewById(R.id.FMNS_phone_number_view).findViewById(R.id.VPN_phone_number);
        field.setText(number);
        activity.findViewById(R.id.FMNS_save).performClick();
        // A short run lets the dialog fragment be added; findFirst().get() throws if no
        // ForwardAllDialog appeared.
        AppHarness.run(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForwardAllDialog).findFirst().get();
        if (allLines) dialog.getDialog().findViewById(R.id.DF_all_number).performClick();
        // Apply sends the divert with whatever choice is set in the dialog.
        dialog.getDialog().findViewById(R.id.DF_apply).performClick();
        AppHarness.run(100);
    }
}
