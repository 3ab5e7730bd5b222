/*
 * Process-wide state shared through static fields on the Application subclass: device and screen
 * values, cached icons, the open PDF core, and magazine, category and download data. Any class in
 * the process reads and writes most fields directly, with no synchronization. Only the request id,
 * image request id and session id sit behind getter and setter pairs.
 */
package com.taltevel.frame.manager;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineList;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocCategoryList;
import com.gardato.msme.data.mo.MoUniversalAd;
import com.artifex.mupdflib.MuPDFCore;

import java.util.ArrayList;
import java.util.List;

public class DataModel extends Application {
	public static String Platform 	= "ANDROID";
	public static String VersionID 	= "1";
	/**
	 * Null until some caller assigns it. HttpManager builds its client identifier with "" +
	 * DeviceID, so an unset value is sent as the text "null".
	 */
	public static String DeviceID;
	/**
	 * Starts at 0. The accessors below only read and store it, so callers must compute and set the
	 * next id themselves.
	 */
	private static int requestID 	= 0; 
	private static int requestImageID 	= 0; 
	public static int chatSessionId = 0;
	public static String SystemErrorTitle = "System Error"; 
	public static String SystemErrorMessage = "System execute error!";
	/**
	 * Null until setSessionId is called, so getSessionId can return null early in the process.
	 */
	private static String sessionId;
	public static int oneRelativeId = 0;
	public static String AppID;
	public static int ScreenWidth;
	public static int ScreenHeight;
	
	public static boolean bolNeedGetIcon = true;
	public static boolean bolLandscape;
	/**
	 * These arrays and drawables are null until assigned; readers must check before indexing.
	 */
	public static boolean[] tempSelectTos;
	public static List<String> toStudentsIds = new ArrayList<String>();
	public static Drawable tearcherIcon;
	public static Drawable[] tempGroupListRelativeIcons;
	public static Drawable[] tempGroupListStudentIcons;
	public static Drawable[] tempConnectionListIcons;
	public static Drawable[] tempClassListIcons;
	public static Drawable[] tempAnnounceListIcons;
	public static String tempRemarks = "";
	public static Drawable tempTeacherIconForUpload;
	public static int tempSelectClassId;
	//magazine
	public static MuPDFCore mCore;
	/**
	 * A relative path; callers are expected to resolve it against a storage root.
	 */
	public static final String FILE_PATH = "Android/data/com.gardato.msme/cache/pdf";
	/**
	 * Default preview size of 320 by 480 until code overwrites it.
	 */
	public static int mPreviewWidth = 320;
	public static int mPreviewHeight = 480;
	
	public static String moAdUrl;
	public static MoUniversalAd moUniversalAd;
	public static MoMagazineList moMagazineList;
	public static MoMagazineTocCategoryList moCategoryList;
	public static MoMagazineToc tempMoMagazineToc;
	public static MoMagazineTocCategory tempCategory; 
	public static MoMagazine tempMagazine;
	
	public  static String relativeName = "";
	public  static String studentName = "";
	public  static String mStatus = "";
	public  static int selectPosition = 0;
	public  static String selectImageUrl = "";
	/**
	 * Start as empty lists rather than null. Because they are not final, a reassignment replaces
	 * the list for every holder of the field.
	 */
	public  static List<MoMagazineDownloadObject> moMagazineDownloadObjectList = new ArrayList<MoMagazineDownloadObject>();
	public  static List<MoMagazineToc> allMagazineTocList = new ArrayList<MoMagazineToc>();
	
	public static int TabletOrientationStatus = 0;  // landscape or portrait
	
	public static int getRequestID(){
		return requestID;
	}
	public static void setRequestID(int newRequestID){
		requestID = newRequestID;
	}
	public static int getRequestImageID(){
		return requestImageID;
	}
	public static void setRequestImageID(int newRequestImageID){
		requestImageID = newRequestImageID;
	}
	public static String getSessionId(){
		return sessionId;
	}
	public static void setSessionId(String newSessionId){
		sessionId = newSessionId;
	}
}
