/*
 * Holds the state shared by the single- and multiple-choice layouts: message, labels, title,
 * sub-type, default response and OK listener. It also turns the default response into preselected
 * indices for each sub-type.
 */
package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class UiAlertNChoiceBase extends LinearLayout {

    protected Context iContext;
    
    protected TextView iInformationText;
    protected String iInforamtionMsg;
    protected Vector<String>  iCheckBoxLabelList;
    protected String iTitle;
    protected Button iButtonOK;
    protected View.OnClickListener iButtonClickListener;
    
    protected int iSubType;
	/**
	 * The default response string: a single number for sub-type 3, or numbers joined by '-' for
	 * sub-type 4.
	 */
	protected String iDealutSlectedIds;
    
    
    protected UiAlertNChoiceBase(Context c, String aInforamtionMsg, Vector<String> aChoiceLabels, String aTitle, int aSubType, String defaultResponse) {
        super(c);
        // init
        iContext = c;
        iInformationText = null;
        
        iInforamtionMsg = aInforamtionMsg;
        iCheckBoxLabelList = aChoiceLabels;
        iTitle = aTitle;
        iSubType = aSubType;
        iDealutSlectedIds = defaultResponse;  
    }

    @Override
    public void setOnClickListener(View.OnClickListener b) {
        iButtonClickListener = b;
    }

    public void setTitle(String aTtitle) {
        // title of the alert dialog
        iTitle=aTtitle;
    }

    public void setInformationMessage(String aInforamtionMsg) {
        iInformationText.setText(aInforamtionMsg);
    }

    /**
     * Does nothing, so the bitmap passed to display is dropped for both choice layouts.
     */
    public void setSmallImage(Bitmap aSmallBitmap) {
        
    }
    public abstract void setUpViews();
    
    public abstract String getInputText();
    
    
    
    
	/**
	 * For sub-type 3, a default of "2" gives 2, and any other sub-type gives 0. For sub-type 3, a
	 * null or non-numeric default throws NumberFormatException.
	 */
	protected int getCheckedButtonId(){	
		int Id = 0;//default setting
		if(iSubType == UiAlertNChoice.SINGLE_CHOICE_DIALOG){
			Id = Integer.valueOf(iDealutSlectedIds);
		}	
				
		return Id;
	}
	
	/**
	 * For sub-type 4, "1-3-4" gives {1, 3, 4}, and any other sub-type gives null.
	 */
	protected int[] getCheckedButtonsId(){
		int[] checkedButtonsIndex = null;
		if(iSubType == UiAlertNChoice.MULTI_CHOICE_DIALOG){
			String[] sarr = iDealutSlectedIds.split("-");// ids separated by '-'
			checkedButtonsIndex = new int[sarr.length];
			
			for(int i=0;i<sarr.length;i++){
				checkedButtonsIndex[i] = Integer.parseInt(sarr[i]);
			}
		}	
		return checkedButtonsIndex;
	}
}
