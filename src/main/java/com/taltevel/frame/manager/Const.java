/*
 * Holds app-wide constants and the server endpoints. The server root comes from the system
 * property "msme.server.url", with a built-in default when it is unset. The object feed, binary
 * feed, image and avatar URLs are built from that root once, when the class is first loaded. Later
 * changes to the property never reach the getters.
 */
package com.taltevel.frame.manager;

public class Const {
	public static final int NO 			= 0;
	public static final int YES 		= 1;
	public static final int applicationID 	= 1;
	public static String restCode 		= "events";
	public static long applicationMID 	= 50;
	/**
	 * Mutable, unlike the constants around it, and separate from the private request id kept in
	 * DataModel.
	 */
	public static int requestID 	= 0;
	
	private static String SERVER_URL 	  	= System.getProperty("msme.server.url", "http://magazine-server.example");
	private static String SERVER_BASE_URL 	= SERVER_URL + "/mobileObjectFeed.action";
	private static String SERVER_BINARY_URL = SERVER_URL + "/mobileBinaryFeed.action";
	private static String SERVER_IMAGE_URL  = SERVER_URL;
	/**
	 * Ends with the query key, so callers append a user id; HttpManager.requestImageByUid adds the
	 * uid to get "...avatar?userId=42".
	 */
	private static String SERVER_LIVE_ICON_URL = SERVER_IMAGE_URL + "/api/user/avatar?userId=";
	/**
	 * 1000*120 evaluates to 120000, and 1000/2 below is integer division giving 500.
	 */
	public static final int CONNECT_HTTP_TIMEOUT = 1000*120;
	public static final int SOCKET_SLEEP_NORMAL 	= 1000/2;
	public static final int SOCKET_SLEEP_SAFE_MODE  = 1000*120;
	
	public static final String VERSION_ID 	 = "0";
	
	public static final String CLIENT_IDENTIFIER = "Android-Dev";
	
	public static final String SESSION_ID 	 = "sessionId";
	public static final String SESSION_BUDDY = "buddy";
	public static final String SESSION_BUDDY_KEY = "session_buddy_key";
	public static final int CONNECT_SOCKET_TIMEOUT = 1000*120; 
	public static final String SESSION_REMOTE_IP = "remoteIp";
	
	public static String getRequestServerUrl(){
		return SERVER_BASE_URL;
	}
	public static String getBinaryUrl(){
		return SERVER_BINARY_URL;
	}
	public static String getImageUrl(){
		return SERVER_IMAGE_URL;
	}
	public static String getLiveIconUrl(){
		return SERVER_LIVE_ICON_URL;
	}
}
