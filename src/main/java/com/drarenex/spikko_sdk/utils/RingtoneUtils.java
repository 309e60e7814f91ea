/*
 * Decides whether the app may write system settings and, from that, either builds a
 * ringtone-picker intent, opens the app's write-settings screen, or requests the permission at
 * runtime. It also reads the device's default phone ringtone and overwrites it. The same check in
 * getWriteSettingsPermission guards both the picker path and setActualRingtone, so neither one
 * acts without the grant.
 */
package com.drarenex.spikko_sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;

public class RingtoneUtils {

    private static final String LOG_TAG = "RingtoneUtils";
    public static final int PERMISSION_WRITE_SETTINGS_REQUEST_CODE = 1001;
    public static final int PERMISSION_WRITE_SETTINGS_REQUEST_CODE_ACTIVITY_RESULTS = 1004;
    public static final int RINGTONE_PICKER_REQUEST_CODE = 999;

    /**
     * Returns a picker intent only when write access is already held; otherwise it starts a
     * permission flow and returns null, so callers must null-check and try again once the user has
     * granted access. Example on API 26 without a grant: the first check is false, hasMarshmallow
     * is true and canWrite is false, so the settings screen opens, a toast shows and null is
     * returned.
     */
    public static Intent getRingtonePicker(@NonNull Activity activity, @Nullable Uri packageRingtoneUri) {
        if (getWriteSettingsPermission(activity)) {
        Log.v(LOG_TAG, "On a Lollipop or below device, so go ahead and change device ringtone");
            return getRingtonePickerIntent(activity, packageRingtoneUri);
        } else if (RingtoneUtils.hasMarshmallow() && !canEditSystemSettings(activity)) {
            Log.d(LOG_TAG, "On android Marshmallow and above but app does not have permission to edit system settings. Opening the manage write settings activity...");
            startManageWriteSettingsActivity(activity);
            Toast.makeText(activity, "Please allow app to edit settings so your ringtone can be updated", Toast.LENGTH_LONG).show();
        } else {
            // Reached only below API 23 without the grant, because on API 23 and up a failed first
            // check always makes the previous branch true; the answer arrives with code 1001.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, PERMISSION_WRITE_SETTINGS_REQUEST_CODE);
        }
        return null;
    }

    /*
Returns whether WRITE_SETTINGS permission granted or not.
*/
    public static boolean getWriteSettingsPermission(@NonNull Context context) {
        // From API 23, WRITE_SETTINGS is granted on a settings screen rather than through the
        // normal runtime dialog, so Settings.System.canWrite is the check that reflects it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Does nothing when the permission is missing; a NullPointerException from RingtoneManager is
     * only printed, so the caller gets no failure signal either way.
     */
    public static void setActualRingtone(@NonNull Context context, @NonNull Uri ringtoneUri){
        if (getWriteSettingsPermission(context)) {
            Logger.d("RINGTONE "+context.toString()+" setActualRingtone: "+ringtoneUri.toString());
            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /*
Start action manage write settings settings for M and above devices.
*/
    private static void startManageWriteSettingsActivity(@NonNull Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the settings screen at this app's own toggle instead of the full
        // app list.
        intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
        // Started for a result with code 1004 so the activity can check the permission again when
        // the user comes back.
        activity.startActivityForResult(intent, PERMISSION_WRITE_SETTINGS_REQUEST_CODE_ACTIVITY_RESULTS);
    }

    /*
Check whether the device is on android Marshmallow and above or not.
*/
    private static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /*
Check whether the app has permission to edit system settings.
 */
    private static boolean canEditSystemSettings(@NonNull Context context) {
        // Has no version guard of its own; getRingtonePicker calls it only after hasMarshmallow is
        // true, through the short-circuiting &&.
        return Settings.System.canWrite(context.getApplicationContext());
    }

    /**
     * Gives the current default ringtone URI, or null when reading it throws SecurityException.
     */
    public static Uri getCurrentRingtone(@NonNull Context context) {
        Uri defaultRingtoneUri;
        try {
            defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            return defaultRingtoneUri;
        }catch (SecurityException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Configures a picker limited to ringtones, with the silent entry hidden and the default entry
     * shown; the title becomes "Select alarm tone:". When uri is null the current device ringtone
     * is preselected, and that may itself be null.
     */
    @NonNull
    public static Intent getRingtonePickerIntent(@NonNull Activity context, @Nullable Uri uri) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String title = "Select alarm tone";
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, String.format("%s:", title));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri==null ? getCurrentRingtone(context) : uri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        return intent;
    }
}
