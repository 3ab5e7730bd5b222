// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

/**
 * The library's preview-grid state: a plain holder that TestActivity clears with set(null).
 */
public class PDFPreviewGridActivityData {
	private static PDFPreviewGridActivityData instance;

	public static void set(PDFPreviewGridActivityData data) {
		instance = data;
	}
}
