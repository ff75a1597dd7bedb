/*
 * An Android activity that asks the user to install, postpone or reject a pending update package
 * and turns that choice into persisted state, alarms and broadcasts. init and layoutUI set up the
 * window over the lock screen and bind all three buttons to one click listener. Installing clears
 * the "defer_update" and "defer_targettime" entries in the "status" preferences and calls
 * UpdateManager.applyUpdate. If that fails, a low battery dialog is shown, whose countdown later
 * retries; otherwise the choice is broadcast, or a stored package copy is installed directly.
 * Leaving the screen without pressing a button records a one-hour deferral and sets a one-shot
 * alarm, unless a deferral is already recorded.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.PkgInfo;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.update.UpdateConfiguration;
import com.zenvolio.activecare.update.UpdateManager;
import com.zenvolio.activecare.util.AlarmForUpdateDefer;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Also acts as the IParentNotifier that LowBatt receives in showLowBatteryDialog, so the dialog's
 * countdown and close callbacks land in this activity.
 */
public class UpdateScreen extends Activity implements IParentNotifier {

	public static final String KEY_INPUT_UPDATE_SCREEN_SUB_ACTION = "INPUT_UPDATE_SCREEN_PKG_SUB_ACTION";
	public static final String VALUE_INPUT_UPDATE_WAITING_FOR_CNFRM = "VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM";
	public static final String VALUE_INPUT_UPDATE_SCREEN_BATTERY_THRESHOLD_REACHED = "VALUE_INPUT_UPDATE_SCREEN_BATTERY_THRESHOLD_REACHED";
	public static final String VALUE_INPUT_UPDATE_SCREEN_CALLED_FROM_APP_ICON = "VALUE_INPUT_UPDATE_SCREEN_CALLED_FROM_APP_ICON";
	public static final String VALUE_INPUT_UPDATE_SCREEN_DELAY_TIMER_EXPIRED = "VALUE_INPUT_UPDATE_SCREEN_DELAY_TIMER_EXPIRED";

	private static String LOG_TAG = "UpdateScreen";
	/**
	 * Static, so it is shared by every instance. It is reset in onCreate and onResume and set by
	 * any button press; onStop reads it to tell a real choice from the user simply leaving.
	 */
	private static boolean bUserResponded = false;

	private String mStrUpdateDescription;
	private String mStrNewUpdateInfo;

	private TextView mTextView;
	private ApplicationManager mAppMgr;
	/**
	 * Option code carried by the broadcast: 0 defer, 1 install, 2 reject; init starts it at 2.
	 */
	private int mUserSelectedOption;
	private UpdateManager mUpdateManager;
	/**
	 * Codes as used here: 10 optional, 20 mandatory, 30 unknown (treated as optional).
	 */
	private int mUpdateType;
	private ScreenOn mScreenOn = null;
	private LowBatt mLowBatteryDialog = null;
	private DlgUpdateDialog mDlgUpdateDialog = null;

	private Button mBtnAgree;
	private Button mBtnRemind;
	private Button mBtnCancel;
	/**
	 * Seconds, not milliseconds: 3600, added to a time in epoch seconds in onBackOrHomePressed.
	 */
	private final long ONE_HOUR = 60 * 60;
	/**
	 * Read from the "update_again" extra. When true, install and reject work on a saved copy of
	 * the package instead of the broadcast path.
	 */
	private boolean bUpdateAgainByUser = false;

	public UpdateScreen() {
		mStrNewUpdateInfo = "";
		mBtnAgree = null;
		mBtnRemind = null;
		mBtnCancel = null;
	}

	/**
	 * Precondition: the application context must be the ApplicationManager. Every later method
	 * uses mAppMgr and mUpdateManager, which are only set in the else branch.
	 */
	private void init() {

		// 2 == unknown / reject option
		mUserSelectedOption = 2;

		mAppMgr = (ApplicationManager) this.getApplicationContext();

		if (mAppMgr == null) {
			Log.v(LOG_TAG,
					"UpdateScreen:mAppMgr is NULL...so ne use of showing UpdateScreen");
			this.finish();
		} else {
			mUpdateManager = mAppMgr.updateManager();
			mUpdateManager.batteryLevel();
			mLowBatteryDialog = null;
			accuireScreen();
			mUpdateManager.stopUpdateNotificationIf();

			mUpdateType = mAppMgr.getUpdateType();
			// 30 == unknown update type, 10 == optional update type
			if (mUpdateType == 30) {
				Log.v(LOG_TAG,
						"ApplicationManager returned UPDATE_TYPE_UNKNOWN, a known BUG. UpdateScreen handles all such types as UPDATE_TYPE_OPTIONAL");
				// After this, only 10 and 20 can reach the rest of the screen.
				mUpdateType = 10;
			}

			// To avoid keyguard from coming on screen
			int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

			// 20 == mandatory update type
			if (mUpdateType == 20) {
				// Only a mandatory update keeps the display on for as long as the screen is shown.
				flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			}

			getWindow().addFlags(flags);

			// Lets other components reach this screen; onDestroy clears it back to null.
			mAppMgr.setCurrentActivity(this);

			doInitUpdateTimer(updateTimerDurationInMillis());

		}
	}

	/**
	 * Combines the two configured parts into milliseconds, e.g. 2 minutes and 30 seconds gives
	 * 1000 * (2 * 60 + 30) = 150000.
	 */
	private long updateTimerDurationInMillis() {
		long updateTimerMinutes = UpdateConfiguration
				.STR_UPDATE_TIMER_MINUTES(mAppMgr);
		long updateTimerSecondss = UpdateConfiguration
				.STR_UPDATE_TIMER_SECONDS(mAppMgr);

		long totalMilliSecondsFromTimerFinish = 1000 * ((updateTimerMinutes * 60) + updateTimerSecondss);

		return totalMilliSecondsFromTimerFinish;
	}

	private void handleIntent() {

		String subAction = getIntent().getStringExtra("INPUT_UPDATE_SCREEN_PKG_SUB_ACTION");
		subAction = new String("VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM");

		if (subAction == null) {
			Log.v(LOG_TAG, "subAction==NULL so call FINISH");
			this.finish();
		} else if (subAction
				.equals("VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM")) {
			mAppMgr.computeStartTimeIfZero();
		}
	}

	/**
	 * Returns null when there is no PkgInfo and an empty string when the package has no
	 * description, so callers can tell the two cases apart.
	 */
	private String getPackageDescription() {
		String updateDescription = null;
		PkgInfo p = mAppMgr.getPackageInfo();
		if (p != null) {
			Log.v(LOG_TAG, p.toString());
			updateDescription = p.getPkgDescription();
			if (updateDescription == null) {
				updateDescription = "";
				Log.v(LOG_TAG,
						"updateDescription was null so just make it empty text");
			}
		} else {
			Log.v(LOG_TAG, "PkgInfo was null so no description can be shown");
		}
		return updateDescription;
	}

	/**
	 * Builds the update text and, as a side effect, stores the description in
	 * mStrUpdateDescription. For type 20 it also stores the raw mandatory template in
	 * mStrNewUpdateInfo.
	 */
	private String updateTypeSpecificInit(int aUpdateType) {
		String rStrNewUpdateInfo = "";

		mStrUpdateDescription = getPackageDescription();

		switch (aUpdateType) {
		case 20:
			Log.v(LOG_TAG, "DeferConstants.UPDATE_TYPE_MANDATORY");
			mStrNewUpdateInfo = getString(R.string.STR_NEW_UPDATE_INFO_MANDATORY);
			// The mandatory template is filled with two zero arguments before the description is
			// appended.
			rStrNewUpdateInfo = String.format(mStrNewUpdateInfo, 0, 0);
			if (mStrUpdateDescription != null) {
				rStrNewUpdateInfo = rStrNewUpdateInfo + "\n\n"
						+ mStrUpdateDescription;
			} else {
				rStrNewUpdateInfo = rStrNewUpdateInfo + "\n\n";
			}

			break;

		default:
			Log.v(LOG_TAG, "DeferConstants.UPDATE_TYPE_OPTIONAL");
			rStrNewUpdateInfo = getString(R.string.STR_NEW_UPDATE_INFO_OPTIONAL);
			rStrNewUpdateInfo = rStrNewUpdateInfo + "\n\n"
					+ mStrUpdateDescription;

			break;
		}

		return rStrNewUpdateInfo;

	}

	@SuppressWarnings("unused")
	public boolean isRejectButtonNeeded() {
		Log.v(LOG_TAG, "isRejectButtonNeeded() invoked.");
		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
		return activeSessionInfo != null
				&& activeSessionInfo.getSessionInitiator() == 1
				&& activeSessionInfo.getPkgSeverity() == 101;
	}

	/**
	 * Once a deferral has been recorded ("defer_update" is 1) the defer option is no longer
	 * offered; a missing key counts as 0.
	 */
	private boolean isDeferButtonNeeded() {
		Log.v(LOG_TAG, "isDeferButtonNeeded() invoked.");
		SharedPreferences preferences = this.getSharedPreferences("status",
				MODE_PRIVATE);
		int nDeferred = preferences.getInt("defer_update", 0);
		return nDeferred != 1;
	}

	/**
	 * Re-inflates the whole layout, so it is safe to call again on a configuration change. Each
	 * button is optional in the layout, and the advice text falls back to the final approval
	 * message when there is no session or no session description.
	 */
	private void layoutUI() {

		setContentView(R.layout.updatescreen);

		mBtnAgree = (Button) findViewById(R.id.BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE);
		if (mBtnAgree != null) {
			mBtnAgree.setOnClickListener(buttonClickListener);
		}

		mBtnRemind = (Button) findViewById(R.id.BTN_UPDT_SCRN_DEFER);
		if (mBtnRemind != null) {
			mBtnRemind.setOnClickListener(buttonClickListener);
		}

		mBtnCancel = (Button) findViewById(R.id.BTN_UPDT_SCRN_REJECT);
		if (mBtnCancel != null) {
			mBtnCancel.setOnClickListener(buttonClickListener);
		}

		TextView txtView = (TextView) findViewById(R.id.TXT_ADVICE_OF_DOWNLOAD_SCREEN);
		if (txtView != null) {
			ActiveSessionInfo activeSession = mAppMgr.getActiveSession();
			if (activeSession != null) {

				String descriptorTxt = activeSession.getDescription();
				if (descriptorTxt != null) {
					txtView.setText(descriptorTxt);
				} else {
					txtView.setText(R.string.STR_FINAL_APPROVAL_MSG);
				}

			} else {
				txtView.setText(R.string.STR_FINAL_APPROVAL_MSG);
			}
		} else {
			Log.d(LOG_TAG, "layoutUI() invoked, activeSession is null.");
		}
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bUserResponded = false;
		Intent intent = getIntent();
		// Must be read before any button press, because the install and reject paths branch on it.
		bUpdateAgainByUser = intent.getBooleanExtra("update_again", false);
		init();
		layoutUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "onResume");
		bUserResponded = false;
		// Re-marks the screen as one to show again, after onStop has reset that mark on an earlier
		// stop.
		mUpdateManager.enableShowUpdateScreen();
		if (mScreenOn != null) {
			mScreenOn.accuireOnlyCPU();
		}

		doInitUpdateTimer(updateTimerDurationInMillis());

		if (mLowBatteryDialog != null) {
			mLowBatteryDialog.restartAlertDurationTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause ");

		if (mLowBatteryDialog != null) {
			mLowBatteryDialog.cancelAlertDurationTimer();
			mLowBatteryDialog.dismiss();
			mLowBatteryDialog = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "------------------------- onStop -----------------------------");
		Log.d(LOG_TAG, "bUserResponded=" + bUserResponded);

		mUpdateManager.resetshowUpdateScreenIf();

		if (mUpdateManager.canApplyUpdate() == 0)
		{
			Log.v(LOG_TAG,
					"OnStop invoked for UpdateScreen. It had a low battery dialog, save the showupdate screen flag as true.");
			mUpdateManager.enableShowUpdateScreen();
		}

		if (!bUserResponded) {
			Log.v(LOG_TAG, "STOP ==> Is home screen");

			onBackOrHomePressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseScreen();
		mAppMgr.setCurrentActivity(null);
		doDeleteUpdateTimer();
	}

	private void doInitUpdateTimer(long DurationInMillis) {
	}

	private void doDeleteUpdateTimer() {
		mUpdateManager.deleteUpdateTimer();
	}

	private void doPauseUpdateTimer() {
		mUpdateManager.pauseUpdateTimer();
	}

	private void doResumeUpdateTimer() {
		mUpdateManager.resumeUpdateTimer();
	}

	public void remove() {
		this.finish();
	}

	/**
	 * IParentNotifier callbacks: both simply close this screen.
	 */
	public void popParentActivity() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so that it cannot take the user away from the prompt.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Records at most one automatic deferral. For example, at 1,000,000 epoch seconds the target
	 * is 1,003,600 and the alarm is set 3600 seconds out. When "defer_update" is already 1, no new
	 * alarm is set; the screen finishes in both cases.
	 */
	private void onBackOrHomePressed() {
		SharedPreferences preferences = this.getSharedPreferences("status",
				MODE_PRIVATE);
		if (preferences.getInt("defer_update", 0) == 1) {
			Log.v(LOG_TAG, "onBackOrHomePressed.. already deferred");
		} else {
			TimeZone t = TimeZone.getDefault();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(t);
			// The epoch time in milliseconds does not depend on the time zone set above, so
			// nCurrSec is plain epoch seconds.
			long nCurrSec = calendar.getTimeInMillis() / 1000;
			long nTargetSec = nCurrSec + ONE_HOUR;
			long diffinSec = (nTargetSec - nCurrSec);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("defer_targettime", nTargetSec);
			editor.putInt("defer_update", 1);
			// commit writes synchronously, so the deferral is stored before the alarm is set and
			// the activity finishes.
			editor.commit();

			Log.v(LOG_TAG, "onBackOrHomePressed.. screen will show up "
					+ diffinSec + " seconds later");

			AlarmForUpdateDefer.setOneShotAlarm(mAppMgr, diffinSec);
		}

		this.finish();

	}

	/**
	 * Does not call super; the helper already finishes the activity, and the result is reported as
	 * cancelled.
	 */
	public void onBackPressed() {
		onBackOrHomePressed();
		setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * Each handled branch sets bUserResponded first, so that the onStop that follows does not also
	 * record an automatic deferral.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE:
				bUserResponded = true;
				Log.w(LOG_TAG, "bUpdateAgainByUser value:" + bUpdateAgainByUser);
				if (!bUpdateAgainByUser) {
					// On the normal path, if the package file no longer exists, a "0" reject flag
					// is written and the reject flow runs instead; the break skips the install.
					if (!DMEFacade.isPkgExisting()) {
						Log.w(LOG_TAG,
								"the firmware package was removed manually by user, not to proceed to update...");
						PhoneOMAService.saveFile(
								"0",
								getFilesDir()
										+ File.separator
										+ "reject_flag.txt");
						userRejectUpdate();
						break;
					}
					applyUpdateIfFavrorableBattery();
				} else {
					// On the update-again path, a start marker is written to the cache config file
					// before the battery check and install.
					PhoneOMAService.saveFile("IP_START_UPDATE",
							"/cache/fota/ipth_config_dfs.txt");
					applyUpdateIfFavrorableBattery();
				}

				break;
			case R.id.BTN_UPDT_SCRN_DEFER:
				bUserResponded = true;
				// Hands the defer choice to DeferActivity_set and re-registers this screen as
				// current; this screen is not finished here.
				mAppMgr.setCurrentActivity(UpdateScreen.this);
				Intent intent = new Intent(mAppMgr, DeferActivity_set.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.BTN_UPDT_SCRN_REJECT:
				bUserResponded = true;
				userRejectUpdate();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		layoutUI();
	}

	private boolean isPortraitMode() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		return (width <= height) ? true : false;
	}

	/**
	 * Holds only the CPU, not the display; onResume takes the hold again and releaseScreen drops
	 * it.
	 */
	private void accuireScreen() {
		mScreenOn = new ScreenOn();
		mScreenOn.accuireOnlyCPU();
	}

	private void releaseScreen() {
		if (mScreenOn != null) {
			mScreenOn.release();
			mScreenOn = null;
		}
	}

	/**
	 * Broadcasts the option code in mUserSelectedOption, so callers must set it first: 1 in the
	 * install path, 2 in the reject path.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent("com.zenvolio.activecare.UPDATE_SCREEN_EVENT");

		intent.putExtra("UpdateScreenUserSelectedOption",
				mUserSelectedOption);

		sendBroadcast(intent);

	}

	/**
	 * Stops battery monitoring and any pending defer alarm, and clears the deferral so a later
	 * back or home can schedule a new one. If applyUpdate returns false, the screen stays open
	 * behind the low battery dialog; if it returns true, the screen finishes.
	 */
	private void applyUpdateIfFavrorableBattery() {

		mUpdateManager.disableContinuousBatteryLevelMonitor();
		AlarmForUpdateDefer.stopAlarm();

		SharedPreferences preferences = this.getSharedPreferences("status",
				MODE_PRIVATE);

		SharedPreferences.Editor editor_defer = preferences.edit();
		editor_defer.putInt("defer_update", 0);
		editor_defer.putLong("defer_targettime", 0L);
		editor_defer.commit();

		// 1 == install option
		mUserSelectedOption = 1;

		// returns true if the conditions for the broadcast are satisfied
		boolean canBroadcast = mUpdateManager.applyUpdate();
		Log.v("UpdateScreen", "applyUpdateIfFavrorableBattery canBroadcast:" + canBroadcast);
		if (!canBroadcast) {
			showLowBatteryDialog();

		} else {
			if (bUpdateAgainByUser) {
				// Restores the package that userRejectUpdate saved into private storage. A failed
				// copy is only logged, and installPackage is still called on the cache path.
				File sourceBin = new File(getFilesDir() + File.separator + "ipth_package.bin");
				File destBin = new File("/cache/fota/ipth_package.bin");
				try {
					this.copyFile(sourceBin, destBin);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Written on both branches; "0" here, while the reject flow writes "1" to the same
			// file.
			PhoneOMAService.saveFile("0", getFilesDir() + File.separator + "reject_flag.txt");
			if (bUpdateAgainByUser) {
				PhoneOMAService.getInstance().installPackage(
						"/cache/fota/ipth_package.bin");
			} else {
				Log.v("dev_trace",
						"applyUpdateIfFavrorableBattery,begin sendBroadcast");
				sendBroadcast();
			}
			this.finish();

		}

	}

	private void applyUpdateIfValidPackageAndFavrorableBattery(boolean aIsReboot) {
		if (mUpdateManager.validatePackageExpiry(aIsReboot)) {
			mUserSelectedOption = 1;

			// returns true if the conditions for the broadcast are satisfied
			boolean canBroadcast = mUpdateManager.applyUpdate();
			if (!canBroadcast) {
				// Low battery
				showLowBatteryDialog();
			} else {
				sendBroadcast();
				this.finish();
			}
		} else {
			// UpdateScreen is obsolete
			this.finish();
		}

	}

	private void defer() {
		// 0 == defer option
		mUserSelectedOption = 0;
		mAppMgr.defer();
		this.finish();
	}

	private void launchUpdateDialog() {
		String tmpStr = ApplicationManager
				.getContext()
				.getString(R.string.STR_ALERT_DURATION_IN_SECONDS);
		int mAlertDuration = Integer.parseInt(tmpStr.trim());

		mDlgUpdateDialog = new DlgUpdateDialog(this, mAlertDuration);

		mDlgUpdateDialog.show();
	}

	/**
	 * Copies in 5120-byte chunks and overwrites the target. The finally block closes both streams
	 * even when reading or writing throws, and the IOException still reaches the caller.
	 */
	private void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}

	/**
	 * Clears the deferral state just as the install path does. On the normal path it saves the
	 * package out of the cache into private files, so that a later update-again run can restore
	 * it, then writes "1" to the reject flag and broadcasts option 2. In both cases it shows the
	 * reject information dialog and finishes.
	 */
	public void userRejectUpdate() {

		Log.v(LOG_TAG, "userRejectUpdate");

		mUpdateManager.disableContinuousBatteryLevelMonitor();
		AlarmForUpdateDefer.stopAlarm();
		mAppMgr.deferCleanUp();
		SharedPreferences preferences = this.getSharedPreferences("status",
				MODE_PRIVATE);
		SharedPreferences.Editor editor_defer = preferences.edit();
		editor_defer.putInt("defer_update", 0);
		editor_defer.putLong("defer_targettime", 0L);
		editor_defer.commit();

		if (!bUpdateAgainByUser) {
			File sourceBin = new File("/cache/fota/ipth_package.bin");
			File destBin = new File(getFilesDir() + File.separator + "ipth_package.bin");
			try {
				this.copyFile(sourceBin, destBin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			PhoneOMAService.saveFile("1", getFilesDir() + File.separator + "reject_flag.txt");
			Log.v(LOG_TAG, "bUpdateAgainByUser==false");
			// 2 == reject option
			mUserSelectedOption = 2;
			sendBroadcast();
		}

		ApplicationManager mMgr = (ApplicationManager) ApplicationManager.getContext();
		mMgr.lunchInformationDialog(getResources().getString(R.string.STR_REJECT_DESCRIPTION));
		this.finish();

	}

	/**
	 * Any earlier dialog has its timer cancelled and is dismissed before a new one is made, so at
	 * most one low battery dialog is open at a time.
	 */
	private void showLowBatteryDialog() {
		if (mLowBatteryDialog != null) {
			mLowBatteryDialog.cancelAlertDurationTimer();
			mLowBatteryDialog.dismiss();
			mLowBatteryDialog = null;
		}

		int mAlertShortDuration = ConfigResourceUtil.getInt(
				ApplicationManager.getContext(),
				R.string.STR_ALERT_SHORT_DURATION_IN_SECONDS);

		mLowBatteryDialog = new LowBatt(this, mAlertShortDuration, this);

		if (mLowBatteryDialog == null) {
			Log.v(LOG_TAG,
					"showLowBatteryDialog::mLowBatteryDialog was NULL");
		} else {
			mLowBatteryDialog.show();

		}

	}

	public void onCountDownTimerStart() {
		Log.v(LOG_TAG, "--->onCountDownTimerStart");
	}

	public void onCountDownTimerPause() {
		Log.v(LOG_TAG, "--->onCountDownTimerPause");
	}

	public void onCountDownTimerResume() {
		Log.v(LOG_TAG, "--->onCountDownTimerResume");
	}

	public void onCountDownTimerTick(long aMillisUntilFinished) {
		Log.v(LOG_TAG, "--->onCountDownTimerTick \t "
				+ "aMillisUntilFinished : " + aMillisUntilFinished);

		long seconds = (aMillisUntilFinished) / 1000;
		long minutes = 0;
		if (seconds > 1000) {
			seconds = seconds / 1000;
		}
		if (seconds > 60) {
			minutes = seconds / 60;
		}

		long remainderSeconds = ((aMillisUntilFinished) / 1000) % 60;
		long totalMinutes = (((aMillisUntilFinished) / 1000) / 60);
	}

	/**
	 * When the dialog's countdown ends, the install is tried again; if the battery is still too
	 * low, applyUpdate fails once more and a fresh dialog replaces the old one.
	 */
	public void onCountDownTimerFinish() {
		Log.v(LOG_TAG, "--->onCountDownTimerFinish");
		applyUpdateIfFavrorableBattery();
	}
}
