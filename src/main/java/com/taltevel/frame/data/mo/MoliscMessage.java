/*
 * Base for messages sent as JSON, giving each a "clazz" name that defaults to the simple class
 * name, which JSONUtil writes out and reads back to choose the class when parsing.
 */
package com.taltevel.frame.data.mo;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class MoliscMessage implements Serializable {

    private static final long serialVersionUID = -5086986087741155478L;

    private String clazz;

    public String getClazz() {
    	// A value stored through setClazz, such as one copied from incoming JSON, takes precedence
    	// over the class's own name.
    	return clazz == null? getClass().getSimpleName(): clazz;
    }
    
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }


    public abstract void toObject(JSONObject obj);

    public abstract void toObject(JSONObject obj, String cmsListParameters);


    public JSONObject wrapObject() {
        JSONObject result = null;
        try {
            result = JSONUtil.wrapObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Null when JSONUtil.wrapObject throws; the exception is only printed.
        return result;
    }
    
}
