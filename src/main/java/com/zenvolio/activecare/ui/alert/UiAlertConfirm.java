/*
 * Shows the OK dialog for display and confirm alerts, with a reject button added for confirm
 * alerts, and reports the outcome to the IDMActivityController. Each path (OK, reject, back key,
 * timer expiry) sets the button code and the response, then dismiss passes both to the controller
 * and asks it to close the activity. forceDismiss is used when the alert is deleted and reports
 * CANCEL and REJECT without closing the activity. The isDismissed flag ensures that only the first
 * of these reports reaches the controller.
 */
package com.zenvolio.activecare.ui.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

public class UiAlertConfirm implements ICountDownTimerListener
{	
	private static final String LOG_TAG = "UiAlertConfirm";
	
	private Context iContext;	
	private String iInformationMessage;
	private Dialog mMyCustomDialog = null; 
	private boolean isDismissed = false;
	private IDMActivityController iActivityController;
	private boolean isSessionBeginning;
	/**
	 * Starts as NOT_EXECUTED and is reported unchanged if nothing sets it first.
	 */
	private int iWhichButtonClicked;
	private String iResponse;
	public UiAlertConfirm(Context c,IDMActivityController ac, String informationMessage, String aDefaultresponse, boolean isBeginning)
	{
		this.iContext = c;
		this.iInformationMessage = informationMessage;
		this.iActivityController = ac;
		// The default response is reported as it is when the back key or the timeout closes the
		// dialog.
		this.iResponse = aDefaultresponse;
		this.iWhichButtonClicked = UIAlertReturnCode.UIALERT_RETURN_NOT_EXECUTED;
		this.isSessionBeginning = isBeginning;
		
	}
	/**
	 * Always returns OK; the dialog is built and shown only on the first call.
	 */
	public int display(String aTitle, Bitmap aSmallBitmap,String aReserved)
	{
		int ret = UIAlertReturnCode.UIALERT_RETURN_OK;
		
		if(mMyCustomDialog == null)
		{
			init(aTitle);
		}
		return ret;
	}
	
	private void init(String aTitle)
	{
	 AlertDialog.Builder builder = new AlertDialog.Builder(iContext);
     builder.setMessage(iInformationMessage);
     	          
      builder.setPositiveButton(iContext.getResources().getString(R.string.STR_OK), new	DialogInterface.OnClickListener()
      	  {
          @Override
              public void onClick(DialogInterface dialog, int id)
	          {
        	  iWhichButtonClicked = UIAlertReturnCode.UIALERT_RETURN_OK;
        	  iResponse = UIAlert.ACCEPT;
        	  dismiss();
          }
      });
 
     if(isSessionBeginning)
     {
	      builder.setNegativeButton(iContext.getResources().getString(R.string.STR_REJECT_BTN), new DialogInterface.OnClickListener()
	      {
	          public void onClick(DialogInterface dialog, int id)
	          {
	        	  iWhichButtonClicked = UIAlertReturnCode.UIALERT_RETURN_CANCEL;
	        	  iResponse = UIAlert.REJECT;
	        	  dismiss();
	          }
	      });
     }
     
     builder.setTitle(aTitle);
     builder.setIcon(iContext.getResources().getDrawable(R.drawable.ac_icon));
     mMyCustomDialog = builder.create();
     mMyCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                {
                	Log.i(LOG_TAG,"Back key pressed");
            	    // The back key reports NOT_EXECUTED and keeps the current response; returning
            	    // true consumes the key, so the dialog's own cancel handling does not run.
            	    iWhichButtonClicked = UIAlertReturnCode.UIALERT_RETURN_NOT_EXECUTED;
            	    dismiss();
                    return true;
                }
                return false;
             }
       });
	    
     mMyCustomDialog.show();	    
	}

	/**
	 * Called from UIAlert.delete during activity teardown, so it does not call removeActivity; it
	 * depends on the dialog having been built.
	 */
	public void forceDismiss()
	{
		if ( !isDismissed )
		{
			mMyCustomDialog.dismiss();
            mMyCustomDialog = null;
            iWhichButtonClicked = UIAlertReturnCode.UIALERT_RETURN_CANCEL;
            iResponse = UIAlert.REJECT;
            iActivityController.onButtonClick( iWhichButtonClicked );
        	iActivityController.responseSelected( iResponse );
            isDismissed = true;
		}
	}
    /**
     * The flag is set at the end, but this runs to completion before the activity's onDestroy, so
     * the later forceDismiss finds the flag set and reports nothing more.
     */
    private void dismiss()
    {
    	if ( !isDismissed )
    	{
		   mMyCustomDialog.dismiss();
           mMyCustomDialog = null;
           iActivityController.onButtonClick( iWhichButtonClicked );
       	   iActivityController.responseSelected( iResponse );
       	   iActivityController.removeActivity();
           isDismissed = true;
    	}
    }
    
    /**
     * Expiry counts as OK and leaves the response at its default, so an unanswered alert is
     * reported as accepted with that default.
     */
    private void dismissTimeOut()
	 {
		 iWhichButtonClicked =  UIAlertReturnCode.UIALERT_RETURN_OK;
		 dismiss();
	 }
	public void onCountDownTimerStart()
	{
		Log.i(LOG_TAG, "--->onCountDownTimerStart");		
	}

	public void onCountDownTimerPause()
	{
		Log.i(LOG_TAG, "--->onCountDownTimerPause");		
	}

	public void onCountDownTimerResume()
	{
		Log.i(LOG_TAG, "--->onCountDownTimerResume");		
	}

	public void onCountDownTimerTick(long aMillisUntilFinished)
	{
		Log.i(LOG_TAG, "--->onCountDownTimerTick" + " \t aMillisUntilFinished : " + aMillisUntilFinished);
	}

	/**
	 * Of the timer callbacks, only this one acts; the others just log.
	 */
	public void onCountDownTimerFinish()
	{
		Log.i(LOG_TAG, "--->onCountDownTimerFinish");
		dismissTimeOut();
	}	
}
