/*
 * Answers OMA-DM DevInfo node reads on Android: ipthGet matches the node path against the path
 * constants and returns the manufacturer and model from Build, or the device ID, line number or
 * subscriber ID from the TelephonyManager. Add, delete and replace return null, and exec reports
 * not supported.
 */
package com.zenvolio.plugins;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.dev.InnoIdevHandler;
import com.zenvolio.innodme.util.PseudoSingleton;

public class DevInfoMO extends InnoIdevHandler implements PseudoSingleton
{
	//DevInfo LIMs
	//Constants for supporting LIMs in OMA-DM DevInfo MO
	public static final String DEVINFO_MAN="/Man";
	public static final String DEVINFO_MOD="/Mod";
	public static final String DEVINFO_DEVID="/DevId";
	public static final String DEVINFO_MSISDN="/Ext/ZenvoLio/DialingNumber";
	public static final String DEVINFO_IMSI="/Ext/ZenvoLio/IMSI";
	
	/**
	 * Shared by all instances: the first getInstanceWithContext call with a non-null context
	 * stores its receiver and context, and later calls return that object until resetInstance
	 * clears it.
	 */
	private static DevInfoMO thisObj = null;

	private Context thisContext;
	
	@Override
	public PseudoSingleton getInstance() {
		return null;
	}
	
	@Override
	public PseudoSingleton getInstanceWithContext(Context context) {
		if(thisObj == null && context != null)
		{
			thisContext = context;
			thisObj = this;
		}
		return thisObj;
	}

	@Override
	public String ipthAdd(String nodeName, String nodeValue) {
		return null;
	}

	@Override
	public String ipthDelete(String nodeName) {
		return null;
	}

	@Override
	public String ipthExec(String nodeName, String correlator) {
		return "IPTH_HAL_NOT_SUPPORTED";
	}

	@Override
	public String ipthGet(String nodeName) {
		
		if(DEVINFO_DEVID.equals(nodeName))
		{
			// thisContext is set only on the instance that became the shared one, so reads are
			// meant to go through that instance.
			TelephonyManager telManager = (TelephonyManager)thisContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getDeviceId();
		}
		else if(DEVINFO_MAN.equals(nodeName))
		{
			return Build.MANUFACTURER;
		}		
		else if(DEVINFO_MOD.equals(nodeName))
		{
			return Build.MODEL;
		}
		else if(DEVINFO_MSISDN.equals(nodeName))
		{
			TelephonyManager telManager = (TelephonyManager)thisContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getLine1Number();
		}
		else if(DEVINFO_IMSI.equals(nodeName))
		{
			TelephonyManager telManager = (TelephonyManager)thisContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getSubscriberId();			
		}
			
	
		//none of the requested nodeName is matched above
		//hence return null so as to indicate "external" error
		return null;
	}

	@Override
	public String ipthReplace(String nodeName, String nodeValue) {
		return null;
	}
	
	@Override
	public void resetInstance(){
		thisObj = null;
	}
	
}
