/*
 * Builds the two check-in URLs from configured values. The check-in data URL is keyed by a digest
 * of customer, device make, model and firmware version. The policy URL is keyed by the Base64 of
 * the customer name. Both have the form host/namespace/key/file, and the slash after the host is
 * added only when the host does not already end in one. Out-of-memory errors on either path are
 * rethrown as ApplicationException code 202.
 */
package com.zenvolio.activecare.cic;

import android.util.Base64;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.util.Log;

import java.util.Locale;

public class PrepareURL {

	private static final String LOG_TAG = "PrepareURL";

	public static String ForCheckIn() throws ApplicationException {

		try {
			String hostName = ConfigurationValues.getHostName();
			String customerName = ConfigurationValues.getCustomerName();
			String deviceMake = ConfigurationValues.getDeviceManufacturer();
			String deviceModel = ConfigurationValues.getDeviceModel();
			// The engine is started before the firmware version is read from it.
			DMEFacade.startEngineNative();
			String fwVersion = DMENativeInterface.getFwV();
			String CICNameSpace = ConfigurationValues.getCICNameSpace();
			String checkInDataFileName = ConfigurationValues.getCheckInDataFileName();
			String lUrlForCheckIn = "";

			Log.i(LOG_TAG, String.format("ForCheckIn, HostName :%s.\n CustomerName :%s.\n DeviceMake :%s\n DeviceModel :%s.\n FwVersion :%s.\n", hostName,
					customerName, deviceMake, deviceModel, fwVersion));

			// The firmware version is checked for null only after it is logged, because trim below
			// would throw on null; this path reports error code 0, while a null digest input
			// reports 201.
			if(null == fwVersion){
				throw new ApplicationException("Get fw versiopn failed.", 0);
			}
			
			// Only the firmware version is trimmed; the other three values enter the digest
			// exactly as configured, so stray spaces in them change the key.
			String CIC_DS_INFO = checkInHash(new String[] { customerName, deviceMake, deviceModel, fwVersion.trim() });

			// With either branch, host "h/" and host "h" both give "h/ns/key/file".
			if (hostName.endsWith("/")) {
				lUrlForCheckIn = String.format("%s%s/%s/%s", hostName, CICNameSpace, CIC_DS_INFO, checkInDataFileName);
			} else {
				lUrlForCheckIn = String.format("%s/%s/%s/%s", hostName, CICNameSpace, CIC_DS_INFO, checkInDataFileName);
			}
			Log.i(LOG_TAG, "URL for ForCheckIn : " + lUrlForCheckIn);
			return lUrlForCheckIn;
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "checkInHash,Memory Allocation failure : " + e.toString());
			throw new ApplicationException("Memory Allocation failure.", 202);
		}

	}

	/**
	 * The key is the Base64 (no line wrap) of the first lowercase character of each input,
	 * followed by the decimal hash of all inputs lowercased and joined. A null array is reported
	 * as ApplicationException 201, while an empty string element makes charAt(0) throw.
	 */
	private static String checkInHash(String[] aCheckIn) throws ApplicationException {

		try {

			int lHash = 0;
			if (null != aCheckIn) {
				StringBuilder lBase64InputStrBuilder = new StringBuilder();
				StringBuilder lHashInputStrBuilder = new StringBuilder();

				for (String str : aCheckIn) {
					// Locale.ENGLISH keeps lowercasing independent of the device locale, so one
					// device yields the same key under any language setting.
					str = str.toLowerCase(Locale.ENGLISH);
					lBase64InputStrBuilder.append(str.charAt(0));
					lHashInputStrBuilder.append(str);
				}
				String lHashInputStr = lHashInputStrBuilder.toString();
				int len = lHashInputStr.length();
				// Same recurrence as String.hashCode, h = 31*h + c, with int overflow wrapping, so
				// the hash can be negative and then appends a minus sign; for example "ab" gives
				// 31*97+98 = 3105.
				for (int i = 0; i < len; i++) {
					lHash = 31 * lHash + lHashInputStr.charAt(i);
				}
				Log.i(LOG_TAG, "checkInHash,Without Base64" + lBase64InputStrBuilder.toString() + lHash);
				// getBytes uses the platform default charset; with ASCII first letters "abcd" the
				// encoded prefix is "YWJjZA==".
				byte[] lByteArray = lBase64InputStrBuilder.toString().getBytes();
				return new String(Base64.encode(lByteArray, Base64.NO_WRAP)) + lHash;
			} else {

				Log.e(LOG_TAG, "checkInHash, input is null");
				throw new ApplicationException("checkInHash, input is null.", 201);
			}
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "checkInHash,Memory Allocation failure : " + e.toString());
			throw new ApplicationException("Memory Allocation failure.", 202);
		}
	}

	/**
	 * Unlike ForCheckIn, this neither starts the engine nor reads device data; only host,
	 * namespace, customer name and policy file name are used.
	 */
	public static String ForCheckInPolicy() throws ApplicationException {

		try {

			String hostName = ConfigurationValues.getHostName();
			String customerName = ConfigurationValues.getCustomerName();
			String CICNameSpace = ConfigurationValues.getCICNameSpace();
			String checkInPolicyFileName = ConfigurationValues.getCheckInPolicyFileName();
			String lUrlForCheckInPolicy = "";

			Log.i(LOG_TAG, String.format("ForCheckIn, HostName : %s\n CustomerName : %s\n", hostName, customerName));

			// NO_WRAP keeps the encoded name free of line breaks so it stays on one URL path
			// segment line.
			String encodeCustomerName = new String(Base64.encode(customerName.getBytes(), Base64.NO_WRAP));

			if (hostName.endsWith("/")) {
				lUrlForCheckInPolicy = String.format("%s%s/%s/%s", hostName, CICNameSpace, encodeCustomerName, checkInPolicyFileName);
			} else {
				lUrlForCheckInPolicy = String.format("%s/%s/%s/%s", hostName, CICNameSpace, encodeCustomerName, checkInPolicyFileName);
			}

			Log.i(LOG_TAG, "URL for CheckInPolicy : " + lUrlForCheckInPolicy);
			return lUrlForCheckInPolicy;
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "checkInHash,Memory Allocation failure : " + e.toString());
			throw new ApplicationException("Memory Allocation failure.", 202);
		}

	}
}
