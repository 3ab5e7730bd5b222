package com.taltevel.frame.data;

import android.content.Context;

import com.artifex.mupdflib.MD5;

import java.io.File;

/**
 * Downloaded images, one file per URL in a folder of the app's cache dir.
 */
public class ImageCache {

	/**
	 * How long before a cached image is checked again: 24 × 60 × 60 × 1000 = 86,400,000 ms, one
	 * day.
	 */
	private static final long CACHE_RECHECK_AGE_MS = 24L * 60 * 60 * 1000;

	public static File getCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The file name is the MD5 of the whole URL, query included, so one URL always maps to one
	 * file.
	 */
	public static String getCacheKeyForUrl(String url) {
		return MD5.MD5Hash(url);
	}

	public static long getCacheRecheckAgeInMs() {
		return CACHE_RECHECK_AGE_MS;
	}
}
