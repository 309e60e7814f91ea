/*
 * Places outgoing calls through an access number and keeps caller-ID settings in preferences. When
 * offline, initCall builds the dial string locally; when online, it requests a DTMF code and hands
 * the access number plus the request id to a PhoneProcessingListener. callContact and callDial
 * dial a given string by registering a CallListener and firing an ACTION_CALL intent. The stored
 * caller mode decides which CLI goes with the DTMF request, what syncCallerID uploads and what
 * getActiveCallerId reports. CallManager and CallListener share state through preferences: call
 * sets PREFS_CALL_STARTED and PREFS_LAST_PHONE_STATE, and CallListener clears them once the call
 * returns to idle.
 */
package com.drarenex.spikko_sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.Ip2LocatiobResponse;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.dtmf.DTMFResponse;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.interfaces.OnDebugAlertListener;
import com.drarenex.spikko_sdk.interfaces.PhoneProcessingListener;
import com.drarenex.spikko_sdk.interfaces.UpdateUiListener;
import com.drarenex.spikko_sdk.utils.ContactUpdater;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallManager {
    /**
     * Used for preferences, network checks, permission checks, system services and starting the
     * call activity.
     */
    private Context context;
    /**
     * The listener currently registered with TelephonyManager; call swaps it out and CallListener
     * unregisters it when the call ends, so at most one is listening.
     */
    private PhoneStateListener mCurrentPhoneListener;

    private PreferencesManager Prefs;
    public static final String TAG = "CallManager";

    /**
     * Caller modes saved under PREFS_CALLER_MODE by saveCallerInfo; getCurrentCallerMode falls
     * back to CALLER_MODE_DEFAULT when nothing is stored.
     */
    public static final int CALLER_MODE_DEFAULT = 1;
    public static final int CALLER_MODE_SIM = 2;
    public static final int CALLER_MODE_NOT_SEND = 3;

    public static final int CALLER_MODE_ALWAYS = 4;

    public CallManager(Context context) {
        this.Prefs = PreferencesManager.getInstance(context);
        this.context = context;
    }


    /**
     * Refreshes the cached country ISO and coordinates, then runs r (if not null) after the prefs
     * are written, in the success, failure and offline branches alike.
     */
    public void refreshIpLocation(final Runnable r) {
        LoggerUtils.logBeforeRequest("", "IP2Location", context);
        if (NetUtils.isNetworkAvailable(context)) {
            RequestsManager.getInstance().getIpLocation(new OnRequestManagerResponseListener<Ip2LocatiobResponse>() {
                @Override
                public void onRequestSucceed(Ip2LocatiobResponse result) {
                    Prefs.save("PREFS_LAST_IP_COUNTRY_ISO", result.getCountryShort());
                    Prefs.save("PREFS_LAST_IP_LAT", result.getLatitude());
                    Prefs.save("PREFS_LAST_IP_LON", result.getLongitude());

                    if (r != null) r.run();
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    // Failure and offline both overwrite the cache with defaults, so readers see
                    // an empty country and "0" coordinates instead of stale values.
                    setDefaultLocation();
                    if (r != null) r.run();
                }
            });
        } else {
            Logger.d("CallManager: SUCCESS, IP2Location: OFFLINE");
            setDefaultLocation();
            if (r != null) r.run();
        }
    }

    private void setDefaultLocation() {
        Prefs.save("PREFS_LAST_IP_COUNTRY_ISO", "");
        Prefs.save("PREFS_LAST_IP_LAT", "0");
        Prefs.save("PREFS_LAST_IP_LON", "0");
    }

    /**
     * The public overloads all funnel into the private initCall; overloads without a Boolean pass
     * callback as null, which selects the DTMF request that carries no callback flag.
     */
    public void initCall(String realPhone, String accessNumber,
                         String cliToSend, String pinCode,
                         String iso2, PhoneProcessingListener listener,
                         UpdateUiListener uiListener) {
        initCall(realPhone, accessNumber, cliToSend, pinCode, iso2, listener, null, uiListener);
    }

    public void initCall(String realPhone, String accessNumber,
                         String cliToSend, String pinCode,
                         String iso2, PhoneProcessingListener listener) {
        initCall(realPhone, accessNumber, cliToSend, pinCode, iso2, listener, null, null);
    }

    public void initCall(String realPhone, String accessNumber,
                         String cliToSend, String pinCode,
                         String iso2, Boolean callback,
                         PhoneProcessingListener listener) {
        initCall(realPhone, accessNumber, cliToSend, pinCode, iso2, listener, callback, null);
    }

    /**
     * The parameters match the private overload except that callback comes before listener; that
     * order is what lets the two eight-argument signatures coexist.
     */
    public void initCall(String realPhone, String accessNumber,
                         String cliToSend, String pinCode,
                         String iso2, Boolean callback,
                         PhoneProcessingListener listener, UpdateUiListener uiListener) {
        initCall(realPhone, accessNumber, cliToSend, pinCode, iso2, listener, callback, uiListener);
    }


    /**
     * listener must not be null: the offline and exception paths call it without a check.
     * uiListener and callback may be null.
     */
    private void initCall(String realPhone, String accessNumber,
                          String cliToSend, String pinCode,
                          String iso2, PhoneProcessingListener listener,
                          Boolean callback, UpdateUiListener uiListener) {

        try {
            boolean isInternet = NetUtils.isNetworkAvailable(context);

            LoggerUtils.logBeforeRequest("", "InitiateOutgoingCallRequest_V2", context);

            // The access number is saved as a contact only when READ_CONTACTS is granted;
            // otherwise that step is skipped and the call still proceeds.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ContactUpdater.saveAccessContact(context, accessNumber);
            }
            if(!isInternet) {
                // без интернета номер собирается локально
                listener.phoneProcessed(PhoneUtils.generatePhone(accessNumber, pinCode, realPhone),
                        iso2, null);
            } else {
                // The dialog shown here is hidden by the DTMF response listener on both success
                // and failure.
                if (uiListener != null) uiListener.showTransparentDialog();
                // A null callback uses the CLI from the stored caller mode. Otherwise a non-empty
                // cliToSend is sent, and when it is empty the CLI from settings is sent along with
                // the callback flag.
                if (callback == null) {
                    RequestsManager.getInstance().getDTMFCode(realPhone, getCLIName(),
                            getDtmfResponseListener(accessNumber, iso2, listener, uiListener));
                } else if (!(cliToSend == null || cliToSend.isEmpty())) {
                    // передан свой CLI
                    RequestsManager.getInstance().getDTMFCode(realPhone, cliToSend,
                            callback,
                            getDtmfResponseListener(accessNumber, iso2, listener, uiListener));
                } else {
                    // CLI из настроек
                    RequestsManager.getInstance().getDTMFCode(realPhone, getCLIName(), callback,
                            getDtmfResponseListener(accessNumber, iso2, listener, uiListener));
                }
            }
        } catch (Exception ex) {
            // Any exception falls back to the locally generated number, the same result as the
            // offline path.
            Logger.d("CallManager: " + "initCall failed: " + ex.getMessage());
            listener.phoneProcessed(PhoneUtils.generatePhone(accessNumber, pinCode, realPhone),
                    iso2, null);
        }
    }

    /**
     * Maps the stored caller mode to the CLI for the DTMF request: SIM gives "1", NOT_SEND gives
     * "anonymous" and ALWAYS gives the saved caller id.
     */
    private String getCLIName() {
        String CLIName = "";
        // CALLER_MODE_DEFAULT and unknown modes give "".
        switch (getCurrentCallerMode()) {
            case CALLER_MODE_SIM: {
                CLIName = "1";
            }
            break;
            case CALLER_MODE_NOT_SEND: {
                CLIName = "anonymous";
            }
            break;
            case CALLER_MODE_ALWAYS:
                CLIName = getCurrentCallerId();
        }
        return CLIName;
    }

    /**
     * Builds the callback that turns a DTMF response into the dial string, forwarding myIso3
     * untouched to the listener along with the response.
     */
    private OnRequestManagerResponseListener<DTMFResponse> getDtmfResponseListener(String accessNumber, String myIso3,
                                                                                    PhoneProcessingListener listener, UpdateUiListener updateUiListener) {
        return new OnRequestManagerResponseListener<DTMFResponse>() {
            @Override
            public void onRequestSucceed(DTMFResponse result) {
                int reqId = result.getRequestId();

                String phoneProcessed = accessNumber;

                // For example, with accessNumber "100" and request id 42 the result is "100,42".
                // When an auth number exists and DTMF is not forced, just "100" is passed on.
                if (AuthNumberManager.alwaysUseDTMF() || AuthNumberManager.isAuthNumberEmpty()) {
                    phoneProcessed += "," + reqId;
                }

                if (listener != null) listener.phoneProcessed(phoneProcessed, myIso3, result);
                if (updateUiListener != null) updateUiListener.hideTransparentDialog();
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                // On failure the listener gets no dial string; the dialog is hidden before the
                // error description is shown.
                if (listener != null) listener.failedProcessPhone();

                if (updateUiListener != null) {
                    updateUiListener.hideTransparentDialog();
                    updateUiListener.showFailAlert(error.getDescription());
                }
            }
        };
    }


    /**
     * Persists all four caller settings together. getCLIName, getActiveCallerId and the label
     * logic read them back.
     */
    public void saveCallerInfo(int mode, String callerId, String callerIso, String callerName) {
        Prefs.save("PREFS_CALLER_MODE", mode);
        Prefs.save("PREFS_CURRENT_CALLER_ID", callerId);
        Prefs.save("PREFS_CURRENT_CALLER_ID_ISO", callerIso);
        Prefs.save("PREFS_CURRENT_CALLER_ID_NAME", callerName);
    }

    public String getCurrentCallerId() {
        return  Prefs.getString("PREFS_CURRENT_CALLER_ID");
    }

    public String getCurrentCallerIdName() {
        return Prefs.getString("PREFS_CURRENT_CALLER_ID_NAME");
    }

    public String getCurrentCallerIso() {
        return Prefs.getString("PREFS_CURRENT_CALLER_ID_ISO");
    }

    public int getCurrentCallerMode() {
        return Prefs.getInt("PREFS_CALLER_MODE", CALLER_MODE_DEFAULT);
    }


    /**
     * Returns the caller id that applies to the current mode. An unknown mode returns "".
     */
    public String getActiveCallerId(String _myIso3, List<PackagesItem> packages) {
        String ActiveCallerId = "";
        int _mode = getCurrentCallerMode();

        switch (_mode) {
            case CALLER_MODE_DEFAULT:
                String _DefaultCallerID = AuthNumberManager.getAuthNumber();
                try {
                    // In default mode the first package whose first product's DID location ISO
                    // equals _myIso3 supplies that DID. When no package matches, the auth number
                    // is used.
                    for (PackagesItem item: packages) {
                        // The per-item catch skips entries with an empty product list or null
                        // fields, so one bad package doesn't end the search. The outer catch
                        // covers a null list.
                        try {
                            if (item.getProduct().get(0).getDIDLocationISO().equals(_myIso3)) {
                                _DefaultCallerID = item.getProduct().get(0).getDID();
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}

                ActiveCallerId = _DefaultCallerID;
                break;
            case CALLER_MODE_SIM:
                ActiveCallerId = AuthNumberManager.getAuthNumber();
                break;
            case CALLER_MODE_NOT_SEND:
                ActiveCallerId = "";
                break;
            case CALLER_MODE_ALWAYS:
                ActiveCallerId = getCurrentCallerId();
                break;
        }
        return ActiveCallerId;
    }

    /**
     * Uploads the caller id for _mode. When offline it returns at once and listener is never
     * called.
     */
    public void syncCallerID(final int _mode, String _number, String accountId, final OnRequestManagerResponseListener<Boolean> listener) {

        LoggerUtils.logBeforeRequest("", "UpdateAccountCallerId", context);

        if (!NetUtils.isNetworkAvailable(context)) return;
        String outCallerId = _number;
        // Mapping: SIM sends "1", NOT_SEND sends "Blocked", ALWAYS sends _number and any other
        // mode sends "". For example, mode 3 with "555" uploads "Blocked".
        switch (_mode) {
            case CALLER_MODE_SIM:
                outCallerId = "1";
                break;
            case CALLER_MODE_NOT_SEND:
                outCallerId = "Blocked";
                break;
            case CALLER_MODE_ALWAYS:
                break;
            default:
                outCallerId = "";
                break;

        }

        final String finalOutCallerId = outCallerId;
        RequestsManager.getInstance().updateCallerID(accountId, outCallerId, new OnRequestManagerResponseListener<Boolean>() {
            @Override
            public void onRequestSucceed(Boolean result) {
                // Stores the mapped value rather than _number, and does so only after the server
                // accepted it.
                Prefs.save("PREFS_DEFAULT_CALLER_ID", finalOutCallerId);
                listener.onRequestSucceed(true);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                listener.onRequestFailed(error);
            }
        });
    }

    private void call(final String phone, final PhoneStateListener listener, boolean ensureDial, OnDebugAlertListener debugAlertListener) {
        try {
            getCurrentCallerMode();
        } catch (Exception e) {
            Logger.d("CallManager: " + "call failed at setLineName: " + e.getMessage());
        }

        try {
            // Marks a call as started and resets the last state to -1, so CallListener treats the
            // next IDLE as the end of this call only after some other state has been seen.
            Prefs.save("PREFS_LAST_PHONE_STATE", -1);
            Prefs.save("PREFS_CALL_STARTED", true);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Unregisters the previous listener before registering the new one, so state
                // changes aren't reported twice.
                if (mCurrentPhoneListener != null) {
                    telephonyManager.listen(mCurrentPhoneListener, PhoneStateListener.LISTEN_NONE);
                }

                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            mCurrentPhoneListener = listener;

            // A string containing a comma gets a trailing "%23" before it goes into the tel: URI.
            String _destination = addNumberSignToPhone(phone);

            makeCallFiltered(this.context, Uri.parse("tel:" + _destination));

            if (debugAlertListener != null) debugAlertListener.NeedCheckDebugAlert(false);

        } catch (Exception e) {
            Logger.d("CallManager: " + "call failed at makeCallFiltered: " + e.getMessage());
        }
    }

    /**
     * Example: "100,42" becomes "100,42%23", and "%23" is the percent-encoded '#'. A phone without
     * a comma is returned unchanged.
     */
    private String addNumberSignToPhone(String phone) {
        if (phone.contains(",")) phone += "%23";
        return phone;
    }

    /**
     * Builds a human-readable label for the caller mode. When offline, displayName is returned as
     * given; when online, the label starts from the default string and is replaced per mode.
     */
    private String getCallingLineName(String displayName, int mode) {

        String defaultName = context.getString(R.string.call_item_default);
        if (NetUtils.isNetworkAvailable(context)) {
            // если мы в онлайне
            displayName = defaultName;
            String _CallerId = "";
            String _CallerIso = "";
            String _CallerName = "";
            PhoneStruct _phone;

            switch (mode) {
                case CALLER_MODE_SIM:
                    displayName = context.getString(R.string.call_item_sim);
                    break;
                case CALLER_MODE_NOT_SEND:
                    displayName = context.getString(R.string.call_item_not_send);
                    break;
                case CALLER_MODE_ALWAYS:
                    _CallerId = getCurrentCallerId();
                    _CallerIso = getCurrentCallerIso();
                    _CallerName = getCurrentCallerIdName();

                    // A stored name that is null, empty or contains "null" is not used. The label
                    // is then built from the id and ISO, e.g. "(+code) phone", and when either is
                    // empty the default label stays.
                    if (_CallerName == null || _CallerName.equals("") || _CallerName.contains("null")) {
                        if (_CallerId.length() != 0 && _CallerIso.length() != 0) {
                            _phone = PhoneUtils.parseNumber(IsoUtils.iso3ToIso2(_CallerIso), _CallerId);
                            displayName = "(+"+_phone.getCode()+") " + _phone.getPhone();
                        }
                    } else {
                        displayName = _CallerName;
                    }
                    break;
                case CALLER_MODE_DEFAULT:
                    break;
            }
        }
        return displayName;
    }

    /**
     * Every call gets a fresh CallListener. The callContact and callDial variants differ only in
     * the ensureDial flag they pass.
     */
    public void callContact(String phone, OnDebugAlertListener callback) {
        call(phone, new CallListener(), false, callback);
    }
    public void callContact(String phone) {
        call(phone, new CallListener(), false, null);
    }

    public void callDial(String phone, OnDebugAlertListener callback) {
        call(phone, new CallListener(), true, callback);
    }

    public void callDial(String phone) {
        call(phone, new CallListener(), true, null);
    }

    /**
     * Calls a number. If only one dialer is found, or one of them is the
     * system phone app, the intent is bound to it.
     *
     * @param context used to get the package manager
     * @param uri     a uri with a "tel:" scheme and phone number in the data
     */
    private void makeCallFiltered(Context context, Uri uri) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(uri);

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(callIntent, 0);

            // When several activities resolve, the first whose package contains
            // "com.android.phone" is chosen. If none matches, the intent stays implicit and the
            // system resolves it.
            for (int i = 0; i < infoList.size(); i++) {

                ResolveInfo info = infoList.get(i);

                // If only one, use it
                if (infoList.size() == 1) {
                    callIntent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    break;
                }

                if (info.activityInfo.packageName.toLowerCase(Locale.US)
                        .contains("com.android.phone")) {
                    callIntent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    break;
                }
            }

            // Without CALL_PHONE it returns silently, after call has already set the started flags
            // and registered the listener.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            context.startActivity(callIntent);

        } catch (Exception e) {
            Logger.d("CallManager: " + "makeCallFiltered failed: " + e.getMessage());
        }
    }

    /**
     * Detects the end of a call started by call and then cleans up after it. All its state lives
     * in preferences so it is shared with CallManager.
     */
    private class CallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The previous state is read before the new one is saved, so the condition below
            // compares against the state from before this callback.
            int lastPhoneState = Prefs.getInt("PREFS_LAST_PHONE_STATE", -1);
            Prefs.save("PREFS_LAST_PHONE_STATE", state);

            // The check passes only for IDLE that follows a recorded state while a call is marked
            // started. An IDLE reported right after registration, with the last state still -1, is
            // ignored.
            if (state != TelephonyManager.CALL_STATE_IDLE ||
                    lastPhoneState == -1 ||
                    !Prefs.getBoolean("PREFS_CALL_STARTED")) return;

            // Both flags are cleared first so that later IDLE reports don't repeat the cleanup.
            Prefs.save("PREFS_CALL_STARTED", false);
            Prefs.save("PREFS_LAST_PHONE_STATE", -1);

            if (context == null) return;

            if (mCurrentPhoneListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(mCurrentPhoneListener, PhoneStateListener.LISTEN_NONE);
                }
            }

            // After 450 ms PREFS_RESTORE_AFTER_CALL_TAB is reset to 0. Cancelling the timer inside
            // run lets its background thread finish.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Prefs.save("PREFS_RESTORE_AFTER_CALL_TAB", 0);
                    timer.cancel();
                }
            }, 450);

        }
    }
}
