/*
 * One excluded-number entry, holding the number, a note and the time it was added. All three are
 * kept exactly as the strings the server sends. It is Parcelable and writes the three strings in
 * field order.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExcludedNumbersItem implements Parcelable {

	/**
	 * The time is stored as a raw string and is never parsed here, so any format or time-zone
	 * handling falls to the caller.
	 */
	@SerializedName("UTCAddTime")
	private String uTCAddTime;

	@SerializedName("Number")
	private String number;

	@SerializedName("Note")
	private String note;

	public void setUTCAddTime(String uTCAddTime){
		this.uTCAddTime = uTCAddTime;
	}

	public String getUTCAddTime(){
		return uTCAddTime;
	}

	public void setNumber(String number){
		this.number = number;
	}

	public String getNumber(){
		return number;
	}

	public void setNote(String note){
		this.note = note;
	}

	public String getNote(){
		return note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (time, number, note) must match the reads in the Parcel constructor.
		dest.writeString(this.uTCAddTime);
		dest.writeString(this.number);
		dest.writeString(this.note);
	}

	public ExcludedNumbersItem() {
	}

	protected ExcludedNumbersItem(Parcel in) {
		this.uTCAddTime = in.readString();
		this.number = in.readString();
		this.note = in.readString();
	}

	public static final Parcelable.Creator<ExcludedNumbersItem> CREATOR = new Parcelable.Creator<ExcludedNumbersItem>() {
		@Override
		public ExcludedNumbersItem createFromParcel(Parcel source) {
			return new ExcludedNumbersItem(source);
		}

		@Override
		public ExcludedNumbersItem[] newArray(int size) {
			return new ExcludedNumbersItem[size];
		}
	};
}
