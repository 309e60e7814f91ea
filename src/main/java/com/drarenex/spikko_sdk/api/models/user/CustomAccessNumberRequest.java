/*
 * Request body that carries an account id, a custom number and a selection type, all as strings.
 * @SerializedName gives the lowercase JSON keys Gson uses. It is also Parcelable, so it can be
 * passed between Android components. writeToParcel and the Parcel constructor must handle the
 * three strings in the same order, and CREATOR is the hook Android calls to rebuild an instance
 * from a Parcel.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomAccessNumberRequest implements Parcelable {

    @SerializedName("accountid")
    private String accountid;

    @SerializedName("customnumber")
    private String customnumber;

    @SerializedName("selectiontype")
    private String selectiontype;

    /**
     * The parameters come in a different order from the fields: account, selection type, then
     * number. Callers that swap the last two send each value under the other JSON key.
     */
    public CustomAccessNumberRequest(String accountId, String selectionType, String customeNumber) {
        accountid = accountId;
        customnumber = customeNumber;
        selectiontype = selectionType;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setCustomnumber(String customnumber) {
        this.customnumber = customnumber;
    }

    public String getCustomnumber() {
        return customnumber;
    }

    public void setSelectiontype(String selectiontype) {
        this.selectiontype = selectiontype;
    }

    public String getSelectiontype() {
        return selectiontype;
    }

    @Override
    public String toString() {
        return
                "CustomAccessNumberRequest{" +
                        "accountid = '" + accountid + '\'' +
                        ",customnumber = '" + customnumber + '\'' +
                        ",selectiontype = '" + selectiontype + '\'' +
                        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, and all three are strings. If this order stops matching
        // the reads in the Parcel constructor, the values come back silently swapped rather than
        // failing.
        dest.writeString(this.accountid);
        dest.writeString(this.customnumber);
        dest.writeString(this.selectiontype);
    }

    /**
     * This leaves every field null until the setters or Gson fill them in.
     */
    public CustomAccessNumberRequest() {
    }

    protected CustomAccessNumberRequest(Parcel in) {
        this.accountid = in.readString();
        this.customnumber = in.readString();
        this.selectiontype = in.readString();
    }

    public static final Creator<CustomAccessNumberRequest> CREATOR = new Creator<CustomAccessNumberRequest>() {
        @Override
        public CustomAccessNumberRequest createFromParcel(Parcel source) {
            return new CustomAccessNumberRequest(source);
        }

        @Override
        public CustomAccessNumberRequest[] newArray(int size) {
            return new CustomAccessNumberRequest[size];
        }
    };
}
