package com.DrareNex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app started from the launcher, as a person starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @Test
    public void launcherShowsTheLoginScreenWhenLoggedOut() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppHarness.run(500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.et_mail).isShown());
        assertTrue(login.findViewById(R.id.AL_et_password).isShown());
        assertEquals(View.VISIBLE, login.findViewById(R.id.AL_login_btn).getVisibility());
    }
}
