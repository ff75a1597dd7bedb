/*
 * Drives a single- or multiple-choice prompt in a Dialog and reports the outcome to
 * IDMActivityController. The constructor accepts only sub-types 3 and 4. The first display call
 * builds the matching layout, wires its OK button and shows the dialog, and later calls only
 * refresh the message and icon. OK records the layout's answer as button 1, while the Back key and
 * the timer finishing both report button 2. Every closing path ends with the same controller
 * sequence: button code, response, then removeActivity.
 */
package com.zenvolio.activecare.ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

import java.util.Vector;

public class UiAlertNChoice implements ICountDownTimerListener{

    private Context iContext;
    
    /**
     * Null means no dialog is open. display builds one on null and every closing path resets it,
     * so the next display starts from a new layout.
     */
    private Dialog mMyCustomDialog =null;
    
    private String iInformationMessage;
    private String iTitle;
    private Vector<String> iItems;
    private IDMActivityController iActivityController;
    /**
     * Stays null until OK is pressed. OK and timeout replace a null with iDefaultResponse, but the
     * Back key reports it as it is.
     */
    private String iInputResponse;
    
    private UiAlertNChoiceBase iCustomDialogLayout=null;
    private int iWhichButtonClicked;
            
	private String iDefaultResponse;
	private int iSubType;
	
        private static final String LOG_TAG = "UiAlertNChoice";
        /**
         * Sub-type values accepted by the constructor. UiAlertNChoiceBase compares against the
         * same constants when it parses the default response.
         */
        public static final int SINGLE_CHOICE_DIALOG = 3;
		public static final int MULTI_CHOICE_DIALOG = 4;
        //Constructor
        public UiAlertNChoice(Context c, IDMActivityController ac, String informationMessage,Vector<String> aItems,String aTitle,String resp,int aSubType) {
            iContext = c;
            iInformationMessage=informationMessage;
            iItems=aItems;
            iTitle=aTitle;
            iActivityController=ac;
            iWhichButtonClicked   =1;
    	    iDefaultResponse = resp;
    	    
    	    // Checked here so that init always builds one of the two layouts. Any other value, for
    	    // example 1, throws before a dialog exists.
    	    if(aSubType==MULTI_CHOICE_DIALOG || aSubType==SINGLE_CHOICE_DIALOG){
    		    iSubType = aSubType;
    	    }else{
    	    	throw new IllegalStateException("Invalid subtype ofr multi-choice single choice dialog");
    	    }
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
         * Always returns 1. The title only takes effect when the dialog is first built.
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
            
            if(iSubType==UiAlertNChoice.MULTI_CHOICE_DIALOG){
                iCustomDialogLayout = new UiAlertMultipleChoiceLayout(iContext,iInformationMessage, iItems, aTitle,null,iSubType,iDefaultResponse);
            }else if(iSubType==UiAlertNChoice.SINGLE_CHOICE_DIALOG){
                iCustomDialogLayout = new UiAlertSingleChoiceLayout(iContext,iInformationMessage, iItems, aTitle,null,iSubType,iDefaultResponse);
            }
            
            // Set before setUpViews because the layout gives its stored listener to the OK button
            // while building its views.
            iCustomDialogLayout.setOnClickListener(new View.OnClickListener(){
            
                @Override
                public void onClick(View v) {
                    iWhichButtonClicked=1;
                    iInputResponse = iCustomDialogLayout.getInputText();
                    
                    if(iInputResponse==null){//when none selected in multi-choice
                         iInputResponse = iDefaultResponse;
                        Log.d("MULTI_CHOICE", "user did not select any value");
                    }
                    
                    dismiss();
                }
                
            });
            
            iCustomDialogLayout.setUpViews();
            
            
            mMyCustomDialog = new Dialog(iContext);
            mMyCustomDialog.setContentView(iCustomDialogLayout);
            mMyCustomDialog.setTitle(aTitle);
            // The dialog's key listener sees Back before the dialog's own cancel handling.
            // Returning true stops the dialog from cancelling itself, so dismiss is what closes
            // it.
            mMyCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                        Log.i(LOG_TAG, "Back key pressed");
                        // Reports code 2 with whatever response is stored, so pressing Back before
                        // OK reports a null response.
                        iWhichButtonClicked=2;
                        dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });
            mMyCustomDialog.show();
        }
        
        private void dismiss(){
            mMyCustomDialog.dismiss();
            mMyCustomDialog=null;//for re-init
            iActivityController.onButtonClick(iWhichButtonClicked);
            iActivityController.responseSelected(iInputResponse);
            iActivityController.removeActivity();
        }
        
        private void dismissTimeOut(){
            // A timeout reports code 2, the same code the Back key uses.
            iWhichButtonClicked=2;
            mMyCustomDialog.dismiss();
            mMyCustomDialog=null;//for re-init
            iActivityController.onButtonClick(iWhichButtonClicked);
            
            if(iInputResponse==null){//when none selected in multi-choice
            	iInputResponse = iDefaultResponse;
            }
            iActivityController.responseSelected(iInputResponse);
            iActivityController.removeActivity();
        }

}
