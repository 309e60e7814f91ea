package com.DrareNex.mobile.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.fragments.InboxFragment;
import com.DrareNex.mobile.fragments.SMSFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SMS, reached from the main screen's chat tab as a person does. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Dana, logged in, opens the app: what the splash starts. */
    static Intent mainIntent(Context app) {
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234", "100101");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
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

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container);
    }

    @Test
    public void inboxListsTheConversationsOfTheLine() {
        MainActivity main = openInbox(app);
        assertTrue(top(main) instanceof InboxFragment);
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        assertTrue(AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("Office", ((TextView) main.findViewById(R.id.FI_active_line_number)).getText().toString());
    }

    @Test
    public void conversationShowsTheThreadAndSends() {
        MainActivity main = openInbox(app);
        RecyclerView list = main.findViewById(R.id.FI_recycler_view);
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.II_main_lly).performClick();
        AppHarness.run(300);
        assertTrue(top(main) instanceof SMSFragment);
        RecyclerView thread = main.findViewById(R.id.FSM_recycler_view);
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 2, 5000));
        ((EditText) main.findViewById(R.id.FSM_text_edt)).setText("See you there");
        main.findViewById(R.id.FSM_send_imb).performClick();
        assertTrue(AppHarness.runUntil(() -> thread.getAdapter().getItemCount() == 3, 5000));
        assertEquals("", ((EditText) main.findViewById(R.id.FSM_text_edt)).getText().toString());
    }
}
