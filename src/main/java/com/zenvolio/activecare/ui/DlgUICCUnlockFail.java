/*
 * Shows a title-less notice that a UICC unlock failed, with one OK button. Given a nonzero error
 * code, it appends the code and the description from PhoneOMAService to the message. OK and back
 * dismiss the dialog and record the reason in a static field that dismissReason() reads.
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

public class DlgUICCUnlockFail extends Dialog {
	private final String LOG_TAG = "DlgUICCUnlockFail";
	private Button mBtnOk = null;
	private Context ctx;
	private static int UNKNOWN = -1;
	/**
	 * Static, so it holds the reason of the last dismissed instance, and the constructor does not
	 * reset it.
	 */
	private static int mDismissReason = UNKNOWN;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;

	public static int dismissReason() {
		return mDismissReason;
	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.BTN_OK_COMMON:
				Log.v(LOG_TAG, "clicked ok btn.");
				// The reason is set before dismiss, so anything reacting to the dismissal already
				// sees DISSMISS_ON_OK.
				mDismissReason = DISSMISS_ON_OK;
				DlgUICCUnlockFail.this.dismiss();
				mBtnOk = null;
				break;
			}
		}
	};

	public DlgUICCUnlockFail(Context context, int errorCode) {
		super(context);

		ctx = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicc_unlock_fail_dialog);
		
		// A zero code keeps the layout's text. Code 12 gives the fail message followed by the
		// lines "Error Code:12" and "Description:" plus the looked-up text.
		if (errorCode != 0) {
			String description = PhoneOMAService.getInstance().getErrorDescription(errorCode);
			String strMsg = getContext().getResources().getString(R.string.uicc_unlock_fail_msg);
			strMsg = strMsg + "\n" + "Error Code:" + String.valueOf(errorCode) + "\n" + "Description:" + description; 
			
			TextView DlgHafFailMsg = (TextView) findViewById(R.id.tx_uicc_unlock_fail);
			DlgHafFailMsg.setText(strMsg);
		}
		mBtnOk = (Button) findViewById(R.id.BTN_OK_COMMON);
		mBtnOk.setOnClickListener(buttonClickListener);

		setOnKeyListener(new MyKeyListener());
	}

	private class MyKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean isKeySkipped = false;

			// Only the search key is consumed by returning true; other keys keep their default
			// handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				Log.i(LOG_TAG, "SEARCH key event is skipped for DlgHafStart...");
				isKeySkipped = true;
				break;
			}
			return isKeySkipped;
		}
	}

}
