/*
 * Starts the UpdateScreen activity from any Context, setting FLAG_ACTIVITY_NEW_TASK because the
 * caller may be a service rather than an activity. The one-argument form adds a fixed sub-action
 * extra, while the other form passes a key and value chosen by the caller.
 */
package com.zenvolio.activecare.update;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.ui.UpdateScreen;

public class UpdateScreenLauncher {
	public static void showUpdateScreen(Context ctx) {
		Intent launchUpdateActivity = new Intent(ctx, UpdateScreen.class);
		launchUpdateActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchUpdateActivity.putExtra("INPUT_UPDATE_SCREEN_PKG_SUB_ACTION", 
				"VALUE_INPUT_UPDATE_SCREEN_DELAY_TIMER_EXPIRED");
		ctx.startActivity(launchUpdateActivity);
	}

	public static void showUpdateScreen(Context ctx, String aKey, String aValue) {
		Intent launchUpdateActivity = new Intent(ctx, UpdateScreen.class);
		launchUpdateActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchUpdateActivity.putExtra(aKey, aValue);

		ctx.startActivity(launchUpdateActivity);		
	}	
}
