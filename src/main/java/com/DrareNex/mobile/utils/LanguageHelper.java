/*
 * Decides which of two supported languages the app uses and applies it to the process and to the
 * context's resources. getDefaultIsoLanguage picks the code from the stored preference first, then
 * from the device language, then falls back to "en", and it stores whatever it picks.
 * initLanguage, getPositionByLanguageCode and getDefaultLanguage all go through it. The two public
 * arrays are parallel: index i of countryCode is the country paired with the language at index i.
 */
package com.DrareNex.mobile.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.DrareNex.mobile.models.Language;
import com.drarenex.spikko_sdk.api.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageHelper {

    /**
     * Order matters: getPositionByLanguageCode returns indices into this array, and getAllLanguage
     * builds its list in this same order.
     */
    public static final String[] languagesCode = {"en", "iw"};
    public static final String[] countryCode = {"US", "IL"};

    public static void initLanguage(Context context) {
        setLanguage(context, getDefaultIsoLanguage());
    }

    public static String getDefaultIsoLanguage() {
        String selectedLanguage = PreferencesManager.getInstance().getSelectedLanguage();
        if (selectedLanguage != null && !selectedLanguage.isEmpty())
            return selectedLanguage;

        String deviceLanguage = Locale.getDefault().getLanguage();
        for (String languageCode : languagesCode) {
            if (languageCode.equals(deviceLanguage)) {
                PreferencesManager.getInstance().setSelectedLanguage(deviceLanguage);

                return deviceLanguage;
            }
        }

        // Reached when the device language, for example "fr", matches neither entry; storing "en"
        // means later calls return the stored value at once.
        PreferencesManager.getInstance().setSelectedLanguage("en");

        return "en";
    }

    /**
     * Compares the stored selection directly, without the fallback in getDefaultIsoLanguage, so it
     * expects a selection to be stored already, as initLanguage does.
     */
    public static boolean defaultIsEng() {
        return PreferencesManager.getInstance().getSelectedLanguage().equals("en");
    }

    public static boolean defaultIsHebrew() {
        return PreferencesManager.getInstance().getSelectedLanguage().equals("iw");
    }

    public static int getPositionByLanguageCode() {
        String defaultLanguageCode = getDefaultIsoLanguage();

        for (int i = 0; i < languagesCode.length; i++) {
            if (languagesCode[i].equals(defaultLanguageCode))
                return i;
        }

        // Reached only when the stored selection is a code that is not in languagesCode.
        return 0;
    }

    public static void setLanguage(Context context, String isoLanguage) {
        PreferencesManager.getInstance().setSelectedLanguage(isoLanguage);
        Configuration config = context.getResources().getConfiguration();
        // Only the language changes and the current configuration's country is kept, so with
        // country "IL" and language "en" the locale becomes en_IL.
        Locale locale = new Locale(isoLanguage, config.locale.getCountry());
        Locale.setDefault(locale);
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static ArrayList<Language> getAllLanguage(Context context) {
        ArrayList<Language> languages = new ArrayList<>();
        for (int i = 0; i < languagesCode.length; i++) {
            Locale locale = new Locale(languagesCode[i], countryCode[i]);
            Language language = new Language();
            language.setCountryISO3(locale.getISO3Country());
            // The locale is both the subject and the display locale, so each language name comes
            // out in that language itself.
            language.setLanguage(locale.getDisplayLanguage(locale));
            language.setLanguageCode(locale.getLanguage());
            languages.add(language);
        }

        return languages;
    }

    public static Language getDefaultLanguage() {
        String isoLanguage = getDefaultIsoLanguage();
        Locale locale = new Locale(isoLanguage, getCountryCode(isoLanguage));
        return new Language(locale.getDisplayLanguage(locale) , locale.getISO3Country() , locale.getLanguage());
    }

    private static String getCountryCode(String isoLanguage) {
        for (int i = 0; i < languagesCode.length; i++) {
            if (languagesCode[i].equals(isoLanguage))
                return countryCode[i];
        }

        return countryCode[0];
    }

}
