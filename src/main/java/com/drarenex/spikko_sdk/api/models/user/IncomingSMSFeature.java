/*
 * Settings for the incoming SMS feature: an auto-response flag, an enabled flag and a feature
 * name. Both flags are parcelled as bytes, followed by the name.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IncomingSMSFeature implements Parcelable {

	@SerializedName("AutoResponse")
	private boolean autoResponse;

	/**
	 * Its accessor is getIsEnabled, while autoResponse uses isAutoResponse, so callers need the
	 * differing names.
	 */
	@SerializedName("IsEnabled")
	private boolean isEnabled;

	@SerializedName("FeatureName")
	private String featureName;

	public void setAutoResponse(boolean autoResponse){
		this.autoResponse = autoResponse;
	}

	public boolean isAutoResponse(){
		return autoResponse;
	}

	public void setIsEnabled(boolean isEnabled){
		this.isEnabled = isEnabled;
	}

	public boolean getIsEnabled(){
		return isEnabled;
	}

	public void setFeatureName(String featureName){
		this.featureName = featureName;
	}

	public String getFeatureName(){
		return featureName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean becomes one byte (1 or 0) and is read back as nonzero equals true. The two
		// bytes must keep this order, since both are read as plain bytes with nothing to tell them
		// apart.
		dest.writeByte(this.autoResponse ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
		dest.writeString(this.featureName);
	}

	public IncomingSMSFeature() {
	}

	protected IncomingSMSFeature(Parcel in) {
		this.autoResponse = in.readByte() != 0;
		this.isEnabled = in.readByte() != 0;
		this.featureName = in.readString();
	}

	public static final Parcelable.Creator<IncomingSMSFeature> CREATOR = new Parcelable.Creator<IncomingSMSFeature>() {
		@Override
		public IncomingSMSFeature createFromParcel(Parcel source) {
			return new IncomingSMSFeature(source);
		}

		@Override
		public IncomingSMSFeature[] newArray(int size) {
			return new IncomingSMSFeature[size];
		}
	};
}
