// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

import android.content.Context;

import java.io.File;

public class StorageUtils {
	/** The named folder under the app's cache dir, created when missing. */
	public static File getCacheSubDirectory(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
