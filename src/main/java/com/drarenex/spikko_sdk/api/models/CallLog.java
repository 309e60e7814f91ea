/*
 * Model of one call-history record. Gson fills it from the server keys, and the constructor can
 * also build it directly. It carries two local-only fields, name and contactPhone. It is
 * Parcelable: writeToParcel writes name and contactPhone first and then the server fields, and the
 * Parcel constructor must read them back in the same order.
 */
package com.drarenex.spikko_sdk.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CallLog implements Parcelable {

	@SerializedName("Status")
	private String status;

	@SerializedName("Destination")
	private String destination;

	@SerializedName("DialedExtension")
	private String dialedExtension;

	@SerializedName("VoiceMailURL")
	private String voiceMailURL;

	@SerializedName("Incoming")
	private boolean incoming;

	@SerializedName("CallId")
	private String callId;

	@SerializedName("SentCli")
	private String sentCli;

	@SerializedName("RecordingURL")
	private String recordingURL;

	@SerializedName("Source")
	private String source;

	@SerializedName("BilledSeconds")
	private int billedSeconds;

	@SerializedName("CostPerMinute")
	private double costPerMinute;

	@SerializedName("Username")
	private String username;

	@SerializedName("VoiceMail")
	private boolean voiceMail;

	@SerializedName("BilledMinutes")
	private int billedMinutes;

	@SerializedName("EndCall")
	private String endCall;

	@SerializedName("DID")
    private String dID;

	@SerializedName("StartCall")
	private String startCall;

	@SerializedName("StartCallUTC")
	private String startCallUTC;

	@SerializedName("EndCallUTC")
	private String endCallUTC;

	/**
	 * No SerializedName is set, so the server's capitalized keys never fill these two fields. name
	 * can get a fallback in the constructor, and contactPhone is set only through its setter or a
	 * Parcel.
	 */
	private String name;
	private String contactPhone;

	/** CallLogs constructor **/
	public CallLog(String status, String destination, String dialedExtension, String voiceMailURL, boolean incoming, String callId,
				   String sentCli, String recordingURL, String source, int billedSeconds, double costPerMinute, String username, boolean voiceMail,
				   int billedMinutes, String endCall, String dID, String startCall, String startCallUTC, String endCallUTC, String name){
		this.status = status;
		this.destination = destination;
		this.dialedExtension = dialedExtension;
		this.voiceMailURL = voiceMailURL;
		this.incoming = incoming;
		this.callId = callId;
		this.sentCli = sentCli;
		this.recordingURL = recordingURL;
		this.source = source;
		this.billedSeconds = billedSeconds;
		this.costPerMinute = costPerMinute;
		this.username = username;
		this.voiceMail = voiceMail;
		this.billedMinutes = billedMinutes;
		this.endCall = endCall;
		this.dID = dID;
		this.startCall = startCall;
		this.startCallUTC = startCallUTC;
		this.endCallUTC = endCallUTC;
		// When no name is given, the display name becomes the destination with a "+" in front. For
		// example, destination "4471234" gives "+4471234", and a null destination gives "+null".
		// Gson builds instances without calling this constructor when no no-argument constructor
		// exists, so this fallback applies only to objects created here.
		if(name != null)
			this.name = name;
		else
			this.name = "+" + destination;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}

	public void setDestination(String destination){
		this.destination = destination;
	}

	public String getDestination(){
		return destination;
	}

	public void setDialedExtension(String dialedExtension){
		this.dialedExtension = dialedExtension;
	}

	public String getDialedExtension(){
		return dialedExtension;
	}

	public void setVoiceMailURL(String voiceMailURL){
		this.voiceMailURL = voiceMailURL;
	}

	public String getVoiceMailURL(){
		return voiceMailURL;
	}

	public void setIncoming(boolean incoming){
		this.incoming = incoming;
	}

	public boolean isIncoming(){
		return incoming;
	}

	public void setCallId(String callId){
		this.callId = callId;
	}

	public String getCallId(){
		return callId;
	}

	public void setSentCli(String sentCli){
		this.sentCli = sentCli;
	}

	public String getSentCli(){
		return sentCli;
	}

	public void setRecordingURL(String recordingURL){
		this.recordingURL = recordingURL;
	}

	public String getRecordingURL(){
		return recordingURL;
	}

	public void setSource(String source){
		this.source = source;
	}

	public String getSource(){
		return source;
	}

	public void setBilledSeconds(int billedSeconds){
		this.billedSeconds = billedSeconds;
	}

	public int getBilledSeconds(){
		return billedSeconds;
	}

	public void setCostPerMinute(double costPerMinute){
		this.costPerMinute = costPerMinute;
	}

	public double getCostPerMinute(){
		return costPerMinute;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public String getUsername(){
		return username;
	}

	public void setVoiceMail(boolean voiceMail){
		this.voiceMail = voiceMail;
	}

	public boolean isVoiceMail(){
		return voiceMail;
	}

	public void setBilledMinutes(int billedMinutes){
		this.billedMinutes = billedMinutes;
	}

	public int getBilledMinutes(){
		return billedMinutes;
	}

	public void setEndCall(String endCall){
		this.endCall = endCall;
	}

	public String getEndCall(){
		return endCall;
	}

	public void setDID(String dID){
		this.dID = dID;
	}

	public String getDID(){
		return dID;
	}

	public void setStartCall(String startCall){
		this.startCall = startCall;
	}

	public String getStartCall(){
		return startCall;
	}

	public void setStartCallUTC(String startCallUTC){
		this.startCallUTC = startCallUTC;
	}

	public String getStartCallUTC(){
		return startCallUTC;
	}

	public void setEndCallUTC(String endCallUTC){
		this.endCallUTC = endCallUTC;
	}

	public String getEndCallUTC(){
		return endCallUTC;
	}

	@Override
 	public String toString(){
		// The label reads "Response" rather than CallLog, and the output leaves out name and
		// contactPhone.
		return 
			"Response{" + 
			"status = '" + status + '\'' + 
			",destination = '" + destination + '\'' + 
			",dialedExtension = '" + dialedExtension + '\'' + 
			",voiceMailURL = '" + voiceMailURL + '\'' + 
			",incoming = '" + incoming + '\'' + 
			",callId = '" + callId + '\'' + 
			",sentCli = '" + sentCli + '\'' + 
			",recordingURL = '" + recordingURL + '\'' + 
			",source = '" + source + '\'' + 
			",billedSeconds = '" + billedSeconds + '\'' + 
			",costPerMinute = '" + costPerMinute + '\'' + 
			",username = '" + username + '\'' + 
			",voiceMail = '" + voiceMail + '\'' + 
			",billedMinutes = '" + billedMinutes + '\'' + 
			",endCall = '" + endCall + '\'' + 
			",dID = '" + dID + '\'' + 
			",startCall = '" + startCall + '\'' + 
			",startCallUTC = '" + startCallUTC + '\'' + 
			",endCallUTC = '" + endCallUTC + '\'' + 
			"}";
		}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// name and contactPhone are written ahead of the server fields. Their order differs from
		// the declaration order, so the reads in the Parcel constructor must follow this list
		// rather than the field list.
		dest.writeString(this.name);
		dest.writeString(this.contactPhone);
		dest.writeString(this.status);
		dest.writeString(this.destination);
		dest.writeString(this.dialedExtension);
		dest.writeString(this.voiceMailURL);
		// A boolean is stored as a byte, 1 for true and 0 for false, and read back as true for any
		// non-zero byte.
		dest.writeByte(this.incoming ? (byte) 1 : (byte) 0);
		dest.writeString(this.callId);
		dest.writeString(this.sentCli);
		dest.writeString(this.recordingURL);
		dest.writeString(this.source);
		dest.writeInt(this.billedSeconds);
		// Written as a double so the per-minute cost keeps its fraction. It must be read back with
		// readDouble at the same position.
		dest.writeDouble(this.costPerMinute);
		dest.writeString(this.username);
		dest.writeByte(this.voiceMail ? (byte) 1 : (byte) 0);
		dest.writeInt(this.billedMinutes);
		dest.writeString(this.endCall);
		dest.writeString(this.dID);
		dest.writeString(this.startCall);
		dest.writeString(this.startCallUTC);
		dest.writeString(this.endCallUTC);
	}

	/**
	 * Restores the fields in writeToParcel's order. The name fallback is not applied here, so a
	 * null name written to the Parcel comes back null.
	 */
	protected CallLog(Parcel in) {
		this.name = in.readString();
		this.contactPhone = in.readString();
		this.status = in.readString();
		this.destination = in.readString();
		this.dialedExtension = in.readString();
		this.voiceMailURL = in.readString();
		this.incoming = in.readByte() != 0;
		this.callId = in.readString();
		this.sentCli = in.readString();
		this.recordingURL = in.readString();
		this.source = in.readString();
		this.billedSeconds = in.readInt();
		this.costPerMinute = in.readDouble();
		this.username = in.readString();
		this.voiceMail = in.readByte() != 0;
		this.billedMinutes = in.readInt();
		this.endCall = in.readString();
		this.dID = in.readString();
		this.startCall = in.readString();
		this.startCallUTC = in.readString();
		this.endCallUTC = in.readString();
	}

	/**
	 * Used by Android to rebuild CallLog objects from a Parcel. newArray returns an array of the
	 * given size whose slots are null.
	 */
	public static final Parcelable.Creator<CallLog> CREATOR = new Parcelable.Creator<CallLog>() {
		@Override
		public CallLog createFromParcel(Parcel source) {
			return new CallLog(source);
		}

		@Override
		public CallLog[] newArray(int size) {
			return new CallLog[size];
		}
	};
}
