/*
 * Wraps a YAPhoneStateListener built around a shared queue of InterruptHandlingInfo and exposes
 * its call and timer state. registerCallStateListener must be called before the listener receives
 * call state changes from TelephonyManager, and unRegisterCallStateListener detaches it by
 * listening for nothing. The query methods return false, and stopTimer does nothing, when the
 * listener is null.
 */
package com.zenvolio.activecare.app;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.util.Log;

import java.util.concurrent.BlockingQueue;

public class YAPhoneServiceReceiver {
    private static final String LOG_TAG = "YAPhoneServiceReceiver";

    private YAPhoneStateListener phoneStateListener;

    /**
     * The queue is handed straight to the listener; this class never reads it.
     */
    public YAPhoneServiceReceiver(BlockingQueue<InterruptHandlingInfo> mBlockingQueue) {
        phoneStateListener = new YAPhoneStateListener(mBlockingQueue);
    }

    public void registerCallStateListener() {
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the context from ApplicationManager rather than one passed in, so that context must
        // already be available when this runs.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    public void unRegisterCallStateListener() {
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE with the same listener object ends its call state subscription; the listener
        // object is kept, so registering again works.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public boolean isPhoneCallActive() {
        boolean result = false;
        
        if(phoneStateListener != null) {
            result = phoneStateListener.isPhoneCallActive();
        } else {
            Log.d(LOG_TAG, "YAPhoneStateListener is null. So returning false");
        }
        
        return result;
    }
    
    /**
     * Returns false whenever the listener is null; otherwise it reports the listener's own timer
     * state.
     */
    public boolean isTimerActive() {
        boolean result = false;
        
        if(phoneStateListener != null) {
            result = phoneStateListener.isTimerActive();
        }
        return result;
    }
    
    public void stopTimer() {
        if(null != phoneStateListener) {
            phoneStateListener.stopTimer();
        } 
    }
}
