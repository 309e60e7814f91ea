/*
 * Describes a recording to upload: a DID, a package registration id and a local file path. It also
 * holds a destination value chosen by record type. The constructor fixes every field, and the
 * getters expose them to whatever performs the upload.
 */
package com.drarenex.spikko_sdk.api.models;

import com.drarenex.spikko_sdk.Api;

public class FileUploadRequest {

    private String did;
    private String packageRegistrationId;
    private String filePath;
    private String destination;

    public FileUploadRequest(Api.RecordType recordType, String did, String packageRegistrationId, String filePath) {
        this.did = did;
        this.packageRegistrationId = packageRegistrationId;
        this.filePath = filePath;
        // Must run in the constructor because destination has no other setter, and nothing can
        // change it afterwards.
        setDestination(recordType);
    }

    /**
     * VOICE_MAIL maps to "SetPersonalGreeting" and AUTO_ATTENDANT maps to "SetAutoAttendantMenu".
     * Any other RecordType value leaves destination null, and a null recordType throws
     * NullPointerException at the switch.
     */
    private void setDestination(Api.RecordType recordType){
        switch (recordType){
            case VOICE_MAIL:
                destination = "SetPersonalGreeting";
                break;
            case AUTO_ATTENDANT:
                destination = "SetAutoAttendantMenu";
                break;
        }
    }

    public String getDid() {
        return did;
    }

    public String getPackageRegistrationId() {
        return packageRegistrationId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDestination() {
        return destination;
    }
}
