/*
 * Shows a device-management alert as a dialog over the lock screen and reports the user's answer
 * back through DMENativeInterface when the activity is destroyed. onCreate registers a receiver
 * that can close the screen, sets window flags, registers itself with ApplicationManager, then
 * passes the launching intent to doOnNewIntent. doOnNewIntent reads the alert parameters from a
 * bundle and builds, shows and starts the timer of a UIAlert. The dialog reports the pressed
 * button and the response through the IDMActivityController callbacks into two fields, and
 * onDestroy submits them together with the alert id.
 */
package com.zenvolio.activecare.ui.alert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.NotificationManager;
import com.zenvolio.innodme.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DMAlertActivity extends Activity implements IDMActivityController
{
	/**
	 * Fallback timeout in seconds, used when the request gives no maximum display time (a maxDT of
	 * 0).
	 */
	private static final int DEFAULT_ALERT_SECS = 60;	
	private ApplicationManager mAppMgr = null;	
	private RemoveActivityListener listener = null;	
	private static final String LOG_TAG = "DMAlertActivity";
	private UIAlert iUIAlert;
	/**
	 * Read from the request bundle and sent back with the response in onDestroy, so the answer can
	 * be matched to its alert.
	 */
	private long lAlertUniqueID;
	/**
	 * Set by onButtonClick from the dialog; it holds a UIAlertReturnCode value and is narrowed to
	 * a byte when submitted.
	 */
	private int iWhichButtonClicked;
	private String iResponse;
	
	/**
	 * Handles the intent that started the activity the same way as an intent delivered later to
	 * onNewIntent.
	 */
	private void processMyIntent()
	{
	   Intent intent = this.getIntent();
	   if ( intent != null )
			doOnNewIntent( intent );
	}
	
	protected final void onNewIntent(Intent aIntent)
	{
		doOnNewIntent( aIntent );
	}	
	

	/**
	 * Copies the choice array into a Vector because UIAlert.setItems takes one.
	 */
	Vector<String> stringArrayToVector(String[] aStringArray)
	{
		List<String> l = Arrays.asList( aStringArray );
		return new Vector<String> ( l );
	}
	
	
	protected final void doOnNewIntent( Intent aIntent )
	{
		// A missing element-type extra counts as an alert; the progress and wait types reach no
		// case and are ignored.
		int uiElementType = aIntent.getIntExtra(DMConfiguration.DME_UI_ELEMENT_TYPE_EXTRA_KEY, DMConfiguration.UI_ELEMENT_TYPE_ALERT);
		
		switch (uiElementType)
		{
		
		case DMConfiguration.UI_ELEMENT_TYPE_ALERT:
			
			boolean displayFlag = true;
			Intent in = aIntent; 
			// All alert parameters travel in one bundle under this key, read below by short field
			// names.
			Bundle b = in.getBundleExtra("com.zenvolio.activecare.ui.alert.UIAlertParams");
			
			lAlertUniqueID = b.getLong("id");
			short alertType = b.getShort("type");
			String prompt = b.getString("prompt");
			String[] items = b.getStringArray("items");
			String dResp = b.getString("defResp");
			int minDT = b.getInt("minDT");
			int maxDT = b.getInt("maxDT");
			int maxLen = b.getInt("maxLen");
			short it = b.getShort("it");
			short et = b.getShort("et");
			
			Log.i(LOG_TAG, "Alert type:"+alertType);
			Log.i(LOG_TAG, "Alert prompt:"+prompt);
			Log.i(LOG_TAG, "Alert choices:"+items);
			Log.i(LOG_TAG, "Default response:"+dResp);
			Log.i(LOG_TAG, "Minimum display time:"+minDT);
			Log.i(LOG_TAG, "Maximum display time:"+maxDT);
			Log.i(LOG_TAG, "Maximum input:"+maxLen);
			Log.i(LOG_TAG, "Input type:"+it);
			Log.i(LOG_TAG, "Input echo:"+et);
		    
			iUIAlert = new UIAlert(this,alertType);			
			if(iUIAlert == null)
			{
				Log.w(LOG_TAG, "can NOT create UIAlert object.........................");
			}
			else
			{
				// The bounds must be set before setTimeOut because it clamps against them, and
				// UIAlert's constructor sets both to 10. Example: minDT 10 and maxDT 0 give a
				// maximum of 60 and a timeout of 60; minDT 90 and maxDT 0 give 90 for both; maxDT
				// 30 gives a timeout of 30.
				this.iUIAlert.setMinTimeOut(minDT);
				this.iUIAlert.setMaxtimeOut((maxDT == 0)?Math.max(minDT, DEFAULT_ALERT_SECS):maxDT);
				if(maxDT == 0)
				{
					this.iUIAlert.setTimeOut((minDT < DEFAULT_ALERT_SECS)?DEFAULT_ALERT_SECS:minDT);					
				}
				else	
					this.iUIAlert.setTimeOut(maxDT);
				this.iUIAlert.setPrompt(prompt);
				
				// Each type gets only the settings its dialog uses; a type with no case here is
				// not shown.
				switch (alertType)
				{
				case DMConfiguration.UIALERT_DISPLAY:
				case DMConfiguration.UIALERT_CONFIRM:
					this.iUIAlert.setDefaultResponse(dResp);
					break;
					        
				case DMConfiguration.UIALERT_TEXTINPUT:
					this.iUIAlert.setDefaultResponse(dResp);
					this.iUIAlert.setMaxInputLength(maxLen);
					this.iUIAlert.setTextInputType(it);
					this.iUIAlert.setEchoType(et);
					break;
					
				case DMConfiguration.UIALERT_SINGLECHOICE:        
				case DMConfiguration.UIALERT_MULTICHOICE:         
					this.iUIAlert.setDefaultResponse(dResp);
					Vector<String> v = stringArrayToVector(items);
					this.iUIAlert.setItems(v);
					break;
				 
				    default:
				    	Log.i(LOG_TAG, "no UI support for the alert");
				    	displayFlag = false;
				    	break;			
				}
					
				if(displayFlag)
				{				    
					// display must run before init because it sets the timer listener that init
					// hands to the countdown timer; the beep plays once the dialog is up.
					this.iUIAlert.display(this);
					NotificationManager.beep(this);
					iUIAlert.init();
				}
			}
			
			break;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		listener = new RemoveActivityListener();
		// Lets another component close this alert by broadcasting this action; the receiver is
		// unregistered in onDestroy.
		registerReceiver(listener, new IntentFilter("com.zenvolio.activecare.REMOVE_DMALERT_ACTIVITY"));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the alert appear over the lock screen, dismiss the keyguard and turn the display
		// on.
		int flags =
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		getWindow().addFlags(flags);		
		mAppMgr = (ApplicationManager)getApplicationContext();
				
		if (mAppMgr == null)
		{
			Log.v(LOG_TAG, "mAppMgr is NULL...so no use of showing SDM alert");
			finish();
		}
		else
		{
			Log.v(LOG_TAG, "Set DMAlertActivity as current activity in ApplicationManager......");
			// Registers this screen with ApplicationManager; onDestroy clears it again.
			mAppMgr.setCurrentActivity(this);
			processMyIntent();
		}
	}
	
	protected void onPostCreate(Bundle savedInstanceState)
    {
    		super.onPostCreate(savedInstanceState);
 	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		// Null until an alert is built, for example when the element type is not an alert.
		if(iUIAlert != null)
			iUIAlert.resume();
	}

	@Override
	protected void onPause()
	{
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		if(iUIAlert != null)
		{
		}
	}

	@Override
	protected void onStop()
	{
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	/**
	 * Callback from the dialog; it only stores the value, which onDestroy submits.
	 */
	public void onButtonClick( int aWhichButtonClicked )
	{
		iWhichButtonClicked = aWhichButtonClicked;
		
	}

	public void responseSelected( String aResponse )
	{
		iResponse = aResponse;
	}
	
	/**
	 * Called by the dialog after the user answers; finish leads to onDestroy, where the response
	 * is sent.
	 */
	public void removeActivity()
	{
		Log.i(LOG_TAG, "removeActivity()");		
		this.finish();
	}
	public void onDestroy()
	{
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
		
		if (listener != null)
		{
			unregisterReceiver(listener);
			listener = null;
			Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
		}
		
		// Deleting first stops the timer and, for confirm and display alerts, force-dismisses a
		// still-open dialog. That dialog reports CANCEL and REJECT through the callbacks before
		// the submission below reads them.
		if(iUIAlert != null)
			iUIAlert.delete();
		
		Log.v(LOG_TAG, "Set NULL as currnt activity in ApplicationManager......");
		mAppMgr.setCurrentActivity(null);
		mAppMgr = null;
		// Submits whatever the callbacks stored; if no callback ran, the button is 0 and the
		// response is null.
		DMENativeInterface.submitAlertResponse( lAlertUniqueID, (byte)iWhichButtonClicked, iResponse );		
	}
	
	/**
	 * Receiver for the remove broadcast; it finishes the outer activity, which then submits the
	 * response in onDestroy.
	 */
	private class RemoveActivityListener extends BroadcastReceiver
	{
		private static final String LOG_TAG = "RemoveActivityListener";

		public RemoveActivityListener()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(LOG_TAG, "CheckForUpdateEventListener received event");
			DMAlertActivity.this.finish();
		}		
	}
}
