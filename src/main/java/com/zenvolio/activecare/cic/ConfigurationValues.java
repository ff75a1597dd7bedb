/*
 * Supplies the check-in settings as static lookups. Host, customer, namespace, device maker and
 * device model come from a private shared-preference store, which is seeded from string resources
 * the first time each one is read. File names, frequencies and the QA switch are read straight
 * from string resources on every call. Frequencies are in seconds, and each frequency getter
 * replaces out-of-range or unparsable text with a default instead of failing. Every range check
 * first asks isQATestEnabled, which allows values down to two minutes and caps them at 30 days.
 * All methods need ApplicationManager to already hold a context.
 */
package com.zenvolio.activecare.cic;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class ConfigurationValues {
	
	
	/**
	 * These public constants repeat the normal-mode bounds used below: 30 days (2592000 seconds)
	 * is both the default and the minimum, and one year (31536000 seconds) is the maximum.
	 */
	public static final int DEFAULT_POLICY_FREQUENCY = 2592000;	//seconds in 30 days
	public static final int MIN_POLICY_FREQUENCY = 2592000;		//  Min : 30 days
	public static final int MAX_POLICY_FREQUENCY = 31536000;	//  Max : year.
	
	
	private static final String LOG_TAG = "CIC ConfigurationValues";
	
	private static final int SECONDS_IN_30_DAYS = 2592000;
	private static final int SECONDS_IN_A_YEAR = 31536000;
	
	/**
	 * Lowest nonzero frequency accepted in QA mode, and the value QA mode falls back to.
	 */
	private static final int TWO_MINUTES = 120;
	private static final int DEFAULT_CHECK_IN_FREQUENCY = SECONDS_IN_30_DAYS;
	
	
	/**
	 * Zero is valid in both modes, and any other value must lie inside the current mode's range.
	 * In normal mode 86400 (one day) is rejected because it is positive and below 2592000, while
	 * 31536000 passes. In QA mode 60 is rejected, 120 and 2592000 pass, and 2592001 fails.
	 * Negative values fail in both modes. This method only reports; nothing is clamped here.
	 */
	public static boolean isPolicyValueValidForCIC(int policyValue) {
		
		boolean isValid = true;
		
		if(ConfigurationValues.isQATestEnabled() == true ){
			Log.e(LOG_TAG, "isPolicyValueValidForCIC(), QA TEST ONLY. policy value : " + policyValue);
			
			if(policyValue < 0
					|| ( policyValue > 0 && policyValue < TWO_MINUTES)
					|| policyValue > SECONDS_IN_30_DAYS){
				Log.e(LOG_TAG, "isPolicyValueValidForCIC(),Invalid policy value : " + policyValue);
				isValid = false;
			}
		} else {
			if (policyValue < 0 
					|| ( policyValue > 0 && policyValue < SECONDS_IN_30_DAYS)
					|| policyValue > SECONDS_IN_A_YEAR) {
				Log.e(LOG_TAG, "isPolicyValueValidForCIC(), Invalid policy value : " + policyValue);
				isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * The key is a fixed slot number: 0 host name, 1 customer name, 2 namespace, 3 device maker, 4
	 * device model. Any other number returns null, which the public getters turn into an
	 * exception. Once a slot is seeded, later calls return the stored text, so a changed string
	 * resource is not picked up while the preference still holds a value.
	 */
	private static String readFromSharedPreference(int key) throws ApplicationException {
		String rtValue = null;
		SharedPreferences sp = ApplicationManager
               .getContext().getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);

		// A missing preference object becomes ApplicationException code 0 before any read is
		// attempted.
		if (sp == null) {
			throw new ApplicationException(
					"readFromSharedPreference(): failed to get the SharedPreference obj",
					0);
		}

		// The editor is only written to on the seeding paths below; commit() writes synchronously,
		// so the value is persisted before the method returns.
		SharedPreferences.Editor spEditor = sp.edit();

		switch (key) {
		case 0: // host name
			rtValue = sp.getString("CIC_HOST_NAME", null);
			if (rtValue == null) {
				Log.i(LOG_TAG,
						"CIC_HOST_NAME is not in SharedPreferences. Init it by value from string.xml");
				// Seeding happens only when the key is absent. An empty resource string is
				// therefore stored and returned as is, and it is returned again on later calls
				// without reseeding.
				rtValue = ApplicationManager.getContext().getString(
						R.string.STR_CIC_HOST_NAME);
				Log.i(LOG_TAG, "CIC_HOST_NAME in string.xml is: " + rtValue);
				spEditor.putString("CIC_HOST_NAME", rtValue);
				spEditor.commit();
			}
			break;

		case 1: // customer name
			rtValue = sp.getString("CIC_CUSTOMER_NAME", null);
			if (rtValue == null) {
				Log.i(LOG_TAG,
						"CIC_CUSTOMER_NAME is not in SharedPreferences. Init it by value from string.xml");
				rtValue = ApplicationManager.getContext().getString(
						R.string.STR_CIC_CUSTOMER_NAME);
				Log.i(LOG_TAG, "CIC_CUSTOMER_NAME in string.xml is: "
						+ rtValue);
				spEditor.putString("CIC_CUSTOMER_NAME", rtValue);
				spEditor.commit();
			}
			break;

		case 2: // name space
			rtValue = sp.getString("CIC_NAME_SPACE", null);
			if (rtValue == null) {
				Log.i(LOG_TAG,
						"CIC_NAME_SPACE is not in SharedPreferences. Init it by value from string.xml");
				rtValue = ApplicationManager.getContext().getString(
						R.string.STR_CIC_NAME_SPACE);
				Log.i(LOG_TAG, "CIC_NAME_SPACE in string.xml is: " + rtValue);
				spEditor.putString("CIC_NAME_SPACE", rtValue);
				spEditor.commit();
			}
			break;

		case 3: // device maker
			rtValue = sp.getString("CIC_DEVICE_MAKER", null);
			if (rtValue == null) {
				Log.i(LOG_TAG,
						"CIC_DEVICE_MAKER is not in SharedPreferences. Init it by value from string.xml");
				rtValue = ApplicationManager.getContext().getString(
						R.string.STR_CIC_CHECK_IN_DEVICE_MANUFACTURER);
				Log.i(LOG_TAG,
						"STR_CIC_CHECK_IN_DEVICE_MANUFACTURER in string.xml is: "
								+ rtValue);
				spEditor.putString("CIC_DEVICE_MAKER", rtValue);
				spEditor.commit();
			}
			break;

		case 4: // device model
			rtValue = sp.getString("CIC_DEVICE_MODEL", null);
			if (rtValue == null) {
				Log.i(LOG_TAG,
						"CIC_DEVICE_MODEL is not in SharedPreferences. Init it by value from string.xml");
				rtValue = ApplicationManager.getContext().getString(
						R.string.STR_CIC_CHECK_IN_DEVICE_MODEL);
				Log.i(LOG_TAG,
						"STR_CIC_CHECK_IN_DEVICE_MODEL in string.xml is: "
								+ rtValue);
				
				spEditor.putString("CIC_DEVICE_MODEL", rtValue);
				spEditor.commit();
			}
			break;

		default:
			break;
		}

		return rtValue;
	}
	
	
	/**
	 * 
	 * @return valid aCtivecare Server device model for client device
	 * @throws ApplicationException
	 */
	public static String getDeviceModel() throws ApplicationException {
		// Each slot getter follows the same pattern: it reads the slot, rejects null or
		// whitespace-only text with ApplicationException code 0, and returns the trimmed text. The
		// stored value itself keeps any surrounding whitespace.
		String str = readFromSharedPreference(4);
		if (str == null || str.trim().length() == 0) {
			Log.e(LOG_TAG, "getDeviceModel(), resource value could not be obtained.");
			throw new ApplicationException("getDeviceModel(), resource value could not be obtained.", 0);
		}
		return str.trim();
      
	}
	
	/**
	 * 
	 * @return valid aCtivecare Server device Manufacturer for client device
	 * @throws ApplicationException
	 */
	public static String getDeviceManufacturer() throws ApplicationException {
		String str = readFromSharedPreference(3);
		if (str == null || str.trim().length() == 0) {
			Log.e(LOG_TAG,"getDeviceManufacturer(), resource value could not be obtained.");
			throw new ApplicationException("getDeviceManufacturer(), resource value could not be obtained.",0);
		}
		return str.trim();
	}
	
	/**
	 * @return the host name 
	 * @throws ApplicationException
	 */
	public static String getHostName() throws ApplicationException {
		
		String hostNameValue = readFromSharedPreference(0);
		
		if(hostNameValue == null || hostNameValue.trim().length() == 0 ){
			Log.e(LOG_TAG, "getHostName(), resource value could not be obtained.");
			throw new ApplicationException("getHostName(), resource value could not be obtained.", 0);
		} 
		return hostNameValue.trim();
	}
	
	
	
	/**
	 * @return the customer name 
	 * @throws ApplicationException
	 */
	public static String getCustomerName() throws ApplicationException {
		
		String customerNameValue =  readFromSharedPreference(1);
		
		if(customerNameValue == null || customerNameValue.trim().length() == 0 ){
			Log.e(LOG_TAG, "getCustomerName(), resource value could not be obtained.");
			throw new ApplicationException("getCustomerName(), resource value could not be obtained.", 0);
		}
		
		return customerNameValue.trim();
	}
	
	
	/** 
	 * @return the CIC namespace name 
	 * @throws ApplicationException
	 */
	public static String getCICNameSpace() throws ApplicationException {
		
		String cicNameSpace =  readFromSharedPreference(2);
		
		if(cicNameSpace == null || cicNameSpace.trim().length() == 0 ){
			Log.e(LOG_TAG, "getCICNameSpace(), resource value could not be obtained.");
			throw new ApplicationException("getCICNameSpace(), resource value could not be obtained.", 0);
		}
		
		return cicNameSpace.trim();
	}

	
	/**
	 * @return the CIC data file name 
	 * @throws ApplicationException
	 */
	public static String getCheckInDataFileName() throws ApplicationException {
		
		// Unlike the slot values above, file names are never copied into preferences, so each call
		// reflects the current resource.
		String checkInDataFileName = ApplicationManager.getContext().getString(
				R.string.STR_CIC_CHECK_IN_DATA_FILE);

		if (checkInDataFileName == null
				|| checkInDataFileName.trim().length() == 0) {
			Log.e(LOG_TAG,
					"getCheckInDataFileName(), resource value could not be obtained.");
			throw new ApplicationException(
					"getCheckInDataFileName(), resource value could not be obtained.",
					0);
		}

		return checkInDataFileName.trim();
	}
	
	
	/**
	 * @return the CIC policy file name 
	 * @throws ApplicationException
	 */
	public static String getCheckInPolicyFileName() throws ApplicationException {
		
		String checkInPolicyFileName = ApplicationManager.getContext().getString(
				R.string.STR_CIC_CHECK_IN_POLICY_FILE);

		if (checkInPolicyFileName == null
				|| checkInPolicyFileName.trim().length() == 0) {
			Log.e(LOG_TAG,
					"getCheckInPolicyFileName(), resource value could not be obtained.");
			throw new ApplicationException(
					"getCheckInPolicyFileName(), resource value could not be obtained.",
					0);
		}

		return checkInPolicyFileName.trim();
	}
	
	
	/**
	 * This function check for CIC checkInFrequency value from Configuration xml. and return default if values is not valid. 
	 * 
	 * @return valid checkInFrequency value for CIC.
	 */
	public static int getCheckInFrequency()
	{
		// Starts at the 30-day default, which is returned without any range check when the
		// resource text is blank. In normal mode, "0" returns 0 and is logged as disabled, while
		// "86400", "40000000" and "abc" each become 2592000. In QA mode, "60", "-5" and "3000000"
		// become 120, and "0" stays 0 because it is not negative, not above 30 days and not inside
		// the 1 to 119 band.
		int checkInFrequency = DEFAULT_CHECK_IN_FREQUENCY;

		String checkInFrequencyValue = ApplicationManager.getContext().getString(R.string.STR_CIC_CHECK_IN_FREQUENCY);

		if (checkInFrequencyValue != null && checkInFrequencyValue.trim().length() != 0)
		{

			try {
				// Surrounding spaces are trimmed first, so " 3600 " parses. Text such as "30d", or
				// a number beyond Integer.MAX_VALUE, throws NumberFormatException and lands in the
				// catch below.
				checkInFrequency = Integer.parseInt(checkInFrequencyValue.trim());

				Log.i(LOG_TAG, "getCheckInFrequency function, checkInFrequency from Configuration or Persistent Store : " + checkInFrequency);
				
				// Value check for QA test. This value is not valid for normal condition.
				if (ConfigurationValues.isQATestEnabled() == true) {
					
					 // check for QA test conditions.
					if(checkInFrequency <0 || checkInFrequency>SECONDS_IN_30_DAYS) {
						Log.i(LOG_TAG, "getCheckInFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
						checkInFrequency = TWO_MINUTES;
						
					} else {
						Log.i(LOG_TAG, "getCheckInFrequency QA TEST ONLY.");
						if (checkInFrequency > 0 && checkInFrequency < TWO_MINUTES) {
							checkInFrequency = TWO_MINUTES; // i.e 2 mins
						}
					}
					
				} else {
					// Normal operation
					if (checkInFrequency == 0) { // 0 disables CIC
						Log.w(LOG_TAG, "CIC feature disabled.");
					} else if(checkInFrequency < 0
							|| (checkInFrequency > SECONDS_IN_A_YEAR)
							|| (checkInFrequency>0 && checkInFrequency < SECONDS_IN_30_DAYS)) { // MIN 30 days , MAX 1 year not to be exceeded.
							Log.w(LOG_TAG, "getCheckInFrequency Invalid .We will initialize to 30 days default.");
							checkInFrequency = DEFAULT_CHECK_IN_FREQUENCY;
					}
				}

			} catch (NumberFormatException numberFormatException) {
				Log.w(LOG_TAG, "getCheckInFrequency NumberFormatException : "
						+ numberFormatException.toString());
				
				// The mode is read again here. A parse failure takes that mode's fallback: 120 in
				// QA mode, 30 days otherwise.
				if (ConfigurationValues.isQATestEnabled() == true) {
					Log.i(LOG_TAG,
							"getCheckInFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
					checkInFrequency = TWO_MINUTES;
				} else {
					Log.w(LOG_TAG,
							"getCheckInFrequency Invalid .We will initialize to 30 days default.");
					checkInFrequency = SECONDS_IN_30_DAYS;
				}
			}
			Log.i(LOG_TAG,"getCheckInFrequency function, returning checkInFrequency value : " + checkInFrequency);

		}
		return checkInFrequency; //returning value for CIC
	}
	
	
	/**
	 * This function check for CIC policyFrequency value. In QA test mode it returns 120 seconds if value is 0,
	 * below 120 seconds or greater than 30 days. Otherwise values outside 30 days to a year give the 30 days default.
	 * @return valid policyFrequency value for CIC.
	 */
	public static int getPolicyFrequency() {

		// Unlike getCheckInFrequency, zero is never kept: QA mode maps 0 to 120 and normal mode
		// maps 0 to 2592000. In QA mode, "60", "-1" and "3000000" all give 120, while "600" stays
		// 600. In normal mode, "86400" and "40000000" give 2592000, while "31536000" stays. Blank
		// resource text returns the default without parsing.
		int policyFrequency = DEFAULT_POLICY_FREQUENCY;

		String policyFrequencyValue = ApplicationManager.getContext()
				.getString(R.string.STR_CIC_POLICY_FREQUENCY);

		if (policyFrequencyValue != null
				&& policyFrequencyValue.trim().length() != 0) {

			try {
				policyFrequency = Integer.parseInt(policyFrequencyValue.trim());
				
				Log.i(LOG_TAG,"getPolicyFrequency function, policyFrequency from Configuration : "+ policyFrequency);

				// Value check for QA test. This value is not valid for normal condition.
				if (ConfigurationValues.isQATestEnabled() == true ){				
					
					Log.e(LOG_TAG, "getPolicyFrequency QA TEST ONLY.");
					if(policyFrequency == 0) { //value to be initialized for QA test
						Log.w(LOG_TAG,
								"getPolicyFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
						policyFrequency = TWO_MINUTES;
					}
					// Zero was already replaced by 120 above, so the <=0 test here only catches
					// negative values.
					if (policyFrequency <= 0 || policyFrequency > SECONDS_IN_30_DAYS) { // greater than 30 days to be reset to 120 seconds for QA
																			// test.
						Log.e(LOG_TAG,
								"getPolicyFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
						policyFrequency = TWO_MINUTES;

					} else if (policyFrequency > 0 && policyFrequency < TWO_MINUTES) {
						Log.e(LOG_TAG,
								"getPolicyFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
						policyFrequency = TWO_MINUTES;
					}

				} else {
					//  Normal operation
					if(policyFrequency == 0){ // zero is not allowed
						Log.e(LOG_TAG, "CIC policyFrequency can not be zero.");
						policyFrequency = SECONDS_IN_30_DAYS;
						
					} else if(policyFrequency < 0 
							||(policyFrequency > SECONDS_IN_A_YEAR) 
							|| (policyFrequency>0 && policyFrequency < SECONDS_IN_30_DAYS) ) {
						Log.w(LOG_TAG, "getPolicyFrequency Invalid .We will initialize to 15 days default.");
						policyFrequency = SECONDS_IN_30_DAYS;
					} 
				}			

			} catch (NumberFormatException numberFormatException) {
				Log.w(LOG_TAG,
						"getPolicyFrequency NumberFormatException : "
								+ numberFormatException.toString());
				if (ConfigurationValues.isQATestEnabled() == true) {
					Log.i(LOG_TAG,
							"getPolicyFrequency Invalid QA TEST VALUE.We will initialize to 120 seconds default for QA test.");
					policyFrequency = TWO_MINUTES;
				} else {
					Log.w(LOG_TAG,"getPolicyFrequency Invalid .We will initialize to 15 days default.");
					policyFrequency = SECONDS_IN_30_DAYS;
				}
			}
			Log.i(LOG_TAG,
					"getPolicyFrequency function, returning PolicyFrequency value : "
							+ policyFrequency);

		}
		return policyFrequency; //returning value for CIC
	}
	
	
	/**
	 * @return true is QA test mode is enabled, else false.
	 */
	public static boolean isQATestEnabled(){
		// The resource is read again on each call rather than cached. Only the word true, in any
		// letter case, enables QA mode. The text is not trimmed before the comparison, so " true "
		// or "yes" leave it off, and a blank value is off.
		boolean rtValue = false;
		
		String isQATestEnabledParam = ApplicationManager.
			getContext().getString(R.string.STR_CIC_QA_TEST_ENABLED);
		
		if (isQATestEnabledParam != null && isQATestEnabledParam.trim().length() != 0 ){
			if(isQATestEnabledParam.equalsIgnoreCase("true")){
				rtValue = true;
			}
		} 
		
		return rtValue;
	}
	
}
