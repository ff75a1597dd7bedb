/*
 * Broadcast receiver for a one-shot alarm that hands the work to UpdateLocalService, starting it
 * with the action ACTION_ULS_SHOW_UPDATE_SCREEN.
 */
package com.zenvolio.activecare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.update.UpdateLocalService;
import com.zenvolio.activecare.update.UpdateManager;
import com.zenvolio.activecare.update.UpdateScreenLauncher;
import com.zenvolio.innodme.util.Log;

public class OneShotAlarm extends BroadcastReceiver 
{
	private static final String LOG_TAG = "OneShotAlarm";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "OneShotAlarm::onReceive ++");
		
		Intent svc = new Intent(context, UpdateLocalService.class);
		// The service uses this action string to decide to bring up the update screen.
		svc.setAction("ACTION_ULS_SHOW_UPDATE_SCREEN");
		
		context.startService(svc);
		
		Log.d(LOG_TAG, "OneShotAlarm::onReceive --");
	}
	
	/**
	 * Chooses by screen and call state. Away from the home screen it inserts an update
	 * notification; on the home screen it shows the update screen. During an active phone call,
	 * either case calls delayUpdateDisplay(10) instead.
	 */
	private void handleOneShotAlarm(Context context, Intent intent) {
		Log.d(LOG_TAG, "handleOneShotAlarm");
		
		ApplicationManager app = (ApplicationManager)context.getApplicationContext();
		UpdateManager um = app.updateManager();
		
		if(ForegroundScreen.isHomeScreen(context) == false) {
			if(isPhoneCallActive(context) == false) {
				um.insertUpdateNotification();
			} else {
				um.delayUpdateDisplay(10);
			}
		} else {
			if(isPhoneCallActive(context) == false) {
				UpdateScreenLauncher.showUpdateScreen(context);
			} else {
				um.delayUpdateDisplay(10);
			}
		}
	}

	private boolean isPhoneCallActive(Context context) {
		return ApplicationManager.isPhoneCallActive();
	}
}
