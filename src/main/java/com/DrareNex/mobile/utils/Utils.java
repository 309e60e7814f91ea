/*
 * Small independent Android helpers: permission checks and requests, a location provider check,
 * restarting the app through its launch intent, copying a file, and dismissing a dialog after a
 * delay. No state is kept between calls.
 */
package com.DrareNex.mobile.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * An empty results array counts as all granted.
     */
    public static boolean allPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check for global given permissions
     *
     * @param context     Current Android context
     * @param permissions Permissions to check
     * @return true if all permissions granted, false otherwise
     */
    public static boolean checkIfAlreadyHavePermission(Context context, String... permissions) {
        // Stops at the first permission that is not granted; with no permissions passed the result
        // is true.
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGpsEnabled(Activity context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as enabled; a missing LocationManager
        // counts as disabled.
        return lm != null
                && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void restartApp(@Nullable FragmentActivity activityContext) {
        if (activityContext == null) {
            return;
        }
        Context context = activityContext.getBaseContext();
        // The package's launch intent points to its entry activity; if there is none, nothing
        // happens.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // These flags ask the system to clear the current task and the activities above the
            // target as it starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activityContext.startActivity(intent);
        }
    }

    public static boolean isStoragePermissionGranted(Activity activityContext, int requestCode) {
        // Before API 23, permissions are granted at install time, so the result is simply true.
        if (Build.VERSION.SDK_INT >= 23) {

            if (activityContext.checkSelfPermission(WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // The request is asynchronous: false is returned at once, and the user's answer
                // arrives in the activity's onRequestPermissionsResult with the same requestCode.
                ActivityCompat.requestPermissions(activityContext, new String[]
                        {WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Overwrites dst with the contents of src; the nested try-with-resources closes both streams
     * even when an IOException is thrown.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * The task runs on the Timer's own background thread. Each call creates a new Timer that is
     * cancelled once its task runs.
     */
    public static void dismissWithDelay(Dialog dialog, int delayInMillis) {
        // A negative delay makes Timer.schedule throw IllegalArgumentException.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                dialog.dismiss();
            }
        }, delayInMillis);
    }

}
