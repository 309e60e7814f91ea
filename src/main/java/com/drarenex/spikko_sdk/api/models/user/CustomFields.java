package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "CustomFields" object of UserInfo. The app reads none of its keys, so it carries no fields;
 * it exists so that UserInfo can be parcelled and stored.
 */
public class CustomFields implements Parcelable {

    public CustomFields() {
    }

    protected CustomFields(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel source) {
            return new CustomFields(source);
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };
}
