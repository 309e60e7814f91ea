package com.DrareNex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import com.DrareNex.mobile.utils.ContactsUtils;
import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase;
import com.drarenex.stubphone.Device;
import com.drarenex.stubserver.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Credentials;

/**
 * What the app's tests share: the backend's stand-in on a free port (fresh state per test), the device that the
 * app runs on as stubs/phone sets it up, and a clock that runs the main looper while the background work goes on.
 */
public final class AppHarness {
    public static BackendServer server;

    private AppHarness() {
    }

    /** Call from @Before: a fresh server, singletons pointed at this test's application, providers started. */
    public static Context start() throws Exception {
        if (server != null) server.stop();
        server = new BackendServer(Paths.get("stubs/server/data.json")).start(0);
        NetworkingConstants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        Context app = ApplicationProvider.getApplicationContext();
        // Statics outlive the application that Robolectric makes anew for each test
        ReflectionHelpers.setStaticField(PreferencesManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(RequestsManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ContactsUtils.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ContactsUtils.class, "repository", null);
        ContactsUtils.clearHashMap();
        ContactsUtils.getPreloadedContactList().clear();
        SpikkoDataBase.Companion.destroyDataBase();
        PreferencesManager.init(app);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.DrareNex.mobile.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.DrareNex.mobile.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.DrareNex.mobile.com.squareup.picasso");
        Device.setUp(app);
        return app;
    }

    /** Restarts the server on a copy of its data, changed first. */
    public static void serve(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        server.stop();
        server = new BackendServer(file).start(0);
        NetworkingConstants.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    /** The preferences that a past login leaves behind. */
    public static void loggedInAs(String userName, String password) {
        PreferencesManager prefs = PreferencesManager.getInstance();
        prefs.save("BASIC_CREDENTIALS", Credentials.basic(userName, password));
        prefs.save("PREF_IS_LOGIN", true);
        prefs.save("MIGRATE_FROM_OLD_VERSION", false);
    }

    /** Runs the main looper, its clock (delayed posts, animations) going with the time, until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Turns the screen: the device rebuilds the activity, as on rotation; returns the new one. */
    public static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.recreate();
        run(500);
        return controller.get();
    }

    /** Runs the main looper for a while, as time passes on a device. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }
}
