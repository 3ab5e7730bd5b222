package com.taltevel.frame.data;

import android.content.Context;
import android.os.Environment;

import com.artifex.mupdflib.MD5;
import com.taltevel.frame.manager.DataModel;

import java.io.File;

/**
 * Where issue PDFs are kept: the folder DownloadManager saves an issue into and the readers open
 * "<magazineId>.pdf" from.
 */
public class PdfCache {

	/**
	 * A week: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The long literal keeps the product long.
	 */
	private static final long CACHE_RECHECK_AGE_MS = 7L * 24 * 60 * 60 * 1000;

	public static File getCacheDirectory(Context context) {
		// This is external storage, not the app's cache dir, so system cache trimming leaves
		// issues alone.
		File dir = new File(Environment.getExternalStorageDirectory(), DataModel.FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getCacheKeyForUrl(String url) {
		return MD5.MD5Hash(url);
	}

	public static long getCacheRecheckAgeInMs() {
		return CACHE_RECHECK_AGE_MS;
	}
}
