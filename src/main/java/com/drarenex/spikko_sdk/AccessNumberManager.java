/*
 * Picks the access number to dial from a list of AccessCountry entries. The two
 * getAutoAccessNumber overloads share one algorithm. A single entry wins outright. Otherwise the
 * stored GPS or IP coordinates feed the private nearest-country search, with the highest priority
 * entry as fallback. The result is then reconciled with the last sent number kept in
 * PreferencesManager. The manual getters instead return pending temporary values while the update
 * flag is set, and the user's own setting otherwise.
 */
package com.drarenex.spikko_sdk;

import android.content.Context;
import android.location.LocationManager;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.utils.GeoUtils;

import java.util.Collections;
import java.util.List;

public class AccessNumberManager {
    /**
     * Uses the last stored GPS coordinates and passes "0" as the default for each key, so with
     * nothing stored the distances are measured from latitude 0, longitude 0.
     */
    public static AccessCountry getNearestAccessCountry(List<AccessCountry> accessCountries) {
        return getNearestAccessCountry(accessCountries, Double.parseDouble(PreferencesManager.getInstance().getStringWithDefault("PREFS_LAST_GPS_LAT", "0")), Double.parseDouble(PreferencesManager.getInstance().getStringWithDefault("PREFS_LAST_GPS_LON", "0")));
    }

    /**
     * Scans the list once for the closest entry by GeoUtils.calculateDistance, and returns null
     * for an empty list or when no entry qualifies.
     */
    private static AccessCountry getNearestAccessCountry(List<AccessCountry> accessCountries, double Lat, double Lon) {
        AccessCountry searchedAccessCountry = null;
        try {
            double nearDistance = Double.MAX_VALUE;
            for (AccessCountry accessCountry : accessCountries) {
                // Entries with an empty latitude or longitude are skipped rather than treated as
                // 0.
                if (!accessCountry.getLatitude().isEmpty() && !accessCountry.getLongitude().isEmpty()) {
                    double distance = GeoUtils.calculateDistance(Double.parseDouble(accessCountry.getLatitude()), Double.parseDouble(accessCountry.getLongitude()), Lat, Lon);
                    // Only entries with priority above 0 can be chosen, and the strict less-than
                    // keeps the earlier of two entries at equal distance.
                    if (distance < nearDistance && accessCountry.getPriority() > 0) {
                        nearDistance = distance;
                        searchedAccessCountry = accessCountry;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return searchedAccessCountry;

    }
    /**
     * Returns null only when the list is empty and no last sent number is stored. Throws when
     * several entries exist but the chosen coordinates are empty.
     */
    public static String getAutoAccessNumber(Context context, List<AccessCountry> accessCountries) throws Exception {
        String auto_access_number;
        if (accessCountries.size() > 0) {
            // A single entry is used without reading location or checking its priority.
            if (accessCountries.size() == 1) {
                auto_access_number = accessCountries.get(0).getAccessNumber();
            } else {

                boolean gpsEnabled = isGpsEnabled(context);

                // With location on, the GPS keys are read, otherwise the IP keys. The stored IP
                // value is the default either way, so missing GPS data falls back to the IP
                // position.
                String lat = PreferencesManager.getInstance().getStringWithDefault(gpsEnabled ? "PREFS_LAST_GPS_LAT" : "PREFS_LAST_IP_LAT", PreferencesManager.getInstance().getString("PREFS_LAST_IP_LAT"));
                String lon = PreferencesManager.getInstance().getStringWithDefault(gpsEnabled ? "PREFS_LAST_GPS_LON" : "PREFS_LAST_IP_LON", PreferencesManager.getInstance().getString("PREFS_LAST_IP_LON"));

                if (lat.isEmpty() || lon.isEmpty())
                    throw new Exception("Latitude or Longitude is empty");

                AccessCountry accessCountry = getNearestAccessCountry(accessCountries, Double.parseDouble(lat), Double.parseDouble(lon));
                if (accessCountry != null) {
                    auto_access_number = accessCountry.getAccessNumber();
                } else {
                    // No entry with priority above 0 had usable coordinates, so the list is sorted
                    // by priority, highest first. This reorders the caller's list in place.
                    Collections.sort(accessCountries, (model1, model2) -> {
                        if (model1 != null && model2 != null)
                            return Integer.compare(model2.getPriority(), model1.getPriority());

                        return 0;
                    });

                    auto_access_number = accessCountries.get(0).getAccessNumber();
                }
            }
        } else {
            auto_access_number = null;
        }

        String last_sent_access_number = PreferencesManager.getInstance().getString("PREFS_LAST_SENT_ACCESS_NUMBER");

        // A newly chosen number that differs from the last sent one, ignoring case, wins. For
        // example, auto "100" with last sent "200" returns "100", while auto null with last sent
        // "200" returns "200".
        if (auto_access_number != null && !auto_access_number.equalsIgnoreCase(last_sent_access_number)) {
            return auto_access_number;
        } else if(last_sent_access_number != null){
            return last_sent_access_number;
        } else {
            return auto_access_number;
        }
    }

    /**
     * Makes the same selection as the Context overload, but the caller supplies whether location
     * is enabled instead of asking LocationManager.
     */
    public static String getAutoAccessNumber(boolean gpsEnabled, List<AccessCountry> accessCountries) throws Exception {
        String auto_access_number;
        if (accessCountries.size() > 0) {
            if (accessCountries.size() == 1) {
                auto_access_number = accessCountries.get(0).getAccessNumber();
            } else {

                String lat = PreferencesManager.getInstance().getStringWithDefault(gpsEnabled ? "PREFS_LAST_GPS_LAT" : "PREFS_LAST_IP_LAT", PreferencesManager.getInstance().getString("PREFS_LAST_IP_LAT"));
                String lon = PreferencesManager.getInstance().getStringWithDefault(gpsEnabled ? "PREFS_LAST_GPS_LON" : "PREFS_LAST_IP_LON", PreferencesManager.getInstance().getString("PREFS_LAST_IP_LON"));

                if (lat.isEmpty() || lon.isEmpty())
                    throw new Exception("Latitude or Longitude is empty");

                AccessCountry accessCountry = getNearestAccessCountry(accessCountries, Double.parseDouble(lat), Double.parseDouble(lon));
                if (accessCountry != null) {
                    auto_access_number = accessCountry.getAccessNumber();
                } else {
                    Collections.sort(accessCountries, (model1, model2) -> {
                        if (model1 != null && model2 != null)
                            return Integer.compare(model2.getPriority(), model1.getPriority());

                        return 0;
                    });

                    auto_access_number = accessCountries.get(0).getAccessNumber();
                }
            }
        } else {
            auto_access_number = null;
        }

        String last_sent_access_number = PreferencesManager.getInstance().getString("PREFS_LAST_SENT_ACCESS_NUMBER");

        if (auto_access_number != null && !auto_access_number.equalsIgnoreCase(last_sent_access_number)) {
            return auto_access_number;
        } else if(last_sent_access_number != null){
            return last_sent_access_number;
        } else {
            return auto_access_number;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Counts the network provider as well as GPS, so either being on selects the GPS
        // preference keys. A missing LocationManager reads as disabled.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static String getManualAccessNumber(UserInfo userInfo) {
        // While PREFS_NEED_UPDATE_ACCESS_NUMBER is set, the pending value in the temporary
        // preference is returned instead of the user's current custom access number.
        return PreferencesManager.getInstance().getBoolean("PREFS_NEED_UPDATE_ACCESS_NUMBER") ? PreferencesManager.getInstance().getString("PREFS_ACCESS_NUMBER_TEMP") : userInfo.getCustomAccessNumber().getCurrentAccessNumber();
    }

    public static String getAccessNumberSelectionType(UserInfo userInfo){
        // Mirrors getManualAccessNumber for the selection type, converting the user's value with
        // String.valueOf so both branches return text.
        return PreferencesManager.getInstance().getBoolean("PREFS_NEED_UPDATE_ACCESS_NUMBER") ? PreferencesManager.getInstance().getString("PREFS_ACCESS_NUMBER_SELECTION_TEMP") : String.valueOf(userInfo.getCustomAccessNumber().getAccessNumberSelectionType());
    }
}
