/*
 * Pricing tier with an id, a name, a type, a period and three discount values. The discounts are
 * held as doubles and the other numeric fields as ints. It is Parcelable, writing its seven fields
 * in declaration order.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PriceLevel implements Parcelable {

	/**
	 * The JSON keys are capitalised (DIDDiscount, Id and so on), while the fields keep
	 * lowercase-first names.
	 */
	@SerializedName("DIDDiscount")
	private double dIDDiscount;

	@SerializedName("Type")
	private int type;

	@SerializedName("Discount")
	private double discount;

	@SerializedName("Period")
	private int period;

	@SerializedName("Id")
	private int id;

	@SerializedName("ExternalDiscount")
	private double externalDiscount;

	@SerializedName("Name")
	private String name;

	public void setDIDDiscount(double dIDDiscount){
		this.dIDDiscount = dIDDiscount;
	}

	public double getDIDDiscount(){
		return dIDDiscount;
	}

	public void setType(int type){
		this.type = type;
	}

	public int getType(){
		return type;
	}

	public void setDiscount(double discount){
		this.discount = discount;
	}

	public double getDiscount(){
		return discount;
	}

	public void setPeriod(int period){
		this.period = period;
	}

	public int getPeriod(){
		return period;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setExternalDiscount(double externalDiscount){
		this.externalDiscount = externalDiscount;
	}

	public double getExternalDiscount(){
		return externalDiscount;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Doubles, ints and a string are mixed here, and Parcel reads are positional. The Parcel
		// constructor must read the same types in this exact sequence: double, int, double, int,
		// int, double, string.
		dest.writeDouble(this.dIDDiscount);
		dest.writeInt(this.type);
		dest.writeDouble(this.discount);
		dest.writeInt(this.period);
		dest.writeInt(this.id);
		dest.writeDouble(this.externalDiscount);
		dest.writeString(this.name);
	}

	public PriceLevel() {
	}

	protected PriceLevel(Parcel in) {
		// Reading an int where a double was written would shift every later value and corrupt the
		// rest of the object.
		this.dIDDiscount = in.readDouble();
		this.type = in.readInt();
		this.discount = in.readDouble();
		this.period = in.readInt();
		this.id = in.readInt();
		this.externalDiscount = in.readDouble();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<PriceLevel> CREATOR = new Parcelable.Creator<PriceLevel>() {
		@Override
		public PriceLevel createFromParcel(Parcel source) {
			return new PriceLevel(source);
		}

		@Override
		public PriceLevel[] newArray(int size) {
			return new PriceLevel[size];
		}
	};
}
