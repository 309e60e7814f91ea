/*
 * Carries the result of an IP-to-location lookup as read by Gson, mapping each capitalised JSON
 * key to a plain String field with a setter and a getter; nothing here parses or checks the
 * values.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class Ip2LocatiobResponse {

    @SerializedName("CountryLong")
    private String countryLong;
    @SerializedName("Region")
    private String region;
    /**
     * Latitude and Longitude are kept as text, and Gson still reads a JSON number into these
     * String fields, so callers convert them with Double.parseDouble and handle a failed parse.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("City")
    private String city;
    /**
     * The field starts with a lowercase i, so the annotation supplies the IPAddress key, while the
     * getter and setter use the capitalised form.
     */
    @SerializedName("IPAddress")
    private String iPAddress;
    @SerializedName("CountryShort")
    private String countryShort;
    @SerializedName("Longitude")
    private String longitude;

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setIPAddress(String iPAddress) {
        this.iPAddress = iPAddress;
    }

    public String getIPAddress() {
        return iPAddress;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
