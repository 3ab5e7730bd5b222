/*
 * Describes one table-of-contents entry of an issue: titles, ids, a category link, a page image
 * and the page span it covers. Every value, page numbers included, is a String, and the empty
 * toObject overrides leave fields untouched, so entries are filled only through setters.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoMagazineToc extends MoliscMessage {
	/**
	 * Page bounds are text, while SubImageAdapter and SubImageAdapter2 take int bounds, so a value
	 * from here must be parsed first; Integer.parseInt throws NumberFormatException on null or
	 * non-numeric text.
	 */
	private String endPageNo;
	private String freePreviewFlag;
	private String nonCategory;
	private String startPageNo;
	private String tocCategory;
	/**
	 * Held as an id string; nothing here ties it to a MoMagazineTocCategory, so matching the two
	 * is up to the caller.
	 */
	private String tocCategoryId;
	private String tocDescription;
	private String tocId;
	private String tocPageImage;
	private String tocTitle;
	
	public String getEndPageNo() {
		return endPageNo;
	}
	public void setEndPageNo(String endPageNo) {
		this.endPageNo = endPageNo;
	}
	public String getFreePreviewFlag() {
		return freePreviewFlag;
	}
	public void setFreePreviewFlag(String freePreviewFlag) {
		this.freePreviewFlag = freePreviewFlag;
	}
	public String getNonCategory() {
		return nonCategory;
	}
	public void setNonCategory(String nonCategory) {
		this.nonCategory = nonCategory;
	}
	public String getStartPageNo() {
		return startPageNo;
	}
	public void setStartPageNo(String startPageNo) {
		this.startPageNo = startPageNo;
	}
	public String getTocCategory() {
		return tocCategory;
	}
	public void setTocCategory(String tocCategory) {
		this.tocCategory = tocCategory;
	}
	public String getTocCategoryId() {
		return tocCategoryId;
	}
	public void setTocCategoryId(String tocCategoryId) {
		this.tocCategoryId = tocCategoryId;
	}
	public String getTocDescription() {
		return tocDescription;
	}
	public void setTocDescription(String tocDescription) {
		this.tocDescription = tocDescription;
	}
	public String getTocId() {
		return tocId;
	}
	public void setTocId(String tocId) {
		this.tocId = tocId;
	}
	public String getTocPageImage() {
		return tocPageImage;
	}
	public void setTocPageImage(String tocPageImage) {
		this.tocPageImage = tocPageImage;
	}
	public String getTocTitle() {
		return tocTitle;
	}
	public void setTocTitle(String tocTitle) {
		this.tocTitle = tocTitle;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
