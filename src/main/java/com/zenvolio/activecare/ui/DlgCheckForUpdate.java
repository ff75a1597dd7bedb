/*
 * Shows a title-less dialog built from the checkforupdate layout and remembers why it closed. A
 * back press sets the reason to DISSMISS_ON_BACK_KEY before dismissing, and callers read it
 * afterwards through dismissReason(). The key listener swallows the search key and passes every
 * other key on to the default handling.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgCheckForUpdate extends Dialog {

	public static int DISSMISS_ON_BACK_KEY = 2;
	private final String LOG_TAG = "DlgCheckForUpdate";
	private int UNKNOWN = -1;
	/**
	 * Stays -1 until a back press, which is the only path in this class that changes it.
	 */
	private int mDismissReason = UNKNOWN;

	public DlgCheckForUpdate(Context context) {
		super(context);		
		
		// Window features must be requested before setContentView or Android throws, so this order
		// is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkforupdate);
		
		setOnKeyListener(new MyKeyListener());
	}

	/**
	 * Intercept the KeyEvent.KEYCODE_BACK event.
	 */
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for " + LOG_TAG + ".");
		
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}
	
	public int dismissReason() {
		return mDismissReason;
	}
	
	private class MyKeyListener implements OnKeyListener {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyEventConsumed = false;
			switch (keyCode) {				
			case KeyEvent.KEYCODE_SEARCH:
			{
				Log.i(LOG_TAG, "SEARCH key event is skipped for " + LOG_TAG + "...");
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
}
