/*
 * Logs a banner when the policy alarm broadcast arrives and passes control to
 * ClientInitiatedCheckIn, so the check-in logic runs each time that alarm fires.
 */
package com.zenvolio.activecare.cic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.innodme.util.Log;

public class PolicyAlarmReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "PolicyAlarmReceiver";

	@Override
	public void onReceive(Context aContext, Intent anIntent) {

		Log.i(LOG_TAG, "\n=================\n");
		Log.i(LOG_TAG, "PolicyAlarm Alarm triggered.");
		Log.i(LOG_TAG, "\n=================\n");
		
		ClientInitiatedCheckIn.callMeOnPolicyAlarmTriggered();
	}
}
