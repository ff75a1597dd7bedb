/*
 * Shows a full-screen result dialog after a package update. It reads the update record from the
 * application session. When that record reports status 3, it swaps in the record saved earlier
 * under serialVersionUID; otherwise it saves the session record. It then fills the title, message
 * and failure timestamp for status 1 or 2, and sets the FUMO upgrade flag in PhoneOMAService to
 * match. The dialog closes by the OK button, the back key or an optional countdown, and
 * dismissReason() reports which one closed it.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.PkgInfo;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DlgUpdateResult extends Dialog implements Serializable {
	private final String LOG_TAG = "DlgUpdateResult" ;
	
	/**
	 * The hash of this fixed string is also the key under which persistUpdateInfo and
	 * retrieveUpdateInfoFromPersistentStore keep the PkgInfo, so both must read and write the same
	 * value.
	 */
	public static final transient long serialVersionUID = "*$0com.zenvolio.activecare.ui.DlgUpdateResult0$*".hashCode ();
	
	public static int DISSMISS_ON_OK	            = 0;
	public static int DISSMISS_ON_TIME_ELAPSED  = 1;
	public static int DISSMISS_ON_BACK_KEY      = 2;
	 
	private Button mBtnOK = null ;
	private Context ctx =  null ; 
	private TextView mInstallScreenTitle;
	private TextView mInstallScreenMsg;
	private TextView mInstallTimeStamp;
	
	private int UNKNOWN = -1 ;
	/**
	 * Stays -1 until the OK button, the back key or the countdown sets a DISSMISS_ON_* value, so
	 * read dismissReason() only after the dialog has closed.
	 */
	private int mDismissReason = UNKNOWN;

	public int dismissReason () {
	    return mDismissReason ;
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.BTN_OK_COMMON:
				mDismissReason = DISSMISS_ON_OK ;
				dismiss();
				mBtnOK = null;
				break;
			}
		}
	} ;

	/**
	 * A durationInSeconds of -1 turns the auto-dismiss countdown off; any other value closes the
	 * dialog after that many seconds unless the user acts first.
	 */
	public DlgUpdateResult(Context context, int durationInSeconds) {
		super(context, android.R.style.Theme);
		
		ctx = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_result);
		
		mBtnOK = (Button) findViewById(R.id.BTN_OK_COMMON);
		mBtnOK.setOnClickListener(buttonClickListener);
		
		setOnKeyListener ( new MyKeyListener () ) ;

		/*
		 * Prepare views as per installation status.
		 */
		setView ();
		
		PkgInfo pkgInfo = null ;
		// The package info comes from the application-wide ApplicationManager, not from the
		// context passed to this dialog.
		PkgInfo pkgInfoInAppSession = ((ApplicationManager)ApplicationManager.getContext()).getPackageInfo () ;
		Log.v (LOG_TAG, "ActiveSession package info:\n" ) ;
		Log.v (LOG_TAG, pkgInfoInAppSession.toString ()) ;
		
		/*
		 * If the current session reports status 3, the update result recorded earlier in the
		 * persistent store is shown instead; otherwise the current session's info is persisted.
		 */
		PkgInfo pkgInfoInPersistentStore = retrieveUpdateInfoFromPersistentStore () ;
		if (null != pkgInfoInPersistentStore) {
			Log.v (LOG_TAG, "Persisted package info:\n" ) ;
			Log.v (LOG_TAG, pkgInfoInPersistentStore.toString ()) ;
		}

		if (3 == pkgInfoInAppSession.getUpdateStatus ()){
			Log.v (LOG_TAG, "Package info overwritten from persistent store.") ;
			// On this branch nothing is written back, so the saved record stays in place for later
			// result dialogs.
			pkgInfo = pkgInfoInPersistentStore ; 
		} else {
			Log.v (LOG_TAG, "Writing package info to persistent store.") ;
			pkgInfo = pkgInfoInAppSession ;
			// The record is saved before the screen is filled, so a later session reporting status
			// 3 finds it.
			persistUpdateInfo (pkgInfo) ;
		}
		
		// Any status other than 1 or 2 leaves the layout's default texts and timestamp view
		// unchanged and does not touch the FUMO flag.
		switch (pkgInfo.getUpdateStatus ()) {
		case 1:
			/*
			 * Set the installation success screen.
			 */
			mInstallScreenTitle.setText(ctx.getResources().getString(R.string.STR_INSTALLATION_SUCESS_TITLE));
			mInstallScreenMsg.setText(ctx.getResources().getString(R.string.STR_INSTALLATION_SUCCESS_MSG));
			mInstallTimeStamp.setVisibility(View.GONE);
			PhoneOMAService.set_fumo_upgrade_success_flag(true);
			break;

		case 2:
			/*
			 * Set the installation failure screen.
			 */
			mInstallScreenTitle.setText(ctx.getResources().getString(R.string.STR_INSTALLATION_FAIL_TITLE));
			mInstallScreenMsg.setText(ctx.getResources().getString(R.string.STR_INSTALLATION_FAIL_MSG));
			// Returns null when the date is missing or the code is negative, and the view is then
			// hidden instead of left empty.
			String ts = showTimestamp(pkgInfo.getUpdateFailureCode(), pkgInfo.getUpdateDate());
			if (null != ts) {
				mInstallTimeStamp.setText(ts);
            }
			else {
				mInstallTimeStamp.setVisibility (View.GONE) ;
			}
			PhoneOMAService.set_fumo_upgrade_success_flag(false);
			break;

		default:
			break;
		}
		
		if (durationInSeconds != -1) {
			// AlertDuration takes seconds and converts them, so 30 here becomes a 30000 ms
			// countdown.
			AlertDuration alertDuration = new AlertDuration(
					durationInSeconds, durationInSeconds);
			alertDuration.start();
		}
	}
	
	/**
	 * Set UI views for the dialogs.
	 */
	private void setView() {
		mInstallScreenTitle = (TextView)findViewById(R.id.TXT_UPDATE_TITLE);
		mInstallScreenMsg = (TextView)findViewById(R.id.TXT_UPDATE_MSG);
		mInstallTimeStamp = (TextView)findViewById(R.id.TXT_FAILURE_TIMESTAMP);
	}
	
	/**
	 * Build the installation failure timestamp text shown on the message panel in case of 
	 * installation failure.
	 */
	private String showTimestamp(int err, Date installedTime) {
		if (null == installedTime) {
			Log.v (LOG_TAG, "Installation Date is null.") ;
			return null ;
		}
		
		// An error code of 0 is accepted; only negative codes suppress the timestamp text.
		if (0 > err) {
			Log.v (LOG_TAG, "Invalid Update Error code.") ; 
			return null ;
		}
		
		// Both patterns use the default locale, and the resource string receives the code, the
		// two-digit month/day/year and the 12-hour time with AM/PM marker, in that order.
		SimpleDateFormat formatter_date = new SimpleDateFormat("MM/dd/yy");	
		SimpleDateFormat formatter_time = new SimpleDateFormat("h:mm a");
		return String.format(ctx.getResources().getString(R.string.STR_INSTALLATION_TIMESTAMP),
				 err, formatter_date.format(installedTime), formatter_time.format(installedTime));		
	}

	private void persistUpdateInfo (PkgInfo info) {
		try {
			Log.v (LOG_TAG, "persistUpdateInfo() invoked.") ;
			// Adds the entry the first time and replaces it afterwards, so the store holds one
			// update record under this key.
			if (null == PersistentStore.get (serialVersionUID)) {
				PersistentStore.add (serialVersionUID, info);
			}
			else {
				PersistentStore.replace (serialVersionUID, info);
			}
		}
		catch (ApplicationException ex) {
			// A failed save is only logged; the dialog still shows the current session's result.
			Log.e (LOG_TAG, "persistUpdateInfo exception : " + ex.toString()) ;
		}
	}
	
	private PkgInfo retrieveUpdateInfoFromPersistentStore () {
		PkgInfo result = null ;
		try {
			Log.v (LOG_TAG, "retrieveUpdateInfoFromPersistentStore() invoked.") ;
			// Yields null when nothing was saved or the read fails; the exception is logged, not
			// rethrown.
			result = (PkgInfo) PersistentStore.get (serialVersionUID) ;
		}
		catch (ApplicationException ex) {
		    Log.e (LOG_TAG, "retrieveUpdateInfoFromPersistentStore exception : " + ex.toString()) ;
		}
		
		return result ;
	}
	
	@Override
	public void onBackPressed () {
	    Log.v (LOG_TAG, "KEYCODE_BACK pressed for DlgSessionInProgress.") ;
	    mDismissReason = DISSMISS_ON_BACK_KEY ;
	    dismiss () ;
	} 

	private class AlertDuration extends CountDownTimer {
		public AlertDuration(long millisInFuture, long countDownInterval) {
			// Both arguments are seconds turned into milliseconds; because the tick interval
			// equals the whole duration, only onFinish does any work.
			super(millisInFuture * 1000, countDownInterval * 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// An exception from dismiss() is printed, and the timeout reason is still recorded
			// after it.
			try {
			dismiss();
			}
			catch (Exception ex) {
				ex.printStackTrace () ;
			}
			mDismissReason = DISSMISS_ON_TIME_ELAPSED ;
		}
	}
	
	public class MyKeyListener implements DialogInterface.OnKeyListener {
	    
	    @Override
	    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
	        boolean result = false ;
	        // Returning true consumes SEARCH; every other key returns false and keeps default
	        // handling, so back still reaches onBackPressed.
	        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	            Log.i (LOG_TAG, "SEARCH key event is skipped...");
	            result = true ; 
	        }
	        
	        return result ;
	    }
	    
	}
}
