/*
 * Holds three phone strings (code, phone and the original text) and does no parsing of its own;
 * each field starts as "", so a getter returns null only after its setter was given null.
 */
package com.drarenex.spikko_sdk.api.models;

public class PhoneStruct {

    private String mCode = "";
    private String mPhone = "";
    private String mOriginalPhone = "";

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getOriginalPhone() {
        return mOriginalPhone;
    }

    public void setOriginalPhone(String mOriginalPhone) {
        this.mOriginalPhone = mOriginalPhone;
    }

}
