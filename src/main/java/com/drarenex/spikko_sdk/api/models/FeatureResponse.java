/*
 * Gson model of one feature's settings from the server: whether it is enabled, its name, whether
 * the extension is shown as ANI, an auto-attendant menu path and two play counts. Setters allow
 * local changes after deserialization.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class FeatureResponse {

	/**
	 * Getting and setting go through getIsEnabled and setIsEnabled rather than isEnabled, so
	 * callers must use those names.
	 */
	@SerializedName("IsEnabled")
	private boolean isEnabled;

	@SerializedName("ShowExtensionAsANI")
	private boolean showExtensionAsANI;

	/**
	 * Starts with a capital letter, unlike the other fields. It is reached only through
	 * getFeatureName and setFeatureName.
	 */
	@SerializedName("FeatureName")
	private String FeatureName;

	@SerializedName("AutoAttendantMenuPath")
	private String autoAttendantMenuPath;

	/**
	 * The two int fields are 0 when the key is missing from the JSON.
	 */
	@SerializedName("TimeToReplay")
	private int timeToReplay;

	@SerializedName("TimesToPlayAAM")
	private int timesToPlayAAM;

	public boolean isShowExtensionAsANI() {
		return showExtensionAsANI;
	}

	public void setShowExtensionAsANI(boolean showExtensionAsANI) {
		this.showExtensionAsANI = showExtensionAsANI;
	}

	public String getAutoAttendantMenuPath() {
		return autoAttendantMenuPath;
	}

	public void setAutoAttendantMenuPath(String autoAttendantMenuPath) {
		this.autoAttendantMenuPath = autoAttendantMenuPath;
	}

	public int getTimeToReplay() {
		return timeToReplay;
	}

	public void setTimeToReplay(int timeToReplay) {
		this.timeToReplay = timeToReplay;
	}

	public int getTimesToPlayAAM() {
		return timesToPlayAAM;
	}

	public void setTimesToPlayAAM(int timesToPlayAAM) {
		this.timesToPlayAAM = timesToPlayAAM;
	}

	public boolean getIsEnabled(){
		return isEnabled;
	}

	public void setIsEnabled (boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getFeatureName(){
		return FeatureName;
	}

	public void setFeatureName(String FeatureName) {
		this.FeatureName = FeatureName;
	}
}
