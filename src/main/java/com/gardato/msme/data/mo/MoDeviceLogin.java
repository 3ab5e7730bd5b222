/*
 * Carries a device identifier and a user email set through plain accessors. Both toObject
 * overrides have empty bodies, so handing this class a JSONObject leaves its fields as they were;
 * they change only through the setters.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

public class MoDeviceLogin extends MoliscMessage {
	private String deviceUdid;
	private String userEmail;
	
	public String getDeviceUdid() {
		return deviceUdid;
	}
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
