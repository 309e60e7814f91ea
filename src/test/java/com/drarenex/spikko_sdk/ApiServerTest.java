/*
 * Sends login and user-info requests through the SDK's Api to one BackendServer shared by the
 * whole class, started on a free port with BASE_URL pointed at it. Before each test, preferences
 * are initialised and the RequestsManager singleton is cleared so that it builds its client from
 * that URL again. Each call gets a Result listener whose await() runs the main looper until a
 * callback fires. await() then returns the error, or null on success, in which case the data is
 * read from the value field.
 */
package com.drarenex.spikko_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.login.LoginResponse;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.stubserver.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SDK jobs run through the backend's stand-in (stubs/server), started in-process on a free port.
 * The SDK runs in a plain Application that initialises its preferences, as a host app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiServerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(Paths.get("stubs/server/data.json")).start(0);
        // Set once for the class; the per-test reset of RequestsManager means each rebuilt client
        // picks up this port.
        NetworkingConstants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        PreferencesManager.init(ApplicationProvider.getApplicationContext());
        // RequestsManager keeps the Retrofit it built first, with the base URL of that moment
        Field instance = RequestsManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loginThenGetUserInfoBringsBackTheUser() {
        Api api = SpikkoUtils.getInstance().getApi();
        Result<LoginResponse> login = new Result<>();
        // login's boolean return is asserted true, and the outcome arrives later through the
        // listener; null from await means the server accepted the credentials.
        assertTrue(api.login("dana.levi@example.com", "dana1234", login));
        assertNull(login.await());

        Result<UserInfo> info = new Result<>();
        // Sent only after login's await has returned, so this request follows a completed login.
        api.getUserInfo(info);
        assertNull(info.await());
        UserInfo user = info.value;
        assertEquals("dana.levi@example.com", user.getUserName());
        assertEquals("100101", user.getAccountId());
        assertEquals("Dana", user.getFirstName());
        assertEquals("P-100101-1", user.getPackages().get(0).getPackageRegistrationID());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersDescription() {
        Result<LoginResponse> login = new Result<>();
        assertTrue(SpikkoUtils.getInstance().getApi().login("dana.levi@example.com", "not-her-password", login));
        SpikkoError error = login.await();
        assertNotNull(error);
        // The expected text is the server's own message, carried as the SpikkoError description.
        assertEquals("The user name or password is incorrect.", error.getDescription());
    }

    /** A listener that waits for its answer, running the main looper meanwhile. */
    private static class Result<T> implements OnRequestManagerResponseListener<T> {
        /**
         * A count of one, so whichever callback runs first releases await().
         */
        private final CountDownLatch done = new CountDownLatch(1);
        T value;
        SpikkoError error;

        @Override
        public void onRequestSucceed(T data) {
            value = data;
            done.countDown();
        }

        @Override
        public void onRequestFailed(SpikkoError e) {
            error = e;
            done.countDown();
        }

        /** The error, or null when the request succeeded. */
        SpikkoError await() {
            // Waits in 20 ms slices and idles the main looper between them so that callbacks
            // posted there can run; after 15 seconds without a callback, the assertion fails the
            // test.
            long end = System.currentTimeMillis() + 15_000;
            try {
                while (!done.await(20, TimeUnit.MILLISECONDS)) {
                    assertTrue("no answer from the server", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                // Interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            return error;
        }
    }
}
