/*
 * Describes one account feature: an enabled flag, a name, an auto attendant menu path, an
 * extension-as-ANI flag and a replay time. Gson fills it, and it is passed between Android
 * components as a Parcelable. The boxed Boolean and Float fields can be null, and the Parcel code
 * writes them with writeValue so that null survives the round trip.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AAMFeature implements Parcelable {


    /**
     * Boxed rather than primitive, so a missing JSON key stays null instead of becoming false.
     */
    @SerializedName("IsEnabled")
    private Boolean isEnabled;
    @SerializedName("FeatureName")
    private String featureName;
    @SerializedName("AutoAttendantMenuPath")
    private String autoAttendantMenuPath;
    @SerializedName("ShowExtensionAsANI")
    private Boolean showExtensionAsANI;
    @SerializedName("TimeToReplay")
    private Float timeToReplay;

    /**
     * @return The isEnabled
     */
    @SerializedName("IsEnabled")
    public Boolean getIsEnabled() {
        return isEnabled;
    }

    /**
     * @param isEnabled The IsEnabled
     */
    @SerializedName("IsEnabled")
    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * @return The featureName
     */
    @SerializedName("FeatureName")
    public String getFeatureName() {
        return featureName;
    }

    /**
     * @param featureName The FeatureName
     */
    @SerializedName("FeatureName")
    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    /**
     * @return The autoAttendantMenuPath
     */
    @SerializedName("AutoAttendantMenuPath")
    public String getAutoAttendantMenuPath() {
        return autoAttendantMenuPath;
    }

    /**
     * @param autoAttendantMenuPath The AutoAttendantMenuPath
     */
    @SerializedName("AutoAttendantMenuPath")
    public void setAutoAttendantMenuPath(String autoAttendantMenuPath) {
        this.autoAttendantMenuPath = autoAttendantMenuPath;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null Boolean or Float is written and read
        // back as null; the order here must match the Parcel constructor exactly.
        dest.writeValue(this.isEnabled);
        dest.writeString(this.featureName);
        dest.writeString(this.autoAttendantMenuPath);
        dest.writeValue(this.showExtensionAsANI);
        dest.writeValue(this.timeToReplay);
    }

    /**
     * The public no-argument constructor leaves every field null until Gson or the setters fill
     * it.
     */
    public AAMFeature() {
    }

    protected AAMFeature(Parcel in) {
        // Each cast relies on writeToParcel having written a Boolean, Float or null at this
        // position; a change in write order would cause a ClassCastException here.
        this.isEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.featureName = in.readString();
        this.autoAttendantMenuPath = in.readString();
        this.showExtensionAsANI = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.timeToReplay = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<AAMFeature> CREATOR = new Parcelable.Creator<AAMFeature>() {
        @Override
        public AAMFeature createFromParcel(Parcel source) {
            return new AAMFeature(source);
        }

        @Override
        public AAMFeature[] newArray(int size) {
            return new AAMFeature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
