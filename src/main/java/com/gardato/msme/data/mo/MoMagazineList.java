/*
 * Wraps a list of MoMagazine entries; toObject does nothing, so the list is filled only by
 * callers.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoMagazineList extends MoliscMessage {
	/**
	 * Starts as an empty ArrayList, so the getter returns non-null until setMagazineList(null) is
	 * called.
	 */
	private List<MoMagazine> magazineList = new ArrayList<MoMagazine>();

	public List<MoMagazine> getMagazineList() {
		return magazineList;
	}

	public void setMagazineList(List<MoMagazine> magazineList) {
		this.magazineList = magazineList;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }

}
