/*
 * Holds one magazine issue's metadata, such as titles, dates, file names, a product id and flags,
 * as plain strings set through setters. Nothing is parsed or checked: dates, the offset and the
 * flags stay as text, so callers compare or convert them themselves. The toObject overrides are
 * empty, so passing JSON in fills no field.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoMagazine extends MoliscMessage {
	private String coverPageImageFilename;
	/**
	 * This flag and purchasedFlag are Strings, not booleans, so an unset flag reads as null and
	 * has to be tested as such.
	 */
	private String focFlag;
	private String fullIssueFilename;
	private String inAppProductId;
	private String issueDate;
	private String issueMonthYear;
	private String magDesc;
	private String magazineId;
	/**
	 * Kept as text; any arithmetic on it needs a parse first.
	 */
	private String offset;
	private String previewIssueFilename;
	private String purchasedFlag;
	private String title;
	
	public String getCoverPageImageFilename() {
		return coverPageImageFilename;
	}
	public void setCoverPageImageFilename(String coverPageImageFilename) {
		this.coverPageImageFilename = coverPageImageFilename;
	}
	public String getFocFlag() {
		return focFlag;
	}
	public void setFocFlag(String focFlag) {
		this.focFlag = focFlag;
	}
	public String getFullIssueFilename() {
		return fullIssueFilename;
	}
	public void setFullIssueFilename(String fullIssueFilename) {
		this.fullIssueFilename = fullIssueFilename;
	}
	public String getInAppProductId() {
		return inAppProductId;
	}
	public void setInAppProductId(String inAppProductId) {
		this.inAppProductId = inAppProductId;
	}
	public String getIssueDate() {
		return issueDate;
	}
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	public String getIssueMonthYear() {
		return issueMonthYear;
	}
	public void setIssueMonthYear(String issueMonthYear) {
		this.issueMonthYear = issueMonthYear;
	}
	public String getMagDesc() {
		return magDesc;
	}
	public void setMagDesc(String magDesc) {
		this.magDesc = magDesc;
	}
	public String getMagazineId() {
		return magazineId;
	}
	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public String getPreviewIssueFilename() {
		return previewIssueFilename;
	}
	public void setPreviewIssueFilename(String previewIssueFilename) {
		this.previewIssueFilename = previewIssueFilename;
	}
	public String getPurchasedFlag() {
		return purchasedFlag;
	}
	public void setPurchasedFlag(String purchasedFlag) {
		this.purchasedFlag = purchasedFlag;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Does nothing: the JSON argument is ignored and every field keeps its current value.
	 */
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    /**
     * Also a no-op, ignoring both the JSON and cmsListParameters.
     */
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
