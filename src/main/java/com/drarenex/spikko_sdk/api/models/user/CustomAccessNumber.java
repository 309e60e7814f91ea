/*
 * Holds the current access number string together with two int codes for how it was selected and
 * overridden; Gson fills it, and it is passed between Android components as a Parcelable.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomAccessNumber implements Parcelable {

    @SerializedName("CurrentAccessNumber")
    private String currentAccessNumber;
    /**
     * The int codes are stored as received with no range check; their meanings are not defined
     * here, and a missing key leaves them at 0.
     */
    @SerializedName("AccessNumberSelectionType")
    private int accessNumberSelectionType;
    @SerializedName("AccessNumberOverrideType")
    private int accessNumberOverrideType;


    public void setCurrentAccessNumber(String currentAccessNumber){
        this.currentAccessNumber = currentAccessNumber;
    }

    public String getCurrentAccessNumber(){
        return currentAccessNumber;
    }


    public void setAccessNumberSelectionType(int accessNumberSelectionType){
        this.accessNumberSelectionType = accessNumberSelectionType;
    }

    public int getAccessNumberSelectionType(){
        return this.accessNumberSelectionType;
    }


    public void setAccessNumberOverrideType(int accessNumberOverrideType){
        this.accessNumberOverrideType = accessNumberOverrideType;
    }

    public int getAccessNumberOverrideType(){
        return this.accessNumberOverrideType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as string, int, int, the same order the Parcel constructor reads them; a null
        // number string round-trips as null.
        dest.writeString(this.currentAccessNumber);
        dest.writeInt(this.accessNumberSelectionType);
        dest.writeInt(this.accessNumberOverrideType);
    }

    /**
     * Lets callers and Gson create an empty instance alongside the protected Parcel constructor;
     * the number starts null and both codes start at 0.
     */
    public CustomAccessNumber() {
    }

    protected CustomAccessNumber(Parcel in) {
        this.currentAccessNumber = in.readString();
        this.accessNumberSelectionType = in.readInt();
        this.accessNumberOverrideType = in.readInt();
    }

    public static final Parcelable.Creator<CustomAccessNumber> CREATOR = new Parcelable.Creator<CustomAccessNumber>() {
        @Override
        public CustomAccessNumber createFromParcel(Parcel source) {
            return new CustomAccessNumber(source);
        }

        @Override
        public CustomAccessNumber[] newArray(int size) {
            return new CustomAccessNumber[size];
        }
    };
}
