/*
 * Full-screen dialog with update details: one formatted line of release, update size and system
 * version, plus the release notes. OK and Back both dismiss it. The layout is only set in
 * setMoreInfo, so that method must run before show for the views and the OK button to exist.
 * Search key presses are swallowed.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class MoreInfo extends Dialog {

	private static final String LOG_TAG = "MoreInfo";
	private Button mBtnOK = null;

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
				case R.id.ID_MORE_INFO_BTN_OK:
					dismiss();
					break;
				default:
					break;
			}

		}
	};

	public MoreInfo(Context context) {
		super(context, android.R.style.Theme);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Listeners are attached here, but the content view is not set until setMoreInfo.
		setOnKeyListener(new searchKeyListener());


	}

	/**
	 * Null or empty size, system version or notes raise ApplicationException with code 201 before
	 * the layout is touched, so a rejected call leaves the dialog without content.
	 */
	public void setMoreInfo(String version, String updateSize, String systemVersion, String notes)  throws ApplicationException {
		if ((updateSize == null) || updateSize.length() == 0) {
			throw new ApplicationException("Inavlid Parameters for More Info dialog.", 201);
		}

		if ((systemVersion == null) || systemVersion.length() == 0) {
			throw new ApplicationException("Inavlid Parameters for More Info dialog.", 201);
		}

		if ((notes == null) || notes.length() == 0) {
			throw new ApplicationException("Inavlid Parameters for More Info dialog.", 201);
		}

		// The static application context supplies the format string resource.
		Context context = ApplicationManager.getContext();
		setContentView(R.layout.more_information);
		// The resource format is filled with three values in this order: the device's
		// Build.VERSION.RELEASE, the update size, and the system version.
		String info= String.format(context.getString(R.string.STR_VERSION_SIZE_SYSTEMVERSION), Build.VERSION.RELEASE, updateSize, systemVersion);
		TextView textView = (TextView) findViewById(R.id.ID_VERSION_SIZE_SYSTEMVERSION);
		textView.setText(info);
		TextView notesView = (TextView) findViewById(R.id.TEXT_MORE_INFO);
		notesView.setText(notes);

		// The OK button exists only after the layout above is set, so the listener can only be
		// attached here.
		mBtnOK = (Button)findViewById(R.id.ID_MORE_INFO_BTN_OK);
		mBtnOK.setOnClickListener(buttonClickListener);
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}

	/**
	 * Returns true only for the search key, which consumes it. Other keys return false and keep
	 * their default handling, so Back still reaches onBackPressed.
	 */
	private class searchKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_SEARCH){
				Log.i(LOG_TAG,"SEARCH key event is skipped for UserAlert Dialogs...");
				return true;
			}
			return false;
		}
	}


}
