/*
 * Plain data holder for a language entry: a language name, a country ISO3 code and a language
 * code, each read and written through its own getter and setter.
 */
package com.DrareNex.mobile.models;

public class Language {
    private String language;
    private String countryISO3;
    private String languageCode;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public Language() {

    }

    public Language(String language, String countryISO3, String languageCode){
        this.language = language;
        this.countryISO3 = countryISO3;
        this.languageCode = languageCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryISO3() {
        return countryISO3;
    }

    public void setCountryISO3(String countryISO3) {
        this.countryISO3 = countryISO3;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
