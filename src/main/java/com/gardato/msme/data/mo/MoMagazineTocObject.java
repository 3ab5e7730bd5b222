/*
 * Pairs a MoMagazineToc with a favourite flag; the TOC is kept by reference, and the flag starts
 * false until setBolFavourite runs. The toObject overrides are empty.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoMagazineTocObject extends MoliscMessage {
	/**
	 * Primitive boolean, so it is never null and defaults to false.
	 */
	private boolean bolFavourite;
	private MoMagazineToc moMagazineToc;
	
	public MoMagazineTocObject(MoMagazineToc moMagazineToc) {
		this.moMagazineToc = moMagazineToc;
	}

	public MoMagazineToc getMoMagazineToc() {
		return moMagazineToc;
	}

	public void setMoMagazineToc(MoMagazineToc moMagazineToc) {
		this.moMagazineToc = moMagazineToc;
	}

	public boolean isBolFavourite() {
		return bolFavourite;
	}

	public void setBolFavourite(boolean bolFavourite) {
		this.bolFavourite = bolFavourite;
	}

	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
