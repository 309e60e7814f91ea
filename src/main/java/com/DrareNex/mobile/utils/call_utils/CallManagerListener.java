/*
 * Turns phone-call start and end events into app actions. When an incoming call rings, it starts
 * CallManagerService with the caller's number so the service shows the caller popup. An outgoing
 * start only raises the SDK auth-check flag. When either kind of call ends, it asks the service to
 * hide the popup and marks the call history for refresh. One shared instance holds the Context
 * used for these service calls, and InOutCallReceiver swaps in the application context before each
 * use.
 */
package com.DrareNex.mobile.utils.call_utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.utils.RingtoneUtils;
import com.orhanobut.logger.Logger;

public class CallManagerListener {
    /**
     * Values sent as ARG_CALL_TYPE; CallManagerService.onStartCommand compares the received extra
     * against these two.
     */
    public static final int TYPE_INCOMING = 0;
    public static final int TYPE_OUTGOING = 1;

    /**
     * Sentinel caller numbers; CallManagerService shows a local phone equal to any of them, with
     * an empty CLI, as a private number.
     */
    public static final String UKNOWN_CALL_NUMBER = "-1";
    public static final String PRIVATE_CALL_NUMBER = "-2";
    public static final String PAYPHONE_CALL_NUMBER =  "-3";

    private final String TAG = "CallManagerListener";

    private static CallManagerListener INSTANCE;

    private Context mContext;

    private CallManagerListener(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context builds the instance; later arguments are ignored here, so a
     * fresh context has to come through updateContext.
     */
    public static CallManagerListener getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CallManagerListener(context);
        }

        return INSTANCE;
    }

    public void updateContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onStartedIncoming(String phone) {
        Logger.d(TAG + ".onStartedIncoming() phone: " + phone);

        CallManagerService.showPopup(mContext, phone, TYPE_INCOMING);
    }

    public void onStartedOutgoing() {
        AuthNumberManager.setCheckAuth(true);
    }

    public void onFinishedOutgoing() {
        checkIfPermissionForSystemAlertWindowNeeded();

        Logger.d(TAG + ".onFinishedOutgoing()");

        CallManagerService.hidePopup(mContext);

        PreferencesManager.getInstance().save("NEED_REFRESH_HISTORY", true);
    }

    public void onFinishedIncoming(Context context, String phone) {

        Logger.d("RINGTONE onFinishedIncoming getDefaultRingtoneUri: "+PreferencesManager.getInstance().getDefaultRingtoneUri());
        String uri = PreferencesManager.getInstance().getDefaultRingtoneUri();
        // A non-empty saved URI is set back as the ringtone and then cleared, so each saved value
        // is restored once.
        if (!uri.isEmpty()){
            RingtoneUtils.setActualRingtone(context, Uri.parse(uri));
            PreferencesManager.getInstance().setDefaultRingtoneUri("");
            Logger.d("RINGTONE setDefaultRingtoneUri in onFinishedIncoming = empty ");
        }

        checkIfPermissionForSystemAlertWindowNeeded();

        Logger.d(TAG + ".onFinishedIncoming() phone: " + phone);

        CallManagerService.hidePopup(mContext);

        PreferencesManager.getInstance().save("NEED_REFRESH_HISTORY", true);
    }

    private void checkIfPermissionForSystemAlertWindowNeeded() {
        // The flag reads true until first saved, and the body saves it as false. As a result, only
        // the first call end sets REQUEST_SYSTEM_ALERT_PERMISSION.
        if (PreferencesManager.getInstance().getBooleanDefaultTrue("FIRST_SYSTEM_ALERT_PERMISSION")) {
            // show permission
            PreferencesManager.getInstance().save("REQUEST_SYSTEM_ALERT_PERMISSION", true);
            PreferencesManager.getInstance().save("FIRST_SYSTEM_ALERT_PERMISSION", false);
        }
    }

    /**
     * Returns true when the number is missing, is not a valid phone number
     * or is one of the special unknown/private/payphone codes.
     */
    public static boolean isPrivateCall(String n) {
        if (n == null) {
            return true;
        } else {
            // Only a number that passes Patterns.PHONE and differs from all three sentinels counts
            // as public.
            if (Patterns.PHONE.matcher(n).matches() && !n.equals(UKNOWN_CALL_NUMBER) && !n.equals(PRIVATE_CALL_NUMBER) && !n.equals(PAYPHONE_CALL_NUMBER)) {
                return false;
            } else {
                return true;
            }
        }
    }
}
