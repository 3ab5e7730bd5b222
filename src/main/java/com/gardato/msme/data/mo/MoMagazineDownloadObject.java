/*
 * Pairs a magazine id and its MoMagazine with a download status and, once set, a TOC category
 * list. The id is stored apart from the magazine's own magazineId, and nothing keeps the two in
 * step. The status starts at 0 and the category list at null until their setters run.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoMagazineDownloadObject extends MoliscMessage {
	private String magazineId;
	private int moDownloadStatus;
	private MoMagazine moMagazine;	
	private MoMagazineTocCategoryList magazineCategoryList;
	
	public MoMagazineDownloadObject(String magazineId, MoMagazine moMagazine) {
		this.magazineId = magazineId;
		this.moMagazine = moMagazine;
	}

	public String getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

	public MoMagazine getMoMagazine() {
		return moMagazine;
	}

	public void setMoMagazine(MoMagazine moMagazine) {
		this.moMagazine = moMagazine;
	}

	public int getMoDownloadStatus() {
		return moDownloadStatus;
	}

	public void setMoDownloadStatus(int moDownloadStatus) {
		this.moDownloadStatus = moDownloadStatus;
	}

	public MoMagazineTocCategoryList getMagazineCategoryList() {
		return magazineCategoryList;
	}

	public void setMagazineCategoryList(
			MoMagazineTocCategoryList magazineTocCategoryList) {
		// Stores the reference as given, so later changes to that list show through
		// getMagazineCategoryList.
		this.magazineCategoryList = magazineTocCategoryList;
	}

	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
