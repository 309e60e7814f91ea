/*
 * Checks how Api.updateAccessNumber feeds AccessNumberManager.getAutoAccessNumber. A number that
 * was saved becomes the automatic access number when the current country has none. Sending the
 * same number and choice again is answered without a new request. After a failed send, the next
 * identical call is sent again. Before each test, setUp clears the PreferencesManager and
 * RequestsManager singletons through reflection and points NetworkingConstants.BASE_URL at an
 * address with nothing listening, so a test that starts no server gets a failure.
 */
package com.drarenex.spikko_sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;

import okhttp3.Credentials;

/** The automatic access number after the app has sent its choice to the server. */
@RunWith(RobolectricTestRunner.class)
public class AccessNumberManagerTest {

    /**
     * Read when the test instance is built, before setUp overwrites the static BASE_URL, so
     * tearDown can put the earlier value back.
     */
    private final String baseUrl = NetworkingConstants.BASE_URL;

    @Before
    public void setUp() throws Exception {
        // the singletons keep what the previous test gave them
        reset(PreferencesManager.class);
        // Cleared so that the URL assigned below is used: RequestsManager keeps the client it
        // built with the base URL of that moment.
        reset(RequestsManager.class);
        PreferencesManager.init(ApplicationProvider.getApplicationContext());
        // no server: the request fails on this machine
        NetworkingConstants.BASE_URL = "http://127.0.0.1:9/";
    }

    @After
    public void tearDown() throws Exception {
        NetworkingConstants.BASE_URL = baseUrl;
        // Cleared again so that no later test reuses a client bound to this test's address.
        reset(RequestsManager.class);
    }

    /**
     * Nulls the private static INSTANCE field through reflection; a class without that field
     * throws NoSuchFieldException, which fails setUp.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the listener has its answer. */
    private static void await(String[] answer) {
        // Polls for at most 15 seconds, idling the main looper each pass so callbacks posted there
        // can reach the listener; on timeout it returns quietly and the caller's assertEquals
        // fails on the null answer.
        long end = System.currentTimeMillis() + 15_000;
        while (answer[0] == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One array slot carries either outcome to the assertions: "saved" on success or the error's
     * description on failure.
     */
    private static OnRequestManagerResponseListener<CustomAccessNumber> listener(String[] answer) {
        return new OnRequestManagerResponseListener<CustomAccessNumber>() {
            @Override
            public void onRequestSucceed(CustomAccessNumber data) {
                answer[0] = "saved";
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                answer[0] = error.getDescription();
            }
        };
    }

    @Test
    public void sentNumberIsDialledNotTheConnectChoice() throws Exception {
        // start(0) lets the server take a free port, which port() reports for the base URL.
        BackendServer server = new BackendServer(Paths.get("stubs/server/data.json")).start(0);
        try {
            NetworkingConstants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
            // Stores Basic credentials and an account id directly in preferences, so the update
            // request is sent for that account without a login call.
            PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic("dana.levi@example.com", "dana1234"));
            PreferencesManager.getInstance().setAccountId("100101");
            Api api = SpikkoUtils.getInstance().getApi();
            String[] answer = new String[1];
            // MainActivity sends the automatic number with the choice "0"
            api.updateAccessNumber("037630000", "0", listener(answer));
            // Waits for the send to finish, because the automatic number read below depends on
            // what that successful send stored.
            await(answer);
            assertEquals("saved", answer[0]);

            // no access number for the current country: the last one sent is used
            assertEquals("037630000", AccessNumberManager.getAutoAccessNumber(false, new ArrayList<>()));
            // the same number and choice again are not sent again
            api.updateAccessNumber("037630000", "0", listener(answer));
            // Asserted without awaiting, so the duplicate is answered through the listener before
            // updateAccessNumber returns.
            assertEquals("All is already saved", answer[0]);
        } finally {
            // In finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void aFailedSendIsSentAgain() {
        Api api = SpikkoUtils.getInstance().getApi();
        String[] answer = new String[1];
        // No server is started here, so this request goes to the unreachable base URL set in setUp
        // and fails.
        api.updateAccessNumber("035550100", "0", listener(answer));
        await(answer);
        // Cleared so that the second await waits for the new answer instead of returning at once
        // on the first failure's text.
        answer[0] = null;
        api.updateAccessNumber("035550100", "0", listener(answer));
        await(answer);
        // The repeated pair reached RequestsManager and failed there, so the earlier failed send
        // was not recorded as already saved.
        assertEquals("Error in RequestsManager.setAccountAccessNumber()", answer[0]);
    }
}
