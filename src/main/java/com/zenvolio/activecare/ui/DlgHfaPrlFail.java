/*
 * Shows a title-less failure dialog with a single OK button. For a non-zero error code, it
 * replaces the message text with the base failure string, the code and the description
 * PhoneOMAService gives for it. OK and back each store a reason in the static field shared by all
 * instances and then close the dialog, and the search key is swallowed.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

public class DlgHfaPrlFail extends Dialog {

	private static int UNKNOWN = -1;
	private static int mDismissReason = UNKNOWN;
	private final String LOG_TAG = "DlgHfaPrlFail";
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;	
	private Button mBtnOk = null;	
	private Context ctx;

	public DlgHfaPrlFail(Context context, int errorCode) {
		super(context);		
		ctx = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hfa_prl_fail_dialog);
		
		// An errorCode of 0 keeps the layout's own text; code 7 instead yields the base string,
		// then "Error Code:7" and "Description:" with its lookup, each on its own line.
		if(errorCode != 0){
			PhoneOMAService oService = PhoneOMAService.getInstance();
			String errorDescription = oService.getErrorDescription(errorCode);
			String InitialText = getContext().getResources().getString(R.string.STR_HFA_PRL_FAIL_MSG);
			String codeText = InitialText + "\nError Code:" + errorCode + "\nDescription:" + errorDescription ;
			
			TextView txtWaitingMsg = (TextView) findViewById(R.id.TXT_PRL_FAILED);			
			txtWaitingMsg.setText(codeText);
		}
		
		mBtnOk = (Button) findViewById(R.id.BTN_OK_COMMON);
		mBtnOk.setOnClickListener(buttonClickListener);		

		setOnKeyListener(new MyKeyListener());

	}

	public static int dismissReason() {
		return mDismissReason;
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int viewID = v.getId();

			switch (viewID) {
			case R.id.BTN_OK_COMMON:
			{
				Log.v("DlgHfaPrlFail", "clicked ok btn.");								
				// Stored before dismiss, so a dismiss listener reading dismissReason() already
				// sees DISSMISS_ON_OK.
				mDismissReason = DISSMISS_ON_OK;				
				dismiss();
				mBtnOk = null;				
				break;
			}			
			default: {
				break;
			}
			}
		}
	};

	private class MyKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyEventConsumed = false;

			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			{
				Log.i("DlgHfaPrlFail", "SEARCH key event is skipped for DlgHafStart...");
				// Returning true marks the search key as handled, so the dialog's default key
				// handling never sees it.
				keyEventConsumed = true;
			}
				break;


			default:
				keyEventConsumed = false;
				break;
			}

			return keyEventConsumed;
		}
	}

	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}

	
	
}
