/*
 * Registers and unregisters a call-state listener with the TelephonyManager, which it obtains
 * through ApplicationManager's static context rather than a context passed in. It creates the
 * listener once in the constructor, so register and unregister both pass the same instance.
 * LISTEN_NONE on that instance stops its callbacks. Call-activity queries are delegated to the
 * listener.
 */
package com.zenvolio.activecare.update;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class UpdateModulePhoneServiceReceiver {
	private UpdateModulePhoneStateListener phoneStateListener;
	private final static String LOG_TAG = "UpdateModulePhoneServiceReceiver";
	private UpdateManager mUpdateManager;
	
	public UpdateModulePhoneServiceReceiver(UpdateManager updateMgr) {
		mUpdateManager = updateMgr;
		phoneStateListener = new UpdateModulePhoneStateListener(mUpdateManager);
	}
	
	public void registerCallStateListener() {
		TelephonyManager tm = (TelephonyManager)ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void unRegisterCallStateListener() {
		// disable listening
		TelephonyManager tm = (TelephonyManager)ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The same listener instance given to the register call must be passed here, or the
		// registration stays active.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Falls back to false when no listener exists.
	 */
	public boolean isPhoneCallActive() {
		boolean toReturn = false;
		if (phoneStateListener != null ) {
			toReturn = phoneStateListener.isPhoneCallActive();
		} else {
			Log.d(LOG_TAG, "UpdateModulePhoneStateListener is null. So returning null");
		}
		return toReturn;
	}
}
