/*
 * Other code starts this activity with a dialog id. onCreate builds the matching dialog through
 * createDialog, registers the activity as ApplicationManager's current activity and shows the
 * dialog. onDismiss runs the follow-up for a few ids and finishes; remove and onDestroy detach the
 * listener first, so those follow-ups are skipped there. The static isActive flag and the
 * persisted update-alert id let other code learn whether a dialog is up and whether an update
 * result still awaits an answer, across activity instances and restarts.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.PkgInfo;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.util.Log;

/**
 * Hosts one dialog, chosen by the int extra BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY, over a
 * transparent window, and closes when that dialog is dismissed. An id it does not know shows
 * nothing and closes at once.
 */
public class BackgroundActivity extends Activity implements DialogInterface.OnDismissListener {

	private static final String LOG_TAG = "BackgroundActivity";

	/**
	 * Persistent-store key of the update result alert (102 or 103) still waiting for the user.
	 */
	private static final long UPDATE_ALERT_ID_UID = "*$0com.zenvolio.activecare.ui.BackgroundActivity0$*".hashCode();

	/**
	 * True while an instance is between onCreate and onDestroy.
	 */
	public static boolean isActive = false;

	private ApplicationManager mAppMgr = null;
	/**
	 * Null before a dialog is made and after it is dismissed; onDestroy and remove test it so they
	 * dismiss only a dialog still showing.
	 */
	private Dialog mDialog = null;
	/**
	 * -1 when the intent has no id extra; onDismiss and removeUpdateResultDialog branch on it.
	 */
	private int mDialogID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the dialog be seen even while the phone is locked or the screen is off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		mAppMgr = (ApplicationManager) getApplicationContext();

		mDialogID = getIntent().getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1);
		Log.v(LOG_TAG, "onCreate, dialog id:" + mDialogID);
		// An ApplicationException from createDialog is only logged; mDialog then stays null and
		// the activity finishes below.
		try {
			mDialog = createDialog(getIntent(), mDialogID);
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
		if (mDialog == null) {
			Log.w(LOG_TAG, "No dialog for id " + mDialogID);
			finish();
			return;
		}
		// isActive and the current-activity slot are set only when a dialog is really shown, so an
		// unknown id leaves both as they were.
		isActive = true;
		mAppMgr.setCurrentActivity(this);
		// Registered before show, so any dismissal, by the user or by the dialog itself, leads to
		// onDismiss and so to finish.
		mDialog.setOnDismissListener(this);
		mDialog.show();
	}

	/**
	 * Maps the id to a new dialog. alertDuration (seconds, from config) goes to the plain alerts,
	 * and errorCode (0 when absent) goes to the failure dialogs. Ids that share a case differ only
	 * by the value passed on: for example, 134, 135 and 136 give DlgUICCLockState 0, 1 and 2, and
	 * 113 and 128 both give DlgHfaStart type 1 along with their own id. Returns null for an
	 * unknown id or for a 105 intent without its bundle.
	 */
	private Dialog createDialog(Intent in, int id) throws ApplicationException {
		int alertDuration = ConfigResourceUtil.getInt(this, R.string.STR_ALERT_DURATION_IN_SECONDS);
		int errorCode = in.getIntExtra("ERROR_CODE", 0);
		UserAlert alert = null;
		switch (id) {
		case 101:
			alert = new UserAlert(this);
			alert.setInfo(UserAlert.ALERT_OPTION_OK, getString(R.string.STR_DOWNLOAD_FAIL_TITLE), sessionErrorText(), alertDuration);
			return alert;
		case 107:
			alert = new UserAlert(this);
			alert.setInfo(UserAlert.ALERT_OPTION_OK, getString(R.string.STR_DOWNLOAD_FAIL_TITLE), getString(R.string.STR_VERIFY_ERROR_402), alertDuration);
			return alert;
		case 108:
			alert = new UserAlert(this);
			alert.setInfo(UserAlert.ALERT_OPTION_OK, getString(R.string.STR_SESSION_INTERRUPTION_TITLE), getString(R.string.STR_ERROR_DURING_CHECK_FOR_UPDATE), alertDuration);
			return alert;
		case 102:
		case 103:
			// Stays until the user answers it.
			return new DlgUpdateResult(this, -1);
		case 104:
			return new DlgSessionInProgress(this, alertDuration);
		case 105: {
			Bundle b = in.getBundleExtra(CheckWifi.WIFI_DLG_EXTRA_PARAMS);
			if (b == null)
				return null;
			// A missing key in the bundle gives 0 for the short and null for the byte array.
			return new DlgWifiSwitch(this, b.getShort(CheckWifi.WIFI_DLG_SESSION_TYPE), b.getByteArray(CheckWifi.WIFI_DLG_BYTE_DATA));
		}
		case 106:
			return new DlgWifiInterrupt(this);
		case 109: {
			DeviceUpToDate upToDate = new DeviceUpToDate(this);
			upToDate.setDuration(alertDuration);
			return upToDate;
		}
		case 111:
			return new DlgFeeNotice(this, -1);
		case 112:
			return new DlgDownloadDialog(this, ConfigResourceUtil.getInt(this, R.string.STR_SPLASH_SCREEN_DURATION));
		case 113:
		case 128:
			return new DlgHfaStart(this, 1, id);
		case 114:
		case 129:
			return new DlgHfaStart(this, 2, id);
		case 115:
		case 118:
			return new DlgHfaSuccess(this, 1, id);
		case 116:
		case 119:
			return new DlgHfaSuccess(this, 2, id);
		case 117:
		case 120:
			return new DlgHfaPrlFail(this, errorCode);
		case 121:
			// The static retry count is read once, when the dialog is built.
			return new DlgHfaCIDCWait(this, ApplicationManager.nHFACIDCRetryCnt);
		case 122:
			return new DlgCIDCFail(this, errorCode);
		case 125:
			return new DlgNIStart(this);
		case 126:
			return new DlgNINoProfile(this);
		case 127:
			return new DlgInformation(this, in.getStringExtra("information_text"));
		case 130:
		case 131:
			// The flag is true for 130 and false for 131.
			return new DlgNoPrlUpdate(this, id == 130);
		case 132:
			return new DlgFumoDownload(this);
		case 133:
			return new DlgUICCUnlockStart(this);
		case 134:
		case 135:
		case 136:
			return new DlgUICCLockState(this, id - 134);
		case 137:
			return new DlgUICCUnlockFail(this, errorCode);
		default:
			return null;
		}
	}

	/**
	 * The error of the current session; once it has ended, that of the failure stored with the
	 * package info; else the generic download error.
	 */
	private String sessionErrorText() {
		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
		if (activeSessionInfo != null) {
			return mAppMgr.getStringForErrorCode(activeSessionInfo.getErrorCode());
		}
		PkgInfo pkgInfo = mAppMgr.getPackageInfo();
		// A stored failure gives the string for its failure code; any other update status gives
		// the string for 504.
		return mAppMgr.getStringForErrorCode(pkgInfo.getUpdateStatus() == PkgInfo.SW_UPDATE_STATUS_FAIL
				? pkgInfo.getUpdateFailureCode() : 504);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.v(LOG_TAG, "dialog " + mDialogID + " dismissed.");
		// Cleared first so that onDestroy, which follows finish, does not dismiss the dialog
		// again.
		mDialog = null;
		if (mDialogID == 102 || mDialogID == 103) {
			// Answered: not shown again after a restart.
			removeUserResponseUpdateAlertID();
		} else if (mDialogID == 105) {
			// No session starts after NO or back, so the session waiting for it ends here.
			if (DlgWifiSwitch.dismissReason() == DlgWifiSwitch.DISSMISS_ON_NO
					|| DlgWifiSwitch.dismissReason() == DlgWifiSwitch.DISSMISS_ON_BACK_KEY) {
				mAppMgr.actionSessionFinished();
			}
		} else if (mDialogID == 111) {
			// The download was paused for the fee notice; it goes on once the user accepts.
			if (DlgFeeNotice.dismissReason() == DlgFeeNotice.DISSMISS_ON_OK) {
				DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is still set only when the activity is destroyed without a dismissal. The
		// listener is removed so that onDismiss's follow-ups, such as ending the session for 105,
		// do not run here.
		if (mDialog != null) {
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
			mDialog = null;
		}
		// A newer instance may already have taken over.
		if (mAppMgr.getCurrentActivity() == this) {
			mAppMgr.setCurrentActivity(null);
		}
		// Stays true when the current activity is another BackgroundActivity; if this instance was
		// current, the slot is now null and the flag becomes false.
		isActive = mAppMgr.getCurrentActivity() instanceof BackgroundActivity;
	}

	/**
	 * Closes the activity without acting on its dialog's answer. Callable from any thread.
	 */
	public void remove() {
		// Dialogs and finish must be used on the UI thread, hence the post. The listener is
		// dropped first, so onDismiss neither clears the persisted alert id nor runs any other
		// follow-up.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialog != null) {
					mDialog.setOnDismissListener(null);
					mDialog.dismiss();
					mDialog = null;
				}
				finish();
			}
		});
	}

	/**
	 * Closes the update result alert, if that is what is shown; it is then not shown again.
	 */
	public void removeUpdateResultDialog() {
		// The stored id is cleared here, as onDismiss would have done, because remove skips
		// onDismiss.
		if (mDialogID == 102 || mDialogID == 103) {
			removeUserResponseUpdateAlertID();
			remove();
		}
	}

	/**
	 * The update result alert (102 or 103) still to be answered, or -1 when there is none.
	 */
	public static int getUserResponseUpdateAlertID() {
		// A missing entry, any value that is not an Integer, and any store failure all give -1.
		try {
			Object id = PersistentStore.get(UPDATE_ALERT_ID_UID);
			if (id instanceof Integer)
				return (Integer) id;
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
		return -1;
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the id was stored.
	 */
	public static void persistUserResponseUpdateAlertID(int id) {
		try {
			PersistentStore.add(UPDATE_ALERT_ID_UID, Integer.valueOf(id));
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Called from onDismiss and removeUpdateResultDialog once the alert is answered or withdrawn;
	 * errors are only logged.
	 */
	public static void removeUserResponseUpdateAlertID() {
		try {
			PersistentStore.remove(UPDATE_ALERT_ID_UID);
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}
}
