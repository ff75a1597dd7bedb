/*
 * Tracks whether a call is in progress. Ringing or off-hook sets a flag, and the next idle state
 * asks UpdateManager to show any deferred update screen, then clears the flag. isPhoneCallActive
 * reports that flag. It is true from ringing or off-hook until the following idle.
 */
package com.zenvolio.activecare.update;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.util.Log;

class UpdateModulePhoneStateListener extends PhoneStateListener {
	private static final String LOG_TAG = "UpdateModulePhoneStateListener";
	private UpdateManager mUpdateManager;
	private boolean mCallFinished;

	public  UpdateModulePhoneStateListener(UpdateManager updateMgr) {
		mUpdateManager = updateMgr;
		mCallFinished = false;
	}
	
	public boolean isPhoneCallActive() {
		Log.d(LOG_TAG, "UpdateModulePhoneStateListener::isPhoneCallActive mCallFinished is : " + mCallFinished);
		return mCallFinished;
	}
	
	@Override
	public void onCallStateChanged (int state, String incomingNumber)
	{
		
		switch (state)
		{
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d("DEBUG", "IDLE");
				// An idle state with no call seen before, such as the initial callback after
				// registration, does nothing.
				if(mCallFinished) {
					mUpdateManager.showUpdateScreenIf();
					mCallFinished = false;
				}
				break;
			// Off-hook falls through so an outgoing call sets the flag the same way as a ringing
			// one.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d("DEBUG", "OFFHOOK");
				// falls through
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("DEBUG", "RINGING");
				mCallFinished = true;
				break;
		}
	}
}
