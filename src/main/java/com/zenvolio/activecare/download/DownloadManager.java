package com.zenvolio.activecare.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.innodme.util.ActiveCareTimer;
import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

/**
 * This is the main class in Download module that exposes all the functionality
 * needed by AC application to handle the Download requests and Download screen
 * launches.
 */
public class DownloadManager {

    private static String LOG_TAG = "DownloadManager";

    private ActiveCareTimer mDownloadTimer = null;
    private DownloadModulePhoneServiceReceiver mDownloadModulePhoneServiceReceiver;

    /**
     * Constructor
     */
    public DownloadManager() {
        // Creating a manager registers a call-state listener at once; release() must be called to
        // unregister it from TelephonyManager.
        mDownloadModulePhoneServiceReceiver = new DownloadModulePhoneServiceReceiver(this);
        mDownloadModulePhoneServiceReceiver.registerCallStateListener();
    }

    /**
     * method to initialize Download Timer
     * 
     * @param aListener
     * @param downloadTimerDurationInMillis
     */
    public ActiveCareTimer initDownloadTimer(ICountDownTimerListener aListener,
            long downloadTimerDurationInMillis) {
        Log.v(LOG_TAG, "initDownloadTimer() invoked.");
        // The previous timer is deleted before its reference is replaced.
        if (mDownloadTimer != null) {
            deleteDownloadTimer();
        }
        // instance() may return null; the timer is started only when one was created, and null is
        // then returned to the caller.
        mDownloadTimer = ActiveCareTimer.instance(aListener, downloadTimerDurationInMillis);
        if (mDownloadTimer != null) {
            mDownloadTimer.start();
        }
        return mDownloadTimer;
    }

    /**
     * Method to launch download screen.
     * 
     * @param ctx
     * @param aKey
     * @param aValue
     * @param classActivity
     */
    public void showDownloadScreen(Context ctx, String aKey, String aValue,
            Class<?> classActivity) {
        Log.v(LOG_TAG, "showDownloadScreen() invoked.");
        Intent launchDownloadActivity = new Intent(ctx, classActivity);
        // NEW_TASK is needed because ctx may be a non-Activity context, such as the application
        // context the phone state listener passes.
        launchDownloadActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is added only when a key is given; a null value with a non-null key is still
        // stored.
        if (aKey != null) {
            launchDownloadActivity.putExtra(aKey, aValue);
        }
        ctx.startActivity(launchDownloadActivity);
    }

    /**
     * Method to determine the need of download screen by checking the current
     * state and action of session.
     * 
     * @return true if the Download screen needs to be launched
     */
    public boolean isDownloadScreenNeeded() {
        Log.v(LOG_TAG, "isDownloadScreenNeeded() invoked.");
        ApplicationManager mAppMgr = ApplicationManager.getInstance();
        ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
        // The screen is needed only when an active session has action 2 and state 2, a current
        // activity exists, and it is not already ConfirmDownloadScreen, so the screen is not
        // launched on top of itself.
        if ((activeSessionInfo != null)
                && (activeSessionInfo.getAction() == 2)
                && (activeSessionInfo.getState() == 2)) {
            Activity activity = mAppMgr.getCurrentActivity();
            if ((activity != null) && (!(activity instanceof ConfirmDownloadScreen))) {
                Log.v(LOG_TAG, "DownloadScreen is needed.");
                return true;
            }
        }
        Log.v(LOG_TAG, "DownloadScreen is not needed.");
        return false;
    }

    /**
     * Delete the instance of ActiveCareTimer related to Download timer.
     */
    public void deleteDownloadTimer() {
        Log.v(LOG_TAG, "deleteDownloadTimer() invoked.");
        if (mDownloadTimer != null) {
            mDownloadTimer.delete();
        }
    }

    /**
     * Pause the running Download Timer.
     */
    public void pauseDownloadTimer() {
        Log.v(LOG_TAG, "pauseDownloadTimer() invoked.");
        // Pause and resume do nothing when no timer has been created.
        if (mDownloadTimer != null) {
            mDownloadTimer.pause();
        }
    }

    /**
     * Resume the paused Download Timer.
     */
    public void resumeDownloadTimer() {
        Log.v(LOG_TAG, "resumeDownloadTimer() invoked.");
        if (mDownloadTimer != null) {
            mDownloadTimer.resume();
        }
    }

    /**
     * Unregister the Phone Call Listener.
     */
    public void release() {
        Log.v(LOG_TAG, "release() invoked.");
        if (mDownloadModulePhoneServiceReceiver != null) {
            mDownloadModulePhoneServiceReceiver.unRegisterCallStateListener();
        }
    }

    /**
     * Returns false when no receiver exists, so callers treat a missing receiver as no call in
     * progress.
     */
    public boolean isPhoneCallActive() {
        Log.v(LOG_TAG, "isPhoneCallActive() invoked.");
        assert (mDownloadModulePhoneServiceReceiver != null);
        boolean callExists = false;
        if (mDownloadModulePhoneServiceReceiver != null) {
            callExists = mDownloadModulePhoneServiceReceiver.isPhoneCallActive();
        } else {
            Log.d(LOG_TAG,
                    "DownloadManager::isPhoneCallActive : mDownloadModulePhoneServiceReceiver was null, so returning false");
            callExists = false;
        }
        return callExists;
    }

}
