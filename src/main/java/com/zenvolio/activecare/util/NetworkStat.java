/*
 * Reports whether mobile or Wi-Fi data connectivity is up by asking the system
 * ConnectivityManager, and can change the network preference. Each check fetches the
 * ConnectivityManager again, reads the NetworkInfo for a network type, and counts that type as
 * usable only when it is both available and connected. The blocking variants repeat the same test
 * in a loop, either with no limit or until a maxWaitSecs budget runs out. When isBlockedCall is
 * false, they fall back to the one-shot check. The class keeps no state besides its log tag; some
 * methods take a Context from the caller, others from ActiveCareService or ApplicationManager.
 */
package com.zenvolio.activecare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public final class NetworkStat
{
	private static final String LOG_TAG = "NetworkStat";

	// check anytime
	public static boolean isDataNetworkAvail(Context context)
	{
		Log.i(LOG_TAG, "isDataNetworkAvail(ctx) invoked.");
		// Stays false whenever ConnectivityManager is null, or when neither mobile nor Wi-Fi is connected.
		boolean result=false;
		// A null manager is only logged, so result keeps its false value.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
		}
		else {
			// The preference is only logged here and plays no part in the result.
			Log.i(LOG_TAG, "getPreferredNetwork="+cm.getNetworkPreference());
			NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// If the device reports no TYPE_MOBILE NetworkInfo, only Wi-Fi is checked.
			if (networkInfo==null) {
				Log.i(LOG_TAG, "******* getNetworkInfo() == null");
				result = wifiNetworkInfo!=null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected();
			}
			else {
				Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());				
				// Mobile is tested first and Wi-Fi only when mobile is not both available and
				// connected, so either network being up gives true.
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					Log.i(LOG_TAG, "******* network is available");
					result=true;
				}
				else if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
					Log.i(LOG_TAG, "******* network is available (wifi)");
					result=true;
				}
				else {
					Log.i(LOG_TAG, "******* network is NOT available");
					result=false;
				}
			}
		}
		return result;
	}

	// if isBlockedCall==true, this method does not return until network is ready.
	public static boolean isDataNetworkAvail(Context context, boolean isBlockedCall)
	{
		Log.i(LOG_TAG, "isDataNetworkAvail() invoked.");
		// In blocking mode the loop's only exit is a return of true, so the caller's thread stays
		// here until mobile or Wi-Fi connects.
		if (isBlockedCall==true) {
			while (true) {
				// The manager is looked up again on each pass, so a null manager on one pass is
				// retried after the five-second pause.
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null) {
					Log.i(LOG_TAG, "-------- connectivityManager == null");
					try {
						Thread.sleep(1000*5);
					} catch (Exception ex) {
						// do nothing
					}
				}
				else {
					NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo==null) {
						Log.i(LOG_TAG, "-------- getNetworkInfo() == null");
						// Without a mobile NetworkInfo, only Wi-Fi can end the wait; otherwise the
						// thread sleeps five seconds before the next pass.
						if (wifiNetworkInfo!=null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- network is available (wifi)");
							return true;
						}
						try {
							Log.i(LOG_TAG, "wait for 5*1000 milliseconds");
							Thread.sleep(1000*5);
						} catch (Exception ex) {
							// do nothing
						}
					}
					else {
						Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());
						if (networkInfo.isAvailable() && networkInfo.isConnected()) {
							Log.i(LOG_TAG, "---network is available");
							return true;
						}
						else if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- network is available (wifi)");
							return true;
						}
						else {
							Log.i(LOG_TAG, "-------- network is NOT available as of now");
						}
					}
				}
			}
		}
		Log.i(LOG_TAG, "false == isBlockedCall");
		// Non-blocking calls get exactly the result of the one-shot check.
		return isDataNetworkAvail(context);
	}

	// if isBlockedCall==true, this method does not return until network is ready or maxWaitSecs is reached.
	public static boolean isDataNetworkAvail(Context context, boolean isBlockedCall, long maxWaitSecs)
	{
		Log.i(LOG_TAG, "isDataNetworkAvail() invoked.");
		if (isBlockedCall==true) {
			// Two clocks bound the wait. elapseTimeSec adds the nominal 5 seconds of each pause,
			// while startTime is compared against the Time value, with maxWaitSecs scaled by 1000.
			// The loop stops as soon as either one reaches the budget. Example: with maxWaitSecs
			// 12 and no network, elapseTimeSec goes 0, 5, 10, 15, so at most three pauses happen
			// before false is returned. With maxWaitSecs 0 or less, the loop breaks at once and
			// returns false without checking.
			long elapseTimeSec=0;
			long startTime=Time.getCurrentTime_TimeZoneAware();
			while (true) {
				if (elapseTimeSec>=maxWaitSecs || Time.getCurrentTime_TimeZoneAware()>(startTime+(maxWaitSecs*1000))) {
					break;
				}
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null) {
					Log.i(LOG_TAG, "-------- connectivityManager == null");
					elapseTimeSec+=5;
					try {
						Thread.sleep(1000*5);
					} catch (Exception ex) {
						// do nothing
					}
				}
				else {
					NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo==null) {
						Log.i(LOG_TAG, "-------- getNetworkInfo() == null");
						if (wifiNetworkInfo!=null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- network is available (wifi)");
							return true;
						}
						// Each failed pass adds 5 seconds, matching the sleep that follows, so the
						// counter tracks the pauses taken.
						elapseTimeSec+=5;
						try {
							Thread.sleep(1000*5);
						} catch (Exception ex) {
							// do nothing
						}
					}
					else {
						Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());
						if (networkInfo.isAvailable() && networkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- network is available");
							return true;
						}
						else if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- network is available (wifi)");
							return true;
						}
						else {
							Log.i(LOG_TAG, "-------- network is NOT available as of now");
							elapseTimeSec+=5;
							try {
								Thread.sleep(1000*5);
							} catch (Exception ex) {
								// do nothing
							}
						}
					}
				}
			}
			// Reached only through the break above, meaning the budget ran out without a connected
			// network.
			return false;	// timed out
		}
		Log.i(LOG_TAG, "false == isBlockedCall");
		return isDataNetworkAvail(context);
	}

	// check anytime
	public static boolean isWifiNetworkAvail(Context context)
	{
		Log.i(LOG_TAG, "isWifiNetworkAvail() invoked.");
		// Only TYPE_WIFI is consulted. A null manager or a null Wi-Fi NetworkInfo leaves result
		// false.
		boolean result=false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
		}
		else {
			NetworkInfo wifiNetworkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo==null) {
				Log.i(LOG_TAG, "******* getNetworkInfo() == null");
			}
			else {
				Log.i(LOG_TAG, "Network type: "+wifiNetworkInfo.getTypeName());
				if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
					Log.i(LOG_TAG, "******* mobile data network is available");
					result=true;
				}
				else {
					Log.i(LOG_TAG, "******* mobile network is NOT available");
					result=false;
				}
			}
		}
		return result;
	}

	// check anytime
	public static boolean isMobileDataNetworkAvail(Context context)
	{
		Log.i(LOG_TAG, "isMobileDataNetworkAvail() invoked.");
		// Wi-Fi is ignored here, so a device connected only over Wi-Fi gets false.
		boolean result=false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
		}
		else {
			Log.i(LOG_TAG, "getPreferredNetwork="+cm.getNetworkPreference());
			NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo==null) {
				Log.i(LOG_TAG, "******* getNetworkInfo() == null");
			}
			else {
				Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					Log.i(LOG_TAG, "******* mobile data network is available");
					result=true;
				}
				else {
					Log.i(LOG_TAG, "******* mobile network is NOT available");
					result=false;
				}
			}
		}
		return result;
	}

	// if isBlockedCall==true, this method does not return until network is ready.
	public static boolean isMobileDataNetworkAvail(Context context, boolean isBlockedCall)
	{
		Log.i(LOG_TAG, "isMobileDataNetworkAvail() invoked.");
		// Only mobile data can end this wait; a connected Wi-Fi network does not, and the method
		// returns only with true.
		if (isBlockedCall==true) {
			while (true) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null) {
					Log.i(LOG_TAG, "-------- connectivityManager == null");
					try {
						Thread.sleep(1000*5);
					} catch (Exception ex) {
						// do nothing
					}
				}
				else {
					NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// A device that never reports a TYPE_MOBILE NetworkInfo keeps sleeping in
					// five-second steps.
					if (networkInfo==null) {
						Log.i(LOG_TAG, "-------- getNetworkInfo() == null");
						try {
							Thread.sleep(1000*5);
						} catch (Exception ex) {
							// do nothing
						}
					}
					else {
						Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());
						if (networkInfo.isAvailable() && networkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- mobile data network is available");
							return true;
						}
						else {
							Log.i(LOG_TAG, "-------- mobile data network is NOT available as of now");
						}
					}
				}
			}
		}
		// With isBlockedCall false, this is a single non-blocking mobile check.
		return isMobileDataNetworkAvail(context);
	}

	// if isBlockedCall==true, this method does not return until network is ready or maxWaitSecs is reached.
	public static boolean isMobileDataNetworkAvail(Context context, boolean isBlockedCall, long maxWaitSecs)
	{
		Log.i(LOG_TAG, "isMobileDataNetworkAvail() invoked.");
		if (isBlockedCall==true) {
			// Same budget rule as the timed data-network wait: 5 seconds per failed pass, stopping
			// when either the counter or the measured time reaches maxWaitSecs.
			long elapseTimeSec=0;
			long startTime=Time.getCurrentTime_TimeZoneAware();
			while (true) {
				if (elapseTimeSec>=maxWaitSecs || Time.getCurrentTime_TimeZoneAware()>(startTime+(maxWaitSecs*1000))) {
					break;
				}
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null) {
					Log.i(LOG_TAG, "-------- connectivityManager == null");
					elapseTimeSec+=5;
					try {
						Thread.sleep(1000*5);
					} catch (Exception ex) {
						// do nothing
					}
				}
				else {
					NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (networkInfo==null) {
						Log.i(LOG_TAG, "-------- getNetworkInfo() == null");
						elapseTimeSec+=5;
						try {
							Thread.sleep(1000*5);
						} catch (Exception ex) {
							// do nothing
						}
					}
					else {
						Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());
						if (networkInfo.isAvailable() && networkInfo.isConnected()) {
							Log.i(LOG_TAG, "-------- mobile data network is available");
							return true;
						}
						else {
							Log.i(LOG_TAG, "-------- mobile data network is NOT available as of now");
							elapseTimeSec+=5;
							try {
								Thread.sleep(1000*5);
							} catch (Exception ex) {
								// do nothing
							}
						}
					}
				}
			}
			// Only reached when the budget ran out without mobile data connecting.
			return false;	// timed out
		}
		Log.i(LOG_TAG, "false == isBlockedCall");
		return isMobileDataNetworkAvail(context);
	}

	public static boolean isMobileSubsystemAvailable(Context ctxt)
	{
		// Gives true when the device reports any TYPE_MOBILE NetworkInfo, whether or not it is
		// connected, so it shows that a mobile radio exists rather than that data flows.
		boolean result=false;
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "## connectivityManager == null");
		}
		else {
			Log.i(LOG_TAG, "## getPreferredNetwork="+cm.getNetworkPreference());
			NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo==null) {
				Log.i(LOG_TAG, "## mobileNetworkInfo == null");
			}
			else {
				result=true;
			}
		}
		return result;
	}

	public static boolean isWifiConnectionReady(long maxWaitSecs)
	{
		Log.i(LOG_TAG, "isWifiConnectionReady() invoked.");
		// The Context comes from ActiveCareService.get() rather than a parameter.
		Context ctxt = ActiveCareService.get();
		boolean result=false;
		// Polls once per second, adding 1 to elapseTimeSec per pause. Example: maxWaitSecs 3
		// allows at most three one-second pauses. With 0, the method returns false without
		// checking Wi-Fi.
		long elapseTimeSec=0;
		long startTime=Time.getCurrentTime_TimeZoneAware();
		while (true) {
			if (elapseTimeSec>=maxWaitSecs || Time.getCurrentTime_TimeZoneAware()>(startTime+(maxWaitSecs*1000))) {
				break;
			}
			ConnectivityManager conn = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			Log.i(LOG_TAG, "Network type: "+wifiNetworkInfo.getTypeName());	
			if (!(wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected())) {
				Log.i(LOG_TAG, "-------- wifi connection is NOT ready as of now");
				elapseTimeSec+=1;
				try {
					Thread.sleep(1000*1);
				} catch (Exception ex) {
					// do nothing
				}
			}
			else {
				result=true;
				break;
			}
		}
		return result;
	}

	public static boolean isWifiConnectionReady()
	{
		Log.i(LOG_TAG, "isWifiConnectionReady() invoked.");
		boolean result=false;
		// Any exception on the way, such as from a missing context or NetworkInfo, is logged as a
		// warning and leaves the result false.
		try {
			ConnectivityManager conn = (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
				result=true;
			}
		}
		catch (Exception ex) {
			Log.w(LOG_TAG, ex.toString());
		}
		return result;
	}

	public static boolean setNetworkPreferenceTo3G(Context context)
	{
		Log.i(LOG_TAG, "setNetworkPreferenceTo3G() invoked.");
		// Gives true once the preference call has been made; false only when the manager is null.
		boolean result=false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
		}
		else {
			Log.i(LOG_TAG, "Set network preference to 3G...");
			cm.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
			result=true;
		}
		return result;
	}

	public static boolean setNetworkPreferenceToDefault(Context context)
	{
		Log.i(LOG_TAG, "setNetworkPreferenceToDefault() invoked.");
		// Starts true and becomes false only when the manager is null. The "default" preference
		// applied here is TYPE_WIFI.
		boolean result=true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
			result=false;
		}
		else {
			Log.i(LOG_TAG, "Set network preference to default...");
			cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		}
		return result;
	}
	
	public static boolean isRoaming()
	{
		Log.v(LOG_TAG, "NetworkStat.isRoaming() ignored.");
		return false;	// not supported
	}

	public static String checkCurrentBearer()
	{
		// "UNKNOWN" is returned when the manager is null or when neither network is both available
		// and connected.
		String bearer = "UNKNOWN";
		
		Log.i(LOG_TAG, "checkCurrentBearer() invoked.");
		
		ConnectivityManager cm = (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) {
			Log.i(LOG_TAG, "******* connectivityManager == null");
		}
		else {
			NetworkInfo networkInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// A connected mobile network wins and reports its subtype name, the radio technology
			// such as "LTE". Otherwise a connected Wi-Fi network reports its type name.
			if (networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnected()) {
				Log.i(LOG_TAG, "Network type: "+networkInfo.getTypeName());				
				Log.i(LOG_TAG, "******* network is available");
				bearer=networkInfo.getSubtypeName();
			}
			else if (wifiNetworkInfo!=null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
				Log.i(LOG_TAG, "Network type: "+wifiNetworkInfo.getTypeName());				
				Log.i(LOG_TAG, "******* network is available (wifi)");
				bearer=wifiNetworkInfo.getTypeName();	// type name is Wifi for wifi
			}
			else {
				Log.i(LOG_TAG, "******* networkInfo or networkInfo2 is null");
				Log.i(LOG_TAG, "******* network is NOT available");
			}
		}
		return bearer;
	}
}
