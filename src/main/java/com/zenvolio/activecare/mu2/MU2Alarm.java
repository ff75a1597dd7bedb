package com.zenvolio.activecare.mu2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

/**
 * To receive the MU2 Alarm
 *
 */
public class MU2Alarm extends BroadcastReceiver {

	/** Constants **/
	private static final String LOG_TAG = "MU2Alarm";

	/**
	 * Receives the alarm triggered for MU2 session and broadcasts the cancel action
	 *
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// On the alarm this only broadcasts the cancel action through the application context;
		// nothing is sent if that context is null.
		Log.i(LOG_TAG, "MU2 Alarm received");
		Intent i = new Intent();
		i.setAction(MU2.NETWORK_INTELLIGENCE_INTENT_CANCEL_ACTION);
		Context ctx = ApplicationManager.getContext();
		if (ctx != null) ctx.sendBroadcast(i);
	}
}
