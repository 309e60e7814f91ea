/*
 * Holds an auth number string and a forced flag, read from JSON keys that match the capitalised
 * field names. It is Parcelable, writing the string and then the flag as one byte.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomAuthNumber implements Parcelable {

    @SerializedName("AuthNumber")
    private String AuthNumber;

    @SerializedName("Forced")
    private boolean Forced;

    public void setAuthNumber(String AuthNumber) {
        this.AuthNumber = AuthNumber;
    }

    public String getAuthNumber() {
        return AuthNumber;
    }

    public void setForced(boolean Forced) {
        this.Forced = Forced;
    }

    public boolean isForced() {
        return Forced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.AuthNumber);
        // The boolean is stored as a single byte, 1 for true and 0 for false. The reader treats
        // any nonzero byte as true.
        dest.writeByte(this.Forced ? (byte) 1 : (byte) 0);
    }

    public CustomAuthNumber() {
    }

    protected CustomAuthNumber(Parcel in) {
        this.AuthNumber = in.readString();
        this.Forced = in.readByte() != 0;
    }

    public static final Creator<CustomAuthNumber> CREATOR = new Creator<CustomAuthNumber>() {
        @Override
        public CustomAuthNumber createFromParcel(Parcel source) {
            return new CustomAuthNumber(source);
        }

        @Override
        public CustomAuthNumber[] newArray(int size) {
            return new CustomAuthNumber[size];
        }
    };
}
