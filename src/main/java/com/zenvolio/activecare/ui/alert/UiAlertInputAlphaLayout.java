/*
 * Builds the view tree for the text-entry prompt: an icon and a message beside an edit box, a
 * 15-pixel spacer, and a single OK button. The constructor only stores settings and sets up the
 * outer vertical layout. setUpViews creates every child view, so setOnClickListener must be called
 * before it, and setInformationMessage, setSmallImage and getInputText only after it. The sub-type
 * chooses the edit box's input type and whether the length cap applies. The echo flag switches
 * sub-type 0 from readable to masked entry.
 */
package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.activecare.R;

public class UiAlertInputAlphaLayout extends LinearLayout {

        Context iContext;

        LinearLayout iTextEditPanel;
        LinearLayout iMiddlePanel;
        TextView iInformationText;
        EditText iEditBox;
        ImageView iInformationIcon;
        Button iButtonOK;
        Button iButtonCancel;
        String iTextFieldStr;

        private int iSubType;
        private int iMaxAllowedTextLength;
        /**
         * A value of 1 masks the typed text when the sub-type is 0, and any other value leaves it
         * readable. Other sub-types ignore it.
         */
        short ePasswd = 0;

        /**
         * Height in pixels of the blank view placed between the message row and the button row.
         */
        static final int SPACING_BETWEEN_COMPONENTS = 15;
        static final int mDefaultImageIDForInfoIcon = R.drawable.about_activecare;

        /**
         * Stored by setOnClickListener and attached to the OK button inside setUpViews, so a
         * listener set after setUpViews never reaches the button.
         */
        OnClickListener iButtonClickListener;
        OnClickListener iButtonCancelClickListener;

        /**
         * Views are left null here and are created in setUpViews. aTextFieldStr is the message
         * shown above the edit box.
         */
        public UiAlertInputAlphaLayout(Context c, String aTextFieldStr,
                        int aMaxAllowedTextLength, int aSubType, short echoPasswd) {
                super(c);

                // init
                iContext = c;
                iInformationText = null;
                iMiddlePanel = null;
                iInformationIcon = null;
                iEditBox = null;

                iTextFieldStr = aTextFieldStr; // text info.
                iSubType = aSubType;
                iMaxAllowedTextLength = aMaxAllowedTextLength;
                ePasswd = echoPasswd;

                setOrientation(VERTICAL);
                setPadding(10, 10, 10, 10);
                setGravity(Gravity.CENTER);
        }

        // Call this after an object of this class has been created, and possibly initialized with other
        // accessor functions.
        public void setUpViews() {

                // ----------------------------------------------------------------------------------------
                // First prepare the middle 'panel' which holds the image, and the string
                // ----------------------------------------------------------------------------------------
                iMiddlePanel = new LinearLayout(iContext);
                iMiddlePanel.setOrientation(HORIZONTAL);
                iMiddlePanel.setGravity(Gravity.CENTER);

                iTextEditPanel = new LinearLayout(iContext);
                iTextEditPanel.setOrientation(VERTICAL);
                iTextEditPanel.setGravity(Gravity.LEFT);

                // now the image
                iInformationIcon = new ImageView(iContext);
                iInformationIcon.setImageResource(mDefaultImageIDForInfoIcon);

                View imgTxtPlaceHolder = new View(iContext);

                // next, the informational message text
                iInformationText = new TextView(iContext);
                iInformationText.setText(iTextFieldStr);
                iInformationText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                                18.0f);
                iInformationText.setGravity(Gravity.LEFT);

                View placeholder = new View(iContext);

                iEditBox = new EditText(iContext);
                iEditBox.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 18.0f);

                InputFilter[] FilterArray = new InputFilter[1];
                // add user defined length limit
                FilterArray[0] = new InputFilter.LengthFilter(iMaxAllowedTextLength);
                boolean theSetFilterTag = false;
                int theInputType;

                // Each case sets the input type and whether the length cap applies. 0 is text,
                // masked when ePasswd is 1 and without suggestions otherwise. 1 and 5 are decimal
                // numbers, 2 is a URI, 3 is an e-mail address and 4 is a phone number. 20 gets no
                // cap, and any other value is plain text.
                switch (iSubType) {
                case 0:
                        theSetFilterTag = true;
                        if (ePasswd == 1) { // no-echo
                                iEditBox.setTransformationMethod(PasswordTransformationMethod
                                                .getInstance());
                                theInputType = InputType.TYPE_CLASS_TEXT
                                                | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        } else { // echo
                                theInputType = InputType.TYPE_CLASS_TEXT
                                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                        break;
                        
                case 1:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        break;
                        
                case 2:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_URI;
                        break;
                        
                case 3:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                        
                case 4:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_PHONE;
                        break;
                        
                case 5:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        break;
                        
                case 20:
                        // no input: no length filter
                        theSetFilterTag = false;
                        // 0 equals InputType.TYPE_NULL.
                        theInputType = 0;
                        break;
                        
                default:
                        theSetFilterTag = true;
                        theInputType = InputType.TYPE_CLASS_TEXT;
                        break;
                }

                // Applied after the switch, so every sub-type, including 20, replaces the
                // EditText's default input type.
                iEditBox.setInputType(theInputType);
                if (theSetFilterTag) {
                        iEditBox.setFilters(FilterArray);
                }

                // Now nest all the panels, views, files into their appropriate places
                iMiddlePanel.addView(iInformationIcon);
                // A 10 by 10 pixel blank view that keeps the icon apart from the message and edit
                // box.
                iMiddlePanel.addView(imgTxtPlaceHolder, new LayoutParams(10, 10));
                iTextEditPanel.addView(iInformationText);
                iTextEditPanel.addView(iEditBox);
                iMiddlePanel.addView(iTextEditPanel);

                // The order of the addView calls fixes the top-to-bottom order: message row,
                // spacer, button row.
                addView(iMiddlePanel, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));

                addView(placeholder, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                SPACING_BETWEEN_COMPONENTS // height
                                ));

                LinearLayout buttonPanel = new LinearLayout(iContext);
                buttonPanel.setOrientation(HORIZONTAL);
                buttonPanel.setGravity(Gravity.CENTER);
                iButtonOK = new Button(iContext);
                iButtonOK.setText(iContext.getResources().getString(R.string.STR_OK));
                // Takes the listener stored by setOnClickListener. If none was set this is null,
                // and pressing OK does nothing.
                iButtonOK.setOnClickListener(iButtonClickListener);
                buttonPanel.addView(iButtonOK, new LayoutParams(
                                LayoutParams.WRAP_CONTENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));

                addView(buttonPanel, new LayoutParams(LayoutParams.FILL_PARENT, // width
                                LayoutParams.WRAP_CONTENT // height
                                ));
        }

        /**
         * Does not make the layout itself clickable. The listener is only kept for the OK button
         * created in setUpViews.
         */
        @Override
        public void setOnClickListener(OnClickListener b) {
                iButtonClickListener = b;
        }

        public void setTitle(String aTtitle) {
                // This method sets the title of the Popup, like top-title on any dialog
                // Currently, we dont do anything over here.
        }

        /**
         * Needs setUpViews to have run, since the text view is created there. It replaces the
         * message given to the constructor.
         */
        public void setInformationMessage(String aInforamtionMsg) {
                iInformationText.setText(aInforamtionMsg);
        }

        /**
         * A null bitmap puts back the default icon, so calling with null after a custom image
         * restores the default.
         */
        public void setSmallImage(Bitmap aSmallBitmap) {
                if (aSmallBitmap == null) {
                        iInformationIcon.setImageResource(mDefaultImageIDForInfoIcon);
                } else {
                        iInformationIcon.setImageBitmap(aSmallBitmap);
                }
        }

	/**
	 * Returns what is currently in the edit box, already capped by the length filter when one is
	 * set. Needs setUpViews to have run.
	 */
	public String getInputText() {
		return iEditBox.getText().toString();
	}
}
