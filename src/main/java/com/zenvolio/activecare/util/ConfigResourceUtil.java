/*
 * Reads a string resource by id and parses it. getInt and getLong trim it first and throw
 * NumberFormatException on non-numeric text, while getBoolean gives true only for "true" in any
 * case, untrimmed.
 */
package com.zenvolio.activecare.util;

import android.content.Context;

public class ConfigResourceUtil
{

	public  static int getInt(Context aContext, int aKey){

		String temp_string = aContext.getString(aKey);

		int z = Integer.parseInt(temp_string.trim());

		return z;
	}

	public  static long getLong( Context aContext, int aKey ){

		String temp_string = aContext.getString(aKey);

		long z = Long.parseLong(temp_string.trim());

		return z;
	}

	public static boolean getBoolean( Context aContext, int aKey ){

		String tempString = aContext.getString(aKey);

		boolean returnValue = Boolean.parseBoolean(tempString);

		return returnValue;

	}

}
