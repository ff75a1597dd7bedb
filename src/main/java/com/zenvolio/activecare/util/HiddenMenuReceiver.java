/*
 * Handles three broadcasts. The telephony secret-code action opens HiddenMenu. A get reply goes to
 * HiddenMenu.setUriText, but only while the screen is active. A change reply is unpacked and its
 * outcome only logged.
 */
package com.zenvolio.activecare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class HiddenMenuReceiver extends BroadcastReceiver {
	public static final String LOG_TAG = "HiddenMenu Receiver";
	@Override
    public void onReceive(Context context, Intent intent) {
		String act = intent.getAction() ;
        Log.w(LOG_TAG, "event received..." + act);
        if(intent.getAction().equals("android.provider.Telephony.SECRET_CODE"))
        {
            Intent hiddenMenuIntent = new Intent(context,HiddenMenu.class);
            // Needed because a receiver's Context is not an Activity, so starting an activity from
            // it requires a new task.
            hiddenMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(hiddenMenuIntent);
        }
        else if(HiddenMenu.URI_GET_RET.equals(act) && HiddenMenu.isHiddenMenuActive())
            HiddenMenu.setUriText(intent);
        else if(!HiddenMenu.URI_GET_RET.equals(act) && HiddenMenu.URI_CHANGE_RET.equals(act))
        {
            // Reads the change reply from the same extra key the request used; RESULT missing
            // counts as failure.
            Bundle bundle = intent.getBundleExtra(HiddenMenu.IPTH_URI_CHANGE_PARAMS);
            String uri_name = bundle.getString(HiddenMenu.URI_NAME);
            String uri_value = bundle.getString(HiddenMenu.URI_VALUE);
            if(bundle.getBoolean(HiddenMenu.RESULT))
            {
                Log.e(LOG_TAG,"URI_CHANGE success");
                Log.e(LOG_TAG,"uri_name="+uri_name+", uri_value="+uri_value);
            }
            else
            {
                Log.e(LOG_TAG,"URI_CHANGE Fail");
            }

        }
	}

}
