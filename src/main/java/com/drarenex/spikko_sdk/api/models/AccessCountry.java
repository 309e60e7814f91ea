/*
 * Gson-mapped model of one access entry: the fields inherited from Country plus dial numbers,
 * priority, supplier, location and region values, and a local id. It implements Parcelable so it
 * can pass between Android components. writeToParcel writes the superclass part first and then
 * this class's fields, and the Parcel constructor reads them back in exactly that order. Any field
 * added to one side must be added at the same position on the other side, or every later value is
 * read into the wrong field.
 */
package com.drarenex.spikko_sdk.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccessCountry extends Country implements Parcelable, Cloneable {

    @SerializedName("DIDNumber")
    private String dIDNumber;

    @SerializedName("CountryDialCode")
    private String countryDialCode;

    @SerializedName("Priority")
    private int priority;

    @SerializedName("SubSupplierID")
    private int subSupplierID;

    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    @SerializedName("LocalProvider")
    private String localProvider;

    @SerializedName("DIDShortNumber")
    private String dIDShortNumber;

    @SerializedName("RegionName")
    private String regionName;

    @SerializedName("LocalAreaCode")
    private String localAreaCode;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key spelled "id". Otherwise it is
     * set through setId. It is carried through parceling but is not a constructor argument.
     */
    private int id;

    /**
     * Passes the three country values up to Country and stores the rest as given. The id stays 0
     * until setId is called.
     */
    public AccessCountry(String countryName, String countryCode2, String countryCode, String dIDNumber, String countryDialCode,
                            int priority, int subSupplierID, String latitude, String longitude, String localProvider, String dIDShortNumber,
                            String regionName, String localAreaCode) {
        super(countryName, countryCode2, countryCode);
        this.dIDNumber = dIDNumber;
        this.countryDialCode = countryDialCode;
        this.priority = priority;
        this.subSupplierID = subSupplierID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.localProvider = localProvider;
        this.dIDShortNumber = dIDShortNumber;
        this.regionName = regionName;
        this.localAreaCode = localAreaCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDIDNumber(String dIDNumber) {
        this.dIDNumber = dIDNumber;
    }

    public String getDIDNumber() {
        return dIDNumber;
    }

    public void setCountryDialCode(String countryDialCode) {
        this.countryDialCode = countryDialCode;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSubSupplierID(int subSupplierID) {
        this.subSupplierID = subSupplierID;
    }

    public int getSubSupplierID() {
        return subSupplierID;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLocalProvider(String localProvider) {
        this.localProvider = localProvider;
    }

    public String getLocalProvider() {
        return localProvider;
    }

    /**
     * Returns the same dIDShortNumber field as getDIDShortNumber, so both getters always give the
     * same value.
     */
    public String getAccessNumber() {
        return dIDShortNumber;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setLocalAreaCode(String localAreaCode) {
        this.localAreaCode = localAreaCode;
    }

    public String getLocalAreaCode() {
        return localAreaCode;
    }

    public void setDIDShortNumber(String dIDShortNumber) {
        this.dIDShortNumber = dIDShortNumber;
    }

    public String getDIDShortNumber() {
        return dIDShortNumber;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first, because the Parcel constructor calls super(in)
        // before it reads anything else.
        super.writeToParcel(dest, flags);
        // id is written straight after the superclass part, and the constructor reads it at the
        // same point. Moving this line means moving the matching read as well.
        dest.writeInt(this.id);
        dest.writeString(this.dIDNumber);
        dest.writeString(this.countryDialCode);
        dest.writeInt(this.priority);
        dest.writeInt(this.subSupplierID);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.localProvider);
        dest.writeString(this.dIDShortNumber);
        dest.writeString(this.regionName);
        dest.writeString(this.localAreaCode);
    }

    /**
     * Used only through CREATOR. It consumes values in the order writeToParcel wrote them:
     * Country's part, then id, then the strings and ints in declaration order.
     */
    protected AccessCountry(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.dIDNumber = in.readString();
        this.countryDialCode = in.readString();
        this.priority = in.readInt();
        this.subSupplierID = in.readInt();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.localProvider = in.readString();
        this.dIDShortNumber = in.readString();
        this.regionName = in.readString();
        this.localAreaCode = in.readString();
    }

    @Override
    public AccessCountry clone() throws CloneNotSupportedException {
        // Narrows the return type to AccessCountry by casting whatever the superclass clone
        // returns.
        return (AccessCountry) super.clone();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor. newArray gives a typed
     * array of the requested size with null slots.
     */
    public static final Parcelable.Creator<AccessCountry> CREATOR = new Parcelable.Creator<AccessCountry>() {
        @Override
        public AccessCountry createFromParcel(Parcel source) {
            return new AccessCountry(source);
        }

        @Override
        public AccessCountry[] newArray(int size) {
            return new AccessCountry[size];
        }
    };

    private static final String TAG = "AccessCountry";
}
