/*
 * Decides whether a management session may start while Wi-Fi is on, and reacts when Wi-Fi or
 * mobile data comes up during a session. Each decision reads nodes from the DMEFacade management
 * tree or the app Config, and the active session from ApplicationManager. It either shows a
 * dialog, starts BackgroundActivity with a dialog key, or posts pause (4) and resume (5) progress
 * events through DMENativeInterface. OnEndOfSession turns Wi-Fi back on only when the persisted
 * flag under WIFI_DISABLED_FOR_FOTA_FLAG holds true, and it removes that flag so the restore runs
 * once. All state is static and shared, so mCtx holds whichever context last began a session.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.util.Log;

public class CheckWifi { 

	private static final String LOG_TAG = "CheckWifi";
	public static boolean isWifiDisabledForFota = false;
	private static DlgWifiSwitch mDlgWifiSwitch = null;
	/**
	 * Set by OnBeginOfSession and read later by the UI-thread Runnable, so a later call replaces
	 * the context that an earlier dialog would use.
	 */
	protected static Context mCtx = null;	
	public static String WIFI_DLG_SESSION_TYPE = "com.zenvolio.activecare.CheckWifi.sessionType";
	public static String WIFI_DLG_BYTE_DATA  = "com.zenvolio.activecare.CheckWifi.byteData";
	public static String WIFI_DLG_EXTRA_PARAMS  = "com.zenvolio.activecare.CheckWifi.extraParams";
	/**
	 * Key under which PersistentStore keeps the restore-Wi-Fi flag; it is derived from a fixed
	 * string, so it stays the same on every run.
	 */
	public final static long WIFI_DISABLED_FOR_FOTA_FLAG = "com.zenvolio.activecare.CheckWifi".hashCode();

	private static ApplicationManager mAppMgr = null;
	
	/**
	 * Returns true when a dialog or BackgroundActivity was launched for the user to answer, so the
	 * caller should wait, and false when the session may start now.
	 */
	public static boolean OnBeginOfSession(Context ctx, short sessionType, byte[] byteData) {
		
		mCtx = ctx;
		mAppMgr = (ApplicationManager)ctx.getApplicationContext();
		
		// session types 6 and 15 show the wifi switch dialog directly
		if(( sessionType == 6) || ( sessionType == 15 )) {
			WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			
			if(wm != null && wm.isWifiEnabled()) {
				boolean checkWifiFlag = isCheckWifiRequired(mCtx);
				Log.v(LOG_TAG, "checkWifiFlag=" + checkWifiFlag);
				if(!checkWifiFlag){
					Log.i(LOG_TAG, "network intelligence is turned on so disable wifi check.");
					return false;
				}
				
				Log.i(LOG_TAG,"WIFI is enabled, show the turn off wifi dialog...");
				// The dialog is made on the UI thread of the screen that asks.
				((Activity)mCtx).runOnUiThread(new Runnable() {
					public void run() {
						mDlgWifiSwitch = new DlgWifiSwitch(mCtx, sessionType, byteData);
						mDlgWifiSwitch.setOnDismissListener((DialogInterface.OnDismissListener)mCtx);
						mDlgWifiSwitch.show();
					}
				});
				return true;
			}
			else{
				Log.i(LOG_TAG,"WIFI is disabled, proceed to start the session...");						
			}
			return false;	
		}	
		// Other session types skip the isCheckWifiRequired test, so an enabled Wi-Fi radio always
		// routes them through BackgroundActivity.
		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);			
		if (wm != null && wm.isWifiEnabled()) {
			Log.i(LOG_TAG,"WIFI is enabled, start background activity and show the turn off wifi dialog2..");
			Class<?> subclass = BackgroundActivity.class;
			Intent in = new Intent(mCtx, subclass);
			Bundle bundle = new Bundle();		     	
			
			bundle.putShort(WIFI_DLG_SESSION_TYPE, sessionType);
			// The session type and payload travel inside a nested Bundle under
			// WIFI_DLG_EXTRA_PARAMS, so the receiver must unpack that Bundle rather than read them
			// as top-level extras.
			bundle.putByteArray(WIFI_DLG_BYTE_DATA, byteData);								
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);										
			in.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 105);			
			in.putExtra(WIFI_DLG_EXTRA_PARAMS, bundle);
			mCtx.startActivity(in);
			return true;				
		}
		Log.i(LOG_TAG,"Wifi is not enabled, proceed to start the session");
	
		return false;

	}
	
	
	public static void OnMobileDataNetworkConnected(Context ctx){
		
		Log.i(LOG_TAG, "OnMobileDataNetorkConnected..");
		// whichScreenToDisplay can set the fee notice flag as a side effect, so the fee notice
		// screen is launched only on the first mobile-data connection of a session.
		int screenID = whichScreenToDisplay(ctx);
		if(screenID == 1){ // fee notice screen
			Log.i(LOG_TAG,"OnMobileDataNetorkConnected: post event IPTH_EVENT_PROGRESSBAR_PAUSE");
			DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
			Intent in = new Intent(ctx, BackgroundActivity.class);										
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);										
			in.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 111);
			ctx.startActivity(in);
			
		}
		else if(screenID == 2){ // wifi only screen
			Log.i(LOG_TAG,"not to display wifi only screen during downloading...");    								
		}
		else{			
			// With no active session, state and action stay -1 and nothing is posted.
			ActiveSessionInfo activeSession = ApplicationManager.getInstance().getActiveSession();
			int state = -1;
			int action = -1;			
			if(activeSession != null){
				state = activeSession.getState();
				action = activeSession.getAction();
			}
			if(action == 2){				
				// Resume is posted only while the session action is 2 and its state is 4.
				if(state != 2 && state == 4) {
					Log.i(LOG_TAG,"Mobile data connected -> post event IPTH_EVENT_PROGRESSBAR_RESUME");
					DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
				} 									
			}													
		}
	}
	
	/**
	 * Pauses the download and launches the interrupt dialog, unless network intelligence or the
	 * config turns the Wi-Fi check off.
	 */
	public static void OnWifiEnabled(Context ctx){
		boolean checkWifiFlag = isCheckWifiRequired(ctx);
		Log.v(LOG_TAG, "checkWifiFlag=" + checkWifiFlag);
		if(!checkWifiFlag){
			return;
		}
		
		Log.i(LOG_TAG,"OnWifiEnabled: post event IPTH_EVENT_PROGRESSBAR_PAUSE");
		DMENativeInterface.postEvent(4 , DMENativeInterface.aCancelFumoCallback);	
		Log.i(LOG_TAG,"WIFI is enabled, show the wifi interrupt dialog...");
		Intent in = new Intent(ctx, BackgroundActivity.class);										
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);										
		in.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 106);
		ctx.startActivity(in);														

	}
	
	public static void disableWifi(Context ctx){
		if(ctx == null){
			Log.e(LOG_TAG, "ctx is null in disableWifi...");
			return;
		}
		
		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		Log.i(LOG_TAG, "disabling WiFi....");
		if(wm != null){		
		    // The radio is switched only when its state differs, so calling this again is a no-op.
		    if(wm.isWifiEnabled()){		    	
		    	wm.setWifiEnabled(false);
		    	Log.i(LOG_TAG, "wifi disabled...");		    	
			}
		}
		else{
			Log.e(LOG_TAG, "WifiManager=null, unable to disable wifi");
		}	
	}
	

	public static void enableWifi(Context ctx){		
		if(ctx == null){
			Log.e(LOG_TAG, "ctx is null in enableWifi...");
			return;
		}
		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		Log.i(LOG_TAG, "enabling WiFi....");
		if(wm != null){
		    if(!wm.isWifiEnabled()){		    	
		    	wm.setWifiEnabled(true);
		    	Log.i(LOG_TAG, "wifi enabled...");	
		    }
		}	
		else{
			Log.e(LOG_TAG, "WifiManager=null, unable to enable wifi..");
		}	
	}
	
	/**
	 * The stored flag is removed whenever it exists, even when it holds false. If the read or the
	 * Boolean cast throws, the exception is printed and Wi-Fi is not restored.
	 */
	public static void OnEndOfSession(Context ctx){
		boolean isRestoreWifiRequired = false;
		

		try {
			Boolean bObj = (Boolean)PersistentStore.get(WIFI_DISABLED_FOR_FOTA_FLAG);
			if(bObj != null){
				isRestoreWifiRequired = bObj;
				PersistentStore.remove(WIFI_DISABLED_FOR_FOTA_FLAG);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
        
		if(isRestoreWifiRequired){
			CheckWifi.enableWifi(ctx);
		}
	}
	
	public static boolean IsWifiDisabledForFota(){
		return isWifiDisabledForFota;
	}
	
	/**
	 * The engine is started first so the tree read can succeed. Only the exact text "true" (after
	 * trimming, case-sensitive) disables the check. Otherwise the config is reloaded from
	 * initial_config on every call, and parseBoolean yields false when "CheckWifiRequired" is
	 * missing or is any text other than true.
	 */
	public static boolean isCheckWifiRequired(Context ctx){		
		DMEFacade.startEngineNative();
		String flag = DMEFacade.mtreeGetNative("./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence");
		if(flag != null && flag.trim().compareTo("true") == 0){			
			Log.i(LOG_TAG, "network intelligence is turned on so disable wifi check.");
			return false;
		}
		else{
			Config.getInstance().updateSettings(ctx, R.xml.initial_config);
			return Boolean.parseBoolean(Config.getInstance().get("CheckWifiRequired"));			
		}		
	}

	public static void ResetRestoreWifiFlag() {
		try {
			Log.v(LOG_TAG, "Reset restore wifi flag...");
			// Storing false instead of removing the key means OnEndOfSession still finds and
			// clears it, but does not re-enable Wi-Fi.
			PersistentStore.add(WIFI_DISABLED_FOR_FOTA_FLAG, false);
			

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	// Returns 0 for no screen, 1 for the fee notice screen, 2 for the wifi only screen
	public static int whichScreenToDisplay(Context ctx){
		int screen = 0;
		ApplicationManager appMgr = ApplicationManager.getInstance();
		if(appMgr == null){
			Log.i(LOG_TAG, "ApplicationManager is null, no need to display fee notice/wifi only screen...");
			return screen;
		}
		
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		if(activeSessionInfo == null){
			Log.i(LOG_TAG, "No active session, no need to display fee notice/wifi only screen...");
			return screen;
		}
		
		int pkgSize = activeSessionInfo.getPkgSize();
		if(pkgSize < 0){
			Log.i(LOG_TAG, "Invalid pkg size, no need to display fee notice/wifi only screen...");
			return screen;
		}
		// A missing node leaves the limit at 0. A non-numeric value throws NumberFormatException
		// out of this method.
		String tmpStr = DMEFacade.mtreeGetNative("./ZenvoLio/Custom/Configuration/IMDMC/DLSettings/PkgSizeLimit");
		int pkgSizeLimit = 0;
		if(tmpStr == null){
			Log.i(LOG_TAG, "Invalid URI for Package Size Limit node...");
		}
		else{
			pkgSizeLimit = Integer.parseInt(tmpStr);
		}
		Log.i(LOG_TAG, "Package size limit= "+pkgSizeLimit+".. Pkg size="+pkgSize);
		
		// Available Wi-Fi always wins, whatever the package size.
		if(NetworkStat.isWifiNetworkAvail(ctx)){
			Log.v(LOG_TAG, "whichScreenToDisplay returns NO_DISPLAY_SCREEN since wifi is available..");
			screen = 0;
		}
		else{
			// Example: with a limit of 1000 and a size of 800, no Wi-Fi and mobile data up, the
			// first call sets the flag and returns 1, and later calls return 0. A size of 1200, or
			// a limit of 0, returns 2.
			if(pkgSizeLimit != 0 && pkgSize <= pkgSizeLimit){
				// Without mobile data, a package under the limit also returns 0, and the flag
				// stays unset.
				if(!appMgr.getFeeNoticeFlag() && NetworkStat.isMobileDataNetworkAvail(ctx)){
					Log.i(LOG_TAG, "fee notice flag == false; whichScreenToDisplay returns FEE_NOTICE_SCREEN");
					appMgr.setFeeNoticeFlag(true);
					screen = 1;
				}
				else{
					Log.i(LOG_TAG, "fee notice falg == true; whichScreenToDisplay returns NO_DISPLAY_SCREEN due to fee notice screen already shown once");
					screen = 0;
				}
			}
			else{
				Log.v(LOG_TAG, "whichScreenToDisplay returns WIFI_ONLY_SCREEN");
				screen = 2;
			}
		}
		return screen;
	}
	
	/**
	 * Repeats the session and limit reads of whichScreenToDisplay but has no side effects.
	 */
	public static boolean doesPkgSizeExceedLimit(Context ctx){
		boolean result = false;
		
		ApplicationManager appMgr = ApplicationManager.getInstance();
		if(appMgr == null){
			Log.i(LOG_TAG, "ApplicationManager is null, no need to display fee notice/wifi only screen...");
			return result;
		}
		
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		if(activeSessionInfo == null){
			Log.i(LOG_TAG, "No active session...");
			return result;
		}
		
		int pkgSize = activeSessionInfo.getPkgSize();
		if(pkgSize < 0){
			Log.i(LOG_TAG, "Invalid pkg size...");
			return result;
		}
		String tmpStr = DMEFacade.mtreeGetNative("./ZenvoLio/Custom/Configuration/IMDMC/DLSettings/PkgSizeLimit");
		int pkgSizeLimit = 0;
		if(tmpStr == null){
			Log.i(LOG_TAG, "Invalid URI for Package Size Limit node...");
		}
		else{
			pkgSizeLimit = Integer.parseInt(tmpStr);
		}
		Log.i(LOG_TAG, "Package size limit= "+pkgSizeLimit+". Pkg size="+pkgSize);
		
		
		// With a limit of 0 from a missing node, any positive size exceeds it. A size of 0 never
		// does, and a size equal to the limit does not count as exceeding.
		if(pkgSize > pkgSizeLimit){
			result = true;
		}
		
		return result;
		
	}
}
