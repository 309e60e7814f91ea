/*
 * Request body that sets a caller-ID override for an account. Gson serializes it with the
 * lowercase keys "accountid" and "overridenumber". Values come from the constructor and can be
 * changed through the setters before sending.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class CallerIdRequest {

    @SerializedName("accountid")
    private String accountId;

    @SerializedName("overridenumber")
    private String overrideNumber;

    public CallerIdRequest(String accountId, String overrideNumber) {
        this.accountId = accountId;
        this.overrideNumber = overrideNumber;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOverrideNumber() {
        return overrideNumber;
    }

    public void setOverrideNumber(String overrideNumber) {
        this.overrideNumber = overrideNumber;
    }
}
