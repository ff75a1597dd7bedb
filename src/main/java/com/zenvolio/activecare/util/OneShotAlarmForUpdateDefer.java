/*
 * Receiver for the deferred-update alarm. It stops the defer alarm and resets the "defer_update"
 * preference to 0. When a session is active, it brings up the update screen unless that screen is
 * already the current activity.
 */
package com.zenvolio.activecare.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.ui.MainScreen;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.update.UpdateScreenLauncher;

public class OneShotAlarmForUpdateDefer extends BroadcastReceiver 
{
	private static final String LOG_TAG="OneShotAlarmForUpdateDefer";
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		handleOneShotAlarm(context, intent);
    }

	private void handleOneShotAlarm(Context context, Intent intent) 
	{
		Log.v(LOG_TAG, "handleOneShotAlarm()");
		ApplicationManager app=((ApplicationManager)context.getApplicationContext());
		
		// Stop the update defer alarm.
		AlarmForUpdateDefer.stopAlarm();

		// Clear the defer_update flag before showing the update screen.
		SharedPreferences sp=context.getSharedPreferences("status", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("defer_update", 0);
		// commit writes synchronously, so the flag is already cleared when the update screen is
		// launched below.
		e.commit();
		
		ActiveSessionInfo activeSession=app.getActiveSession();
		// With no active session nothing is shown, though the alarm is stopped and the flag is
		// still cleared.
		if (activeSession!=null) {
			Activity act=app.getCurrentActivity();
			Log.v(LOG_TAG, "----- act="+act);
			// If the current activity is a MainScreen or BackgroundActivity, it is removed first.
			// Any other activity, or none, is left in place, and the update screen opens in the
			// waiting-for-confirmation sub-action.
			if (act==null || !(act instanceof UpdateScreen)) {
				if (act!=null && act instanceof MainScreen) {
					MainScreen mScreen=(MainScreen)act;
					mScreen.remove();
				}
				else if (act!=null && act instanceof BackgroundActivity) {
					BackgroundActivity bgActivity=(BackgroundActivity)act;
					bgActivity.remove();
				}
				Log.v(LOG_TAG, "Launch update screen.");
				UpdateScreenLauncher.showUpdateScreen(context, "INPUT_UPDATE_SCREEN_PKG_SUB_ACTION", "VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM");
			}
		}
	}
}
