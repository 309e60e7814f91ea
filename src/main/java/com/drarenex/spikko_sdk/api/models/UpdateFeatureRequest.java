/*
 * Sends a single enabled flag that Gson writes under IsEnabled; the class has no getter, so the
 * value is read only through serialization.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class UpdateFeatureRequest {

    @SerializedName("IsEnabled")
    private boolean isEnabled;

    public UpdateFeatureRequest(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
