// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash names the page-preview folders and the download cache files.
 */
public class MD5 {
	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String MD5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime provides MD5.
			throw new IllegalStateException(e);
		}
	}
}
