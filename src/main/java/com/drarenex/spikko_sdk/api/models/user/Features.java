/*
 * Groups two nested feature objects, the account features by name and the recording-on-demand
 * feature. It nests them both in JSON and in Parcels. Each child is written with writeParcelable
 * and read back with its own class loader, in the same order.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Features implements Parcelable {

	@SerializedName("AccountFeaturesByName")
	private AccountFeaturesByName accountFeaturesByName;

	@SerializedName("RecordingOnDemandFeature")
	private RecordingOnDemandFeature recordingOnDemandFeature;

	public void setAccountFeaturesByName(AccountFeaturesByName accountFeaturesByName){
		this.accountFeaturesByName = accountFeaturesByName;
	}

	public AccountFeaturesByName getAccountFeaturesByName(){
		return accountFeaturesByName;
	}

	public void setRecordingOnDemandFeature(RecordingOnDemandFeature recordingOnDemandFeature){
		this.recordingOnDemandFeature = recordingOnDemandFeature;
	}

	public RecordingOnDemandFeature getRecordingOnDemandFeature(){
		return recordingOnDemandFeature;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records each child's class name along with its contents and accepts
		// null, so a missing feature comes back as null.
		dest.writeParcelable(this.accountFeaturesByName, flags);
		dest.writeParcelable(this.recordingOnDemandFeature, flags);
	}

	public Features() {
	}

	protected Features(Parcel in) {
		// Each read passes the class loader of the expected type so the child class can be
		// resolved. The reads must follow the write order: account features first, then recording.
		this.accountFeaturesByName = in.readParcelable(AccountFeaturesByName.class.getClassLoader());
		this.recordingOnDemandFeature = in.readParcelable(RecordingOnDemandFeature.class.getClassLoader());
	}

	public static final Parcelable.Creator<Features> CREATOR = new Parcelable.Creator<Features>() {
		@Override
		public Features createFromParcel(Parcel source) {
			return new Features(source);
		}

		@Override
		public Features[] newArray(int size) {
			return new Features[size];
		}
	};
}
