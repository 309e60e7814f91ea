/*
 * Represents one caller id choice returned by the server: display text, number, prefix and ISO
 * codes. It also holds three client-only fields, with no SerializedName, for selection state and
 * the owning package. Instances travel through Parcels and can be copied as a list with cloneList.
 * cloneList relies on the shallow field copy from Object.clone, so selection flags can change on
 * the copies without touching the originals.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class AvailableCallerId implements Parcelable, Cloneable{

    private final static String TAG = AvailableCallerId.class.getSimpleName();

    /**
     * The JSON key FreeText is stored in a field named title; the constructor's freeText parameter
     * and the freeText label in toString refer to this same value.
     */
    @SerializedName("FreeText")
    private String title;
    /**
     * Changing the spelling in the annotation would change the JSON key Gson matches, so it must
     * stay identical to the key in the data.
     */
    @SerializedName("Acitve")
    private boolean acitve;
    @SerializedName("Id")
    private long id;
    @SerializedName("Prefix")
    private String prefix;
    @SerializedName("Iso3")
    private String iso3;
    @SerializedName("CLINumber")
    private String cLINumber;
    @SerializedName("Iso2")
    private String iso2;

    /**
     * Client-side state not mapped by SerializedName; the Parcel code carries it together with
     * isSelectedForOffline, and both start false.
     */
    private boolean isSelected;

    private String belongToPackageId;

    private boolean isSelectedForOffline;


    public String getBelongToPackageId() {
        return belongToPackageId;
    }

    public void setBelongToPackageId(String belongToPackageId) {
        this.belongToPackageId = belongToPackageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAcitve(boolean acitve) {
        this.acitve = acitve;
    }

    public boolean isAcitve() {
        return acitve;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public String getIso3() {
        return iso3;
    }

    public void setCLINumber(String cLINumber) {
        this.cLINumber = cLINumber;
    }

    public String getCLINumber() {
        return cLINumber;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public String getIso2() {
        return iso2;
    }

    /**
     * Sets only the seven server fields; isSelected and isSelectedForOffline start false and
     * belongToPackageId starts null.
     */
    public AvailableCallerId(String freeText, boolean acitve, long id, String prefix, String iso3, String cLINumber, String iso2) {
        this.title = freeText;
        this.acitve = acitve;
        this.id = id;
        this.prefix = prefix;
        this.iso3 = iso3;
        this.cLINumber = cLINumber;
        this.iso2 = iso2;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectedForOffline() {
        return isSelectedForOffline;
    }

    public void setSelectedForOffline(boolean selectedForOffline) {
        isSelectedForOffline = selectedForOffline;
    }

    public AvailableCallerId() {
    }

    @Override
    public String toString() {
        // Labels the output "Response" and omits the three client-only fields.
        return "Response{" +
                "freeText = '" + title + '\'' +
                ",acitve = '" + acitve + '\'' +
                ",id = '" + id + '\'' +
                ",prefix = '" + prefix + '\'' +
                ",iso3 = '" + iso3 + '\'' +
                ",cLINumber = '" + cLINumber + '\'' +
                ",iso2 = '" + iso2 + '\'' +
                "}";
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.acitve ? (byte) 1 : (byte) 0);
        dest.writeLong(this.id);
        dest.writeString(this.prefix);
        dest.writeString(this.iso3);
        dest.writeString(this.cLINumber);
        dest.writeString(this.iso2);
        // The two selection flags are parcelled as single bytes after the seven server fields; the
        // Parcel constructor reads in this exact order, so both sides must change together.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelectedForOffline ? (byte) 1 : (byte) 0);
    }

    protected AvailableCallerId(Parcel in) {
        this.title = in.readString();
        this.acitve = in.readByte() != 0;
        this.id = in.readLong();
        this.prefix = in.readString();
        this.iso3 = in.readString();
        this.cLINumber = in.readString();
        this.iso2 = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isSelectedForOffline = in.readByte() != 0;
    }

    public static final Creator<AvailableCallerId> CREATOR = new Creator<AvailableCallerId>() {
        @Override
        public AvailableCallerId createFromParcel(Parcel source) {
            return new AvailableCallerId(source);
        }

        @Override
        public AvailableCallerId[] newArray(int size) {
            return new AvailableCallerId[size];
        }
    };

    public static ArrayList<AvailableCallerId> cloneList(ArrayList<AvailableCallerId> list){
        // A null list yields a new empty list rather than null, so callers can iterate the result
        // directly.
        if (list == null)
            return new ArrayList<>();

        ArrayList<AvailableCallerId> clonedList = new ArrayList<>(list.size());
        for (AvailableCallerId item : list) {
            try {
                // Object.clone copies each field, so strings are shared and primitives are copied;
                // because the class implements Cloneable, the catch is not reached for items of
                // this class, but a null element would throw NullPointerException here.
                clonedList.add((AvailableCallerId) item.clone());
            } catch (CloneNotSupportedException e) {
                Logger.e(e, TAG);
            }
        }
        return clonedList;
    }
}
