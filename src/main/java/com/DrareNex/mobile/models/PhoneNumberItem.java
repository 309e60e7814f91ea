/*
 * Holds one phone number with its type and a message, and can travel inside an Android Parcel.
 * Equality and hashing use only the phone string and ignore letter case, so two items with the
 * same number but different type or message count as equal in sets and maps. The Parcel writer and
 * the Parcel constructor must keep the same field order.
 */
package com.DrareNex.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a phone number, the type associated with it and a message, as a Parcelable object
 */
public class PhoneNumberItem implements Parcelable {

    private String mType;
    private String mPhone;
    private String mMessage;

    /**
     * @return Type of phone number (Home, Work, etc.)
     */
    public String getType() {
        return mType;
    }

    /**
     * @param mType Type of phone number (Home, Work, etc.)
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhoneNumberItem) {
            // Only the phone number is compared, ignoring case; type and message play no part.
            return mPhone.equalsIgnoreCase(((PhoneNumberItem) obj).getPhone());
        }
        else return false;
    }

    @Override
    public int hashCode() {
        // A null phone hashes to 0.
        if (mPhone == null) return 0;
        int h = 0;
        for (int i = 0; i < mPhone.length(); i++) {
            // Each character is folded to one case so the hash agrees with equalsIgnoreCase: "1A"
            // and "1a" both give 31*49+97 = 1616.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mPhone.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order type, phone, message must match the reads in the Parcel constructor, or the
        // fields come back swapped.
        dest.writeString(this.mType);
        dest.writeString(this.mPhone);
        dest.writeString(this.mMessage);
    }

    public PhoneNumberItem() {
    }

    protected PhoneNumberItem(Parcel in) {
        this.mType = in.readString();
        this.mPhone = in.readString();
        this.mMessage = in.readString();
    }

    /**
     * Android uses this creator to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<PhoneNumberItem> CREATOR = new Creator<PhoneNumberItem>() {
        @Override
        public PhoneNumberItem createFromParcel(Parcel source) {
            return new PhoneNumberItem(source);
        }

        @Override
        public PhoneNumberItem[] newArray(int size) {
            return new PhoneNumberItem[size];
        }
    };
}
