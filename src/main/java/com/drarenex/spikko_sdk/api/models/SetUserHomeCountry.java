package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Account/SetUserHomeCountry: the ISO-2 code under the key "homecountry".
 */
public class SetUserHomeCountry {

    private String homecountry;

    public SetUserHomeCountry(String homecountry) {
        this.homecountry = homecountry;
    }
}
