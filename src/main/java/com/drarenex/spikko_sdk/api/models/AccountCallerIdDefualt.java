/*
 * Read-only Gson model of the default caller-ID override returned by the server, holding a prefix
 * and a number. It has no setters, so only deserialization fills its fields.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class AccountCallerIdDefualt {

	@SerializedName("OverridePrefix")
	private String overridePrefix;

	@SerializedName("OverrideNumber")
	private String overrideNumber;

	public String getOverridePrefix(){
		return overridePrefix;
	}

	public String getOverrideNumber(){
		return overrideNumber;
	}
}
