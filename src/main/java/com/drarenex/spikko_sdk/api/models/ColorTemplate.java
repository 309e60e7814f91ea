/*
 * Gson model holding one colour value under the key "mainColor". It is used inside
 * AppVisualization.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class ColorTemplate{

	@SerializedName("mainColor")
	private String mainColor;

	public void setMainColor(String mainColor){
		this.mainColor = mainColor;
	}

	public String getMainColor(){
		return mainColor;
	}

	@Override
 	public String toString(){
		return 
			"ColorTemplate{" + 
			"mainColor = '" + mainColor + '\'' + 
			"}";
		}
}
