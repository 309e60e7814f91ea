/*
 * Turns a device location into country data kept in preferences: raw coordinates, city and country
 * names, and the two-letter code of the first geocoder match. That code, under PREFS_GPS_ISO2, is
 * the first source IsoUtils.selectCurrentISO checks, and an empty string there makes it fall
 * through to its other sources.
 */
package com.drarenex.spikko_sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

public class GeoUtils {

    final private static String TAG = "GeoUtils";
    
    /**
     * Returns the distance in meters from Location.distanceBetween, which writes it into the first
     * array slot as a float; identical points give 0.
     */
    public static double calculateDistance(double _lat0, double _lon0, double _lat1, double _lon1) {
        float[] results = new float[1];
        Location.distanceBetween(_lat0, _lon0, _lat1, _lon1, results);
        return results[0];
    }

    public static void getIsoByLocation(Location _location, Context context) {
        //Save raw location to preferences
        PreferencesManager.getInstance(context).save("PREFS_LAST_GPS_LAT", "" + _location.getLatitude());
        PreferencesManager.getInstance(context).save("PREFS_LAST_GPS_LON", "" + _location.getLongitude());

        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(context);

        try{
            // A blocking lookup that asks for one match only; an IOException leaves addresses
            // null, so the else branch below stores an empty code.
            addresses = geocoder.getFromLocation(_location.getLatitude(), _location.getLongitude(), 1);
        } catch (IOException e) {
            Logger.e(e, TAG);
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String iso2 = address.getCountryCode();

            String city;
            String country;
            // If reading the address fields fails, the city and country are cleared, but iso2 is
            // still saved.
            try{
                country = address.getCountryName();
                city = address.getLocality();
                PreferencesManager.getInstance(context).save("PREFS_CURRENT_GPS_CITY_NAME", city);
                PreferencesManager.getInstance(context).save("PREFS_CURRENT_GPS_COUNTRY_FULL_NAME", country);
            }catch (Exception e){
                Logger.d(TAG + ".getIsoByLocation(): address could not be parsed");
                PreferencesManager.getInstance(context).save("PREFS_CURRENT_GPS_CITY_NAME", "");
                PreferencesManager.getInstance(context).save("PREFS_CURRENT_GPS_COUNTRY_FULL_NAME", "");
            }

            PreferencesManager.getInstance(context).save("PREFS_GPS_ISO2", iso2);
        } else {
            // On a failed or empty lookup only the code is cleared; the city and country from an
            // earlier call stay stored.
            Logger.d(TAG + ".getIsoByLocation(): address was empty");
            PreferencesManager.getInstance(context).save("PREFS_GPS_ISO2", "");
        }
    }
}
