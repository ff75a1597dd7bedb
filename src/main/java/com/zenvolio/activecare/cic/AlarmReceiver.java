/*
 * Answers the CIC alarm broadcast: it logs the trigger between separator lines, then calls
 * ClientInitiatedCheckIn.callMeOnCICAlarmTriggered synchronously from onReceive.
 */
package com.zenvolio.activecare.cic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.innodme.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context aContext, Intent anIntent) {

		Log.i(LOG_TAG, "\n=================\n");
		Log.i(LOG_TAG, "CIC Alarm triggered.");
		Log.i(LOG_TAG, "\n=================\n");
		
		ClientInitiatedCheckIn.callMeOnCICAlarmTriggered();
	}
}
