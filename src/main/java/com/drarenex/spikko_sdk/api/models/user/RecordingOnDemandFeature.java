/*
 * Carries an email, an enabled flag, a PPM double and a feature name, mapped by Gson from the
 * annotated JSON keys and copied through Android Parcels. Its fields, keys and parcel layout match
 * RecordingOnDemand field for field, but the two are separate types, so a change to one layout
 * does not carry over to the other.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecordingOnDemandFeature implements Parcelable {
    @SerializedName("Email")
    private String email;
    @SerializedName("IsEnabled")
    private boolean isEnabled;
    @SerializedName("PPM")
    private double pPM;
    @SerializedName("FeatureName")
    private String featureName;

    public void setEmail(String Email) {
        this.email = Email;
    }

    public String getEmail() {
        return email;
    }

    public void setIsEnabled(boolean IsEnabled) {
        this.isEnabled = IsEnabled;
    }

    /**
     * Returns false when the JSON had no "IsEnabled" key, since the primitive field defaults to
     * false.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setPPM(double PPM) {
        this.pPM = PPM;
    }

    public double getPPM() {
        return pPM;
    }

    public void setFeatureName(String FeatureName) {
        this.featureName = FeatureName;
    }

    public String getFeatureName() {
        return featureName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        // The flag is written as a single byte, 1 for true and 0 for false, between the email and
        // the PPM double.
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.pPM);
        dest.writeString(this.featureName);
    }

    public RecordingOnDemandFeature() {
    }

    /**
     * Reads email, flag byte, PPM and feature name in the order they were written; any non-zero
     * flag byte becomes true.
     */
    protected RecordingOnDemandFeature(Parcel in) {
        this.email = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.pPM = in.readDouble();
        this.featureName = in.readString();
    }

    /**
     * Android finds this factory through the CREATOR field when it unparcels the type;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Parcelable.Creator<RecordingOnDemandFeature> CREATOR = new Parcelable.Creator<RecordingOnDemandFeature>() {
        @Override
        public RecordingOnDemandFeature createFromParcel(Parcel source) {
            return new RecordingOnDemandFeature(source);
        }

        @Override
        public RecordingOnDemandFeature[] newArray(int size) {
            return new RecordingOnDemandFeature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
