package com.taltevel.frame.data.mo;

import java.util.List;

import org.json.JSONObject;

/**
 * The envelope of every server call: which service and method to run, who calls, and the
 * parameter beans as JSON objects.
 */
public class ServiceMessage extends MoliscMessage {
	/**
	 * Service and method together select what the server runs for this call.
	 */
	private String service;
	private String method;
	private String clientIdentifier;
	/**
	 * A raw list. Each element is one parameter bean as a JSON object, and nothing checks the
	 * element type.
	 */
	private List parameters;

	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getClientIdentifier() {
		return clientIdentifier;
	}
	public void setClientIdentifier(String clientIdentifier) {
		this.clientIdentifier = clientIdentifier;
	}
	public List getParameters() {
		return parameters;
	}
	public void setParameters(List parameters) {
		this.parameters = parameters;
	}

	@Override  
    public void toObject(JSONObject jsonObj) {
    } 
    
    @Override
    public void toObject(JSONObject jsonObj, String cmsListParameters) { 
    }
}
