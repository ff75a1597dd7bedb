/*
 * Holds the settings of one alert, builds the matching dialog class for its type and drives a
 * countdown timer whose expiry that dialog handles. Callers set the bounds, timeout, prompt and
 * type-specific values, then call display. display creates the dialog and records it as the timer
 * listener, and init then starts the timer with that listener. delete stops the timer and
 * dismisses a confirm dialog; pause and resume forward to the timer.
 */
package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.ActiveCareTimer;
import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

import java.util.Vector;

public final class UIAlert
{
	private static final String LOG_TAG = "UIAlert";	

	public static final int UI_TEXT_INPUT_ALPHA_NUMBER = 1;
	public static final int UI_TEXT_INPUT_ALPHA_DATE = 2;
	public static final int UI_TEXT_INPUT_ALPHA_DATE_TIME = 20;
	public static final int UI_TEXT_INPUT_ALPHA_TIME = 3;
	public static final int UI_TEXT_INPUT_ALPHA_PHONE_NUMBER = 4;
	public static final int UI_TEXT_INPUT_ALPHA_IP_ADDRES = 5;
	public static final short UI_TEXT_INPUT_ALPHA_PASSWORD = 1;
	public static final int UI_TEXT_INPUT_ALPHA = 0;
	
	/**
	 * Response strings reported for the OK and reject buttons of a confirm dialog.
	 */
	public static final String ACCEPT = "1";
	public static final String REJECT = "0";
	
	

	private int alertType = -1;
	private int defaultTimeOut = 30;
	private int timeOut = defaultTimeOut;
	private String prompt = null;
	private Vector<String> items = null;
	private int maxLength = 0;
	private short ePasswd = 0; // Password echo style
	private String dResp = null;	

	private int tType = 0;
	/**
	 * Holds the value returned by the dialog's display call; until then, 2 matches
	 * UIALERT_RETURN_NOT_EXECUTED.
	 */
	private int retCode = 2; // default: not executed

	private int minTimeOut = 20;
	private int maxTimeOut = 3600;

	private ActiveCareTimer mAlertTimer;
	private ICountDownTimerListener mListener = null;

	private UiAlertConfirm mConfirmDspl = null;
	private UiAlertInputAlpha mInputDspl = null;
	private UiAlertNChoice mChoiceDspl = null;
	private IDMActivityController iActivityController;
	
	
	
	/**
	 * Types below 0 or above 109 cause a RuntimeException; a type inside that range with no dialog
	 * is accepted, and display simply does not show it.
	 */
	public UIAlert( IDMActivityController ac, int alertType )
	{
		iActivityController = ac;
		if (alertType < 0 || alertType > 109){
			throw new RuntimeException("Invalid UI Alert Type");
		}
		this.alertType = alertType;
		this.tType = 0;
		this.minTimeOut = DMConfiguration.UIAlertMinTimeout;
		this.maxTimeOut = DMConfiguration.UIAlertMaxTimeout;
		// The default and current timeouts both start at the maximum bound of 10 seconds.
		this.defaultTimeOut = this.maxTimeOut;
		this.maxLength = DMConfiguration.UIAlertMaxUserInputLength;
		this.mAlertTimer = null;
		this.timeOut = defaultTimeOut;
	}

	public int getType()
	{
		return alertType;
	}

	public int getRetCode()
	{
		return retCode;
	}

	/**
	 * Clamps to the current bounds, checking the minimum first. With a minimum of 10 and a maximum
	 * of 60, 5 gives 10 and 90 gives 60; if the minimum exceeds the maximum, the result is the
	 * maximum.
	 */
	public void setTimeOut( int seconds )
	{
		if ( seconds < minTimeOut )
			seconds = minTimeOut;
		timeOut = ( seconds > maxTimeOut )?maxTimeOut : seconds ;
	}

	public int getTimeOut()
	{
		return timeOut;
	}

	public void setMinTimeOut( int seconds )
	{
		this.minTimeOut = seconds;
	}

	public void setMaxtimeOut( int seconds )
	{
		this.maxTimeOut = seconds;
	}

	public void setPrompt( String prompt )
	{
		if ( prompt == null )
			throw new RuntimeException("UI Alert Display text must not be blank.");
		this.prompt = prompt;
	}

	public void setItems( Vector<String> items )
	{
		this.items = items;
	}

	public void setMaxInputLength( int maxLength )
	{
		this.maxLength = maxLength;

	}

	/**
	 * Only the values 1 to 5 are taken; any other value, such as 20, leaves the type unchanged at
	 * the constructor's 0.
	 */
	public void setTextInputType( int t )
	{
		if ( t > 0 && t<= 5 ){
			this.tType = t;
		}

	}

	public void setDefaultResponse( String aResponse )
	{
		this.dResp = aResponse;

	}
	

	public int display( Context aContext)
	{
		if ( prompt == null )
		{
			throw new IllegalStateException("Invalid prompt for UIAlert");
		}
		
		switch ( alertType )
		{		
		case DMConfiguration.UIALERT_DISPLAY:
		case DMConfiguration.UIALERT_CONFIRM:
			// Only the confirm type gets a reject button; the display type shows OK alone.
			boolean isSessionBeginning = (alertType == DMConfiguration.UIALERT_CONFIRM)?true:false;
			mConfirmDspl = new UiAlertConfirm(aContext, iActivityController, prompt, dResp, isSessionBeginning);			
			Bitmap aSmallBitmap = null;
			String aReserved = null;
			retCode = mConfirmDspl.display(aContext.getResources().getString(R.string.STR_APP_NAME), aSmallBitmap, aReserved);
			mListener = mConfirmDspl;
			break;

		case DMConfiguration.UIALERT_TEXTINPUT:
			
			mInputDspl = new UiAlertInputAlpha(aContext, iActivityController, prompt,dResp, maxLength, this.tType);	
			mInputDspl.setEchoType(ePasswd);
			aSmallBitmap = null;
			aReserved = null;
			retCode = mInputDspl.display(aContext.getResources().getString(R.string.STR_ZENVOLIO_ACTIVECARE), aSmallBitmap, aReserved);
			mListener = mInputDspl;
			break;

		case DMConfiguration.UIALERT_SINGLECHOICE:
		case DMConfiguration.UIALERT_MULTICHOICE:
			if ( items == null )
			{
				throw new IllegalStateException("Items cannot be null");
			}
			// The default response is one or more 1-based item numbers joined by "-". Any part
			// that is not a number or lies outside 1..items.size() replaces the whole default with
			// "1". Example with three items: "1-3" stays, while "2-5" and "x" become "1".
			if ( dResp == null ){
				dResp = "1";
			}else{
				String[] sarr = dResp.split("-");
				for (int i = 0; i < sarr.length; i++){
					try
					{
						if (Integer.parseInt(sarr[i]) < 1){
							dResp = "1";
							break;
						}
						if (Integer.parseInt(sarr[i]) > items.size()){
							dResp = "1";
							break;
						}
					}
					catch (Exception e)
					{
						dResp = "1";
						break;
					}
				}
			}
			aSmallBitmap = null;
			aReserved = null;
			
			mChoiceDspl = new UiAlertNChoice(aContext, iActivityController, prompt,items, "Device Care Agent", dResp, alertType);
			retCode = mChoiceDspl.display(aContext.getResources().getString(R.string.STR_ZENVOLIO_ACTIVECARE), aSmallBitmap, aReserved);
			mListener = mChoiceDspl;
			break;

		default:
			// Types with no dialog return OK without changing retCode or the timer listener.
			return UIAlertReturnCode.UIALERT_RETURN_OK;
		}
		return retCode;
	}


	public void init()
	{
		// A previous timer is removed through delete, which also runs the per-type dismiss step.
		if ( mAlertTimer != null)
			delete();
		// The timeout is in seconds and the timer works in milliseconds, so 60 becomes 60000;
		// mListener stays null unless display ran first.
		mAlertTimer = ActiveCareTimer.instance(mListener, timeOut * 1000);
		if(mAlertTimer != null)
		{
			mAlertTimer.start();
			Log.i(LOG_TAG, "--->initAlertTimer() returns ActiveCareTimer and starts");
		}
		else
		{
			Log.i(LOG_TAG, "--->initAlertTimer() returns ActiveCareTimer = null");
		}
		
	}

	public void delete()
	{
		if (mAlertTimer != null)
		{
			mAlertTimer.delete();
		}
		else
		{
			Log.i(LOG_TAG, "--->deleteAlertTimer(): ActiveCareTimer already null ");
		}
		
		// Assumes display has already created the dialog for the confirm and display types; the
		// other types only log.
		switch ( alertType )
		{
		case DMConfiguration.UIALERT_DISPLAY:
		case DMConfiguration.UIALERT_CONFIRM:
			mConfirmDspl.forceDismiss();
			break;

		case DMConfiguration.UIALERT_TEXTINPUT:
			// FIXME:Input UI alert must respond to alert delete
			Log.e(LOG_TAG, "TODO handle dismiss alert screen for IPTH_UIALERT_TEXTINPUT");
			break;

		case DMConfiguration.UIALERT_SINGLECHOICE:
		case DMConfiguration.UIALERT_MULTICHOICE:
			// FIXME: Choice alert UI Dialog must handle this event
			Log.e(LOG_TAG, "TODO handle dismiss alert screen for IPTH_UIALERT_SINGLECHOICE or IPTH_UIALERT_MULTICHOICE");
			break;
		}
	}

	/**
	 * Forwards to the timer if init created one; otherwise it only logs.
	 */
	public void pause()
	{
		if ( mAlertTimer != null)
			mAlertTimer.pause();
		else
		{
			Log.i(LOG_TAG, "--->pauseAlertTimer(): ActiveCareTimer already null ");
		}
	}

	public void resume()
	{
		if ( mAlertTimer != null)
			mAlertTimer.resume();
		else
		{
			Log.i(LOG_TAG, "--->resumeAlertTimer(): ActiveCareTimer already null ");
		}
	}

	public void setEchoType( short et )
	{
		ePasswd = et;
	}
}
