/*
 * Tracks phone calls so the download screen can wait for a call to end. The owning DownloadManager
 * builds it, calls registerCallStateListener from its constructor and unRegisterCallStateListener
 * from release. The listener it creates holds that same manager, so it can launch the download
 * screen when a call goes idle. isPhoneCallActive forwards the listener's flag.
 */
package com.zenvolio.activecare.download;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

/**
 * The ActiveCare application uses this phone service receiver to register and
 * receive the PhoneCalls status used to adjust the launch of download screen.
 */
public class DownloadModulePhoneServiceReceiver {

    private final static String LOG_TAG = "DownloadModulePhoneServiceReceiver";

    private DownloadManager mDownloadManager;
    private DownloadModulePhoneStateListener phoneStateListener;

    /**
     * Constructor
     */
    public DownloadModulePhoneServiceReceiver(DownloadManager downloadMgr) {
        Log.v(LOG_TAG, "DownloadModulePhoneServiceReceiver() invoked.");
        mDownloadManager = downloadMgr;
        // One listener is kept and reused, because unregistering only works on the exact instance
        // that was registered.
        phoneStateListener = new DownloadModulePhoneStateListener(mDownloadManager);
    }

    public void registerCallStateListener() {
        // Start listening for PhoneState changes
        Log.v(LOG_TAG, "registerCallStateListener() invoked.");
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unRegisterCallStateListener() {
        Log.v(LOG_TAG, "unRegisterCallStateListener() invoked.");
        // Stop listening for PhoneState changes
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops all call-state callbacks, so no download screen is launched after
        // later calls.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public boolean isPhoneCallActive() {
        Log.v(LOG_TAG, "isPhoneCallActive() invoked.");
        boolean activeCall = false;
        if (phoneStateListener != null) {
            // True from a ring or off-hook until the next idle state.
            activeCall = phoneStateListener.isPhoneCallActive();
        } else {
            Log.v(LOG_TAG, "DownloadModulePhoneStateListener is null. So returning null");
            activeCall = false;
        }

        return activeCall;
    }
}
