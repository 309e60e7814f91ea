/*
 * Converts between two- and three-letter ISO country codes and works out the device's current
 * country. The three-to-two lookup uses a reverse map built once from Locale's country list;
 * selectCurrentISO reads codes saved in preferences, such as the GPS code from GeoUtils, before
 * asking telephony.
 */
package com.drarenex.spikko_sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.drarenex.spikko_sdk.api.PreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class IsoUtils {

    /**
     * Upper-case three-letter codes to two-letter codes, null until the first iso3ToIso2 call
     * fills it.
     */
    private static HashMap<String, String> isoMap;

    public static String iso3ToIso2(String _iso3) {
        try{
            if (isoMap == null) {
                isoMap = new HashMap<>();

                for (String iso2 : Locale.getISOCountries()) {

                    Locale l = new Locale("", iso2);
                    isoMap.put(l.getISO3Country().toUpperCase(Locale.US), iso2);
                }
            }

            // Example: deu becomes DEU and maps to DE; a code not in the map comes back
            // upper-cased and unchanged, and null input ends in the catch returning an empty
            // string.
            if (isoMap.containsKey(_iso3.toUpperCase(Locale.US))) {
                return isoMap.get(_iso3.toUpperCase(Locale.US));
            } else {
                return _iso3.toUpperCase(Locale.US);
            }
        }catch (Exception e){
            return "";
        }

    }

    public static String iso2ToIso3(String _iso2){
        // Locale upper-cases the country, so us gives USA; a code with no three-letter form makes
        // getISO3Country throw, returning an empty string.
        Locale l = new Locale("", _iso2);
        try{
            return l.getISO3Country().toUpperCase(Locale.US);
        }catch (Exception e){
            return "";
        }
    }

    public static String getLocaleIso3(Context context) {
        if(context != null) {
            TelephonyManager telephonyManager   = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = telephonyManager.getSimCountryIso();
            if (countryCodeValue == null || countryCodeValue.isEmpty()) {
                countryCodeValue = telephonyManager.getNetworkCountryIso();
            }
            Locale locale;
            // With no SIM or network country, the configured locale's country is used instead.
            if (countryCodeValue == null || countryCodeValue.isEmpty()) {

                locale = context.getResources().getConfiguration().locale;
            }else{
                locale = new Locale("", countryCodeValue);
            }

            return locale.getISO3Country();
        }else{
            return "";
        }

    }

    public static String getLocaleIso2(Context context) {
        if(context != null) {
            TelephonyManager telephonyManager   = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = telephonyManager.getSimCountryIso();
            if (countryCodeValue == null || countryCodeValue.isEmpty()) {
                countryCodeValue = telephonyManager.getNetworkCountryIso();
            }


            // Upper-cases the SIM or network code, gb giving GB; unlike getLocaleIso3 there is no
            // locale fallback.
            return countryCodeValue.toUpperCase();
        }else{
            return "";
        }
    }

    // Order of preference: GPS country, SIM country, IP country, then device locale
    public static String selectCurrentISO(Context context){


        // Saved values are returned as stored, without upper-casing; the final fallback takes the
        // SIM or network code via getLocaleIso2.
        String gpsIso2 = PreferencesManager.getInstance().getString("PREFS_GPS_ISO2");
        if (gpsIso2.length() > 0) {
            return gpsIso2;
        }

        String networkIso2 = PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_CODE");
        if(networkIso2 != null && networkIso2.length() > 0){
            return networkIso2;
        }

        String ipIso2 = PreferencesManager.getInstance().getString("PREFS_LAST_IP_COUNTRY_ISO");
        if (ipIso2.length() > 0) {
            return ipIso2;
        }else {
            return getLocaleIso2(context);
        }
    }
}
