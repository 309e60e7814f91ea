/*
 * Holds an error body from the service, with Gson mapping the Description, ErrorCode,
 * InternalDescription and MethodName keys onto the m-prefixed fields.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SpikkoError {

    @SerializedName("Description")
    private String mDescription;
    /**
     * A boxed Long rather than a long, so a missing or null ErrorCode reads as null, and unboxing
     * it straight into a long throws a NullPointerException.
     */
    @SerializedName("ErrorCode")
    private Long mErrorCode;
    @SerializedName("InternalDescription")
    private String mInternalDescription;
    @SerializedName("MethodName")
    private String mMethodName;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Long getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(Long errorCode) {
        mErrorCode = errorCode;
    }

    public String getInternalDescription() {
        return mInternalDescription;
    }

    public void setInternalDescription(String internalDescription) {
        mInternalDescription = internalDescription;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public void setMethodName(String methodName) {
        mMethodName = methodName;
    }

}
