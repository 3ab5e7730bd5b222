/*
 * Holds a TOC category: its id, description, cover image, and ad values split by platform and
 * orientation. Each is a String stored as given, with no check that links or image names are
 * present. There are four Android image fields (android10inc and android7inc, each horizontal and
 * vertical) against two for iOS, and each platform has one link field. The toObject overrides are
 * empty, so nothing here fills these fields from JSON.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoMagazineTocCategory extends MoliscMessage {
	/**
	 * The four Android ad fields are independent; setting one leaves the others null.
	 */
	private String android10incHorizontalAds;
	private String android10incVerticalAds;
	private String android7incHorizontalAds;
	private String android7incVerticalAds;
	/**
	 * A single link field serves each platform, unlike the image fields, which vary by
	 * orientation.
	 */
	private String androidAdsLink;
	private String categoryId;
	private String coverImage;
	private String description;
	private String iosAdsLink;
	private String iosHorizontalAds;
	private String iosVerticalAds;
	
	public String getAndroid10incHorizontalAds() {
		return android10incHorizontalAds;
	}
	public void setAndroid10incHorizontalAds(String android10incHorizontalAds) {
		this.android10incHorizontalAds = android10incHorizontalAds;
	}
	public String getAndroid10incVerticalAds() {
		return android10incVerticalAds;
	}
	public void setAndroid10incVerticalAds(String android10incVerticalAds) {
		this.android10incVerticalAds = android10incVerticalAds;
	}
	public String getAndroid7incHorizontalAds() {
		return android7incHorizontalAds;
	}
	public void setAndroid7incHorizontalAds(String android7incHorizontalAds) {
		this.android7incHorizontalAds = android7incHorizontalAds;
	}
	public String getAndroid7incVerticalAds() {
		return android7incVerticalAds;
	}
	public void setAndroid7incVerticalAds(String android7incVerticalAds) {
		this.android7incVerticalAds = android7incVerticalAds;
	}
	public String getAndroidAdsLink() {
		return androidAdsLink;
	}
	public void setAndroidAdsLink(String androidAdsLink) {
		this.androidAdsLink = androidAdsLink;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIosAdsLink() {
		return iosAdsLink;
	}
	public void setIosAdsLink(String iosAdsLink) {
		this.iosAdsLink = iosAdsLink;
	}
	public String getIosHorizontalAds() {
		return iosHorizontalAds;
	}
	public void setIosHorizontalAds(String iosHorizontalAds) {
		this.iosHorizontalAds = iosHorizontalAds;
	}
	public String getIosVerticalAds() {
		return iosVerticalAds;
	}
	public void setIosVerticalAds(String iosVerticalAds) {
		this.iosVerticalAds = iosVerticalAds;
	}

	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
