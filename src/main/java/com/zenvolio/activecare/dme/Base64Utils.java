/*
 * Two static wrappers keep the Base64 flags in one place: DEFAULT for decoding, and NO_WRAP for
 * encoding so the output never carries the line breaks DEFAULT inserts every 76 characters.
 */
package com.zenvolio.activecare.dme;

import android.util.Base64;

/**
 * Base64 text for the DM messages, handed on to the platform's Base64.
 */
public class Base64Utils {

	/**
	 * Accepts line breaks and other whitespace in the input; throws IllegalArgumentException on
	 * bad Base64.
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	/**
	 * One line with no breaks, as it goes into a node's Data element.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
