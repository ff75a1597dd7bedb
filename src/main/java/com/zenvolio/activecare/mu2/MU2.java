package com.zenvolio.activecare.mu2;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.BatteryLevel;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.util.Log;

/**
 * Static network-intelligence checks; the thresholds read by isCriteriaMet stay in static fields
 * and are reused by startNetworkIntelligence, so isCriteriaMet runs first.
 */
public class MU2 {

	/** Constants **/
    private static final String LOG_TAG = "MobileUpdate";
	// leaf MO to store status of NI
    
    public static final String NETWORK_INTELLIGENCE_IS_ENABLED = "./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence";
    public static final String NETWORK_INTELLIGENCE_THRESHOLD_BEARER_TYPE = "./ZenvoLio/Custom/Configuration/MU2/Bearer";
    public static final String NETWORK_INTELLIGENCE_THRESHOLD_MAX_PAUSE_TIME = "./ZenvoLio/Custom/Configuration/MU2/MaxPauseTime";
    public static final String NETWORK_INTELLIGENCE_THRESHOLD_BATTERY_LEVEL = "./ZenvoLio/Custom/Configuration/MU2/BatteryLevel";
    public static final String NETWORK_INTELLIGENCE_THRESHOLD_ROAMING_STATUS = "./ZenvoLio/Custom/Configuration/MU2/RoamingStatus";
    public static final String NETWORK_INTELLIGENCE_IS_BEARER_CHECK_REQUIRED = "./ZenvoLio/Custom/Configuration/MU2/IsBearerCheckRequired";
    public static final String NETWORK_INTELLIGENCE_IS_SESSION_PAUSED = "./ZenvoLio/Custom/Configuration/MU2/IsSessionPaused";
    
	public static final String NETWORK_INTELLIGENCE_INTENT_TRIGGER_ACTION = "com.zenvolio.intent.action.TRIGGER_MU2";
	public static final String NETWORK_INTELLIGENCE_INTENT_CANCEL_ACTION = "com.zenvolio.intent.action.CANCEL_MU2";
	public static final String NETWORK_INTELLIGENCE_INTENT_CANCEL_NI_START_SESSION_ACTION = "com.zenvolio.intent.action.CANCEL.NI.START.SESSION.MU2";
	
	private static String mBearer = null;
	private static String currBearer = null;
	/**
	 * Read once and cached while non-null; later changes to the enabled node are not seen by this
	 * process.
	 */
	private static String flag = null;
	private static String mBattery = null;
	private static int mBatteryLevel = -1;
	private static String mRoaming = null;
	private static boolean roaming = false;
	private static String errorString = null;
	private static boolean isNICriteriaCancelSession = false;
	private static boolean bearerCheckRequired = false;
	
	/**
	 * Function used to verify if network conditions (such as bearer, battery level and  
	 * roaming status) meet network intelligence criteria.
	 *
	 * @param bCheck Bearer check required Boolean variable
	 
	 * @return true if all conditions meet network intelligence criteria else false
	 *
	 */
	public static boolean isCriteriaMet(boolean bCheck) {
		boolean bRet = true;
		Context ctx = ApplicationManager.getContext();
		bearerCheckRequired = bCheck;
		
		// check for flag value - true or false
		if(flag == null)
		flag = DMEFacade.mtreeGetNative(NETWORK_INTELLIGENCE_IS_ENABLED);
		
		// Criteria are checked only when the flag is exactly "true" after trimming; any other or
		// missing value skips all checks and returns true.
		if ((flag == null || flag.trim().compareTo("false") != 0)
				&& flag != null && flag.trim().compareTo("true") == 0) {
			mBearer = DMEFacade
					.mtreeGetNative(MU2.NETWORK_INTELLIGENCE_THRESHOLD_BEARER_TYPE);
			mBattery = DMEFacade
					.mtreeGetNative(MU2.NETWORK_INTELLIGENCE_THRESHOLD_BATTERY_LEVEL);
			       
			// A missing or non-numeric battery threshold becomes -1, which any reading of -1 or
			// more passes.
			try {
				mBatteryLevel = Integer.parseInt(DMEFacade
						.mtreeGetNative(MU2.NETWORK_INTELLIGENCE_THRESHOLD_BATTERY_LEVEL));
			} catch(NumberFormatException nfe) {
				mBatteryLevel = -1;
			}
			mRoaming = DMEFacade
					.mtreeGetNative(MU2.NETWORK_INTELLIGENCE_THRESHOLD_ROAMING_STATUS);
			// If the roaming node is missing, roaming keeps its value from the previous call,
			// false at first.
			if (mRoaming != null)
				roaming = Boolean.parseBoolean(mRoaming);

			currBearer = NetworkStat.checkCurrentBearer();
			// Checks run as roaming, bearer, then battery; only the first failing one sets
			// errorString.
			if (NetworkInteligence.checkRoamingCondition(roaming)) {
				
				if(NetworkInteligence.checkBearerCondition(bearerCheckRequired, currBearer, mBearer)) {
					
					if(!checkBatteryCondition()) {
						bRet = false;
					}
				} else {
					//Error message for bearer comparison
					if(ctx != null) {
						String message = ctx.getString(R.string.STR_NI_CRITERIA_BEARER);
						errorString = String.format(message, mBearer);
					}
					bRet = false;
				}
			} else {
				//Error message for roaming comparison
				if(ctx != null) {
					String message = ctx.getString(R.string.STR_NI_CRITERIA_ROAMING);
					errorString = String.format(message, Boolean.valueOf(roaming));
				}
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Function used to stop if already a background session is running
	 *
	 */
	public static void stopIfRunningNI() {
		Log.i(LOG_TAG,
				"NETWORK_INTELLIGENCE_INTENT_CANCEL_NI_START_SESSION_ACTION");
		Intent i = new Intent();
		i.setAction(NETWORK_INTELLIGENCE_INTENT_CANCEL_NI_START_SESSION_ACTION);
		Context ctx = ApplicationManager.getContext();
		if (ctx != null)
			ctx.sendBroadcast(i);
	}

	/**
	 * Function used to set the boolean flag isNICriteriaCancelSession
	 *
	 * @param bool boolean value true or false
	 *
	 */
	public static void setNICriteriaCancelSession(boolean bool) {
		MU2.isNICriteriaCancelSession = bool;
	}

	/**
	 * Function used to get the boolean flag isNICriteriaCancelSession
	 *
	 * @return true if isNICriteriaCancelSession is true else false
	 *
	 */
	public static boolean getNICriteriaCancelSession() {
		return MU2.isNICriteriaCancelSession;
	}

	/**
	 * Function used to set alarm to start MU2 session as network conditions meet
	 *
	 * @param isSessionPaused boolean variable
	 * This is true when the session is to be paused
	 *
	 */
	public static void startNetworkIntelligence(boolean isSessionPaused) {
		Log.i(LOG_TAG, "setup alarm for starting new session when criteria meets");
		Intent i = new Intent();
		i.setAction(MU2.NETWORK_INTELLIGENCE_INTENT_TRIGGER_ACTION);
		i.putExtra(MU2.NETWORK_INTELLIGENCE_THRESHOLD_BEARER_TYPE, mBearer);
		// Max pause time is read fresh here; the other extras come from the last isCriteriaMet
		// call and are null if it never got past the flag check.
		i.putExtra(MU2.NETWORK_INTELLIGENCE_THRESHOLD_MAX_PAUSE_TIME,
				DMEFacade.mtreeGetNative(MU2.NETWORK_INTELLIGENCE_THRESHOLD_MAX_PAUSE_TIME));
		i.putExtra(MU2.NETWORK_INTELLIGENCE_THRESHOLD_BATTERY_LEVEL,
				mBattery);
		i.putExtra(MU2.NETWORK_INTELLIGENCE_THRESHOLD_ROAMING_STATUS,
				mRoaming);
		i.putExtra(MU2.NETWORK_INTELLIGENCE_IS_BEARER_CHECK_REQUIRED,
				bearerCheckRequired);
		i.putExtra(MU2.NETWORK_INTELLIGENCE_IS_SESSION_PAUSED,
				isSessionPaused);

		Context ctx = ApplicationManager.getContext();
		if (ctx != null)
			ctx.sendBroadcast(i);
	}
	
	/**
	 * errorString is only ever overwritten, so after a passing check this still returns the text
	 * from an earlier failure.
	 */
	public static String getNIErrorString() {
		return errorString;
	}

	private static boolean checkBatteryCondition() {
    	boolean bRet = false;
    	Context ctx = ApplicationManager.getContext();
    	if (ctx != null) {
            int battery = BatteryLevel.getOneTimeBatteryValue(ctx);
            // Example: threshold 20 fails at 15 and passes at 20. With no context the method
            // returns false and leaves errorString unchanged.
            if (battery >= mBatteryLevel) bRet = true;
    		else { 
                Log.i(LOG_TAG, "battery condition doest not meet.");
				String message = ctx.getString(R.string.STR_NI_CRITERIA_BATTERY);
				errorString = String.format(message, mBatteryLevel);
                bRet = false;
            }
        }
        return bRet;
    }
}
