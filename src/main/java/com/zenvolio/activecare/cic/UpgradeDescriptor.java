/*
 * Downloads an upgrade descriptor as text through Download.download and turns that text into a
 * DescriptorParser. parse takes the string that get returns.
 */
package com.zenvolio.activecare.cic;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

public class UpgradeDescriptor {

	private static final String LOG_TAG = "UpgradeDescriptor";

	public static String get(String aURL) throws ApplicationException {

		Log.w(LOG_TAG, "get invoked with URL : " + aURL);
		return Download.download(aURL);
	}

	public static DescriptorParser parse(String aResponseContent) throws ApplicationException {

		DescriptorParser parsedUpgrade = null;

		try {
			parsedUpgrade = new DescriptorParser(aResponseContent);
			return parsedUpgrade;
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "parse,Memory Allocation failure : " + e.toString());
			// An out-of-memory error while parsing becomes ApplicationException code 202, so
			// callers catch a single checked exception type.
			throw new ApplicationException("Memory Allocation failure.", 202);
		}
	}
}
