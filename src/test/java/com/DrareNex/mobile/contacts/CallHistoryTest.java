package com.DrareNex.mobile.contacts;

import static com.DrareNex.mobile.contacts.ContactsTest.contact;
import static com.DrareNex.mobile.contacts.ContactsTest.open;
import static com.DrareNex.mobile.contacts.ContactsTest.texts;
import static com.DrareNex.mobile.contacts.ContactsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The call history tab, as dana.levi@example.com uses it from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CallHistoryTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHarness.start();
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234", "100101");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
        contact(app, "Avi Cohen", "+972 54-111-2233");
    }

    private ViewGroup history() {
        main = open(app, R.id.FN_history_txv);
        return main.findViewById(R.id.FCH_rcv);
    }

    @Test
    public void historyListsTheServersCallsNewestFirst() {
        ViewGroup rows = history();
        assertEquals(List.of("(+49) 30901820555", "(+44) 2079460555", "Avi Cohen", "(+1) 2125550199"), texts(rows, R.id.HLI_name));
        assertEquals(View.GONE, main.findViewById(R.id.FCH_progress).getVisibility());
    }
}
