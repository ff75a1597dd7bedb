/*
 * Writes one APN profile for the configured node through ApnPlugin, from a comma-separated string
 * whose first three fields go to the Current, ProfileName and ApnValue entries.
 */
package com.zenvolio.activecare.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenvolio.plugins.ApnPlugin;

public class ApnInserter {
	private Context mContext;
	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	private static final String LOG_TAG = "ApnInserter";
	private int node;

	public ApnInserter(Context context, int node) {
		this.node = node;
		this.mContext = context;
	}

	public boolean addAPN(String param) {
		boolean result = true;

		Log.d(LOG_TAG, String.valueOf(param));

		// Null or one-character input returns false; any longer input returns true.
		if (param == null || param.length() <= 1) {
			result = false;
		} else {
			// At least three fields are needed or the indexing below throws; for node 2,
			// "1,Work,internet" sets /apn2/Current to 1, /apn2/ProfileName to Work and
			// /apn2/ApnValue to internet.
			String[] apn = param.split(",");

			ApnPlugin apnPlugin = new ApnPlugin();
			// reset instance before applying the APN setup
			apnPlugin.resetInstance();
			apnPlugin.getInstanceWithContext(mContext);

			apnPlugin.ipthAdd("/apn" + this.node + "/Current", apn[0]);
			apnPlugin.ipthAdd("/apn" + this.node + "/ProfileName", apn[1]);
			apnPlugin.ipthAdd("/apn" + this.node + "/ApnValue", apn[2]);
			apnPlugin.ipthExec("","");
		}

		return result;

	}
}
