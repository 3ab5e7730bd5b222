/*
 * Maps JSON objects to bean objects and back by reflection over public getter and setter pairs.
 * convertToBean builds a bean from a class name and fills each property from the JSON key of the
 * same name, recursing into lists, maps and nested beans, while wrapObject walks the getters the
 * other way to produce a JSONObject. Nested beans are tagged with a "clazz" key holding their
 * simple class name so the reading side can pick the class. The remaining methods frame a
 * MoliscMessage as a JSON string or UTF-8 bytes, parse one back, or wrap it as the single
 * parameter of a ServiceMessage envelope. Dates in both directions go through one shared
 * SimpleDateFormat.
 */
package com.taltevel.frame.data.mo;

import android.util.Log;

import com.taltevel.frame.manager.DataModel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class JSONUtil {
	
	/**
	 * Prefix joined to the simple class name taken from a "clazz" key or a list element type, so
	 * every bean class that is read must be found under it by Class.forName.
	 */
	private static final String MO_PACKAGES = "com.gardato.msme.data.mo.";
	
	private static final String ENCODE = "UTF-8";
	
	private static final String TAG = JSONUtil.class.getSimpleName();
	
    /**
     * One pattern, with milliseconds and a numeric zone offset, serves both formatting in
     * wrapObject and parsing in convertToBean, so written dates read back.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
		
	public static Object convertToBean(JSONObject jsonObj, String clazz, boolean copyNull) {
        Class jsonClazz = null;
		try {
			// If the class is not found, jsonClazz stays null and the next newInstance call throws
			// a NullPointerException that escapes this method; a nested call's exception is caught
			// by the property loop of its caller.
			jsonClazz = Class.forName(MO_PACKAGES + clazz);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
            Log.e(JSONUtil.class.getName(), e1.getMessage());
        }

        Object beanObject = null;
        try {
            // Needs a public no-argument constructor; on failure beanObject stays null and
            // getClass below throws.
            beanObject = jsonClazz.newInstance();
		} catch (IllegalAccessException e1) {
            Log.e(JSONUtil.class.getName(), e1.getMessage());
		} catch (InstantiationException e1) {
            Log.e(JSONUtil.class.getName(), e1.getMessage());
		}

        Class desClass = beanObject.getClass();
        // getMethods also returns inherited public methods, so getClazz from MoliscMessage is
        // handled like any other property and "clazz" is copied into the bean.
        Method[] descMethods = desClass.getMethods();

        for (int i = 0; i < descMethods.length; i++) {
            Method method = descMethods[i];
            if (((method.getName().startsWith("get")) || (method.getName().startsWith("is")))&& !method.getName().equalsIgnoreCase("getClass")) {

                int begin = 0;
                if (method.getName().startsWith("get")) {
                    begin = ("get").length();
                } else {
                    begin = ("is").length();
                }

                // Setter name comes from the getter suffix: getUserName gives setUserName and
                // isOnline gives setOnline; if no setter takes exactly the getter's return type,
                // NoSuchMethodException is caught below and the property is skipped.
                String setMethodName = "set" + method.getName().substring(begin);
                try {
                    Method invMethod = desClass.getMethod(setMethodName, method.getReturnType());

                    String srcMethodName = method.getName().substring(begin);
                    String firstLetter = srcMethodName.substring(0, 1);
                    firstLetter = firstLetter.toLowerCase();
                    // The JSON key is the suffix with only its first letter lower-cased, so
                    // getUserName reads "userName".
                    srcMethodName = firstLetter + srcMethodName.substring(1);

                    Class c = method.getReturnType();
                    boolean hashMapType = false;
                    boolean listArrayType = false;
                    // Only a declared type of exactly List or Map takes these branches; a getter
                    // declared as ArrayList or HashMap falls through to the nested-bean branch.
                    if (c.equals(List.class)) {
                        listArrayType = true;
                    } else if (c.equals(Map.class)) {
                        hashMapType = true;
                    }

                    List listValues = null;
                    Map<String, Object> mapValues = null;
                    Object result = null;

                    if (listArrayType) {
                        listValues = new ArrayList();
                        // A missing key throws JSONException, which the outer catch logs, leaving
                        // the property unset; each array element must itself be a JSON object.
                        String jsonStr = jsonObj.getString(srcMethodName);
                        JSONTokener jt = new JSONTokener(jsonStr);
                        JSONArray jsonArray = new JSONArray(jt);

                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                            JSONObject item = jsonArray.getJSONObject(idx);
                            // The element class comes from the getter's generic type, so a raw
                            // List return type fails the cast and the property is skipped;
                            // elements need no "clazz" key because their class is known here.
                            Class myClass = (Class) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                            String className =  myClass.getSimpleName();
                            Object myObj = convertToBean(item, className, true);
                            listValues.add(myObj);
                        }

                         
                    } else if (hashMapType) { 
                        mapValues = new HashMap<String, Object>();

                        // Unlike list elements, each map value must carry its own "clazz" key, and
                        // the JSON keys become the map keys as strings.
                        JSONObject jso = jsonObj.getJSONObject(srcMethodName);
                        // An empty JSON object still yields an empty map, which is set on the
                        // bean.
                        if (jso.length() > 0) {
                            JSONArray jsonArray = jso.names();
                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                                String mapKey = jsonArray.getString(idx);
                                JSONObject value = jso.getJSONObject(mapKey);
                                String className = value.getString("clazz");
                                Object myObj = convertToBean(value, className, true);
                                mapValues.put(mapKey, myObj);
                            }

                        }

                    } else {

                        try {
                            // A missing key or a mismatched type throws JSONException here. It is
                            // swallowed and result stays null, so the setter is not called and the
                            // bean keeps its default. A primitive setter takes the boxed value.
                            if (c.equals(Long.class) || c.equals(long.class)) {
                                result = jsonObj.getLong(srcMethodName);
                            } else if (c.equals(Integer.class) || c.equals(int.class)) {
                                result = jsonObj.getInt(srcMethodName);
                            } else if (c.equals(Boolean.class) || c.equals(boolean.class)) {
                                result = jsonObj.getBoolean(srcMethodName);
                            } else if (c.equals(String.class)) {
                                result = jsonObj.getString(srcMethodName);
                            } else if (c.equals(Date.class)) {
                                // A missing key throws JSONException, leaving result null; an
                                // empty string skips the property through continue.
                                result = jsonObj.get(srcMethodName);
                                if (result == null || result.toString().equals(""))
                                    continue;
                                // A ParseException is not a JSONException, so a badly formatted
                                // date reaches the outer catch and is only logged.
                                result = sdf.parse(result.toString());
                            } else if (c.equals(Float.class) || c.equals(float.class)) {
                                // A whole number arrives as an Integer, so it is read as a double.
                                result = new Float(jsonObj.getDouble(srcMethodName));
                            } else if (c.equals(Double.class) || c.equals(double.class)) {
                                result = jsonObj.getDouble(srcMethodName);
                            } else {
                                // Any other type is read as a nested bean whose own "clazz" key
                                // names its class.
                                JSONObject value = jsonObj.getJSONObject(srcMethodName);
                                String className = value.getString("clazz");
                                result = convertToBean(value, className, true);
                            }
                        } catch (JSONException je) {
                        }

                        // A String equal to "null" is treated the same as an absent value and
                        // leaves the bean's default.
                        if (result == null || result.equals("null"))
                            continue;

                    }

                    // Every call in this class passes copyNull true; with false, the second test
                    // needs result and listValues both non-null, but the list branch leaves result
                    // null and the other branches leave listValues null.
                    if (copyNull || ((result != null && listValues != null))) {
                        if (listArrayType) {
                            invMethod.invoke(beanObject, listValues);
                        } else if (hashMapType) {
                            invMethod.invoke(beanObject, mapValues);
                        } else {

                            if (result != null && !result.equals("null"))
                                invMethod.invoke(beanObject, new Object[]{result});
                        }
                    }

                } catch (Exception ex) {
                    Log.e(JSONUtil.class.getName(), "convertToBean prop: " + setMethodName + " error=" + ex.getMessage());
                }
            }
        }

        // The bean is returned even when some properties failed; those keep their defaults and are
        // only logged.
        return beanObject;

    }

    /**
     * 转换实体类属性为json类型和值
     */
    public static JSONObject wrapObject(Object obj) throws Exception {
        // A null input gives null, and JSONObject.put with a null value drops the key, so a null
        // nested bean is omitted from its parent.
        if (obj == null)
            return null;

        JSONObject jo = new JSONObject();
        Class objClass = obj.getClass();
        // Inherited getClazz is included, so each wrapped object carries the "clazz" key that
        // convertToBean and strToMoliscMessage read back.
        Method[] objMethods = objClass.getMethods();
        for (int i = 0; i < objMethods.length; i++) {

            Method method = objMethods[i];
            // Any exception for one getter, such as a null map or list or a getter that needs
            // arguments, is caught below and only that key is left out.
            if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
                int begin = 0;
                if (method.getName().startsWith("get")) {
                    begin = ("get").length();
                } else {
                    begin = ("is").length();
                }

                try {
                    String srcMethodName = method.getName().substring(begin);
                    String firstLetter = srcMethodName.substring(0, 1);
                    firstLetter = firstLetter.toLowerCase();
                    srcMethodName = firstLetter + srcMethodName.substring(1);

                    if (srcMethodName.equalsIgnoreCase("class"))
                        continue;

                    Class c = method.getReturnType();
                    boolean hashMapType = false;
                    boolean listType = false;
                    if (c.equals(Map.class))
                        hashMapType = true;
                    else if (c.equals(List.class))
                        listType = true;

                    Object result = null;
                    if (hashMapType) {
                        // Each map value is wrapped as a bean, matching convertToBean, which
                        // expects an object with "clazz" for every value.
                        Map<String,Object> mapValues = (Map)method.invoke(obj);
                        JSONObject joMap = new JSONObject();
                        Iterator<String> it = mapValues.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object objMap = mapValues.get(key);
                            joMap.put(key, wrapObject(objMap));
                        }
                        result = joMap;

                    } else if (listType) {

                        // List elements are wrapped as beans, matching convertToBean's reading of
                        // each element as a JSON object.
                        List<Object> listValues = (List)method.invoke(obj);
                        JSONArray jsonArray = new JSONArray();
                        for (Object objL : listValues) {
                            jsonArray.put(wrapObject(objL));
                        }
                        result = jsonArray;
                    } else if (c.equals(Date.class)) {
                        result = method.invoke(obj);
                        // A null date is skipped, so the key is absent rather than present with an
                        // empty value.
                        if (result == null || result.toString().equals("") )
                            continue;
                        result = sdf.format((Date) result);
                        Log.e(TAG, "Date:" + result );
                    } else if (MoliscMessage.class.isAssignableFrom(c)) {
                        // A nested bean becomes its own object with "clazz", as convertToBean reads it.
                        result = wrapObject(method.invoke(obj));
                    } else{
                        // Primitives arrive boxed and strings pass as they are; a null value makes
                        // put drop the key.
                        result = method.invoke(obj);
                    }
                    jo.put(srcMethodName, result);
  
                } catch (Exception e) {
                    Log.e(JSONUtil.class.getName(), "wrapObject error=" + e.getMessage());
                }

            }
        }

        return jo;
    }

    /**
     * Encodes as UTF-8 and falls back to the platform default charset if UTF-8 is reported
     * unsupported.
     */
    public static byte[] msgToBytes(MoliscMessage mm) {
        byte[] b;
        String json = msgToString(mm);
		try {
			b = json.getBytes(ENCODE);
		} catch (UnsupportedEncodingException e) {
            b = json.getBytes();
        }
        return b;
    }

    public static String msgToString(MoliscMessage mm) {
        JSONObject jsonObj = mm.wrapObject();
        Log.e(TAG, "===out===>>" + jsonObj.toString());
        return  jsonObj.toString();
    }
    
    /**
     * Needs a top-level "clazz" key to pick the class; any failure along the way, including a
     * missing key, a wrong class or an exception in toObject, yields null.
     */
    public static MoliscMessage strToMoliscMessage(String msg, String cmsListParameters){
    	
    	MoliscMessage mm = null;
    	try {
			JSONObject obj = new JSONObject(msg);
			String clazz = obj.getString("clazz");
			mm = (MoliscMessage)convertToBean(obj, clazz, true);
			// Runs after the reflective copy, so the subclass can fill or override fields from the
			// raw JSON using cmsListParameters.
			mm.toObject(obj, cmsListParameters);
		} catch (Exception e) {
			e.printStackTrace();
			mm = null;
		}
		return mm;
    	
    }

    public static String messageToJSONStringer(MoliscMessage message) throws Exception {
        return JSONUtil.wrapObject(message).toString();
    }
    
	/**
	 * The same serMethod string is used as both service and method, and the device ID is turned
	 * into a string; a null message leaves parameters unset, and any failure returns an empty
	 * string.
	 */
	public static String moAddServiceMessage(MoliscMessage message, String serMethod) {
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.setClientIdentifier("" + DataModel.DeviceID);
		serviceMessage.setMethod(serMethod);
		serviceMessage.setService(serMethod);
		String jsonStr = "";

		try {
			if (message != null) {
				List parameters = new ArrayList();
				// The message is wrapped once and added as the single list element.
				parameters.add(JSONUtil.wrapObject(message));
				serviceMessage.setParameters(parameters);
			}

			jsonStr = serviceMessageToJSONStringer(serviceMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonStr;
	}


  public static String serviceMessageToJSONStringer(ServiceMessage sm) throws Exception {
        // Keys are written in a fixed order: clazz, service, method, clientIdentifier, then
        // parameters as a JSON array of the wrapped messages.
        JSONStringer jsonStr = new JSONStringer().object().key("clazz").value(sm.getClazz()).key("service")
                .value(sm.getService()).key("method").value(sm.getMethod()).key("clientIdentifier")
                .value(sm.getClientIdentifier()).key("parameters").value(new JSONArray(sm.getParameters()))
                .endObject();
        return jsonStr.toString();
    }
    
}
