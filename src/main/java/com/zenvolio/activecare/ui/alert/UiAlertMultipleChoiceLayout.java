/*
 * Builds the view tree for the multiple-choice prompt: a message, a 200-pixel list whose rows come
 * from UiCheckBoxAdapter, an OK button, and a 15-pixel spacer at the bottom. Shared state lives in
 * UiAlertNChoiceBase: labels, sub-type, default response and click listener. This class only lays
 * out the views in setUpViews and passes on the adapter's answer.
 */
package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.activecare.R;

import java.util.Vector;

public class UiAlertMultipleChoiceLayout extends UiAlertNChoiceBase {
	private ListView iEventsListView;
        /**
         * Field initializers run after the base constructor, so the sub-type and default string
         * are already stored. A default of "1-3" gives {1, 3}, and a single-choice sub-type gives
         * null. A non-numeric piece throws NumberFormatException while the layout is being
         * constructed.
         */
        private int[] iCheckedIDs = getCheckedButtonsId(); 
	private UiCheckBoxAdapter iUiCheckBoxAdapter;

        static final int SPACING_BETWEEN_COMPONENTS = 15;
	static final int mDefaultImageIDForInfoIcon = R.drawable.about_activecare;
	
        /**
         * Only forwards to the base class and sets a vertical, centred layout. The views are
         * created later in setUpViews.
         */
        public UiAlertMultipleChoiceLayout(Context c, String aInforamtionMsg, Vector<String> aChoiceLabels,String aTitle,AdapterView.OnItemClickListener aOnItemClickListener,int aSubType,String defaultResponse){
                super(c,aInforamtionMsg,aChoiceLabels,aTitle,aSubType,defaultResponse);
                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER);
        }

        // Call this after an object of this class has been created, and possibly initialized with other
        // accessor functions.
        @Override
        public void setUpViews() {
                
                //First, the informational message text
                iInformationText = new TextView(iContext);
                iInformationText.setText(iInforamtionMsg);
                iInformationText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,18.0f);
                iInformationText.setGravity(Gravity.LEFT);

                //next, the user defined label text
                
                iUiCheckBoxAdapter = new UiCheckBoxAdapter(iContext,iCheckBoxLabelList,iSubType,iDealutSlectedIds);
        	LinearLayout listPanel = new LinearLayout(iContext);
        	listPanel.setOrientation(LinearLayout.HORIZONTAL);
        	listPanel.setGravity(Gravity.LEFT);
                
                iEventsListView = new ListView(iContext);
                iEventsListView.setAdapter(iUiCheckBoxAdapter);
                iEventsListView.setTextFilterEnabled(false);
                iEventsListView.setItemsCanFocus(false);
                iEventsListView.setFocusable(false);
                
                listPanel.addView(iEventsListView, new LayoutParams(
                                LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));
                
                LinearLayout buttonPanel = new LinearLayout(iContext);
                buttonPanel.setOrientation(HORIZONTAL);
                buttonPanel.setGravity(Gravity.CENTER);
                iButtonOK = new Button(iContext);
                iButtonOK.setText(iContext.getResources().getString(R.string.STR_OK));
                // The listener comes from the base class field, so setOnClickListener must be
                // called before setUpViews.
                iButtonOK.setOnClickListener(iButtonClickListener);
                buttonPanel.addView(iButtonOK, new LayoutParams(
                                LayoutParams.WRAP_CONTENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));
                
                addView(iInformationText, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));
        	
                // Fixed height of 200 pixels, so a longer list scrolls inside the ListView.
                addView(listPanel, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                200 // height
                                ));
                
                addView(buttonPanel, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));
                
                
                View placeholder = new View(iContext);
                
                addView(placeholder, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                SPACING_BETWEEN_COMPONENTS // height
                                ));
        }
        
        
        @Override
        public String getInputText(){
        	// Whatever the adapter returns is passed on unchanged. UiAlertNChoice swaps a null
        	// result for the default response.
        	return iUiCheckBoxAdapter.getInputText();
        }
}
