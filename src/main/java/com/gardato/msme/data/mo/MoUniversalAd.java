/*
 * A plain holder for the banner: one image URL per screen kind (the vertical and horizontal 7inc
 * banners and the 10inc banner) and the link the banner opens. Both toObject overrides are empty,
 * so nothing here reads JSON, and the fields hold only what the setters put in.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

/**
 * The banner shown above the issue list: one image per screen kind, and the link it opens.
 */
public class MoUniversalAd extends MoliscMessage {
	/**
	 * In the tests a portrait screen fetches this image and not the horizontal one, and turning to
	 * landscape fetches the horizontal one.
	 */
	private String android7incVerticalBannerUrl;
	private String android7incHorizontalBannerUrl;
	private String android10incBannerUrl;
	/**
	 * A tap on the banner opens this address; the test expects an ACTION_VIEW intent with it as
	 * the data.
	 */
	private String link;
	
	public String getAndroid7incVerticalBannerUrl() {
		return android7incVerticalBannerUrl;
	}
	public void setAndroid7incVerticalBannerUrl(String android7incVerticalBannerUrl) {
		this.android7incVerticalBannerUrl = android7incVerticalBannerUrl;
	}
	public String getAndroid7incHorizontalBannerUrl() {
		return android7incHorizontalBannerUrl;
	}
	public void setAndroid7incHorizontalBannerUrl(String android7incHorizontalBannerUrl) {
		this.android7incHorizontalBannerUrl = android7incHorizontalBannerUrl;
	}
	public String getAndroid10incBannerUrl() {
		return android10incBannerUrl;
	}
	public void setAndroid10incBannerUrl(String android10incBannerUrl) {
		this.android10incBannerUrl = android10incBannerUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
