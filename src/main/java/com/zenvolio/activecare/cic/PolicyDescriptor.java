/*
 * Downloads a policy descriptor as text through Download.download and turns that text into a
 * DescriptorParser. parse takes the string that get returns.
 */
package com.zenvolio.activecare.cic;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

public class PolicyDescriptor {

	private static final String LOG_TAG = "PolicyDescriptor";

	public static String get(String aURL) throws ApplicationException {

		Log.w(LOG_TAG, "get invoked with URL : " + aURL);
		return Download.download(aURL);
	}

	public static DescriptorParser parse(String aResponseContent) throws ApplicationException {

		DescriptorParser parsedPolicy = null;

		try {
			parsedPolicy = new DescriptorParser(aResponseContent);
			return parsedPolicy;
		} catch (OutOfMemoryError e) {
			
			Log.e(LOG_TAG, "parse,Memory Allocation failure : " + e.toString());
			// Running out of memory while building the parser becomes an ApplicationException with
			// code 202, the same code the other cic helpers use for this case.
			throw new ApplicationException("Memory Allocation failure.", 202);
		}

	}

}
