/*
 * Shows a free-text prompt in a platform Dialog whose content is a UiAlertInputAlphaLayout, and
 * hands the outcome to IDMActivityController. The first display call builds and shows the dialog.
 * Later calls made while it is open only refresh the message and icon. The dialog closes either
 * through the layout's OK button, which captures the typed text, or when the count-down timer
 * finishes. setEchoType must come before the first display, because the echo mode is copied into
 * the layout only when the layout is built.
 */
package com.zenvolio.activecare.ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

/**
 * Text-entry alert shown in a Dialog; reports OK (1) or timeout (4) plus the response string to
 * the activity controller, which then removes the activity.
 */
public class UiAlertInputAlpha implements ICountDownTimerListener {

	private Context iContext;
	
	
	/**
	 * Null means no dialog is open. display builds one when it sees null, and both closing paths
	 * set it back to null, so the next display builds a fresh dialog and layout.
	 */
	private Dialog mMyCustomDialog =null;
	
	
	
	private String iInformationMessage;
	private IDMActivityController iActivityController;
	/**
	 * Starts as the caller's default and is replaced by the typed text only on OK, so a timeout
	 * reports the default.
	 */
	private String iInputResponse;
	
	private UiAlertInputAlphaLayout iCustomDialogLayout=null;
	private int iWhichButtonClicked;
	private int iMaxAllowedTextLength;
	private int iSubType;
	
	private static final String LOG_TAG = "UiAlertInputAlpha";
	
	private short ePasswd = 0;		//0: echo, 1: no-echo
	//Constructor
	public UiAlertInputAlpha(Context c, IDMActivityController ac,String informationMessage,String aDefaultresponse,int maxLength,int aSubType){
            iContext = c;
            iInformationMessage=informationMessage;
            iActivityController=ac;
            iInputResponse = aDefaultresponse;
            iWhichButtonClicked = 1;
            iMaxAllowedTextLength = maxLength;		
            iSubType = aSubType;
	}
	//set ePasswd
	public void setEchoType(short et){
            ePasswd = et;
	}
	
	// ICountDownTimerListener
	@Override
	public void onCountDownTimerStart() {
		Log.i(LOG_TAG, "--->onCountDownTimerStart");
	}

	@Override
	public void onCountDownTimerPause() {
		Log.i(LOG_TAG, "--->onCountDownTimerPause");
	}

	@Override
	public void onCountDownTimerResume() {
		Log.i(LOG_TAG, "--->onCountDownTimerResume");
	}

	@Override
	public void onCountDownTimerTick(long aMillisUntilFinished) {
		Log.i(LOG_TAG, "--->onCountDownTimerTick \t aMillisUntilFinished : "+aMillisUntilFinished);
	}

	@Override
	public void onCountDownTimerFinish() {
		Log.i(LOG_TAG, "--->onCountDownTimerFinish");
		dismissTimeOut();
	}
	
	
	/**
	 * Always returns 1. The title is applied only when the dialog is built, so a repeat call with
	 * a different title keeps the old one.
	 */
	public int display(String title, Bitmap aSmallBitmap,String aReserved){
		
		int ret = 1;	
		if(mMyCustomDialog==null){
			init(title);
		}
		
		iCustomDialogLayout.setInformationMessage(iInformationMessage);
		iCustomDialogLayout.setSmallImage(aSmallBitmap);
		return ret;
	}
	
	private void init(String aTitle){
		
		iCustomDialogLayout =new UiAlertInputAlphaLayout(iContext,iInformationMessage,iMaxAllowedTextLength,iSubType,ePasswd);
		
		iCustomDialogLayout.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				iWhichButtonClicked=1;
				// The text is read before dismiss because dismiss reports iInputResponse straight
				// away.
				iInputResponse = iCustomDialogLayout.getInputText();
				
				dismiss();
			}
			
		});
		
		// Must follow setOnClickListener, because the layout hands its stored listener to the OK
		// button while building its views.
		iCustomDialogLayout.setUpViews();
		
		
		mMyCustomDialog = new Dialog(iContext);
		mMyCustomDialog.setContentView(iCustomDialogLayout);
		mMyCustomDialog.setTitle(aTitle);
		mMyCustomDialog.show();
	}
	
	private void dismiss(){
		mMyCustomDialog.dismiss();
		mMyCustomDialog=null;//for re-init
		// The controller is always called in this order: button code, then response, then
		// removeActivity.
		iActivityController.onButtonClick(iWhichButtonClicked);
		iActivityController.responseSelected(iInputResponse);
		iActivityController.removeActivity();
	}
	
	private void dismissTimeOut(){
		iWhichButtonClicked=UIAlertReturnCode.UIALERT_RETURN_TIMEOUT;
		mMyCustomDialog.dismiss();
		mMyCustomDialog=null;//for re-init
		iActivityController.onButtonClick(iWhichButtonClicked);
		iActivityController.responseSelected(iInputResponse);
		iActivityController.removeActivity();
	}
}
