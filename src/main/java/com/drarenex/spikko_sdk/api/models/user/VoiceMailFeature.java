/*
 * Holds one voicemail feature's settings, filled by Gson from the JSON keys named in the
 * annotations and passable between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must walk the same seven fields in the same order, and CREATOR connects the
 * constructor to Android's unparceling.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VoiceMailFeature implements Parcelable {

    @SerializedName("PersonalGreetingEnabled")
    private boolean personalGreetingEnabled;

    @SerializedName("Options")
    private int options;

    @SerializedName("Email")
    private String email;

    @SerializedName("PersonalGreetingPath")
    private String personalGreetingPath;

    /**
     * Gson binds through this annotation on the field itself, not through accessor names, so the
     * setIsEnabled and isEnabled method pair has no effect on JSON mapping.
     */
    @SerializedName("IsEnabled")
    private boolean isEnabled;

    /**
     * Primitive int, so a missing TimeToVM key leaves it at 0.
     */
    @SerializedName("TimeToVM")
    private int timeToVM;

    @SerializedName("FeatureName")
    private String featureName;

    public void setPersonalGreetingEnabled(boolean personalGreetingEnabled) {
        this.personalGreetingEnabled = personalGreetingEnabled;
    }

    public boolean isPersonalGreetingEnabled() {
        return personalGreetingEnabled;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getOptions() {
        return options;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPersonalGreetingPath(String personalGreetingPath) {
        this.personalGreetingPath = personalGreetingPath;
    }

    public String getPersonalGreetingPath() {
        return personalGreetingPath;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setTimeToVM(int timeToVM) {
        this.timeToVM = timeToVM;
    }

    public int getTimeToVM() {
        return timeToVM;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans become byte 1 or 0, and this order is exactly the order in which the Parcel
        // constructor reads them back.
        dest.writeByte(this.personalGreetingEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.options);
        dest.writeString(this.email);
        dest.writeString(this.personalGreetingPath);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.timeToVM);
        dest.writeString(this.featureName);
    }

    /**
     * Gives Gson a no-argument constructor to call, so any key absent from the JSON leaves its
     * field at the Java default of false, 0 or null.
     */
    public VoiceMailFeature() {
    }

    protected VoiceMailFeature(Parcel in) {
        this.personalGreetingEnabled = in.readByte() != 0;
        this.options = in.readInt();
        this.email = in.readString();
        this.personalGreetingPath = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.timeToVM = in.readInt();
        this.featureName = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<VoiceMailFeature> CREATOR = new Creator<VoiceMailFeature>() {
        @Override
        public VoiceMailFeature createFromParcel(Parcel source) {
            return new VoiceMailFeature(source);
        }

        @Override
        public VoiceMailFeature[] newArray(int size) {
            return new VoiceMailFeature[size];
        }
    };
}
