/*
 * Sets up the shared preferences store when the process starts, loads contacts on a background
 * thread if contact-read permission is already granted, and registers itself with the process
 * lifecycle. The two lifecycle handlers keep the "PREFS_APP_IS_LAUNCHED" preference in step with
 * whether the app as a whole is in the foreground. PreferencesManager.init must run before
 * anything calls getInstance.
 */
package com.DrareNex.mobile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.DrareNex.mobile.utils.ContactsUtils;
import com.drarenex.spikko_sdk.api.PreferencesManager;

public class Application extends android.app.Application implements LifecycleObserver {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the lifecycle observer is registered, because both handlers below call
        // PreferencesManager.getInstance().
        PreferencesManager.init(getApplicationContext());

        // The permission check and contact loading run off the main thread; without the
        // permission, contacts are not loaded here at all.
        AsyncTask.execute(() -> {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ContactsUtils.init(this);
            }
        });

        // Observes the whole process rather than one activity, so ON_START and ON_STOP reflect the
        // app entering or leaving the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        PreferencesManager.getInstance().save("PREFS_APP_IS_LAUNCHED", false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        PreferencesManager.getInstance().save("PREFS_APP_IS_LAUNCHED", true);
    }

}
