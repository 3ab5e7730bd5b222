/*
 * Wraps a list of MoMagazineTocCategory entries, the type MoMagazineDownloadObject holds; the
 * empty toObject overrides leave it unfilled from JSON.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoMagazineTocCategoryList extends MoliscMessage {
	/**
	 * Starts empty, and the getter hands out this same list, so callers adding to it change this
	 * object.
	 */
	private List<MoMagazineTocCategory> magazineCategoryList = new ArrayList<MoMagazineTocCategory>();
	
	public List<MoMagazineTocCategory> getMagazineCategoryList() {
		return magazineCategoryList;
	}

	public void setMagazineCategoryList(List<MoMagazineTocCategory> magazineCategoryList) {
		this.magazineCategoryList = magazineCategoryList;
	}

	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }

}
