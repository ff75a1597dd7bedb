package com.zenvolio.activecare.update;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.InnoPhoneChargerListener;
import com.zenvolio.innodme.util.Log;

/**
 * This is a broadcast receiver for ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED.
 * This class listens for changes to Phone's (ACTION_POWER_CONNECTED)
 *   charger connected and (ACTION_POWER_DISCONNECTED) charger disconnected modes.
 * 
 */
public class PhoneChargerListener extends InnoPhoneChargerListener 
{
	private static final String LOG_TAG = "PhoneChargerListener";

	/**
	 * Acts only when an apply is pending, the session action is 3, and the session state is 3 or
	 * 4. In every other case the intent is ignored.
	 */
	@Override
	protected void onPowerIntentReceived(Context context, Intent in) 
	{
		Log.v(LOG_TAG, "onReceive");

		ApplicationManager appMgr = (ApplicationManager) context.getApplicationContext();
		if(appMgr == null)
			return;

		UpdateManager updMgr = appMgr.updateManager();
		if(updMgr == null)
			return;

		// handle this intent only when there is 
		//   an update scheduled for apply.
		if(!updMgr.isApplyUpdatePending())
			return;
		
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		if(activeSessionInfo == null)
		{
			return;
		}
		int action = activeSessionInfo.getAction();
		if(action != 3)
		{
			return;
		}
		int activeState = activeSessionInfo.getState();
		if(activeState != 3 && activeState != 4)
		{
			return;
		}
		
		
		// Any other action is ignored. An intent with no action throws here.
		String act = in.getAction();
		if(act.equals("android.intent.action.ACTION_POWER_CONNECTED"))
		{
			Log.v(LOG_TAG, "onReceive : android.intent.action.ACTION_POWER_CONNECTED");
			// Connecting the charger starts battery observation. Disconnecting it stops the
			// continuous monitoring.
			updMgr.startObservingBattery();
		}
		else if(act.equals("android.intent.action.ACTION_POWER_DISCONNECTED"))
		{
			Log.v(LOG_TAG, "onReceive : android.intent.action.ACTION_POWER_DISCONNECTED");
			updMgr.disableContinuousBatteryLevelMonitor();
		}
	}
}
