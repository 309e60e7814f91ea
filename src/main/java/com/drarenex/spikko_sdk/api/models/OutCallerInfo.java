/*
 * Holds the line and caller details for an outgoing call. It is Serializable so an instance can be
 * passed whole through Java serialization, and Gson binds the annotated fields to JSON keys.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OutCallerInfo implements Serializable {
    @SerializedName("LineName")
    private String mLineName;
    /**
     * mName, sourceISO and destISO carry no annotation, so under Gson's default naming their JSON
     * keys are the field names themselves, including the m prefix.
     */
    private String mName;
    @SerializedName("OriginalCli")
    private String mLocalPhone;
    @SerializedName("DIDNumber")
    private String mSpikkoPhone;
    private String sourceISO;
    private String destISO;
    /**
     * Starts as "", so getSpikkoCli returns "" instead of null when the JSON lacks SpikkoCli; Gson
     * keeps this initializer because the class has an implicit no-arg constructor.
     */
    @SerializedName("SpikkoCli")
    private String spikkoCli = "";
    public String getLineName() {
        return mLineName;
    }

    public void setLineName(String _lineName) {
        mLineName = _lineName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getLocalPhone() {
        return mLocalPhone;
    }

    public void setLocalPhone(String mLocalPhone) {
        this.mLocalPhone = mLocalPhone;
    }

    public String getSpikkoPhone() {
        return mSpikkoPhone;
    }

    public void setSpikkoPhone(String mSpikkoPhone) {
        this.mSpikkoPhone = mSpikkoPhone;
    }

    public String getSourceISO() {
        return sourceISO;
    }

    public void setSourceISO(String sourceISO) {
        this.sourceISO = sourceISO;
    }

    public String getDestISO() {
        return destISO;
    }

    public void setDestISO(String destISO) {
        this.destISO = destISO;
    }

    public String getSpikkoCli() {
        return spikkoCli;
    }

    public void setSpikkoCli(String spikkoCli) {
        this.spikkoCli = spikkoCli;
    }
}
