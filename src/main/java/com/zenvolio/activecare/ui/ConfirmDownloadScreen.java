/*
 * Shows the update-available screen, asks the user to confirm a firmware download, and reports one
 * result code back to the caller. onCreate reads the result receiver from the intent and lays out
 * the buttons; a background task registers this activity with the application manager once the
 * main screen has released the UI-flow semaphore. Download & install either reports acceptance at
 * once or opens a fee notice or Wi-Fi-only dialog, whose dismissal in onDismiss reports the
 * outcome and finishes the screen. notifyUserResponse sends a result only while
 * defaultUserResponseCode is positive, and onDestroy reports 3 if nothing has been sent yet.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.download.DownloadManager;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.DeviceInfo;
import com.zenvolio.innodme.util.Log;

import java.util.concurrent.SynchronousQueue;

/**
 * Confirm download action screen.
 *
 */
public class ConfirmDownloadScreen extends Activity implements
		DialogInterface.OnDismissListener
{
	private final String LOG_TAG = "ConfirmDownloadScreen";
	/**
	 * Positive while no final result has been delivered; notifyUserResponse and
	 * notifyUserResponseAndFinish set it to 0 after sending, so later calls and the onDestroy
	 * fallback send nothing.
	 */
	private int defaultUserResponseCode = 1;

	private ApplicationManager mAppMgr;
	private DownloadManager mDownloadManager;

	private String mStrNewDownloadInfo = "";
	private String mStrDownloadDescription;

	public static final String IPTH_RESULT_RECEIVER = "com.zenvolio.activecare.ResultReceiver";
	private ResultReceiver mResult;
	
	private TextView mTextView;
		
	private UserAlert mDeviceUpdateAvailableAlert = null;

    private short mAlertDuration = (short) ConfigResourceUtil.getInt(
            ApplicationManager.getContext(),
            R.string.STR_ALERT_DURATION_IN_SECONDS);
	
	/**
	 * Static and shared by every instance of the screen; a SynchronousQueue has no capacity, so a
	 * put blocks until another thread takes the element.
	 */
	private static SynchronousQueue<byte[]> uiFlowSyncQue = new SynchronousQueue<byte[]>();
	
	/**
	 * Static: set true in onCreate and false in onDestroy, and read through isActive().
	 */
	private static boolean isActiveFlag= false;	
	
	private DlgWifiOnly mDlgWifiOnly = null;
	private DlgFeeNotice mDlgFeeNotice = null;
	private DlgDownloadDialog mDlgDownloadDialog = null;
	/**
	 * Id of the dialog last built by onCreateDialog, used by onDismiss to pick the result; -1
	 * means none.
	 */
	private int mDialogID = -1;
	private MoreInfo moreInfoDlg = null;
	private final String CLASS_NAME_DLG_MORE_INFO = "com.zenvolio.activecare.ui.MoreInfo";

    /**
     * Human-readable size built by layoutUI and reused by the More Info dialog; stays null when
     * there is no active session.
     */
    private String pkgSizeString = null;
    private final int KB = 1024;
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    private final int MB = KB * KB;
	
	/**
	 * Reference to this activity, handed to the application manager as the
	 * current activity.
	 */
	private ConfirmDownloadScreen mInstance = null;


	/**
	 * 
	 * Transfers control to more info screen.
	 * 
	 */
	private void launchMoreInfoDlg() {
		try {
			// The local shadows the field but comes from the same getApplicationContext() call as
			// the one in onCreate.
			ApplicationManager mAppMgr = ((ApplicationManager) getApplicationContext());
			ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();

			if (null == activeSessionInfo) {
				Log.w(LOG_TAG,
						"No active session, no need to display more information screen...");
				/* Notify caller timer is expired. */
				notifyUserResponse(3);
				return;
			}

			String pkgLongDescription = DMENativeInterface
					.getPkgLongDescription();
			String version = DeviceInfo.getFirmwareVersion();
			// Only logged; the dialog receives the formatted pkgSizeString instead.
			String packageSize = Integer.toString(activeSessionInfo.getPkgSize());

			Log.i(LOG_TAG,
					"DMENativeInterface.getPkgLongDescription() ---> pkgLongDescription :"
							+ pkgLongDescription);

			// An empty or null long description falls back to the session's short description.
			if (null == pkgLongDescription || 0 == pkgLongDescription.length()){
				pkgLongDescription = activeSessionInfo.getDescription();
			}
			
			Log.i(LOG_TAG, "pkgLongDescription :" + pkgLongDescription);
			Log.i(LOG_TAG, String.format("pkgLongDescription : %s\n"
					+ "version : %s\n" + "packageSize : %s\n",
					pkgLongDescription, version, packageSize));

			moreInfoDlg = new MoreInfo(this);

			// Development status is hard coded as "May be used in future".
			moreInfoDlg.setMoreInfo("May be used in future", pkgSizeString,
					version, pkgLongDescription);

		} catch (ApplicationException e) {
			// If any call in the try block throws, no dialog is shown and no result is reported,
			// so the confirm screen stays up.
			Log.w(LOG_TAG,
					"Invalid arguments passed for launching more info dialog.");
			return;
		}
		// onDismiss recognises this dialog by class name and only clears moreInfoDlg, leaving the
		// confirm screen open.
		moreInfoDlg.setOnDismissListener(this);
		moreInfoDlg.show();

	} // launchMoreInfoDlg
	
	/**
	 * Button click handling.
	 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.ID_UPDATE_AVLBL_BTN_CANCEL) {
				Log.i(LOG_TAG, "User clicks cancel.");
				// Reports 2 (deferred); control then falls through to finish() below.
				notifyUserResponse(2);
			} else if (v.getId() == R.id.ID_UPDATE_AVLBL_LEARN_MORE) {
				Log.i(LOG_TAG, "User clicks learn more.");
				// Returns so the confirm screen stays open behind the More Info dialog.
				launchMoreInfoDlg();
				return;
			} else if (v.getId() == R.id.BTN_DOWNLOAD_AND_INSTALL) {
				Log.i(LOG_TAG, "User clicks download & install.");

				// Outcome 0 accepts directly, 1 opens the fee notice, 2 opens the Wi-Fi-only
				// dialog; any other value returns without reporting or finishing.
				int screenChosen = CheckWifi
						.whichScreenToDisplay(mAppMgr);
				switch (screenChosen) {
				case 0:
					Log.i(LOG_TAG, "No screen to display.");
					// The acceptance is sent before the download-in-progress dialog appears; the
					// screen finishes only when that dialog is dismissed, since mDialogID is still
					// -1 then.
					ConfirmDownloadScreen.this
							.notifyUserResponse(1);
					ConfirmDownloadScreen.this
							.launchDownloadInProgressAlert();
					return;

				case 1:
					Log.i(LOG_TAG, "Display fee notice screen.");
					// showDialog goes through onCreateDialog, which records the id in mDialogID
					// for onDismiss.
					ConfirmDownloadScreen.this.showDialog(1);
					return;
					
				case 2:
					Log.i(LOG_TAG, "Display wifi only screen.");
					ConfirmDownloadScreen.this.showDialog(2);
					return;

				default:
					return;
				}

			}

			/* Finish the current activity. */
			finish();
		}
	};/* buttonClickListener */

	/**
	 * Layout UI elements.
	 */
	private void layoutUI() {
		Log.v(LOG_TAG, "layoutUI() invoked.");
		setContentView(R.layout.update_available);

		Button b = (Button) findViewById(R.id.BTN_DOWNLOAD_AND_INSTALL);
		if (null != b)
			b.setOnClickListener(this.buttonClickListener);

		b = (Button) findViewById(R.id.ID_UPDATE_AVLBL_BTN_CANCEL);
		if (null != b)
			b.setOnClickListener(this.buttonClickListener);

		b = (Button) findViewById(R.id.ID_UPDATE_AVLBL_LEARN_MORE);
		if (null != b)
			b.setOnClickListener(this.buttonClickListener);

		// Refers to the same application object as the mAppMgr field set in onCreate.
		ApplicationManager mAppMgr = ((ApplicationManager) getApplicationContext());
		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
		if (null == activeSessionInfo) {
			Log
					.w(LOG_TAG,
							"not to display confirm downloading screen since there is no active session..");
			// The screen is not finished here; the code drops to 0, so onDestroy later sends
			// nothing more.
			notifyUserResponse(3);
		} else {
			String pkgShortDescription = activeSessionInfo.getDescription();
			String pkgLongDescription = DMENativeInterface
					.getPkgLongDescription();
			// Learn More is hidden only when both descriptions are empty or null.
			if ((null == pkgLongDescription || 0 == pkgLongDescription.length())
					&& (null == pkgShortDescription || 0 == pkgShortDescription
							.length())) {
				Log.v(LOG_TAG, "No description for package, hide Learn More button.");
				// b still holds the Learn More button from the last lookup above.
				b.setVisibility(View.INVISIBLE);
			}

            int pkgSize = activeSessionInfo.getPkgSize();
            int size = 0;
            String unit = "Bytes";
            // Integer division truncates: 5000 bytes gives 5000/1024 = 4, "4 KB"; 1500000 bytes is
            // at least MB and gives 1500000/1048576 = 1, "1 MB".
            if (pkgSize < KB) {
                size = pkgSize;
            } else if (pkgSize < MB){
                size = pkgSize / KB;
                unit = "KB";
            } else {
                size = pkgSize / MB;
                unit = "MB";
            }
            
            pkgSizeString = String.format("%d %s",
                    size, unit);

			TextView textInfo = (TextView) findViewById(R.id.UPDATE_AVAILABLE_UPDATE_INFO);
			if (null != textInfo) {
				// The resource string is used as a format pattern with pkgSizeString as its
				// argument.
				String resString = this
						.getString(R.string.STR_UPDATE_AVAILABLE_UPDATE_INFO);
				String newUpdateAvailableDesc = String.format(resString,
						pkgSizeString);
				textInfo.setText(newUpdateAvailableDesc);
			}

			TextView textPkgDesc = (TextView) findViewById(R.id.UPDATE_PACKAGE_DESCRIPTION);
			if (null != textPkgDesc) {
				String updateInfo = activeSessionInfo.getDescription();
				if (updateInfo != null) {
					textPkgDesc.setText(updateInfo);
				}
			}
		} /* activeSession != null */

	} /* layoutUI */

	/**
	 * Notify caller the (final) result of user's confirm download action.
	 * 
	 * @param result
	 *            Valid values are:
	 *            <ul>
	 *            <li>1 - accepted</li>
	 *            <li>2 - deferred</li>
	 *            <li>3 - timer expired</li>
	 *            </ul>
	 */
	private void notifyUserResponse(int result) {
		Log.i(LOG_TAG,
				"notifyUserResponse() invoked. defaultUserResponseCode is "
						+ defaultUserResponseCode);
		/* A valid response. */
		if (defaultUserResponseCode > 0) {
			switch (result) {
			/*
			 * Valid response. Treat timer and selected cases the same.
			 */
			case 1:
			// Results 1, 2 and 3 clear the stored defer count and defer time; any value not listed
			// skips this reset but is still sent.
			case 3:
			case 2:
				ApplicationManager mAppMgr = this.mAppMgr;
				SharedPreferences settings = ApplicationManager.getContext()
				.getSharedPreferences("status",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("defer_download", 0);
				editor.putLong("defer_maxtime", 0);
				// Commit the edits!
				editor.commit();
				break;
			case 5:
				/*
				 * Intermediate result: reset the response code and ignore it.
				 */
				defaultUserResponseCode = 1;
				// Returning here means result 5 is never delivered and does not end the one-shot
				// window.
				return;
			}

			/*
			 * Send back the result.
			 */
			if (null != mResult) {
				// The intent's receiver takes precedence; the application manager's receiver is
				// used only when the intent carried none.
				mResult.send(result, null);
			}
			else
			{
				//retrieve from application	
				ResultReceiver receiver = this.mAppMgr.getConfirmDownloadResult();
				
				if( null != receiver)
				{
					receiver.send(result, null);
				}
			}
			
			/*
			 * Reset the response code.
			 */
			defaultUserResponseCode = 0;
		}
	}

	/**
	 * Builds the description text to display for the active session.
	 */
	private String sessionInitiatorSpecificInit() {
		// Returns null when there is no session, or when a non-CI session has no description.
		Log.v(LOG_TAG, "sessionInitiatorSpecificInit() invoked.");
		String description = null;

		ActiveSessionInfo activeSession = this.mAppMgr.getActiveSession();
		if( null != activeSession){
			this.mStrDownloadDescription = activeSession.getDescription();
			switch (activeSession.getSessionInitiator()) {
			/*
			 * CI initiated firmware downloading.
			 */
			case 2: {
				mStrNewDownloadInfo = this
						.getString(R.string.STR_NEW_SOFTWARE_AVAILABLE_TIMER);
				int minute = 0;
				int second = 0;
				// Minute and second are always 0 here, so the timer text shows zero.
				description = String.format(mStrNewDownloadInfo, minute, second);
				if( null != mStrDownloadDescription){
					Log.v(LOG_TAG, "CI session and pkg description is not null.");
					description += "\n\n" + mStrDownloadDescription;
				} else {
					Log.v(LOG_TAG, "CI session and pkg description is null.");
					description += "\n\n";
				}
				break;
			}
			default:
			{
				if( null != mStrDownloadDescription){
					Log.v(LOG_TAG, "Not a CI session and pkg description is not null.");
					description = mStrDownloadDescription;
				}
			}

			} /* switch */
		} else {
			Log.v(LOG_TAG, "sessionInitiatorSpecificInit() invoked, activeSession is null.");
		}
		return description;
	} /* sessionInitiatorSpecificInit */
	
	/**
	 * Invoked when the timer starts.
	 */
	public void onCountDownTimerStart() {
		// These timer callbacks only log.
		Log.v(LOG_TAG, "onCountDownTimerStart");
	}

	/**
	 * Invoked when the timer pauses.
	 */
	public void onCountDownTimerPause() {
		Log.v(LOG_TAG, "onCountDownTimerPause");
	}

	/**
	 * Invoked when the timer resumes.
	 */
	public void onCountDownTimerResume() {
		Log.v(LOG_TAG, "onCountDownTimerResume");
	}

	/**
	 * Invoked when the timer finishes.
	 */
	public void onCountDownTimerFinish() {
		Log.v(LOG_TAG, "onCountDownTimerFinish");
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// mAppMgr and mInstance must be assigned before the thread starts, since
		// SetCurrentActivityTask reads both.
		mAppMgr = ((ApplicationManager) getApplicationContext());
		mInstance = this;
		mDownloadManager = mAppMgr.downloadManager();
		
		// Runs concurrently with the rest of onCreate and may block on the UI-flow semaphore.
		Thread mThread = new Thread(new SetCurrentActivityTask());
		mThread.start();
		
		// getParcelableExtra returns null when the extra is absent; notifyUserResponse then uses
		// the application manager's receiver.
		mResult = getIntent().getParcelableExtra(IPTH_RESULT_RECEIVER);
		
		// Lets the screen appear over the keyguard and switch the display on.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		isActiveFlag=true;
		layoutUI();
	} /* onCreate */

	/**
	 * Called when the activity resumes.
	 */
	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume");
		super.onResume();

		
		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();

		// For a session started by initiator 2 this only logs.
		if (null != activeSessionInfo
				&& activeSessionInfo.getSessionInitiator() == 2) {
			Log.v(LOG_TAG, "onResume() - Initializing download timer");			
		}
	} /* onResume */

	/**
	 * Called when the activity is intended to pause.
	 */
	@Override
	protected void onPause() {
		Log.v(LOG_TAG, "onPause");
		super.onPause();
		
		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();

		if (null != activeSessionInfo
				&& activeSessionInfo.getSessionInitiator() == 2) {
			Log.v(LOG_TAG, "onPause() - Deleting download timer");				
		}
	} /* onPause */

	/**
	 * Called for clean up before termination.
	 */
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy");
		super.onDestroy();
		/*
		 * Notify DME engine the invokation has been completed by the time
		 * exiting: with no choice made, as when the timer expires.
		 */
		if (defaultUserResponseCode > 0) {
			notifyUserResponse(3);
		}
		if( null != moreInfoDlg){
			moreInfoDlg.dismiss();
			moreInfoDlg = null;
		}
		if( null != mDlgDownloadDialog ){
			mDlgDownloadDialog.dismiss();
			mDlgDownloadDialog = null;
		}
		Log.i(LOG_TAG, "Set current activity to null...");
		// Clears the registration made by SetCurrentActivityTask through the application manager
		// singleton.
		ApplicationManager.getInstance().setCurrentActivity(null);
		isActiveFlag=false;
	} /* onDestroy */

	/**
	 * Called when the user presses the back key.
	 * <p>
	 * By default, this will finish the activity.
	 */
	@Override
	public void onBackPressed() {
		// The default handling finishes the activity; the 3 sent afterwards is dropped if a result
		// was already delivered.
		super.onBackPressed();
		
		notifyUserResponse(3);
	}

	/**
	 * Called when a key is pressed down. The search key is consumed; other
	 * keys get the default handling.
	 * 
	 * @param keyCode
	 *            The value in event.getKeyCode().
	 * @param event
	 *            Description of the key event.
	 * @return If you handled the event, return true. If you want to allow the
	 *         event to be handled by the next receiver, return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the search key keeps it from reaching the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return super.onKeyDown(keyCode, event);
	} /* onKeyDown */
	
	public void notifyUserResponseAndFinish(int result)
	{
		// Unlike notifyUserResponse, it sends only to the intent's receiver, leaves the defer
		// preferences alone and finishes the screen, still at most once.
		if (defaultUserResponseCode > 0) {
			Log.v(LOG_TAG, "notifyUserResponseAndFinish() invoked.");
			
			if (null != mResult) {
				mResult.send(result, null);
			}
			
			defaultUserResponseCode = 0;					
						
			finish();
		}		
	}
	


	private Dialog launchDownloadInProgressAlert() {

		String tmpStr = ApplicationManager.getContext().getString(R.string.STR_SPLASH_SCREEN_DURATION);
		// Integer.parseInt throws NumberFormatException if the resource value, after trimming, is
		// not an integer.
		int durationInSeconds = Integer.parseInt(tmpStr.trim());
		
		// Kept in a field so onDestroy can dismiss it if the activity dies first.
		mDlgDownloadDialog = new DlgDownloadDialog(this, durationInSeconds);

		mDlgDownloadDialog.setOnDismissListener(this);
		mDlgDownloadDialog.show();

		return mDlgDownloadDialog;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 2 is Wi-Fi only, 1 is the fee notice, 3 is download in progress; any other id logs,
		// finishes the screen and returns null.
		if (id == 2) {
			dialog = launchWifiOnlyDlg();
		} else if (id == 1) {
			dialog = launchFeeNoticeDlg();
		} else if (id == 3) {
			dialog = launchDownloadInProgressAlert();
		} else {
			Log.w(LOG_TAG, "Invalid dialog id " + id);
			finish();
		}

		// Recorded even for an unknown id.
		mDialogID = id;

		return dialog;
	} // onCreateDialog


	private Dialog launchWifiOnlyDlg() {
		/*
		 * Get the duration of alert from the resource.
		 */
		String tmpStr = ApplicationManager.getContext().getString(R.string.STR_ALERT_DURATION_IN_SECONDS);
		// The Wi-Fi-only dialog receives the configured duration.
		int durationInSeconds = Integer.parseInt(tmpStr.trim());
		
		mDlgWifiOnly = new DlgWifiOnly(this, durationInSeconds);

		mDlgWifiOnly.setOnDismissListener(this);
		mDlgWifiOnly.show();

		return mDlgWifiOnly;
	} // launchWifiOnlyDlg

	private Dialog launchFeeNoticeDlg() {
		/*
		 * Get the duration of alert from the resource.
		 */
		String tmpStr = ApplicationManager.getContext().getString(R.string.STR_ALERT_DURATION_IN_SECONDS);
		int durationInSeconds = Integer.parseInt(tmpStr.trim());
		
		// The duration parsed above is not passed here; the fee notice is built with -1.
		mDlgFeeNotice = new DlgFeeNotice(this, -1);

		mDlgFeeNotice.setOnDismissListener(this);
		mDlgFeeNotice.show();

		return mDlgFeeNotice;
	} // launchFeeNoticeDlg

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Matches the exact class name, so only a MoreInfo instance takes this branch.
		if (dialog.getClass().getName().equals(CLASS_NAME_DLG_MORE_INFO)) {
			Log.v(LOG_TAG, "Dialog More info dismissed.");
                  moreInfoDlg = null;
		} else {
            // Closing the Wi-Fi-only dialog always counts as deferred; the fee notice counts as
            // accepted only when its dismiss reason is DISSMISS_ON_OK. With mDialogID -1, as after
            // the download-in-progress dialog, nothing is sent here.
            if (mDialogID == 2) {
                  Log.v(LOG_TAG, "Wifi Only screen dismissed...");
                  notifyUserResponse(2);
            } else if (mDialogID == 1) {
                  Log.v(LOG_TAG, "Fee notice screen dismissed...");
                  if (DlgFeeNotice.dismissReason() == DlgFeeNotice.DISSMISS_ON_OK)
                        notifyUserResponse(1);
                  else
                        notifyUserResponse(2);
            }

			mDialogID = -1;

			Log.v(LOG_TAG, "dismiss the download confirmation screen..");
			// Every non-MoreInfo dismissal closes the confirm screen.
			finish();
		}
	} // onDismiss

    public void remove(){
    	// Finishes without sending a result; onDestroy then reports 3 if none was sent.
    	finish();
    }
    
    public static SynchronousQueue<byte[]> getUIFlowQue(){
    	return uiFlowSyncQue;
    }
    
    private class SetCurrentActivityTask implements Runnable{
		public void run(){
			// The task does nothing, and this activity is not registered, unless the main screen's
			// confirm flag is set.
			if(MainScreen.getConfirmScreenFlag()){
				
				Log.v(LOG_TAG, "waiting for mainscreen remove to complete...");
				
				try {
					// Blocks until the main screen releases the semaphore; on an exception it logs
					// and still carries on, then releases below.
					ApplicationManager.getInstance().acquireUIFlowSemaphore();
				} catch (Exception e) {					
					Log.v(LOG_TAG, "acquireUIFlowSemaphore exception: "+e.toString());
				}				
				
				Log.v(LOG_TAG, "waiting for mainscreen remove to complete... done");
			
				if(null != mAppMgr){
					Log.v(LOG_TAG, "Set current activity...");
				    mAppMgr.setCurrentActivity(mInstance);
				}
							    								
				// The flag is reset before the semaphore is released, so the main screen sees it
				// cleared once it can proceed.
				MainScreen.resetConfirmScreenFlag();									
				ApplicationManager.getInstance().releaseUIFlowSemaphore();																
			}
		}
	}
    
    public static boolean isActive()
    {
    	return isActiveFlag;    	
    }
    
	
}/* public class ConfirmDownloadScreen extends Activity */
