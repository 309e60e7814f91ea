/*
 * Read-only price model: Gson sets price from the Price key, and it stays 0.0 when that key is
 * missing.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class PricePrefix {
    @SerializedName("Price")
    private double price;

    public double getPrice() {
        return price;
    }
}
