package com.zenvolio.activecare.download;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.innodme.util.Log;

/**
 * Phone state listener that tracks the phone call status and launches the
 * download screen once a call has ended, if it is still needed.
 */
class DownloadModulePhoneStateListener extends PhoneStateListener {

    private final static String LOG_TAG = "DownloadModulePhoneStateListener";

    private DownloadManager mDownloadManager;
    /**
     * Set on ringing or off-hook; cleared on the next idle, which also launches the download screen
     * if it is still needed. isPhoneCallActive() returns this flag.
     */
    private boolean mCallFinished;

    /**
     * Constructor
     * 
     * @param downloadMgr
     */
    public DownloadModulePhoneStateListener(DownloadManager downloadMgr) {
        Log.v(LOG_TAG, "DownloadModulePhoneStateListener() invoked.");
        mDownloadManager = downloadMgr;
        mCallFinished = false;
    }

    public boolean isPhoneCallActive() {
        Log.v(LOG_TAG, "isPhoneCallActive() invoked. mCallFinished is : " + mCallFinished);
        return mCallFinished;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.v(LOG_TAG, "onCallStateChanged() invoked.");
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("DEBUG", "IDLE");
                // On idle, the screen is shown only after a ring or call and only if still needed;
                // either way the call is over.
                if (mCallFinished && mDownloadManager.isDownloadScreenNeeded()) {
                    Log.v(LOG_TAG, "Show Download Screen.");
                    mDownloadManager.showDownloadScreen(ApplicationManager.getContext(), null,
                            null, ConfirmDownloadScreen.class);
                }
                mCallFinished = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("DEBUG", "OFFHOOK");
                // Falling through --> if OFF HOOK, then we are in Call
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("DEBUG", "RINGING");
                mCallFinished = true;
                break;
            default:
                break;
        }
    }
}
