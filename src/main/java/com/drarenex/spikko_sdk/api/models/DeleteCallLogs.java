/*
 * Request body that names one call to delete. It is serialized as a single "callid" key, and its
 * value is fixed at construction.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class DeleteCallLogs {

    @SerializedName("callid")
    private String callId;

    public DeleteCallLogs(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }
}
