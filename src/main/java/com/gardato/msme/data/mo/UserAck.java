package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

/**
 * The server's acknowledgement of a device login; it carries nothing else.
 */
public class UserAck extends MoliscMessage {
	
	/**
	 * There is nothing to read. The reply arriving is the acknowledgement.
	 */
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
