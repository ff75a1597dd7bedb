/*
 * Reacts to emergency callback mode broadcasts by reading a boolean extra into a shared static
 * flag and steering the active session held by the ApplicationManager. Entering the mode closes a
 * DMAlertActivity that is showing. Otherwise, for certain session action and state pairs, it posts
 * a message with what 2 to the ActiveCareService handler. Leaving the mode while the session
 * action is 2 posts what 100 with arg1 102.
 */
package com.zenvolio.activecare.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.alert.DMAlertActivity;
import com.zenvolio.innodme.util.Log;

/**
 * This is a broadcast receiver for intents :
 *     android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED
 *     com.zenvolio.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED
 * This class listens for changes to Phone's Emergency Callback (ECM)
 * Mode.
 * 
 */
public class EmergencyCallModeListener extends BroadcastReceiver {
    private static final String LOG_TAG = "EmergencyCallModeListener";

    /**
     * Public and static so other code can read the last reported mode; it starts false and keeps
     * its value between broadcasts.
     */
    public static boolean state = false;

    @Override
    public void onReceive(Context context, Intent in) {

    	String act = in.getAction();
		if (act.compareTo("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED") == 0
				|| act.compareTo("com.zenvolio.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED") == 0) {
    		Bundle extras = in.getExtras();
    		if (extras == null) return;

    		// Bundle.getBoolean yields false when the key is absent, and that is handled the same
    		// as leaving the mode.
    		state = extras.getBoolean("phoneinECMState");
    		Log.i(LOG_TAG, "phoneinECMState = " + state);
    		ApplicationManager appMgr = (ApplicationManager) context.getApplicationContext();
    		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
    		if(activeSessionInfo == null)
    		{
    			Log.i(LOG_TAG, "activeSessionInfo is null.");
    			return;
    		}
    		activeSessionInfo.activeSessionDescription();
    		int action = activeSessionInfo.getAction();
    		if(state)
    		{
    			Activity currentActivity = appMgr.getCurrentActivity();
    			if(currentActivity != null && (currentActivity instanceof DMAlertActivity))
    			{
    				Log.w(LOG_TAG, "current activity is DMAlertActivity");
    				DMAlertActivity dmAlertActivity = (DMAlertActivity)currentActivity;
    				Log.w(LOG_TAG, "In ECM, removeActivity DMAlertActivity");
    				dmAlertActivity.removeActivity();
    			}
    			else
    			{
					int activeState = activeSessionInfo.getState();
					// State 0 qualifies whatever the action is, and state 1 qualifies only with
					// action 1; any other pair with action 2 falls through to the next branch.
					if(activeState == 0 || (action == 1 && activeState == 1))
					{
						Log.w(LOG_TAG, "In ECM, Terminate DM session");
						sendMessage(2, 0);
					}
					else if(action == 2)
					{
						Log.w(LOG_TAG, "Downloading during ECM, terminate it.");
						sendMessage(2, 0);
					}
    			}
    		}
    		else
    		{
    			if(action == 2)
    			{
    				Log.w(LOG_TAG, "Not in ECM, Resume DM session to resume downloading");
    				sendMessage(100, 102);
    			} 
    			
    		}
		
    	}

    }
    /**
     * Builds a fresh Message and posts it to the handler returned by
     * ActiveCareService.getServiceHandler().
     */
    private void sendMessage(int what, int arg1)
    {
    	Message msg = new Message();
    	msg.what = what;
    	msg.arg1 = arg1;
    	ActiveCareService.getServiceHandler().sendMessage(msg);    
    }

}
