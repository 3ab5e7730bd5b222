/*
 * Wraps a list of MoMagazineToc entries, the element type SubImageAdapter's list holds; toObject
 * does nothing with its JSON.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoMagazineTocList extends MoliscMessage {
	/**
	 * Non-null by default; a setter call can replace it with any list, null included.
	 */
	private List<MoMagazineToc> magazineTocList = new ArrayList<MoMagazineToc>();

	public List<MoMagazineToc> getMagazineTocList() {
		return magazineTocList;
	}

	public void setMagazineTocList(List<MoMagazineToc> magazineTocList) {
		this.magazineTocList = magazineTocList;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }

}
