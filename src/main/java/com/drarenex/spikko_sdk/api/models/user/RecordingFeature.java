/*
 * Carries recording-feature settings that Gson reads from JSON, and passes them through Android
 * Parcels. Booleans go into the parcel as single bytes and the excluded-numbers list as a generic
 * list. The Parcel constructor reads the seven values back in the same order writeToParcel writes
 * them, so the two methods must change together.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordingFeature implements Parcelable {
    @SerializedName("Email")
    private String email;
    @SerializedName("IsEnabled")
    private boolean isEnabled;
    @SerializedName("RecordingAnnouncement")
    private boolean recordingAnnouncement;
    @SerializedName("RecordingYears")
    private int recordingYears;
    /**
     * Declared as List<Object>, so Gson fills it with whatever JSON values it finds, such as
     * strings, numbers or maps. Every element must be a type that Parcel.writeValue can write, or
     * writeToParcel throws.
     */
    @SerializedName("ExcludedNumbers")
    private List<Object> excludedNumbers;
    @SerializedName("SplitRecordFiles")
    private int splitRecordFiles;
    @SerializedName("FeatureName")
    private String featureName;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setIsEnabled(boolean IsEnabled) {
        this.isEnabled = IsEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setRecordingAnnouncement(boolean RecordingAnnouncement) {
        this.recordingAnnouncement = RecordingAnnouncement;
    }

    public boolean isRecordingAnnouncement() {
        return recordingAnnouncement;
    }

    public void setRecordingYears(int RecordingYears) {
        this.recordingYears = RecordingYears;
    }

    public int getRecordingYears() {
        return recordingYears;
    }

    public void setExcludedNumbers(List<Object> ExcludedNumbers) {
        this.excludedNumbers = ExcludedNumbers;
    }

    public List<Object> getExcludedNumbers() {
        return excludedNumbers;
    }

    public void setSplitRecordFiles(int SplitRecordFiles) {
        this.splitRecordFiles = SplitRecordFiles;
    }

    public int getSplitRecordFiles() {
        return splitRecordFiles;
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
        // Each boolean is stored as one byte, 1 for true and 0 for false; the constructor turns
        // any non-zero byte back into true.
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recordingAnnouncement ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recordingYears);
        // writeList records the size and then each element with a type tag, so the reader can
        // rebuild the values without knowing their classes in advance.
        dest.writeList(this.excludedNumbers);
        dest.writeInt(this.splitRecordFiles);
        dest.writeString(this.featureName);
    }

    public RecordingFeature() {
    }

    protected RecordingFeature(Parcel in) {
        this.email = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.recordingAnnouncement = in.readByte() != 0;
        this.recordingYears = in.readInt();
        // A fresh list is created before readList fills it, so after a round trip this field is
        // never null; a list that was null when written comes back empty.
        this.excludedNumbers = new ArrayList<Object>();
        // The class loader of Object is the boot loader. It covers platform types such as strings,
        // numbers and maps, but not app-defined Parcelable classes inside the list.
        in.readList(this.excludedNumbers, Object.class.getClassLoader());
        this.splitRecordFiles = in.readInt();
        this.featureName = in.readString();
    }

    public static final Parcelable.Creator<RecordingFeature> CREATOR = new Parcelable.Creator<RecordingFeature>() {
        @Override
        public RecordingFeature createFromParcel(Parcel source) {
            return new RecordingFeature(source);
        }

        @Override
        public RecordingFeature[] newArray(int size) {
            return new RecordingFeature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
