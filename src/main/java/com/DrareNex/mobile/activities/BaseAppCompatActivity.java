/*
 * Base activity that sets "PREFS_APP_IS_LAUNCHED" to true on resume and false on pause, so the
 * flag follows whichever subclass is in front.
 */
package com.DrareNex.mobile.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenex.spikko_sdk.api.PreferencesManager;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        PreferencesManager.getInstance().save("PREFS_APP_IS_LAUNCHED", true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PreferencesManager.getInstance().save("PREFS_APP_IS_LAUNCHED", false);
    }
}
