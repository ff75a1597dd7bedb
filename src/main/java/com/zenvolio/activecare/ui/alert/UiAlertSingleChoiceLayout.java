package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

import java.util.Vector;

/**
 * Single-choice body: message, radio buttons in a 200 px scroll area, and an OK button.
 */
public class UiAlertSingleChoiceLayout extends UiAlertNChoiceBase {

        /**
         * Runs after the base constructor, so the default index is parsed from the already-stored
         * response. The response counts from 1 (as UIAlert checks it); this index counts from 0.
         */
        private int iCheckedID = getCheckedButtonId() - 1;         

        static final int SPACING_BETWEEN_COMPONENTS = 15;
	static final int mDefaultImageIDForInfoIcon = R.drawable.about_activecare;
	
        public UiAlertSingleChoiceLayout(Context c, String aInforamtionMsg, Vector<String> aChoiceLabels,String aTitle,AdapterView.OnItemClickListener aOnItemClickListener,int aSubType,String defaultResponse){
                super(c,aInforamtionMsg,aChoiceLabels,aTitle,aSubType,defaultResponse);
                setOrientation(VERTICAL);
                setPadding(10, 10, 10, 10);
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
                RadioGroup rg = new RadioGroup(iContext);
                RadioGroup.LayoutParams layoutParams = 
                    new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                int howManyRadiButtons = iCheckBoxLabelList.size();
                String label;
                RadioButton newRadioButton;
                for(int i=0;i<howManyRadiButtons;i++){
                        newRadioButton = new RadioButton(iContext);
                        label = iCheckBoxLabelList.get(i);
                        newRadioButton.setText(label);
                        // The id equals the label index, so checkedId below can be used directly
                        // as an index into the labels.
                        newRadioButton.setId(i);
                        
                        // With labels [A, B, C] and default "1", A starts checked; an index
                        // outside the list checks nothing.
                        if(i==iCheckedID){
                        	newRadioButton.setChecked(true);
                        }
                        rg.addView(newRadioButton, layoutParams);
                }
                
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
                {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) 
                        {
                                String selected = iCheckBoxLabelList.get(checkedId);
                                Log.d("RADIO_BUTTON", "Selected radio button " + selected);
                                // Tracks the current choice; OK reads it through getInputText().
                                iCheckedID = checkedId;
                        }
                });

                LinearLayout radioGroupPanel = new LinearLayout(iContext);
                radioGroupPanel.setOrientation(VERTICAL);
                radioGroupPanel.setGravity(Gravity.CENTER);
                radioGroupPanel.addView(rg, new LayoutParams(LayoutParams.FILL_PARENT,// width
                                LayoutParams.WRAP_CONTENT// height
                ));

                ScrollView sv = new ScrollView(iContext);
                sv.addView(radioGroupPanel, new LayoutParams(LayoutParams.FILL_PARENT,// width
                                LayoutParams.WRAP_CONTENT// height
                ));

                LinearLayout buttonPanel = new LinearLayout(iContext);
                buttonPanel.setOrientation(HORIZONTAL);
                buttonPanel.setGravity(Gravity.CENTER);

                iButtonOK = new Button(iContext);
                iButtonOK.setText(iContext.getResources().getString(R.string.STR_OK));
                iButtonOK.setOnClickListener(iButtonClickListener);
                buttonPanel.addView(iButtonOK, new LayoutParams(LayoutParams.WRAP_CONTENT,// width
                                LayoutParams.WRAP_CONTENT// height
                ));

                addView(iInformationText, new LayoutParams(LayoutParams.FILL_PARENT,// width
                                LayoutParams.WRAP_CONTENT// height
                ));

                // Fixed 200 px height; the ScrollView lets longer option lists scroll.
                addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,// width
                                200// height
                ));

                addView(buttonPanel, new LayoutParams(
                                LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                ));

                // next, obviously, an empty place-holder layout
                View placeholder = new View(iContext);

                // Added last, so the spacing sits below the OK button.
                addView(placeholder, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                SPACING_BETWEEN_COMPONENTS // height
                ));
        }
        
        @Override
        public String getInputText(){
            // The response is the index from 1, not the label: choosing C from [A, B, C] returns
            // "3". Never null.
            return String.valueOf(iCheckedID + 1);
        }
}
