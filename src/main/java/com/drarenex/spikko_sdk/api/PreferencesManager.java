/*
 * One wrapper over the app-private SharedPreferences file "prefs", created once from the
 * application context by init or getInstance(context). The context-free getInstance throws until
 * one of those has run. Typed setters go through the save overloads, which write with apply.
 * Getters fall back to fixed defaults when a key is absent: "" for most strings, null for the home
 * country, selected language and package list, "#2ec2fe" for the main color and "0" for the last
 * SMS time. The package list is kept as a Gson JSON string.
 */
package com.drarenex.spikko_sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PreferencesManager {
    private static PreferencesManager INSTANCE;
    /**
     * Every key below lives in this one preferences file.
     */
    private static String PREF_NAME = "prefs";

    /**
     * The first call creates the instance from the given context; later calls ignore their context
     * argument.
     */
    public static PreferencesManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PreferencesManager(context);
        }
        return INSTANCE;
    }

    /**
     * Same creation as getInstance(context) but returns nothing. After it runs, the context-free
     * getInstance can be used.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PreferencesManager(context);
        }
    }

    /**
     * Clears every key in the file, stored credentials and the registration id included, with an
     * asynchronous apply. The instance itself stays usable.
     */
    public void reset() {
        SharedPreferences.Editor cleanData = mPref.edit();
        cleanData.clear();
        cleanData.apply();
    }

    public static PreferencesManager getInstance() {
        if (INSTANCE == null) {
            throw new ExceptionInInitializerError("must to call init method before or use in getInstance(context)");
        }
        return INSTANCE;
    }

    private final SharedPreferences mPref;

    private PreferencesManager(Context context) {
        // Using the application context means the instance keeps no reference to a shorter-lived
        // context. MODE_PRIVATE limits the file to this app.
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each save opens its own editor and calls apply, which updates memory at once and writes to
     * disk in the background without reporting a result.
     */
    public void save(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void save(String key, String str) {
        mPref.edit().putString(key, str).apply();
    }

    /**
     * The key names; the class is private, so only PreferencesManager can reach them.
     */
    private class Constants {

        public static final String CURRENT_TOKEN = "CURRENT_TOKEN";
        public static final String GCM_REG_ID = "GCM_REG_ID";
        public static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
        public static final String PACKAGE_ITEM_LIST = "PACKAGE_ITEM_LIST";
        public static final String POPUP_MODE = "POPUP_MODE";
        public static final String PREFS_DEFAULT_RINGTONE_URI = "PREFS_DEFAULT_RINGTONE_URI";
        /**
         * Used as a prefix, with the SMS destination appended to form a per-destination key.
         */
        public static final String PREFS_LAST_SMS_TIME = "PREFS_LAST_SMS_TIME";

        private static final String APP_VERSION_NAME = "APP_VERSION_NAME";
        private static final String MAIN_APP_COLOR = "MAIN_APP_COLOR";
        private static final String PREFS_USER_NAME = "PREFS_USER_NAME";
        private static final String PREFS_USER_PASS = "PREFS_USER_PASS";
        private static final String SELECTED_LANGUAGE_KEY = "SELECTED_LANGUAGE_KEY";
        private static final String USER_ACCOUNT_ID = "USER_ACCOUNT_ID";
        private static final String USER_HOME_COUNTRY = "USER_HOME_COUNTRY";
        private static final String USER_ID_LOGIN = "USER_ID_LOGIN";
        private static final String USER_LOGO = "USER_LOGO";
    }


    public void setHomeCountry(String isoCode) {
        save(Constants.USER_HOME_COUNTRY, isoCode);
    }

    public String getUserHomeCountry() {
        // Defaults to null, not "", when no home country has been saved.
        return mPref.getString(Constants.USER_HOME_COUNTRY, null);
    }

    public void setUserName(String userName) {
        save(Constants.PREFS_USER_NAME, userName);
    }

    public String getUserName() {
        return mPref.getString(Constants.PREFS_USER_NAME, "");
    }

    public void setUserPassword(String password) {
        save(Constants.PREFS_USER_PASS, password);
    }

    public String getUserPassword() {
        return mPref.getString(Constants.PREFS_USER_PASS, "");
    }

    public void setRegistrationId(String gcmRegId) {
        save(Constants.GCM_REG_ID, gcmRegId);
    }

    public String getRegistrationId() {
        // An empty result means no registration id is stored; updateDeviceTokenRandom depends on
        // this.
        return mPref.getString(Constants.GCM_REG_ID, "");
    }


    public void setAccountId(String userAccountId) {
        save(Constants.USER_ACCOUNT_ID, userAccountId);
    }

    public String getAccountId() {
        return mPref.getString(Constants.USER_ACCOUNT_ID, "");
    }

    public void setAppVersionName(String appVersion) {
        save(Constants.APP_VERSION_NAME, appVersion);
    }

    public String getAppVersionName() {
        return mPref.getString(Constants.APP_VERSION_NAME, "");
    }


    public String getLastSimCountryIso() {
        // Uses a literal key that is not in Constants and has no setter in this class.
        return mPref.getString("PREFS_LAST_SIM_COUNTRY_ISO", "");
    }


    public boolean getBoolean(String key) {
        return mPref.getBoolean(key, false);
    }

    /**
     * Same as getBoolean, except that an absent key reads as true.
     */
    public boolean getBooleanDefaultTrue(String key) {
        return mPref.getBoolean(key, true);
    }

    public String getString(String key) {
        return mPref.getString(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return mPref.getInt(key, 0);
    }

    public void setMainColor(String stringColor) {
        save(Constants.MAIN_APP_COLOR, stringColor);
    }

    public String getMainColor() {
        // Returns this color string when no main color has been saved.
        return mPref.getString(Constants.MAIN_APP_COLOR, "#2ec2fe");
    }

    public void setUserLogo(String stringUrl) {
        save(Constants.USER_LOGO, stringUrl);
    }

    public String getUserLogo() {
        return mPref.getString(Constants.USER_LOGO, "");
    }


    public String getSelectedLanguage() {
        return mPref.getString(Constants.SELECTED_LANGUAGE_KEY, null);
    }

    public void setSelectedLanguage(String selectedLanguage) {
        save(Constants.SELECTED_LANGUAGE_KEY, selectedLanguage);
    }

    public String getLastSmsTime(String destination) {
        // The key is the prefix plus the destination. For example, destination "123" reads
        // "PREFS_LAST_SMS_TIME123" and gives "0" if that key was never saved.
        return mPref.getString(Constants.PREFS_LAST_SMS_TIME + destination, "0");
    }

    public void setLastSmsTime(String destination, String lastSmsTime) {
        save(Constants.PREFS_LAST_SMS_TIME + destination, lastSmsTime);
    }

    public String getDefaultRingtoneUri() {
        return mPref.getString(Constants.PREFS_DEFAULT_RINGTONE_URI, "");
    }

    public void setDefaultRingtoneUri(String ringtoneUri) {
        save(Constants.PREFS_DEFAULT_RINGTONE_URI, ringtoneUri);
    }


    public void setCurrentToken(final String currentToken) {
        save(Constants.CURRENT_TOKEN, currentToken);
    }

    public <T> void setPackagesItemList(List<PackagesItem> packagesItemList) {
        // Stores the list as a JSON string; a null list becomes the text "null".
        final String json = new Gson().toJson(packagesItemList);
        save(Constants.PACKAGE_ITEM_LIST, json);
    }

    public List<PackagesItem> getPackagesItemList() {
        Gson gson = new Gson();

        // This is null when nothing has been saved, and Gson's fromJson then returns null, so
        // callers must handle a null list.
        String json = mPref.getString(Constants.PACKAGE_ITEM_LIST, null);
        // The anonymous TypeToken subclass keeps the generic type List<PackagesItem>, so Gson
        // builds PackagesItem elements.
        Type type = new TypeToken<List<PackagesItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public String getCurrentToken() {
        return mPref.getString(Constants.CURRENT_TOKEN, "");
    }

    public String getLastVersionName() {
        return mPref.getString(Constants.LAST_VERSION_NAME, "");
    }

    public void setLastVersionName(String appVersionName) {
        save(Constants.LAST_VERSION_NAME, appVersionName);
    }

    public void setPopupMode(boolean checked) {
        save(Constants.POPUP_MODE, checked);
    }

    public boolean getPopupMode() {
        return mPref.getBoolean(Constants.POPUP_MODE, false);
    }
}
