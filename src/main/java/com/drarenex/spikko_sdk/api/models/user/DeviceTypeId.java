/*
 * Pairs a device id with a device type as two strings under the keys deviceid and devicetype. It
 * can be built directly, filled by Gson, or rebuilt from a Parcel. Its toString gives a readable
 * one-line dump of both fields.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceTypeId implements Parcelable {

    @SerializedName("deviceid")
    private String deviceid;

    @SerializedName("devicetype")
    private String devicetype;

    /**
     * Unlike CustomAccessNumberRequest, the arguments here follow the field order: id first, then
     * type.
     */
    public DeviceTypeId(String deviceId, String deviceType) {
        deviceid = deviceId;
        devicetype = deviceType;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getDevicetype() {
        return devicetype;
    }

    @Override
    public String toString() {
        // For id "d1" and type "phone" this yields DeviceTypeId{deviceid = 'd1',devicetype =
        // 'phone'}; a null field prints as 'null'.
        return
                "DeviceTypeId{" +
                        "deviceid = '" + deviceid + '\'' +
                        ",devicetype = '" + devicetype + '\'' +
                        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id then type must match the two reads in the Parcel constructor.
        dest.writeString(this.deviceid);
        dest.writeString(this.devicetype);
    }

    public DeviceTypeId() {
    }

    protected DeviceTypeId(Parcel in) {
        this.deviceid = in.readString();
        this.devicetype = in.readString();
    }

    public static final Creator<DeviceTypeId> CREATOR = new Creator<DeviceTypeId>() {
        @Override
        public DeviceTypeId createFromParcel(Parcel source) {
            return new DeviceTypeId(source);
        }

        @Override
        public DeviceTypeId[] newArray(int size) {
            return new DeviceTypeId[size];
        }
    };
}
