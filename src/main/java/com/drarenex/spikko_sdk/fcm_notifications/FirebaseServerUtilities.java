/*
 * Sends the device's push token to the server through RequestsManager.updateDeviceToken, together
 * with the account ID, app version, the platform "android" and a language string. Unregistering
 * makes the same call with an empty token and an empty language. Both methods return without
 * calling the listener when there is no account ID, so callers get no callback in that case.
 * register saves the account, version and token in preferences before it sends the request.
 */
package com.drarenex.spikko_sdk.fcm_notifications;

import android.content.Context;

import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.orhanobut.logger.Logger;

import java.util.Locale;

public final class FirebaseServerUtilities {

    /**
     * Register this account/device pair within the server.
     */
    static void register(final Context context, final String regId, final OnRequestManagerResponseListener<Void> listener) {

        // Fills in the account ID and version name from preferences, which lets onNewToken
        // register without a FirebaseManager instance.
        String accountId = PreferencesManager.getInstance(context).getAccountId();
        String appVersionName = PreferencesManager.getInstance(context).getAppVersionName();
        register(context, regId, accountId, appVersionName, listener);
    }

    /**
     * Register this account/device pair within the server.
     */
    static void register(final Context context, final String regId, String accountID, String appVersionName, final OnRequestManagerResponseListener<Void> listener) {

        // With no account ID, nothing is saved or sent and the listener is never called.
        if (accountID == null || accountID.isEmpty()) {
            return;
        }

        // Saved before the request, so preferences hold the last attempted values whether or not
        // the request succeeds.
        PreferencesManager.getInstance(context).setAccountId(accountID);
        PreferencesManager.getInstance(context).setAppVersionName(appVersionName);
        PreferencesManager.getInstance(context).setRegistrationId(regId);

        // Language name in English, followed by the locale's language and country codes
        String currentLanguage = context.getResources().getConfiguration().locale.getDisplayLanguage(new Locale("en"));
        currentLanguage = getLanguageString(context, currentLanguage);

        // Network availability is only logged; the request is sent either way.
        boolean networkAvailable = NetUtils.isNetworkAvailable(context);
        Logger.d("Api: Internet connection: "+networkAvailable+" Before UpdateDeviceToken for register");
        RequestsManager.getInstance().updateDeviceToken(context, accountID, regId, appVersionName, "android", currentLanguage, listener);
    }

    /**
     * Joins the English display name with the language and country codes. An en_US locale gives
     * "English;en-us", and a locale with no country gives "English;en-". The country is lowercased
     * with Locale.US so the device's default locale cannot change the result.
     */
    private static String getLanguageString(Context context, String currentLanguage) {
        String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        return currentLanguage + ";" + languageCode + "-" + country;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, String appVersionName, final OnRequestManagerResponseListener<Void> listener) {

        // Reads the account ID saved by register, not any value held by FirebaseManager.
        String accountId = PreferencesManager.getInstance(context).getAccountId();
        if (accountId == null || accountId.isEmpty()) {
            return;
        }

        boolean networkAvailable = NetUtils.isNetworkAvailable(context);
        Logger.d("Api: Internet connection: "+networkAvailable+" Before UpdateDeviceToken for unregister");
        RequestsManager.getInstance().updateDeviceToken(context, accountId, "", appVersionName, "android", "", listener);
    }
}
