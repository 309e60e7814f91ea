/*
 * Holds voicemail settings for a Gson request body, turning the OPTIONS enum into the numeric
 * string codes the JSON field carries, with the wait time starting at "30".
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class VoiceMailOptions {

    /**
     * The order of these constants does not affect the wire value, because setVoiceMailOption maps
     * each constant to its code explicitly rather than by ordinal.
     */
    public enum OPTIONS{
        OFF, FORWARD_WHEN_NOT_ANSWERED, ALWAYS_FORWARD
    }


    @SerializedName("timetovoicemail")
    private String timetovoicemail = "30"; // this is the default value
    @SerializedName("voicemailoption")
    private String voicemailoption;
    @SerializedName("email")
    private String email;
    @SerializedName("packageregistrationid")
    private String packageregistrationid;


    public VoiceMailOptions (OPTIONS voicemailoption, String email, String packageregistrationid){
        // Goes through the setter so the enum is stored as its string code; a null option makes
        // the switch throw NullPointerException.
        setVoiceMailOption(voicemailoption);
        this.email = email;
        this.packageregistrationid = packageregistrationid;
    }


    public void setTimeToVoiceMail(String timetovoicemail) {
        this.timetovoicemail = timetovoicemail;
    }

    public String getTTimeToVoiceMail() {
        return timetovoicemail;
    }


    public void setVoiceMailOption(OPTIONS option) {
        // OFF becomes "0", FORWARD_WHEN_NOT_ANSWERED "1" and ALWAYS_FORWARD "2";
        // getVoiceMailOption returns that string, not the enum.
        switch (option){
            case OFF:
                this.voicemailoption = "0";
                break;
            case FORWARD_WHEN_NOT_ANSWERED:
                this.voicemailoption = "1";
                break;
            case ALWAYS_FORWARD:
                this.voicemailoption = "2";
                break;
        }
    }

    public String getVoiceMailOption() {
        return voicemailoption;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPackageRegistrationId(String packageregistrationid) {
        this.packageregistrationid = packageregistrationid;
    }

    public String getPackageRegistrationId() {
        return packageregistrationid;
    }
}
