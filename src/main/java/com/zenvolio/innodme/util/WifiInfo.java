/*
 * Wraps the system WifiManager to report and switch the Wi-Fi radio state for the given context.
 */
package com.zenvolio.innodme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/** Wifi state retrieving and toggling class
 *  Constructor takes a context and obtains the wifi manager
 *
 */
public class WifiInfo {
    private WifiManager mWifiManager;
    private Context ctx;
 
    /**
     * Throws when ctx is null or the system returns no Wi-Fi service, so the other methods can use
     * mWifiManager without null checks.
     */
    public WifiInfo(Context ctx) throws Exception {
    	this.ctx = ctx;
    	if (this.ctx != null) {
    		this.mWifiManager =  (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
		} 
    	if (this.mWifiManager == null) {
			throw new Exception("WifiManager is null");
		} 
    }
 
    public boolean isAttached(){
            return ConnectivityManager.isNetworkTypeValid(
                    ConnectivityManager.TYPE_WIFI);
    }
 
    public boolean isEnabled(){
            return this.mWifiManager.isWifiEnabled();
    }
     
    public boolean enable(){
            // Returns the manager's result for the request, false when the change was not
            // accepted.
            return this.mWifiManager.setWifiEnabled(true);
    }
 
    public boolean disable(){
            return this.mWifiManager.setWifiEnabled(false);
    }
}
