/*
 * Holds one product record that Gson reads from JSON, and moves it between Android components as a
 * Parcelable. Gson fills the annotated fields by their JSON keys, and callers read or change them
 * through plain getters and setters. writeToParcel and the Parcel constructor copy all sixteen
 * values in one fixed order. Both paths use the same fields, so a field added to the class must go
 * into both parcel methods at the same position, or it will not survive a round trip.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductItem implements Parcelable {
    @SerializedName("TotalMinutes")
    private String totalMinutes;
    @SerializedName("ExternalProductName")
    private String externalProductName;
    @SerializedName("AdditionalMinutePrice")
    private String additionalMinutePrice;
    @SerializedName("ProductType")
    private String productType;
    @SerializedName("ProductID")
    private String productID;
    @SerializedName("Freetext")
    private String freetext;
    @SerializedName("DivertLocation")
    private String divertLocation;
    @SerializedName("Name")
    private String name;
    /**
     * Price is the only numeric field. When the JSON has no "Price" key it keeps the default 0.0
     * rather than null, so a zero price and a missing price look the same.
     */
    @SerializedName("Price")
    private double price;
    @SerializedName("RemainingMinutes")
    private String remainingMinutes;
    @SerializedName("DivertLocationISO")
    private String divertLocationISO;
    @SerializedName("DIDLocationISO")
    private String dIDLocationISO;
    @SerializedName("DIDLocation")
    private String dIDLocation;
    @SerializedName("DID")
    private String dID;
    @SerializedName("Divert")
    private String divert;
    private String formattedDid;

    public void setTotalMinutes(String totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public String getTotalMinutes() {
        return totalMinutes;
    }

    public void setExternalProductName(String externalProductName) {
        this.externalProductName = externalProductName;
    }

    public String getExternalProductName() {
        return externalProductName;
    }

    public void setAdditionalMinutePrice(String additionalMinutePrice) {
        this.additionalMinutePrice = additionalMinutePrice;
    }

    public String getAdditionalMinutePrice() {
        return additionalMinutePrice;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }

    public void setFreetext(String freetext) {
        this.freetext = freetext;
    }

    /**
     * Unlike the other getters, this one never returns null: a missing "Freetext" value comes back
     * as an empty string, so callers can put it into text without a null check.
     */
    public String getFreetext() {
        if(freetext != null)
            return freetext;
        else
            return "";
    }

    public void setDivertLocation(String divertLocation) {
        this.divertLocation = divertLocation;
    }

    public String getDivertLocation() {
        return divertLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setRemainingMinutes(String remainingMinutes) {
        this.remainingMinutes = remainingMinutes;
    }

    public String getRemainingMinutes() {
        return remainingMinutes;
    }

    public void setDivertLocationISO(String divertLocationISO) {
        this.divertLocationISO = divertLocationISO;
    }

    public String getDivertLocationISO() {
        return divertLocationISO;
    }

    public void setDIDLocationISO(String dIDLocationISO) {
        this.dIDLocationISO = dIDLocationISO;
    }

    public String getDIDLocationISO() {
        return dIDLocationISO;
    }

    public void setDIDLocation(String dIDLocation) {
        this.dIDLocation = dIDLocation;
    }

    public String getDIDLocation() {
        return dIDLocation;
    }

    public void setDID(String dID) {
        this.dID = dID;
    }

    public String getDID() {
        return dID;
    }

    public void setDivert(String divert) {
        this.divert = divert;
    }

    public String getDivert() {
        return divert;
    }

    /**
     * The empty constructor lets Gson and callers build an instance and fill it through setters;
     * every String field starts as null and price starts as 0.0.
     */
    public ProductItem() {

    }

    /**
     * Construct ProductItem from the parcel.
     *
     * @param in Parcel.
     */
    protected ProductItem(Parcel in) {
        // Reads the values in exactly the order writeToParcel writes them: eight strings, the
        // double price, then seven strings ending with formattedDid. Reading any value out of
        // place would shift the position of every later read and corrupt the fields after it.
        this.totalMinutes = in.readString();
        this.externalProductName = in.readString();
        this.additionalMinutePrice = in.readString();
        this.productType = in.readString();
        this.productID = in.readString();
        this.freetext = in.readString();
        this.divertLocation = in.readString();
        this.name = in.readString();
        this.price = in.readDouble();
        this.remainingMinutes = in.readString();
        this.divertLocationISO = in.readString();
        this.dIDLocationISO = in.readString();
        this.dIDLocation = in.readString();
        this.dID = in.readString();
        this.divert = in.readString();
        this.formattedDid = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and a double, with no file descriptors
        // to flag.
        return 0;
    }

    /**
     * Writes all fields to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString stores a null as a null marker that reads back as null, so null fields
        // survive the round trip; getFreetext still turns a null into "".
        dest.writeString(this.totalMinutes);
        dest.writeString(this.externalProductName);
        dest.writeString(this.additionalMinutePrice);
        dest.writeString(this.productType);
        dest.writeString(this.productID);
        dest.writeString(this.freetext);
        dest.writeString(this.divertLocation);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeString(this.remainingMinutes);
        dest.writeString(this.divertLocationISO);
        dest.writeString(this.dIDLocationISO);
        dest.writeString(this.dIDLocation);
        dest.writeString(this.dID);
        dest.writeString(this.divert);
        dest.writeString(this.formattedDid);
    }

    /**
     * Android calls createFromParcel to rebuild an item through the Parcel constructor, and
     * newArray when it needs a typed array; for example, newArray(3) gives an array with three
     * null slots to fill.
     */
    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel source) {
            return new ProductItem(source);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    public String getFormattedDid() {
        return formattedDid;
    }

    public void setFormattedDid(String formattedDid) {
        this.formattedDid = formattedDid;
    }
}
