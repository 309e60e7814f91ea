/*
 * Gson model of an upload reply. It holds only the value of the "URL" key, and that value is null
 * if the key is absent.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class FileUploadResponse {

    @SerializedName("URL")
    private String url;

    public String getUrl() {
        return url;
    }
}
