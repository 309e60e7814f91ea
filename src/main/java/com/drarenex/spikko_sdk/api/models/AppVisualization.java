/*
 * Gson model of the app's branding: a logo link, a name and a nested ColorTemplate. The server's
 * JSON fills it, and it also has setters for changing it locally.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class AppVisualization{

	@SerializedName("LogoLink")
	private String logoLink;

	/**
	 * Deserialized from the nested "ColorTemplate" JSON object. It stays null when the key is
	 * absent.
	 */
	@SerializedName("ColorTemplate")
	private ColorTemplate colorTemplate;

	@SerializedName("Name")
	private String name;

	public void setLogoLink(String logoLink){
		this.logoLink = logoLink;
	}

	public String getLogoLink(){
		return logoLink;
	}

	public void setColorTemplate(ColorTemplate colorTemplate){
		this.colorTemplate = colorTemplate;
	}

	public ColorTemplate getColorTemplate(){
		return colorTemplate;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	@Override
 	public String toString(){
		// Builds a readable dump of the fields. The colour template appears through its own
		// toString, or as "null" when absent.
		return 
			"AppVisualization{" + 
			"logoLink = '" + logoLink + '\'' + 
			",colorTemplate = '" + colorTemplate + '\'' + 
			",name = '" + name + '\'' + 
			"}";
		}
}
