/*
 * A broadcast receiver whose receive callback and private alarm handler have empty bodies, so a
 * delivered broadcast causes no action.
 */
package com.zenvolio.activecare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatingAlarm extends BroadcastReceiver {

    private void handleOneShotAlarm(Context ctx, Intent i) {

       
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
