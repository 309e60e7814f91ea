/*
 * Holds an on-demand recording setting: an email, an enabled flag, a PPM double and a feature
 * name. Gson fills these from the JSON keys in the annotations, and the object is copied through
 * Android Parcels. writeToParcel and the Parcel constructor use the same four-value order: string,
 * flag byte, double, string.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecordingOnDemand implements Parcelable {

    @SerializedName("Email")
    private String email;
    @SerializedName("IsEnabled")
    private boolean isEnabled;
    /**
     * A missing "PPM" key leaves the primitive at 0.0, so a zero value and an absent one cannot be
     * told apart.
     */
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
     * Returns false when the JSON had no "IsEnabled" key, because the primitive field defaults to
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
        // The flag goes out as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true. Changing its width on one side only would misalign the double that follows.
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.pPM);
        dest.writeString(this.featureName);
    }

    public RecordingOnDemand() {
    }

    protected RecordingOnDemand(Parcel in) {
        this.email = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.pPM = in.readDouble();
        this.featureName = in.readString();
    }

    public static final Parcelable.Creator<RecordingOnDemand> CREATOR = new Parcelable.Creator<RecordingOnDemand>() {
        @Override
        public RecordingOnDemand createFromParcel(Parcel source) {
            return new RecordingOnDemand(source);
        }

        @Override
        public RecordingOnDemand[] newArray(int size) {
            return new RecordingOnDemand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
