/*
 * Request body built from an Extension, with every numeric field turned into a string. It has no
 * getters or setters, so its only use is being serialised by Gson through its fields.
 */
package com.drarenex.spikko_sdk.api.models.user;

import com.google.gson.annotations.SerializedName;

public class InsertExtensionRequest {

	@SerializedName("packageregistrationid")
	private String packRegId;

	@SerializedName("extnumber")
	private String number;

	private String divert;

	@SerializedName("desc")
	private String description;

	@SerializedName("directtovm")
	private String directToVM;
	private String active;

	/**
	 * Passing a null extension throws a NullPointerException on the first getter. didPoolId is not
	 * carried over.
	 */
	public InsertExtensionRequest(Extension extension) {
		this.packRegId = extension.getPackRegId();
		// For example, extension number 101 becomes "101", and directToVM 0 becomes "0".
		this.number = String.valueOf(extension.getNumber());
		this.divert = extension.getDivert();
		this.description = extension.getDescription();
		this.directToVM = String.valueOf(extension.getDirectToVM());
		this.active = String.valueOf(extension.getActive());
	}
}
