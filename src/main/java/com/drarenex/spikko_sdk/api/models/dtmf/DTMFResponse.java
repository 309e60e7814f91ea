/*
 * Gson target for a reply whose capitalized JSON keys map to camelCase fields through
 * SerializedName; the setters only assign, and nothing checks the values.
 */
package com.drarenex.spikko_sdk.api.models.dtmf;

import com.google.gson.annotations.SerializedName;

public class DTMFResponse {

    @SerializedName("ROD")
    private String rOD;
    /**
     * Primitive int, so a reply without RequestId leaves it at 0 rather than null, and a missing
     * id cannot be told apart from an id of 0.
     */
    @SerializedName("RequestId")
    private int requestId;
    @SerializedName("CallType")
    private String callType;
    @SerializedName("Error")
    private String error;
    @SerializedName("SourceACK")
    private String sourceACK;

    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    public int getRequestId(){ return this.requestId;}

    public void setROD(String ROD){
        this.rOD = ROD;
    }

    public String getROD(){return this.rOD;}

    public void setCallType(String callType){
        this.callType = callType;
    }

    public String getCallType() {
        return this.callType;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return this.error;
    }

    public void setSourceACK(String sourceACK) {
        this.sourceACK = sourceACK;
    }

    public String getSourceACK() {
        return this.sourceACK;
    }
}
