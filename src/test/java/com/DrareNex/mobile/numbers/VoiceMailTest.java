/*
 * Robolectric tests for one line's voicemail settings. setUp opens the first line through
 * Numbers.openLine and taps its voicemail manage entry, so each test starts on
 * ManageVoiceMailFragment. The tests pick options or record a greeting with Numbers.record or
 * Numbers.recordClip. They then check the server's VoiceMailFeature through Numbers.line, or drive
 * the screen's lifecycle through Numbers.controller.
 */
package com.DrareNex.mobile.numbers;

import static com.DrareNex.mobile.numbers.Numbers.LINE1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.ManageNumbersActivity;
import com.DrareNex.mobile.fragments.ManageNumberSingleFragment;
import com.DrareNex.mobile.fragments.ManageVoiceMailFragment;
import com.DrareNex.mobile.fragments.RecordBottomSheetFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A line's voicemail: how calls reach it, and the greeting that the person records and uploads. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailTest {
    private Context app;
    /**
     * Left on ManageVoiceMailFragment by setUp.
     */
    private ManageNumbersActivity activity;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        activity = Numbers.openLine(app, 0);
        activity.findViewById(R.id.FMNS_voice_mail_manage).performClick();
        AppHarness.run(300);
        assertTrue(Numbers.shown(activity) instanceof ManageVoiceMailFragment);
    }

    @Test
    public void savingTheForwardAndGreetingChoicesSetsBothOnTheServer() {
        ((RadioButton) activity.findViewById(R.id.FMV_always_forward_rdb)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.FMV_default_voice_mail_rdb)).setChecked(true);
        activity.findViewById(R.id.FMV_save_btn).performClick();
        // The container's progress view is hidden again once the save request has finished.
        assertTrue(AppHarness.runUntil(() -> !activity.findViewById(R.id.AMN_progress_view).isShown(), 5000));
        JsonObject voiceMail = Numbers.line(LINE1).getAsJsonObject("VoiceMailFeature");
        // Always-forward is stored as Options 2, and the default greeting as
        // PersonalGreetingEnabled false.
        assertEquals(2, voiceMail.get("Options").getAsInt());
        assertFalse(voiceMail.get("PersonalGreetingEnabled").getAsBoolean());
    }

    @Test
    public void leavingWithUnsavedChangesAsksAndSavesOnYes() {
        ((RadioButton) activity.findViewById(R.id.FMV_always_forward_rdb)).setChecked(true);
        // Leaving with a changed option brings up a question dialog instead of going straight
        // back.
        activity.findViewById(R.id.FMV_back_btn).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.DQ_positive_btn).performClick();
        assertTrue(AppHarness.runUntil(() -> Numbers.shown(activity) instanceof ManageNumberSingleFragment, 5000));
        // The yes answer saves the change before returning to the line's screen, so the server now
        // holds Options 2.
        assertEquals(2, Numbers.line(LINE1).getAsJsonObject("VoiceMailFeature").get("Options").getAsInt());
    }

    @Test
    public void aRecordedGreetingIsUploadedAndBecomesTheLinesGreeting() throws Exception {
        // Change reveals the record button that Numbers.record taps first.
        activity.findViewById(R.id.FMV_change_btn).performClick();
        RecordBottomSheetFragment sheet = Numbers.record(activity, R.id.FMV_record_upload_imv);
        // After a successful upload the sheet is removed, which ends the wait.
        assertTrue(AppHarness.runUntil(() -> !sheet.isAdded(), 5000));

        String path = Numbers.line(LINE1).getAsJsonObject("VoiceMailFeature").get("PersonalGreetingPath").getAsString();
        // The greeting path must be the local server's file URL built from LINE1, a number and the
        // .aac extension; the path is the failure message.
        assertTrue(path, path.matches("http://127.0.0.1:\\d+/files/" + LINE1 + "-\\d+\\.aac"));
        assertFalse(activity.findViewById(R.id.FMV_record_upload_imv).isShown());
        // With a greeting in place, play replaces the record button.
        assertTrue(activity.findViewById(R.id.FMV_play_imb).isShown());
    }

    @Test
    public void closingTheSheetWhileItUploadsKeepsTheScreen() {
        activity.findViewById(R.id.FMV_change_btn).performClick();
        // The sheet is cancelled while the upload is still waiting, so the answer reaches a sheet
        // that is already gone.
        synchronized (AppHarness.server) { // the server answers once the sheet is closed
            Numbers.record(activity, R.id.FMV_record_upload_imv).requireDialog().cancel();
            AppHarness.run(300);
        }
        AppHarness.run(1000);
        // The voicemail screen is still up, with its save button, after the late answer.
        assertTrue(activity.findViewById(R.id.FMV_save_btn).isShown());
    }

    @Test
    public void playAfterLeavingTheScreenPlaysTheClipAgain() {
        activity.findViewById(R.id.FMV_change_btn).performClick();
        // recordClip records but does not upload, so the clip stays local in the sheet.
        View play = Numbers.recordClip(activity, R.id.FMV_record_upload_imv).requireView().findViewById(R.id.FRB_record_play_imb);
        play.performClick(); // play
        AppHarness.run(100);
        play.performClick(); // pause
        // Moves the screen through pause, stop, restart and resume, as happens when another screen
        // comes in front and then leaves.
        Numbers.controller.pause().stop();
        Numbers.controller.restart().resume();
        play.performClick();
        AppHarness.run(100);
        // The button showing the pause image means the clip is playing again after the restart.
        assertEquals(R.drawable.button_pause, shadowOf(play.getBackground()).getCreatedFromResId());
    }
}
