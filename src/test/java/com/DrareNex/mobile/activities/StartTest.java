/*
 * Robolectric tests of the ways the app starts: from the launcher with or without a stored login,
 * online or offline, with a stale password, through the login form, and from browser links. next()
 * and typeLogin() are public and static because other tests reuse them. startLoggedIn() stores a
 * login, passes the given intent through SplashActivity, checks that it hands over to MainActivity
 * and finishes, then builds the main screen. Device.network switches connectivity between steps,
 * and the order matters: one test first stores the user online, then starts again offline.
 */
package com.DrareNex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.DialerFragment;
import com.DrareNex.mobile.fragments.SMSFragment;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.stubphone.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app started from the launcher, as a person starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fresh context from AppHarness.start before each test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @Test
    public void launcherShowsTheLoginScreenWhenLoggedOut() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A fixed wait. If login has not started by then, next stays null and the following line
        // fails.
        AppHarness.run(500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // isShown also requires every ancestor to be visible; the button's own visibility is
        // checked separately.
        assertTrue(login.findViewById(R.id.et_mail).isShown());
        assertTrue(login.findViewById(R.id.AL_et_password).isShown());
        assertEquals(View.VISIBLE, login.findViewById(R.id.AL_login_btn).getVisibility());
    }

    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Runs the app until the activity starts the next screen. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private MainActivity startLoggedIn(Intent start) {
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes, so back cannot return to it.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void launcherOpensTheMainScreenWithTheServerUserWhenLoggedIn() {
        MainActivity main = startLoggedIn(launch());
        // The first name comes from the server's user data, not from the stored login.
        assertEquals("Dana", ((UserInfo) main.getIntent().getParcelableExtra("UserInfo")).getFirstName());
        AppHarness.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof DialerFragment);
        assertTrue(main.findViewById(R.id.FN_dialer_txv).isSelected());
    }

    @Test
    public void launcherOfflineOpensTheMainScreenWithTheStoredUserOrElseLogin() {
        // Offline with nothing stored yet, so the splash falls back to login and shows the
        // connection_failed toast.
        Device.network(app, false);
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(app.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());

        Device.network(app, true);
        // The online start stores the server's user. run(500) gives that time to finish before the
        // network is switched off again.
        startLoggedIn(launch()); // online: the server's user is stored
        AppHarness.run(500);
        Device.network(app, false);
        splash = Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
        // Offline again, the splash now opens the main screen with the stored user.
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("100101", ((UserInfo) main.getParcelableExtra("UserInfo")).getAccountId());
    }

    @Test
    public void launcherWithAStalePasswordOpensLoginOnly() {
        startLoggedIn(launch()); // the user is stored
        AppHarness.run(500);
        // The stored password no longer matches the server's. The splash must start login and then
        // nothing else for 1000.
        AppHarness.loggedInAs("dana.levi@example.com", "changed99");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        AppHarness.run(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds LoginActivity without an intent, types the credentials and taps login. The result is
     * asynchronous, so callers wait with next() or by polling toasts.
     */
    public static LoginActivity typeLogin(String mail, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.AL_et_password)).setText(password);
        login.findViewById(R.id.AL_login_btn).performClick();
        return login;
    }

    @Test
    public void loginOpensTheMainScreenWithTheServerUser() {
        LoginActivity login = typeLogin("dana.levi@example.com", "dana1234");
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("100101", ((UserInfo) main.getParcelableExtra("UserInfo")).getAccountId());
        // Login finishes itself after handing over.
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppHarness.run(300);
    }

    @Test
    public void loginOfAUserWithNoSmsLineOpensTheMainScreen() throws Exception {
        // Edits the server data before login: every package of the first user is marked as not
        // supporting SMS.
        AppHarness.serve(data -> data.getAsJsonArray("Users").get(0).getAsJsonObject().getAsJsonObject("UserInfo").getAsJsonArray("Packages")
                .forEach(line -> line.getAsJsonObject().addProperty("IsSmsSupported", false)));
        Intent main = next(typeLogin("dana.levi@example.com", "dana1234"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void loginErrorsShowAToastAndAllowAnotherTry() {
        Device.network(app, false);
        // The offline refusal shows its toast immediately.
        typeLogin("dana.levi@example.com", "dana1234");
        assertEquals("No internet connection - login failed", ShadowToast.getTextOfLatestToast());
        Device.network(app, true);
        // A mail without a top-level domain fails the app's own check.
        LoginActivity login = typeLogin("dana.levi@example", "dana1234");
        assertEquals("Invalid Email address or Password is too short", ShadowToast.getTextOfLatestToast());
        login = typeLogin("dana.levi@example.com", "wrong-password");
        // Three toasts in total across the three attempts. The wrong-password one arrives
        // asynchronously, so it is polled.
        assertTrue(AppHarness.runUntil(() -> ShadowToast.shownToastCount() == 3, 5000));
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());
        // After the failure the button can be used again and no screen was started.
        assertTrue(login.findViewById(R.id.AL_login_btn).isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAndTermsOpenTheBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.AL_forgot_pass).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LoginActivity.API_FORGOT_PASSWD, browser.getDataString());
        login.findViewById(R.id.AL_terms).performClick();
        browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // For the terms page, only the https scheme is checked.
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    /**
     * Checks that the manifest resolves this browsable view intent to SplashActivity, then names
     * the class so buildActivity gets the same intent.
     */
    private Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view.setClassName(app, SplashActivity.class.getName());
    }

    @Test
    public void dialLinkPutsTheNumberOnTheDialer() {
        // dest carries a percent-encoded plus. The dialer shows 972501234567, without the plus.
        MainActivity main = startLoggedIn(link("drarenex://open?dest=%2B972501234567"));
        AppHarness.run(600);
        assertEquals("972501234567", ((PhoneNumberView) main.findViewById(R.id.FD_phone_number)).getText());
    }

    @Test
    public void smsLinkOpensTheConversationWithTheText() {
        MainActivity main = startLoggedIn(link("drarenex://open/sms?dest=972541112233&text=Running%20late"));
        // The SMS screen opens asynchronously, so it is polled. %20 in the link arrives as a space
        // in the text box.
        assertTrue(AppHarness.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.AM_main_container) instanceof SMSFragment, 5000));
        AppHarness.run(200);
        assertEquals("Running late", ((EditText) main.findViewById(R.id.FSM_text_edt)).getText().toString());
        assertTrue(main.findViewById(R.id.FN_chat_txv).isSelected());
    }
}
