/*
 * Keeps the caller authorisation number, its ISO code, a check flag, a remote number and an
 * always-DTMF flag in PreferencesManager, behind static getters and setters. Setting or resetting
 * the number also sends a user log through RequestsManager recording how it changed.
 */
package com.drarenex.spikko_sdk;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;

public class AuthNumberManager {

    /**
     * The preference keys are private, so other code reaches these values only through the methods
     * below.
     */
    private static final String PREFS_CALLER_AUTH = "PREFS_CALLER_AUTH";
    private static final String PREFS_CALLER_AUTH_ISO = "PREFS_CALLER_AUTH_ISO";
    private static final String PREFS_CALLER_AUTH_CHECK = "PREFS_CALLER_AUTH_CHECK";
    private static final String PREFS_CALLER_AUTH_REMOTE = "PREFS_CALLER_AUTH_REMOTE";
    private static final String PREFS_CALLER_DTMF_ALWAYS = "PREFS_CALLER_DTMF_ALWAYS";

    /**
     * Saves the number and ISO before updating the check flag, then logs. The log type is
     * "serverOverride" whenever that flag is set, regardless of isManual, and "manual" or "auto"
     * otherwise.
     */
    public static void setAuthNumber(String auth_number_iso, String auth_number, boolean alwaysCheck, boolean isManual, boolean isServerOverride) {

        // save the key
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH, auth_number);
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH_ISO, auth_number_iso);
        setCheckAuth(alwaysCheck);

        String type = isServerOverride ? "serverOverride" : (isManual ? "manual" : "auto");
        RequestsManager.getInstance().sendUserLog("SetAuthNumber " + auth_number + " type- " + type, null, null);
    }

    /**
     * Clears the number and ISO to empty strings and turns the check off. The listener, if any, is
     * handed to the log call as its callback, so it runs only when that call invokes it.
     */
    public static void resetAuthNumber(String reason, OnCompletionListener onCompletionListener) {
        // save the key
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH, "");
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH_ISO, "");
        setCheckAuth(false);
        RequestsManager.getInstance().sendUserLog("SetAuthNumber reset due to " + reason, null, () -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
    }

    public static void setCheckAuth(boolean check) {
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH_CHECK, check);
    }


    public static void setAuthRemote(String auth_number) {
        // save the key
        PreferencesManager.getInstance().save(PREFS_CALLER_AUTH_REMOTE, auth_number);
    }

    public static String getAuthRemote() {
        return PreferencesManager.getInstance().getString(PREFS_CALLER_AUTH_REMOTE);
    }

    public static String getAuthNumber() {
        return PreferencesManager.getInstance().getString(PREFS_CALLER_AUTH);
    }

    public static String getAuthIso() {
        return PreferencesManager.getInstance().getString(PREFS_CALLER_AUTH_ISO);
    }

    public static boolean needAuthCheck(){
        return PreferencesManager.getInstance().getBoolean(PREFS_CALLER_AUTH_CHECK);
    }

    public static boolean alwaysUseDTMF(){
        return PreferencesManager.getInstance().getBoolean(PREFS_CALLER_DTMF_ALWAYS);
    }

    /**
     * @param useDTMF true - always use DTMF
     */
    public static void setAlwaysUseDTMF(boolean useDTMF){
        PreferencesManager.getInstance().save(PREFS_CALLER_DTMF_ALWAYS, useDTMF);
    }

    /**
     * Treats both a missing value and the empty string left by resetAuthNumber as no number.
     */
    public static boolean isAuthNumberEmpty(){
        String auth = getAuthNumber();
        return auth == null || auth.isEmpty();
    }
}
