/*
 * Records a device entry tied to a caller id, with ISO country codes, a modification date kept as
 * a raw string and a serverOverride flag. Gson fills it, and it is carried through Parcels.
 * toString lists every field for logging. writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthNumber implements Parcelable {

    @SerializedName("DeviceType")
    private String deviceType;
    /**
     * Kept as the raw JSON string; nothing here parses or validates the date format.
     */
    @SerializedName("ModificationDate")
    private String modificationDate;
    @SerializedName("DeviceId")
    private String deviceId;
    @SerializedName("CallerID")
    private String callerID;
    @SerializedName("Iso3")
    private String iso3;
    @SerializedName("Iso2")
    private String iso2;
    /**
     * Primitive, so a reply without ServerOverride yields false.
     */
    @SerializedName("ServerOverride")
    private boolean serverOverride;


    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }

    public String getDeviceType(){
        return this.deviceType;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public void setModificationDate(String modificationDate){
        this.modificationDate = modificationDate;
    }

    public String getModificationDate() {
        return this.modificationDate;
    }

    public void setServerOverride(boolean serverOverride){
        this.serverOverride = serverOverride;
    }

    public boolean isServerOverride(){
        return serverOverride;
    }

    public void setIso3(String iso3){
        this.iso3 = iso3;
    }

    public String getIso3(){
        return this.iso3;
    }

    public void setCallerID(String callerID){
        this.callerID = callerID;
    }

    public String getCallerID(){
        return this.callerID;
    }

    public void setIso2(String iso2){
        this.iso2 = iso2;
    }

    public String getIso2(){
        return this.iso2;
    }


    @Override
    public String toString() {
        // The field order in this text follows the Parcel order rather than the declaration order;
        // the boolean prints quoted like the strings, for example serverOverride = 'true'.
        return "AuthNumber{" +
                "deviceType = '" + deviceType + '\'' +
                ",deviceId = '" + deviceId + '\'' +
                ",modificationDate = '" + modificationDate + '\'' +
                ",serverOverride = '" + serverOverride + '\'' +
                ",iso3 = '" + iso3 + '\'' +
                ",callerID = '" + callerID + '\'' +
                ",iso2 = '" + iso2 + '\'' +
                "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as deviceType, deviceId, modificationDate, serverOverride, iso3, callerID, iso2,
        // which is not the declaration order, so any new field must be added at the same position
        // on both sides.
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceId);
        dest.writeString(this.modificationDate);
        // The flag is stored as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads any non-zero byte back as true.
        dest.writeByte(this.serverOverride ? (byte) 1 : (byte) 0);
        dest.writeString(this.iso3);
        dest.writeString(this.callerID);
        dest.writeString(this.iso2);
    }

    /**
     * No-argument constructor for building an instance field by field; all strings start null and
     * serverOverride starts false.
     */
    public AuthNumber() {
    }

    protected AuthNumber(Parcel in) {
        this.deviceType = in.readString();
        this.deviceId = in.readString();
        this.modificationDate = in.readString();
        this.serverOverride = in.readByte() != 0;
        this.iso3 = in.readString();
        this.callerID = in.readString();
        this.iso2 = in.readString();
    }

    public static final Parcelable.Creator<AuthNumber> CREATOR = new Parcelable.Creator<AuthNumber>() {
        @Override
        public AuthNumber createFromParcel(Parcel source) {
            return new AuthNumber(source);
        }

        @Override
        public AuthNumber[] newArray(int size) {
            return new AuthNumber[size];
        }
    };
}
