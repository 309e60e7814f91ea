/*
 * A single shared helper that holds one Api and one FirebaseManager, both built together the first
 * time getInstance is called. initFirebaseManager fetches the user's info through that Api and
 * only then configures and starts push, because the account id comes from the response. The other
 * methods turn a Location into at most one Address, turn a country code into a lookup-map value,
 * and register a generated device token. updateDeviceTokenRandom needs PreferencesManager to have
 * been created with a Context beforehand, because it calls the context-free getInstance.
 */
package com.drarenex.spikko_sdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.fcm_notifications.FirebaseManager;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SpikkoUtils {

    /**
     * Set by the first getInstance call and returned on every later call.
     */
    private static SpikkoUtils INSTANCE;
    private Api api;
    private final String TAG = SpikkoUtils.class.getSimpleName();
    private FirebaseManager firebaseManager;

    /**
     * Built only through getInstance, so every caller shares this one Api and FirebaseManager.
     */
    private SpikkoUtils() {
        api = new Api();
        firebaseManager = new FirebaseManager();
    }

    public static SpikkoUtils getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SpikkoUtils();
        return INSTANCE;
    }


    /**
     * Asks Geocoder for at most one result at loc's latitude and longitude and returns the first
     * one. Returns null when nothing is found or when the lookup throws IOException, which is
     * logged. loc must not be null.
     */
    public Address getAddressByLocation(final Location loc, Context context) {
        Geocoder geocoder = new Geocoder(context);
        Address address = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            // No address may be found for the location
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            Logger.e(e, TAG);
        }
        return address;
    }

    public Api getApi() {
        return api;
    }


    public void initFirebaseManager(String appVersion, Context context, FirebaseManager.PushListener pushListener) {
        LoggerUtils.logBeforeRequest("", TAG + ": GetUserByUserName", context);
        // Firebase setup happens only in the success callback, because the account id comes from
        // the fetched UserInfo. On failure push never starts and only an error is logged.
        getApi().getUserInfo(
                new OnRequestManagerResponseListener<UserInfo>() {
                    @Override
                    public void onRequestSucceed(final UserInfo data) {
                        // The listener, account id and version name are set before startPush, so
                        // they are already in place when it runs.
                        firebaseManager.setPushListener(pushListener);
                        firebaseManager.setAccountId(data.getAccountId());
                        firebaseManager.setAppVersionName(appVersion);
                        firebaseManager.startPush(context);
                    }

                    @Override
                    public void onRequestFailed(SpikkoError data) {
                        Log.e(TAG, "Could not retrieve UserInfo. Error: " + data.getDescription());
                    }
                });
    }

    public FirebaseManager getFirebaseManager() {
        return firebaseManager;
    }

    public PreferencesManager getPreferencesManager(Context context) {
        return PreferencesManager.getInstance(context);
    }

    /**
     * A null country is treated as an empty string. The key is upper-cased with Locale.US, so "il"
     * and "IL" find the same entry. A missing entry gives "" rather than null.
     */
    public static String getPlainCountry(String country) {
        if (country == null) {
            country = "";
        }
        country = StaticData.getCountryLookupMap().get(country.toUpperCase(Locale.US));
        if (country != null) return country;

        return "";
    }


    public void updateDeviceTokenRandom(final Context context, final UserInfo userInfo) {
        // Runs only while no registration id is stored; the getter's default is "". If neither
        // init nor getInstance(context) has run, the context-free getInstance throws
        // ExceptionInInitializerError.
        if (PreferencesManager.getInstance().getRegistrationId().equals("")) {
            // The id is "SDK_USER" followed by the current epoch milliseconds. For example, 123456
            // ms gives "SDK_USER123456".
            final String REGISTRATION_ID = "SDK_USER" + System.currentTimeMillis();
            RequestsManager.getInstance().updateDeviceToken(
                    context, userInfo.getAccountId(), REGISTRATION_ID, "2.0", "android", "Hebrew;iw-il",
                    new OnRequestManagerResponseListener<Void>() {
                        @Override
                        public void onRequestSucceed(Void data) {
                            // The id is saved only after the server accepts it. After a failed
                            // request the stored value is still "", so the next call sends a newly
                            // generated id.
                            PreferencesManager.getInstance(context).setRegistrationId(REGISTRATION_ID);
                        }

                        @Override
                        public void onRequestFailed(SpikkoError error) {

                        }
                    });
        }
    }
}
