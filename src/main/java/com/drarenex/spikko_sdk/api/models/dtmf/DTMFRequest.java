/*
 * Plain Gson request body with four string fields serialized under the lowercase keys given in
 * each SerializedName; the fields start null and are filled only through the setters.
 */
package com.drarenex.spikko_sdk.api.models.dtmf;

import com.google.gson.annotations.SerializedName;

public class DTMFRequest {

    /**
     * The JSON key comes from the annotation, so renaming the Java field leaves the wire name
     * unchanged, while editing the annotation changes it.
     */
    @SerializedName("destination")
    private String destination;
    @SerializedName("currentcallerid")
    private String currentcallerid;
    @SerializedName("sendcli")
    private String sendcli;
    @SerializedName("calltype")
    private String calltype;

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setCurrentcallerid(String currentcallerid) {
        this.currentcallerid = currentcallerid;
    }

    public String getCurrentcallerid() {
        return currentcallerid;
    }

    public void setSendcli(String sendcli) {
        this.sendcli = sendcli;
    }

    public String getSendcli() {
        return sendcli;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getCalltype() {
        return calltype;
    }
}
