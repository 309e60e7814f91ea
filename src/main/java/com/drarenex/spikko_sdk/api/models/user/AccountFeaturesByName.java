/*
 * Wraps a single RecordingOnDemand object parsed from the RecordingOnDemand JSON key and carries
 * it through a Parcel as a nested Parcelable.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountFeaturesByName implements Parcelable {


    @SerializedName("RecordingOnDemand")
    private RecordingOnDemand recordingOnDemand;


    public void setRecordingOnDemand(RecordingOnDemand recordingOnDemand){
        this.recordingOnDemand = recordingOnDemand;
    }

    public RecordingOnDemand getRecordingOnDemand() {
        return recordingOnDemand;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its data and writes a null field
        // as null, so the reader can either rebuild the object or return null.
        dest.writeParcelable(this.recordingOnDemand, flags);
    }

    public AccountFeaturesByName() {
    }

    protected AccountFeaturesByName(Parcel in) {
        // The RecordingOnDemand class loader is passed so the nested type named in the Parcel can
        // be found when it is unparcelled.
        this.recordingOnDemand = in.readParcelable(RecordingOnDemand.class.getClassLoader());
    }

    public static final Parcelable.Creator<AccountFeaturesByName> CREATOR = new Parcelable.Creator<AccountFeaturesByName>() {
        @Override
        public AccountFeaturesByName createFromParcel(Parcel source) {
            return new AccountFeaturesByName(source);
        }

        @Override
        public AccountFeaturesByName[] newArray(int size) {
            return new AccountFeaturesByName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
