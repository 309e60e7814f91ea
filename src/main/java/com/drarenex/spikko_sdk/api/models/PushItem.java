/*
 * Carries one push payload's registration id, sender and text, and is Serializable so the item can
 * be handed on whole; content starts as "", so it is null only if set to null.
 */
package com.drarenex.spikko_sdk.api.models;

import java.io.Serializable;

public class PushItem implements Serializable {

    private String packageRegistrationId;
    private String smsFrom;
    private String content = "";

    public String getPackageRegistrationId() {
        return packageRegistrationId;
    }

    public void setPackageRegistrationId(String packageRegistrationId) {
        this.packageRegistrationId = packageRegistrationId;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
