package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import org.json.JSONObject;

/**
 * What the server answers instead of a result; SuperActivity shows it in the system-error dialog.
 */
public class Error extends MoliscMessage {
	/**
	 * The heading of the error dialog, as in "Unknown magazine". The message is the dialog's text.
	 */
	private String title;
	private String message;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
