/*
 * Keeps the login name, password, first-login flag and selected page, mid and cid in one shared
 * SharedPreferences handle. Each static getter and setter opens the "tiantian" file through the
 * given Context only while the handle is null, then reads with a fixed default or writes and
 * commits. getInstance, if called before any accessor, installs the passed SharedPreferences as
 * that handle instead, so whichever source is set first is used for the rest of the process.
 */
package com.taltevel.frame.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceSetting {
	public static SharedPreferenceSetting instance;

	/**
	 * Writes the static handle, not an instance field, so it redirects every static accessor; it
	 * runs only once because getInstance builds a single instance.
	 */
	private SharedPreferenceSetting(SharedPreferences spf) {
		setting = spf;
	}

	public static SharedPreferenceSetting getInstance(SharedPreferences spf) {
		if (instance == null) {
			instance = new SharedPreferenceSetting(spf);
		}
		return instance;
	}

	public final static  String settingName = "tiantian";
	public final static String USERNAME = "username";
	public final static String PASSWORD = "password";
	public final static String FIRST_TIME_DEVICE_LOGIN = "firstTimeDeviceLogin";
	
	public final static String selectPagePosition = "selectPagePosition";
	public final static String selectMid = "selectMid";
	public final static String selectCid = "selectCid";
	
	/**
	 * Shared by all accessors; once set by either path it is never replaced.
	 */
	static SharedPreferences setting = null;

	public static void setUserName(Context context, String userName) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putString(USERNAME, userName);
		// commit writes synchronously; its boolean result is not checked.
		edit.commit();
	}

	public static String getUserName(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		}
		// A missing username or password reads back as an empty string.
		return setting.getString(USERNAME, "");
	}

	public static void setPassword(Context context, String password) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putString(PASSWORD, password);
		edit.commit();
	}

	public static String getPassword(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(PASSWORD, "");
	}
	
	public static void setFirstTimeDeviceLogin(Context context, boolean isFirst) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putBoolean(FIRST_TIME_DEVICE_LOGIN, isFirst);
		edit.commit();
	}

	public static boolean getFirstTimeDeviceLogin(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Defaults to true, so a device that never stored the flag counts as a first login.
		return setting.getBoolean(FIRST_TIME_DEVICE_LOGIN, true);
	}
	
	public static void setSelectPagePostion(Context context, int position) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putInt(selectPagePosition, position);
		edit.commit();
	}
	
	public static int getSelectPagePostion(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// A page position never stored reads as 0.
		return setting.getInt(selectPagePosition, 0);
	}
	
	public static void setSelectMid(Context context, String mid) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putString(selectMid, mid);
		edit.commit();
	}
	
	public static String getSelectMid(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Unset mid and cid read as the string "0"; the page image views build their PDF file name
		// from this mid.
		return setting.getString(selectMid, "0");
	}

	public static void setSelectCid(Context context, String cid) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putString(selectCid, cid);
		edit.commit();
	}
	
	public static String getSelectCid(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(selectCid, "0");
	}
	}
