/*
 * Gson model of one extension; it is not Parcelable. The fields divert, active and didPoolId carry
 * no @SerializedName, so Gson maps them under their Java names. InsertExtensionRequest copies
 * every field except didPoolId into its string-typed request body.
 */
package com.drarenex.spikko_sdk.api.models.user;

import com.google.gson.annotations.SerializedName;

public class Extension {

	@SerializedName("packageregistrationid")
	private String packRegId;

	/**
	 * This is an int, so the extnumber value in JSON must be numeric for Gson to read it.
	 */
	@SerializedName("extnumber")
	private int number;

	private String divert;

	@SerializedName("desc")
	private String description;

	/**
	 * directToVM and active are ints here, and InsertExtensionRequest sends them as decimal
	 * strings.
	 */
	@SerializedName("directtovm")
	private int directToVM;
	private int active;

	private String didPoolId;

	public String getPackRegId() {
		return packRegId;
	}

	public void setPackRegId(String packRegId) {
		this.packRegId = packRegId;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int extensionNumber) {
		this.number = extensionNumber;
	}

	public String getDivert() {
		return divert;
	}

	public void setDivert(String destForward) {
		this.divert = destForward;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDirectToVM() {
		return directToVM;
	}

	public void setDirectToVM(int directToVM) {
		this.directToVM = directToVM;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getDidPoolId() {
		return didPoolId;
	}

	public void setDidPoolId(String didPoolId) {
		this.didPoolId = didPoolId;
	}
}
