/*
 * Runs device-management sessions in the background. Each start request gets its own
 * ProcessSessionRequest thread, which initializes and starts the native DME engine with bounded
 * retries, maps the intent action to a session type and initiator, queues a SessionInfo with the
 * ApplicationManager, and starts the session when it is the active one. A static Handler,
 * cbHandle, takes call, airplane, Wi-Fi, roaming and data-network events and, for a
 * firmware-download session, posts pause, resume or cancel events to the engine according to the
 * active session's action and state. Two static lock-and-condition pairs let a request thread
 * block until a call ends or a data network appears, and the handler signals them. Static fields
 * hold the service context and manager; onCreate sets them, and the DoCleanUP thread started by
 * onDestroy clears them and may exit the process.
 */
package com.zenvolio.activecare.app;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.defer.Deferrer;
import com.zenvolio.activecare.dme.DMEConstants;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.system.EventsManager;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.ui.CheckWifi;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.activecare.update.UpdateManager;
import com.zenvolio.activecare.util.NetworkPreference;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.util.Log;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Started service: onStartCommand returns START_REDELIVER_INTENT, so if the process is killed the
 * system restarts the service and delivers the pending intent again. Binding returns a binder
 * whose getService hands back this instance.
 */
public class ActiveCareService
    extends Service
{
    /**
     * Request actions read in ProcessSessionRequest.run: GET_URI_ACTION reads one management-tree
     * node and UPDATE_URI_ACTION sets one. Both reply with a broadcast limited to
     * URI_RESULT_PERMISSION and return without queuing a session.
     */
    public static final String GET_URI_ACTION = "com.zenvolio.activecare.GET_URI_ACTION";
    public static final String UPDATE_URI_ACTION = "com.zenvolio.activecare.UPDATE_URI_ACTION";
    // Held by this app and apps signed with its key: only they receive the node values sent back.
    public static final String URI_RESULT_PERMISSION = "com.zenvolio.activecare.permission.URI_RESULT";
    /**
     * run() maps DEVICE_INITIATED_FOTA_ACTION to session type 7 with initiator 2, and
     * USER_INITIATED_FOTA_ACTION to type 6 with initiator 3. The action is compared with equals,
     * so a sender must use the string exactly as written here.
     */
    public static final String DEVICE_INITIATED_FOTA_ACTION = "com.zenvolio.activecare.DEVICE_INITIATED_FOTA";
    public static final String USER_INITIATED_FOTA_ACTION = "com.zenvolio.activecare.USER_INITATED_FOTA";
    /**
     * Maps to session type 2 with initiator 1; unless the ui mode extra is 1, the start dialog is
     * launched when no call is in progress.
     */
    public static final String NOTIFICATION_RECEIVED_ACTION = "com.zenvolio.activecare.NOTIFICATION_RECEIVED";
    public static final String WAP_PUSH_RECEIVED_ACTION = "com.zenvolio.activecare.WAP_PUSH_RECEIVED";
    /**
     * Extra keys on the start intent. WAP_PUSH_DATA carries the byte payload that becomes the
     * session data, and WAP_PUSH_DATA_EXT is a boolean marking a request that comes from the
     * queue. WAP_PUSH_UIMODE is read as a long, so it must be put as a long for the value 1 to
     * match.
     */
    public static final String WAP_PUSH_DATA = "data";
    public static final String WAP_PUSH_DATA_EXT = "data_ext";
    public static final String WAP_PUSH_UIMODE = "ui_mode";
    /**
     * Maps to session type 3 with initiator 1; no airplane or network check is made for it.
     */
    public static final String BOOTSTRAP_RECEIVED_ACTION = "com.zenvolio.activecare.BOOTSTRAP_RECEIVED";
    /**
     * Starts a session of type 8 whose data is a status code and a correlator; it is skipped while
     * roaming.
     */
    public static final String REPORT_OP_STATUS_ACTION = "com.zenvolio.activecare.REPORT_OP_STATUS_ACTION";
    /**
     * On boot, run() either goes through DM session recovery or starts a type 5 recovery session,
     * depending on isItDMSessionRecovery.
     */
    public static final String DEVICE_BOOTED_ACTION = "com.zenvolio.activecare.DEVICE_BOOTED";
    public static final String ACTIVECARE_LAUNCHED_ACTION = "com.zenvolio.activecare.LAUNCHED";
    public static final String POWER_CONNECTED_EVENT_RECEIVED_ACTION = "com.zenvolio.activecare.POWER_CONNECTED_EVENT_RECEIVED";
    public static final String PAUSE_TIMER_EVENT_RECEIVED_ACTION = "com.zenvolio.activecare.PAUSE_TIMER_EVENT_RECEIVED";
    /**
     * The CI_DC and CI_PRL actions and the CI_FUMO action map in run() to session types 10 to 15
     * in the order declared here. Device variants use initiator 2 and user variants initiator 3.
     */
    public static final String SPRINT_CI_DC_HFA_ACTION = "com.zenvolio.activecare.SPRINT_CI_DC_HFA_ACTION";
    public static final String SPRINT_CI_DC_USER_ACTION = "com.zenvolio.activecare.SPRINT_CI_DC_USER_ACTION";
    public static final String SPRINT_CI_DC_DEV_ACTION = "com.zenvolio.activecare.SPRINT_CI_DC_DEV_ACTION";
    public static final String SPRINT_CI_PRL_USER_ACTION = "com.zenvolio.activecare.SPRINT_CI_PRL_USER_ACTION";
    public static final String SPRINT_CI_PRL_DEV_ACTION = "com.zenvolio.activecare.SPRINT_CI_PRL_DEV_ACTION";
    public static final String SPRINT_CI_FUMO_DEV_ACTION = "com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION";
    public static final String SPRINT_CI_DC_HFA_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT";
    public static final String SPRINT_CI_DC_USER_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_CI_DC_USER_INTENT";
    public static final String SPRINT_CI_DC_DEV_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_CI_DC_DEV_INTENT";
    public static final String SPRINT_CI_PRL_USER_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_CI_PRL_USER_INTENT";
    public static final String SPRINT_CI_PRL_DEV_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_CI_PRL_DEV_INTENT";
    /**
     * Maps to session type 13, the same type as the CI_PRL user action, but with initiator 2, and
     * it sets isUICCUnlockSession to true.
     */
    public static final String SPRINT_UICC_UNLOCK_ACTION = "com.zenvolio.activecare.SPRINT_UICC_UNLOCK_ACTION";
    public static final String SPRINT_UICC_UNLOCK_ACTION_INTENT = "com.zenvolio.activecare.SPRINT_UICC_UNLOCK_INTENT";

    // Handler message sent when a data network may have become available
    public static final int IPTH_EVENT_AVAILABLE_DATA_NETWORK_BEFORE_FDM = 900;

    /**
     * The service instance, stored by onCreate. It is static so the static handler, the listener
     * and get() can reach it; DoCleanUP sets it back to null.
     */
    private static Context mAactiveCareServiceCtxt = null;
    /**
     * The application object cast to ApplicationManager in onCreate. The handler tests it for null
     * before reading the active session, because DoCleanUP sets it to null.
     */
    private static ApplicationManager appMgr = null;

    // Mechanism to enforce blocking of action session when there is an ongoing phone call.
    private static ReentrantLock mPhoneCall = null;
    /**
     * Condition of mPhoneCall. phoneCallCheck creates both only for the length of its wait and
     * sets them back to null afterwards. That is why the handler tests mPhoneCall for null before
     * it signals.
     */
    private static Condition mPhoneCallEvent = null;
    /**
     * Set to true by the UICC unlock action and to false by the CI_PRL user action; every other
     * action leaves its value unchanged.
     */
    public static boolean isUICCUnlockSession = false;
    // Mechanism to enforce blocking of action session when there is no available data network.
    private static ReentrantLock mDataNetworkLock = null;
    /**
     * Condition of mDataNetworkLock. Like the pair above, both exist only while
     * AvailableDataNetworkCheck is waiting and are nulled in its finally block.
     */
    private static Condition mDataNetworkLockCondition = null;
    /**
     * Set to true by the phone state listener on DATA_CONNECTED. It is reset to false at the start
     * of each AvailableDataNetworkCheck, so an earlier connection cannot end a new wait.
     */
    private static boolean bDataNetworkConnected = false;
    /**
     * Last Wi-Fi state taken from WIFI_STATE_CHANGED broadcasts; the data-network wait ends once
     * it equals WIFI_STATE_ENABLED.
     */
    private static int nWifiState = WifiManager.WIFI_STATE_DISABLED;

    private static final String LOG_TAG = "ActiveCareService";

    /**
     * Registered only while AvailableDataNetworkCheck waits. On DATA_CONNECTED it records the
     * connection and sends the handler a wake-up message, and the handler does the signalling. The
     * other states are only logged.
     */
    private static PhoneStateListener phoneStateListener = new PhoneStateListener () {
        @Override
        public void onDataConnectionStateChanged (int state, int networkType){

            switch (state) {

                case TelephonyManager.DATA_DISCONNECTED :
                    Log.d(LOG_TAG,
                        "onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, networkType:" +
                            getNetworkTypeString(networkType) + ")");
                    // do nothing
                    break;
                case TelephonyManager.DATA_CONNECTING :
                    Log.d(LOG_TAG,
                        "onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTING, networkType:" +
                            getNetworkTypeString (networkType) + ")");
                    // do nothing
                    break;
                case TelephonyManager.DATA_CONNECTED :
                    Log.d(LOG_TAG,
                        "onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, networkType:" +
                            getNetworkTypeString(networkType) + ")");
                    // The flag is set before the message is sent, so the handler's check and the
                    // waiting loop both see the connection when they run.
                    bDataNetworkConnected = true;
                    Message msg = new Message();
                    msg.what = IPTH_EVENT_AVAILABLE_DATA_NETWORK_BEFORE_FDM;
                    getServiceHandler().sendMessage(msg);
                    break;
                case TelephonyManager.DATA_SUSPENDED :
                    Log.d(LOG_TAG,
                        "onDataConnectionStateChanged(TelephonyManager.DATA_SUSPENDED, networkType:" +
                            getNetworkTypeString(networkType) + ")");
                    // do nothing
                    break;
                default :
                    // do nothing
                    break;
            }
    
        }
    };
    
    /**
     * Created with the no-argument Handler constructor when the class is loaded, so it is bound to
     * the Looper of the loading thread and handleMessage runs there. Messages carry an event group
     * in what and a sub-event in arg1. Engine events go out through DMENativeInterface.postEvent;
     * the download ones carry aCancelFumoCallback.
     */
    protected static Handler cbHandle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            // With no manager or no active session, action and state stay -1. Every branch that
            // requires action 2 is then skipped, and only the branches not tied to a download run.
            ActiveSessionInfo activeSession = null;
            if (null != appMgr)
            {
                activeSession = appMgr.getActiveSession();
            }            
            int state = -1;
            int action = -1;
            
            if (null != activeSession)
            {
                state = activeSession.getState();
                action = activeSession.getAction();
            }

            // action 2 is a firmware download; state 3 means downloading, state 4 paused
            switch (msg.what) {

                // During a firmware download the cancel goes to the engine as event 3 with the
                // FUMO callback; for any other action it goes as event 1 with no callback.
                case DMEConstants.IPTH_EVENT_CANCEL:
                    Log.i(LOG_TAG, "IPTH_EVENT_CANCEL");
                    if(action == 2){
                        Log.i(LOG_TAG, "IPTH_EVENT_CANCEL for progressbar");
                        DMENativeInterface.postEvent(3, DMENativeInterface.aCancelFumoCallback);
                    }else{
                        DMENativeInterface.postEvent(1, null);
                    }
                    break;
                // For a download, event 3 is posted first, and only while a data network is
                // available. Event 2 is then posted in every case, with or without a session.
                case DMEConstants.IPTH_EVENT_TERMINATE:
                    Log.i(LOG_TAG, "IPTH_EVENT_TERMINATE");
                    // if terminate event has been received when downloading firmware, cancel downloading
                    if(action == 2)
                    {   
                        if (NetworkStat.isDataNetworkAvail(ApplicationManager.getContext())) {
                            DMENativeInterface.postEvent(3, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    DMENativeInterface.postEvent(2, null);
                    break;
                // Forwarded as event 5 only when a download is paused (action 2, state 4);
                // otherwise the message is dropped.
                case DMEConstants.IPTH_EVENT_PROGRESSBAR_RESUME:
                    Log.i(LOG_TAG, "IPTH_EVENT_PROGRESSBAR_RESUME");
                    
                    if(action == 2 && state == 4)
                    {
                        Log.i(LOG_TAG, "IPTH_EVENT_PROGRESSBAR_RESUME");
                        DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
                    }
                    break;
                // Call related events
                case 100: // IPTH_EVENT_CALL_STATE_CHANGE
                    // Call events: arg1 102 is on-hook and 101 is off-hook, as the logs name them.
                    // The ApplicationManager call flag is updated before any signalling, so the
                    // loop in phoneCallCheck sees the new value when it wakes.
                    Log.i(LOG_TAG, "IPTH_EVENT_CALL_STATE_CHANGE");
                    // Call status
                    if ( msg.arg1 == 102) {
                        Log.i(LOG_TAG, "IPTH_EVENT_CALL_ON_HOOK");
                        // Notify the waiting thread since phone call is finished.
                        ApplicationManager.setPhoneCallActive(false);
                        // mPhoneCall is non-null only while phoneCallCheck is waiting. The lock
                        // must be held to call signalAll on its condition, and the unlock in
                        // finally lets the waiter take the lock back and return.
                        if (null != mPhoneCall) {
                            try {

                                mPhoneCall.lock();
                                mPhoneCallEvent.signalAll();
                                Log.i(LOG_TAG, "Signal for bloacked phone call check.");
                            } finally {

                                mPhoneCall.unlock();
                            }
                        }
                        
                        if (appMgr != null)
                        {
                            // If the current activity was started with dialog key 106, the log
                            // treats the pause as a Wi-Fi interrupt, and the on-hook event does
                            // not resume the download.
                            boolean bPausedByWifiInterrupt = false;
                            if ((appMgr.getCurrentActivity() != null) && 
                                (appMgr.getCurrentActivity().getIntent().getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1) ==
                                106))
                            {
                                Log.v(LOG_TAG, "download is paused by Wifi Interrupt, not to be resumed by ON_HOOK event");
                                bPausedByWifiInterrupt = true;
                            }                            
                            
                            if(action == 2 && state == 4 && !bPausedByWifiInterrupt)
                            {
                                // With no Wi-Fi and a package over the size limit, a paused
                                // download stays paused. The return leaves handleMessage at once,
                                // which skips the rest of the switch.
                                if (!NetworkStat.isWifiNetworkAvail(mAactiveCareServiceCtxt) &&
                                    CheckWifi.doesPkgSizeExceedLimit(mAactiveCareServiceCtxt)) {

                                    Log.v(LOG_TAG,
                                        "not to resume downloading upon fone call ended since pkg size > limit but no wifi...");
                                    return;
                                }
                                Log.v(LOG_TAG, "resume downloading after fone call ended...");
                                DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
                            }
                        }
                    }
                    else if ( msg.arg1 == 101) {
                        Log.i(LOG_TAG, "IPTH_EVENT_CALL_OFF_HOOK");
                        ApplicationManager.setPhoneCallActive(true);
                        // Off-hook pauses a running download (state 3) with event 4. A download
                        // that is already paused is left as it is.
                        if(action == 2 && state == 3)
                        {
                            Log.i(LOG_TAG, "Pause download.");
                            DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    else {
                        // This part of code should never be accessed.
                        Log.i(LOG_TAG, "This should never be printed.");
                    }
                    break;

                // Air plane mode events
                case 200:
                    // Airplane events: arg1 201 when airplane mode turns on, 202 when it turns
                    // off; other values do nothing.
                    if (msg.arg1 == 201) {
                        // Air plane on
                        Log.i(LOG_TAG, "IPTH_EVENT_AIRPLANE_ON");

                        Log.i(LOG_TAG, "airplane mode is enabled, check if any active ConfirmDownloadScreen in background...");
                        // If the download confirmation screen is the current activity, it is
                        // answered with response 2 and finished. The break then leaves the switch,
                        // so no pause is posted in that case.
                        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
                        if (null != activity) 
                        {
                            if (activity instanceof ConfirmDownloadScreen)
                            {
                                ConfirmDownloadScreen cds = (ConfirmDownloadScreen)activity;
                                Log.i(LOG_TAG, "airplane mode is enabled. dismiss the Download confirmation screen");
                                cds.notifyUserResponseAndFinish (2);
                                break;
                            }
                        }
                        
                        // Otherwise a running download is paused with event 4; turning airplane
                        // mode off resumes a paused one with event 5.
                        if(action == 2 && state == 3)
                        {
                            DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    else if (msg.arg1 == 202) {
                        // Air plane off
                        Log.i(LOG_TAG, "IPTH_EVENT_AIRPLANE_OFF");
                        if(action == 2 && state == 4)
                        {
                            DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    break;

                // Wifi events
                case 300:
                    // Wi-Fi events: arg1 301 when Wi-Fi is turned on, 302 when it is turned off.
                    if (msg.arg1 == 301) {
                        // Wifi on
                        if(action == 2){
                            // For a paused download, the resume is handed to WaitForWiFiConnection
                            // on a new thread, because that wait blocks and would otherwise stall
                            // this handler's thread.
                            if(state == 4){
                                // If the package is within the size limit and not roaming, the
                                // Wi-Fi wait starts only when mobile data is unavailable. Example:
                                // within the limit, at home, mobile data up, nothing starts. If
                                // the package is over the limit, or the device is roaming, the
                                // else branch always starts the wait.
                                if(!CheckWifi.doesPkgSizeExceedLimit(mAactiveCareServiceCtxt) &&
                                        !NetworkStat.isRoaming()) {

                                    if ((!NetworkStat.isMobileDataNetworkAvail(ApplicationManager.getContext())) && (!NetworkStat.isRoaming())) {
                                        Log.i(LOG_TAG, "Wifi enabled -> post event IPTH_EVENT_PROGRESSBAR_RESUME");
                                        Thread mThread = new Thread(new WaitForWiFiConnection());
                                        mThread.start();
                                    }
                                } else {
                                    Log.i(LOG_TAG, "Wifi enabled -> post event IPTH_EVENT_PROGRESSBAR_RESUME");
                                    Thread mThread = new Thread(new WaitForWiFiConnection());
                                    mThread.start();
                                }
                            } else if (state == 3) {
                                // A running download passes the Wi-Fi-on event to CheckWifi, which
                                // decides what to do with it.
                                CheckWifi.OnWifiEnabled(mAactiveCareServiceCtxt);
                            } else {
                                Log.v(LOG_TAG, "session is not in pause state, no IPTH_EVENT_PROGRESSBAR_RESUME command required");
                            }
                        }else if (action != 3){
                            Log.i(LOG_TAG, "Wifi event manager post event:IPTH_EVENT_CANCEL");
                            boolean checkWifiFlag = CheckWifi.isCheckWifiRequired (mAactiveCareServiceCtxt);
                            Log.v(LOG_TAG, "checkWifiFlag=" + checkWifiFlag);
                            if (checkWifiFlag) {
                                DMENativeInterface.postEvent(1, null);
                            }
                        }
                    }
                    else if (msg.arg1 == 302) {
                        // Wi-Fi turning off while roaming during a running download pauses it at
                        // once. The break skips the preference check below.
                        if (NetworkStat.isRoaming() && action == 2 && state == 3)
                        {
                            Log.i(LOG_TAG, "WIFI OFF -- Roaming ON -- Download In Progress. Pause now.");
                            DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
                            break;
                        }

                        // When no network preference is enabled, a running download is paused only
                        // if the package exceeds the size limit. A session in state 2 is skipped
                        // entirely, and other states are only logged.
                        if (!NetworkPreference.isNetworkPreferenceEnabled() && action == 2 && state != 2)
                        {
                            if (state == 3) {
                                if (CheckWifi.doesPkgSizeExceedLimit(mAactiveCareServiceCtxt)) {
                                    Log.i(LOG_TAG, "Wifi enabled -> post event IPTH_EVENT_PROGRESSBAR_PAUSE");
                                    DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
                                }
                            }
                            else
                            {
                                Log.v(LOG_TAG, "session is in not in progressing  state, no IPTH_EVENT_PROGRESSBAR_PAUSE command required");
                            }
                        }
                    }
                    break;

                // Roaming state events
                case 400: // IPTH_EVENT_ROAMING_STATE
                    Log.i(LOG_TAG, "IPTH_EVENT_ROAMING_STATE");
                    // Sub-event 401 (roaming) pauses a download in any state with event 4.
                    // Sub-event 402 (home) resumes only a paused one with event 5.
                    if ( msg.arg1 == 401 ) {
                        Log.i(LOG_TAG, "IPTH_EVENT_IN_ROAMING");
                        if(action == 2)
                        {
                            DMENativeInterface.postEvent(4, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    else if ( msg.arg1 == 402 ) {
                        Log.i(LOG_TAG, "IPTH_EVENT_IN_HOME");
                        if(action == 2 && state == 4)
                        {
                            DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
                        }
                    }
                    break;

                // Only arg1 503 is acted on, which the log calls a mobile data connection. It
                // applies to a download not in state 2, and only when no network preference is
                // enabled.
                case 500:
                    if (!NetworkPreference.isNetworkPreferenceEnabled() && msg.arg1 == 503
                            && action == 2 && state != 2) {
                        Log.i(LOG_TAG, "Mobile data network connected....");
                        CheckWifi.OnMobileDataNetworkConnected(mAactiveCareServiceCtxt);
                    }
                    break;

                // Sent by the phone state listener and by the Wi-Fi receiver in
                // AvailableDataNetworkCheck. When neither flag shows a network, or no wait is in
                // progress, the message is dropped.
                case IPTH_EVENT_AVAILABLE_DATA_NETWORK_BEFORE_FDM:
                    Log.v(LOG_TAG, ">>>>> IPTH_EVENT_AVAILABLE_DATA_NETWORK_BEFORE_FDM");
                    Log.i(LOG_TAG, "----- bDataNetworkConnected=" + bDataNetworkConnected + ", nWifiState=" + nWifiState);
                    // Release the thread waiting in AvailableDataNetworkCheck() once mobile data or Wi-Fi is up
                    if ((!bDataNetworkConnected && nWifiState != WifiManager.WIFI_STATE_ENABLED)
                            || mDataNetworkLock == null) {
                        break;
                    }
                    // Signalling under the lock wakes the thread blocked in
                    // AvailableDataNetworkCheck. That thread re-reads bDataNetworkConnected and
                    // nWifiState before it leaves its loop.
                    try {
                        mDataNetworkLock.lock();
                        mDataNetworkLockCondition.signalAll();
                        Log.i(LOG_TAG, ">>>>> Signal for unlock available data network check.");
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.toString());
                    } finally {
                        if (mDataNetworkLock != null) {
                            mDataNetworkLock.unlock();
                        }
                    }
                    break;

                // Only logged; no state changes.
                case 1006:
                    Log.i(LOG_TAG, "DME finalization started...");
                    break;

                // Tells CheckWifi that the session has ended, so it can do its end-of-session
                // handling.
                case 1007:
                    CheckWifi.OnEndOfSession(mAactiveCareServiceCtxt);
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Read by DoCleanUP: when true, the process exits after the engine is torn down. A failed
     * engine init or start sets it to false before stopSelf, so that teardown keeps the process
     * alive. DoCleanUP sets it back to true when it does not exit.
     */
    private boolean fKillProcess = true;
    /**
     * Set to DEVICE_BOOTED_ACTION when a real boot finds an active session with action 3 in state
     * 3 or 4. Callers read it through getIntentAction and clear it with resetIntentAction.
     */
    private String mDeviceBootedAction = null; 
    /**
     * Returned by onBind; bound clients call getService on it to reach this instance directly.
     */
    private final IBinder binder = new ActiveCareServiceBinder();
    public class ActiveCareServiceBinder extends Binder
    {
        public ActiveCareService getService()
        {
            return ActiveCareService.this;
        }
    }

    /**
     * Sets the static manager and context before any request thread reads them, since the system
     * calls onCreate before onStartCommand. It also registers event group 100 with EventsManager,
     * which onDestroy unregisters.
     */
    @Override
    public void onCreate() 
    {
        appMgr = (ApplicationManager) getApplicationContext();
        mAactiveCareServiceCtxt = this;
        
        EventsManager.registerEvent(100);
    }

	/**
	 * Returns the instance stored by onCreate, or null before onCreate has run or after DoCleanUP
	 * has cleared it.
	 */
	public static ActiveCareService get(){
		return (ActiveCareService)mAactiveCareServiceCtxt;
	}

	/**
	 * Engine teardown runs on a separate DoCleanUP thread, so onDestroy returns without waiting
	 * for the engine to exit.
	 */
	@Override
    public void onDestroy() 
    {
        Log.i(LOG_TAG, "ActiveCareService Destroyed.");
        EventsManager.unregisterEvent(100);
        
   		DoCleanUP doCleanUP = new DoCleanUP();
		new Thread(doCleanUP).start();
 
    }
    
    /**
     * Reads the global airplane setting with a default of 0, so a missing value counts as airplane
     * mode off.
     */
    private boolean isAirModeOn(Context context) {
    	
    	int airMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    	return (airMode == 1) ? true : false;    	
    	
    }
    /**
     * Delegates to PhoneOMAService; used together with isWiFiActive to refuse sessions when no
     * network is usable.
     */
    private boolean isDataEnabled() {
    	return PhoneOMAService.getInstance().isPhoneDataEnabled();
    }
    /**
     * Scans every network entry for the type name WIFI and returns true at the first one that is
     * connected. It returns false when the manager or the list is null, or when no entry matches.
     */
    private boolean isWiFiActive(Context inContext) {
    	Context context = inContext.getApplicationContext();
    	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivity != null) {
    		NetworkInfo[] info = connectivity.getAllNetworkInfo();
    		if (info != null) {
    			for (int i = 0; i < info.length; ++i) {
    				if (info[i].getTypeName().equals("WIFI")) {
    					if (info[i].isConnected())
    					{
    						return true;
    					}
    				}
    			}
    		}
    	}
    	return false;
    }

    /**
     * Each call starts a new thread, so several requests can run at once, each sharing the static
     * state. The request thread may sleep, retry and block on waits off the calling thread.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startID) 
    {
        Log.v(LOG_TAG, "onStartCommand().");            
        ProcessSessionRequest processSessionRequest = new ProcessSessionRequest(intent, flags, startID);           
        (new Thread(processSessionRequest)).start();
        return Service.START_REDELIVER_INTENT;
    }
    
    /**
     * One start request. It carries the intent, flags and start ID into run(), which does all the
     * work on its own thread.
     */
    private class ProcessSessionRequest
        implements Runnable
    {

        /**
         * Passed into SessionInfo, so the queued session records the start ID of the request that
         * created it.
         */
        private int mStartID = -1;
        Intent mIntent = null;
        int mFlags = -1;

        public ProcessSessionRequest(final Intent intent, int flags, final int startID) 
        {
            Log.v(LOG_TAG, "ProcessSessionRequest(Intent intent, int flags, int startId).");
            mIntent = intent;
            mFlags = flags;
            mStartID = startID;            
        }
        
        /**
         * Returns true if the folder exists or mkdir creates it. mkdir creates only the last path
         * element, so a missing parent gives false.
         */
        private boolean isFolderExists(String strFolder)
        {
            boolean fRet = true;
            File file = new File(strFolder);
            if (!file.exists()) {
 
                Log.v(LOG_TAG, "Folder:" + strFolder + "\t does not exist,will create it now...");
                if (file.mkdir()) {

                    Log.v(LOG_TAG, "Folder:" + strFolder + " created OK");
                } else {

                    Log.v(LOG_TAG, "Folder:" + strFolder + " created Failed");
                    fRet = false;
                }
            } else {
                Log.v(LOG_TAG, "Folder:" + strFolder + " is exist");
            }

            return fRet;
        }

        @Override
        public void run()
        {
            Log.v(LOG_TAG, "run().");
            
            // AppUncaughtExceptionHandler is implemented to handle the unhandled exceptions
            Thread currentThread = Thread.currentThread();
            // Exceptions that escape run(), including the RuntimeExceptions thrown below, go to
            // AppUncaughtExceptionHandler.
            currentThread.setUncaughtExceptionHandler (new AppUncaughtExceptionHandler());

            // strAction may be null. After the engine starts, a null action only logs a warning,
            // and no session is queued.
            String strAction = mIntent.getAction();
            
            //Initialize DME Engine                
            PhoneOMAService.nInitDMERetryCounter = 0;
            // Up to 3 init attempts, 2 seconds apart, counted in the static PhoneOMAService
            // counter reset above. A manager already marked as initialized skips the loop
            // entirely.
            while ((!appMgr.isDMEInitialzed()) && (PhoneOMAService.nInitDMERetryCounter < 3))
            {
                Log.v(LOG_TAG, "Initializing DME Engine.");
                boolean fRet = DMENativeInterface.initDME(mAactiveCareServiceCtxt);

                if (!fRet) {

                    Log.e(LOG_TAG, "DME initialize failed.times:" + PhoneOMAService.nInitDMERetryCounter);                  
                    SystemClock.sleep(2000);
                    PhoneOMAService.nInitDMERetryCounter ++;
                }
                else{

                    Log.v(LOG_TAG, "DME initialize Success.");
                    // Recording the flag ends the loop and lets later requests skip init until
                    // DoCleanUP clears it.
                    appMgr.setDMEInitialzedFlag(fRet);
				}
            }            
            
			if (appMgr.isDMEInitialzed())
			{
	            //try DME native start
	            int maxStartEngineCount = 3;
	            boolean bStartEngine = false;
	            int iStartEngineCounter = 0;

	            // The bound is inclusive, so up to 4 start attempts run, with a 1 second sleep
	            // after each failure. The counter goes 0, 1, 2, 3, one attempt each, and the loop
	            // ends when it reaches 4.
	            while(iStartEngineCounter <= maxStartEngineCount)
	            {                

	                bStartEngine = DMEFacade.startEngineNative();
	                if(true == bStartEngine)
	                {                    
	                    Log.v(LOG_TAG, "Start DME Engine success!");
	                    break;
	                }
	                else
	                {
	                    SystemClock.sleep(1000);
	                    iStartEngineCounter ++;                
	                    Log.e(LOG_TAG, "DME native start failed. times:" + iStartEngineCounter);
	                }			
	            }

                // When the engine fails to start, a user-initiated or CI_FUMO request is told
                // through the INIT_DME_FAIL_EVENT broadcast. fKillProcess is set to false, so the
                // onDestroy cleanup that stopSelf triggers keeps the process running.
                if (false == bStartEngine) //Failed to start engine!
                {
                    if (strAction != null && (strAction.equals(ActiveCareService.USER_INITIATED_FOTA_ACTION)
                            || strAction.equals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION))) {

                        Log.i(LOG_TAG, "strAction: USER_INITIATED_FOTA_ACTION.");
                        Intent intent = new Intent("com.zenvolio.activecare.INIT_DME_FAIL_EVENT");
                        ApplicationManager.getContext().sendBroadcast(intent);
                    }
                    
                    fKillProcess = false;                              
                    ActiveCareService.this.stopSelf();
                    return;
                }
                else
                {
		            Log.v(LOG_TAG, "onStartCommand :Intent: " + mIntent);
		
		            if ( strAction == null ) {
		                Log.i(LOG_TAG, ".... Warning: the ActiveCare service is started with no action");
		            }
		
		            // Stays null unless the action supplies a payload in the WAP push extra or
		            // builds one, as the status report does.
		            byte[] data = null;
		
		            short sessionType = 0;
		            int sessionInitiator = 0;
		
		            // A pending device-initiated FOTA (CI) is dropped when the engine reports that
		            // the app version has changed.
		            boolean isCIRequired = DMENativeInterface.checkDeviceInitedFota();
                    if (DMENativeInterface.getAppVersionchanged()) {
                        if (isCIRequired) {
                            Log.i(LOG_TAG, "CI is rejected by selfupdate");
                            isCIRequired = false;
                        }
                    }
		            Log.v(LOG_TAG, "isCIRequired = " + isCIRequired);
		            Log.v(LOG_TAG, "strAction = " + strAction);
		            // Actions that set this flag are refused further down when airplane mode is
		            // on, or when neither Wi-Fi nor phone data is available.
		            boolean isJudgeAirMode = false;
		            if (strAction != null) {
                        data = mIntent.getByteArrayExtra(ActiveCareService.WAP_PUSH_DATA);
                        boolean isFromQue = mIntent.getBooleanExtra(ActiveCareService.WAP_PUSH_DATA_EXT, false);
                        // For the CI and FOTA actions, the ci_oma broadcast is sent only when the
                        // HFA, network and FUMO retry session types are all 0. This happens before
                        // the action is mapped below.
                        if (strAction.equals(ActiveCareService.SPRINT_CI_DC_HFA_ACTION) ||
                                strAction.equals(ActiveCareService.SPRINT_CI_DC_USER_ACTION) ||
                                strAction.equals(ActiveCareService.SPRINT_CI_DC_DEV_ACTION) ||
                                strAction.equals(ActiveCareService.SPRINT_CI_PRL_USER_ACTION) ||
                                strAction.equals(ActiveCareService.SPRINT_CI_PRL_DEV_ACTION) ||
                                strAction.equals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION) ||
                                strAction.equals(ActiveCareService.USER_INITIATED_FOTA_ACTION) ||
                                strAction.equals(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION)) {
                                ApplicationManager context = (ApplicationManager) ApplicationManager.getContext();
                                Log.v(LOG_TAG, "retryHFASessionType=" + ApplicationManager.retryHFASessionType + ",retryNetworkSessionType"
                                        + ApplicationManager.retryNetworkSessionType + ",retryFUMOSessionType" + ApplicationManager.retryFUMOSessionType);
                                if (ApplicationManager.retryHFASessionType == 0 &&
                                        ApplicationManager.retryNetworkSessionType == 0 &&
                                        ApplicationManager.retryFUMOSessionType == 0) {
                                    Intent intent = new Intent ("com.zenvolio.activecare.ci_oma");
                                    ApplicationManager.getContext().sendBroadcast(intent);
                                }
                            }
		                // Maps each action to a session type and initiator. For example, WAP push
		                // gives type 4 with initiator 1, user FOTA gives 6 with 3, and device FOTA
		                // gives 7 with 2.
		                if (strAction.equals(ActiveCareService.WAP_PUSH_RECEIVED_ACTION)) {
		                    sessionType = 4;
		                    sessionInitiator = 1;
		                    isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.USER_INITIATED_FOTA_ACTION)) {
		                    // User initiated session
		                    sessionType = 6;
		                    sessionInitiator = 3;
		                    isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION)) {
		                    // Device initiated session
		                    sessionType = 7;
		                    sessionInitiator = 2;
		                    isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.NOTIFICATION_RECEIVED_ACTION)) {
		                    sessionType = 2;
		                    sessionInitiator = 1;
		                    // With no ui mode extra the value is -1, which also leads to the
		                    // dialog. It is launched only when the telephony call state is idle.
		                    if (mIntent.getLongExtra(ActiveCareService.WAP_PUSH_UIMODE, -1) != 1) {
		                        TelephonyManager phoneManager =
		                            (TelephonyManager)mAactiveCareServiceCtxt.getSystemService(Context.TELEPHONY_SERVICE);
		                        if (phoneManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
		                            appMgr.lunchNIStartDialog();
		                        }
		                    }
		                } else if (strAction.equals(ActiveCareService.BOOTSTRAP_RECEIVED_ACTION)) {
		                    sessionType = 3;
		                    sessionInitiator = 1;
		                } else if (strAction.equals(ActiveCareService.SPRINT_CI_DC_HFA_ACTION)) {
		                    sessionType = 10;
                            sessionInitiator = 2;
                            isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.SPRINT_CI_DC_USER_ACTION)) {
		                    sessionType = 11;
		                    sessionInitiator = 3;
		                    isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.SPRINT_CI_DC_DEV_ACTION)) {
		                    sessionType = 12;
                            sessionInitiator = 2;
                            // The CI_DC device request sleeps 7 seconds, and the CI_PRL device
                            // request 6 seconds, on this thread before it continues.
                            SystemClock.sleep(7000);
                            isJudgeAirMode = true;
		                } else if (strAction.equals(ActiveCareService.SPRINT_CI_PRL_USER_ACTION)) {
		                    sessionType = 13;
		                    sessionInitiator = 3;
		                    isJudgeAirMode = true;
		                    isUICCUnlockSession = false;
		                    Log.d(LOG_TAG, "isUICCUnlockSession set to false");
		                } else if (strAction.equals(ActiveCareService.SPRINT_CI_PRL_DEV_ACTION)) {
		                    sessionType = 14;
                            sessionInitiator = 2;
                            SystemClock.sleep(6000);
                            isJudgeAirMode = true;
		                } 
		                else if (strAction.equals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION)) {
		                    sessionType = 15;
                            sessionInitiator = 2;
                            isJudgeAirMode = true;
		                }
		                else if (strAction.equals(ActiveCareService.SPRINT_UICC_UNLOCK_ACTION)) {
		                    sessionType = 13;
                            sessionInitiator = 2;
                            isJudgeAirMode = true;
                            isUICCUnlockSession = true;
                            Log.d(LOG_TAG, "isUICCUnlockSession set to true");
		                } 
                        else if ((strAction.equals(ActiveCareService.DEVICE_BOOTED_ACTION)
                                || strAction.equals("com.zenvolio.activecare.INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING"))
                                && !appMgr.isItDMSessionRecovery()) {
		                    // on boot completed: start with session recovery if there is
		                    // an active or queued session or a pending C.I, else terminate

	                        Log.v(LOG_TAG, "Boot completed recieved.");
	                        // Taken for a boot, or for the initialize action, only when no DM
	                        // session recovery is flagged. A boot that needs recovery goes to
	                        // doDMSessionRecovery further down instead.
	                        Log.v(LOG_TAG, "DMENativeInterface.numberOfSessions() : " + (DMENativeInterface.numberOfSessions()));
	                        Log.v(LOG_TAG, "appMgr.isActiveSession() : " + appMgr.isActiveSession());
	                        Log.v(LOG_TAG, "appMgr.getQueuedSessionsCount()  : " + appMgr.getQueuedSessionsCount());

	                        ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
	                        
	                        // The update module's reboot handling runs only on a real boot with an
	                        // active session, not for the initialize action.
	                        if(strAction.equals(ActiveCareService.DEVICE_BOOTED_ACTION) && null != activeSessionInfo) {
	                            updateModuleRebootHandler();
	                            if((activeSessionInfo.getAction() == 3)
	                                && ((activeSessionInfo.getState() == 3) ||
	                                    (activeSessionInfo.getState() == 4)))
	                            {
	                                mDeviceBootedAction = DEVICE_BOOTED_ACTION;
	                            }
	                        }
                            Log.v(LOG_TAG, "Starting with session recovery");
                            // Type 5 is the recovery session. With a pending CI, the else branch
                            // below replaces it with type 7 and initiator 2.
                            sessionType = 5;
	                        if (!isCIRequired) {
	                            // if there is blur activity to be shown, do it
	                            int iUpdateAlertID = BackgroundActivity.getUserResponseUpdateAlertID();
	                            if (-1 != iUpdateAlertID) {
	                                Log.v(LOG_TAG, "Show update result alert after reboot." + "DlgID :" + iUpdateAlertID);
	                                
	                                appMgr.showBlurActivity(iUpdateAlertID);
	                            }

	                            // With no native sessions, no active session and an empty queue,
	                            // the app is asked to terminate if it can. The deferral keys in
	                            // the status preferences are zeroed with a synchronous commit, and
	                            // the request returns with nothing queued.
	                            if (DMENativeInterface.numberOfSessions() == 0
	                                    && !appMgr.isActiveSession()
	                                    && appMgr.getQueuedSessionsCount() == 0) {
	                                Log.v(LOG_TAG, "Nothing to do");
	                                ApplicationManager mAppMgr = (ApplicationManager) ApplicationManager.getContext();
	                                if (mAppMgr != null) {
	                                    Log.v(LOG_TAG, "call checkAndTerminateApplication() from ActiveCareService..");
	                                    mAppMgr.checkAndTerminateApplication();
	                                }
	                                SharedPreferences.Editor editor = mAactiveCareServiceCtxt.getSharedPreferences("status",
	                                        Context.MODE_PRIVATE).edit();
	                                editor.putInt("defer_update", 0);
	                                editor.putLong("defer_targettime", 0);
	                                editor.commit();
	                                return;
	                            }

	                            // An active session left over with no native session is finished
	                            // unless its action is 2 or 3. Those two actions are kept across
	                            // the reboot.
	                            if (DMENativeInterface.numberOfSessions() == 0 && appMgr.isActiveSession()) {
	                                ActiveSessionInfo activeSession = appMgr.getActiveSession();
	                                if (activeSession.getAction() != 2 && activeSession.getAction() != 3) {
	                                    Log.v(LOG_TAG, "DM active session need to be removed : ");
	                                    appMgr.actionSessionFinished();
	                                }
	                            }
	                        }else{
	                            sessionType = 7;
	                            sessionInitiator = 2;
	                            // A pending CI is not started while roaming, and nothing is
	                            // queued.
	                            if(NetworkStat.isRoaming()){
	                                Log.v(LOG_TAG, "isCIRequired==true, but network is roaming, no C.I fota");
	                                return;
	                            }
	                        }
		                } else if (strAction.equals(ActiveCareService.UPDATE_URI_ACTION)) {
		                    Log.i(LOG_TAG, "Update URI action...");
		                    // Expects a bundle with URI_NAME, URI_VALUE and URI_TYPE. A type
		                    // outside 1 to 11 is replaced by 4; this includes 0, which getInt
		                    // returns when the key is missing.
		                    Bundle b = mIntent.getBundleExtra("com.zenvolio.activecare.uri.change.data");
		                    String uri_name = b.getString("URI_NAME");
		                    String uri_value = b.getString("URI_VALUE");
		                    int uri_type = b.getInt("URI_TYPE");
		                    if (uri_type <= 0 || uri_type > 11) uri_type = 4;
		                    Log.i(LOG_TAG, "uri_name=" + uri_name + ", uri_value=" + uri_value + ", uri_type=" + uri_type);
		
							// A return of 0 counts as success. The reply echoes the name and value
							// only on success, and it carries RESULT in both cases.
							int ret=DMEFacade.mtreeSetNative(uri_name, uri_value, uri_type, false);
		
		                    Log.i(LOG_TAG, "Update URI action...done");
		
		                    // send back the result to caller
		                    Intent in_ret = new Intent("com.zenvolio.activecare.uri.change");
		                    Bundle b_ret = new Bundle();
		                    if(ret== 0){
			                    b_ret.putString("URI_NAME", uri_name);
			                    b_ret.putString("URI_VALUE",uri_value);
			                    b_ret.putBoolean("RESULT",true);  // means success 
		                    } else {
		                    	b_ret.putBoolean("RESULT",false);  // means failed 
		                    }
		                    in_ret.putExtra("com.zenvolio.activecare.uri.change.data",b_ret);
		                    in_ret.setAction("com.zenvolio.activecare.uri.change.ret");
		                    Log.i(LOG_TAG, "send broadcast");
		                    // Sent with URI_RESULT_PERMISSION, so only holders of that permission
		                    // receive the value; the request then returns without queuing a
		                    // session.
		                    sendBroadcast(in_ret, URI_RESULT_PERMISSION);
		                    return;                  	
		                } else if (strAction.equals(ActiveCareService.GET_URI_ACTION)) {
		                    Log.i(LOG_TAG, "Get URI action...");
		                    Bundle b = mIntent.getBundleExtra("com.zenvolio.activecare.uri.get.data");
		                    String uri_name = b.getString("URI_NAME");
		                    Log.i(LOG_TAG, "uri_name=" + uri_name);
		
		                    // A null value from the tree is reported as RESULT false, with no name
		                    // or value in the reply bundle.
		                    String uri_value=DMEFacade.mtreeGetNative(uri_name);
		
		                    Log.i(LOG_TAG, "Get URI action...done");
		
		                    // send back the result to caller
		                    Intent in_ret = new Intent("com.zenvolio.activecare.uri.get.ret");
		                    Bundle b_ret = new Bundle();
		                    if(uri_value!=null){
		                    	Log.i(LOG_TAG, "uri get value ="+uri_value);
			                    b_ret.putString("URI_NAME", uri_name);
			                    b_ret.putString("URI_VALUE",uri_value);
			                    b_ret.putBoolean("RESULT",true);  // means success 
		                    } else {
		                    	b_ret.putBoolean("RESULT",false);  // means failed 
		                    }
		                    in_ret.putExtra("com.zenvolio.activecare.uri.get.data",b_ret);
		                    in_ret.setAction("com.zenvolio.activecare.uri.get.ret");
		                    Log.i(LOG_TAG, "send broadcast");
		                    sendBroadcast(in_ret, URI_RESULT_PERMISSION);
		                    return;                  	
		                } else if (strAction.equals(ActiveCareService.REPORT_OP_STATUS_ACTION)) {
	                   		Log.i(LOG_TAG, "Report operation (e.g. LAW factory reset) status action...");
	                        // While roaming, the status report is skipped entirely and no session
	                        // is queued.
	                        if(NetworkStat.isRoaming()) {
	                            Log.v(LOG_TAG, "network is roaming, couldn't send generic alert...");
	                            return;
	                        }
		                    Bundle b = mIntent.getBundleExtra("com.zenvolio.activecare.op.status.data");
		                    String dm_corr = b.getString("BLOB_INC_CORRELATOR");
		                    String op_status = b.getString("STATUS_OF_OPERATION");
		                    Log.i(LOG_TAG, "dm_corr=" + dm_corr + ", op_status=" + op_status);
                            
                            // The payload is a status code and the correlator, separated by a
                            // newline. IPTH_HAL_OK becomes "1200" followed by the correlator line;
                            // any other status becomes "1450". It is encoded with the platform
                            // default charset.
                            String s = (op_status.equals("IPTH_HAL_OK")) ? "1200" : "1450";
                            data = (s + "\n" + dm_corr).getBytes();
		                    sessionType = 8;
	                   		Log.i(LOG_TAG, "Report operation (e.g. LAW factory reset) status action...start IPTH_SESSION_TYPE_GENERIC_ALERT");
	                   	} else if (strAction.equals(ActiveCareService.DEVICE_BOOTED_ACTION) && appMgr.isItDMSessionRecovery()) {
							Log.i(LOG_TAG, "DM session recovery case for DEVICE_BOOTED_ACTION.");
                            // get the action state and state for the running session and function accordingly
                            doDMSessionRecovery();
                            return;
	                   	} else {
	                        // Log a event saying that the action is not recognized
	                        Log.i(LOG_TAG, "..... Warning: not handling action: " + strAction);
	                    }

					// When airplane mode is on, or no network is usable, the retry counters and
					// retry session types are cleared, an information dialog is shown and nothing
					// is queued. The no-network branch leaves the FUMO counter and
					// retryFUMOSessionType unchanged.
					if(isJudgeAirMode){
                        if (isAirModeOn(mAactiveCareServiceCtxt)) {
                        	ApplicationManager mMgr=(ApplicationManager)ApplicationManager.getContext();
                            ApplicationManager.nHFACIDCRetryCnt = 0;
                            ApplicationManager.retryHFASessionType = 0;
                            ApplicationManager.retryNetworkSessionType = 0;
                            PhoneOMAService.setNetworkRetryCounter(0);
                            PhoneOMAService.setFUMONetworkRetryCounter(0);
                            ApplicationManager.retryFUMOSessionType = 0;
                            Log.i(LOG_TAG, "Device is in air plane mode ,can not start session");
                            mMgr.lunchInformationDialog(mAactiveCareServiceCtxt.getResources().getString(R.string.STR_AIR_PLANE_MODE));
                            return;

                        } 
                        
                        if ( !isWiFiActive(mAactiveCareServiceCtxt) && !isDataEnabled() )
                        {
                        	ApplicationManager mMgr=(ApplicationManager)ApplicationManager.getContext();
                            ApplicationManager.nHFACIDCRetryCnt = 0;
                            ApplicationManager.retryHFASessionType = 0;
                            ApplicationManager.retryNetworkSessionType = 0;
                            PhoneOMAService.setNetworkRetryCounter(0);
                            Log.i(LOG_TAG, "Wifi and phone data  disabled,can not start session");
                            mMgr.lunchInformationDialog(mAactiveCareServiceCtxt.getResources().getString(R.string.STR_NO_NETWORK));
                            return;

                        }
                    }
                    // Queues the session. Any failure is rethrown as a RuntimeException, which
                    // reaches the uncaught handler installed at the start of run().
                    SessionInfo sessionInfo = new SessionInfo();
                    try
                    {
                        sessionInfo.setSessionInfo(data, sessionType, mStartID, sessionInitiator);
                        Log.i(LOG_TAG,"invoking addSession()");
                        appMgr.addSession(sessionInfo);
                    }
                    catch (Exception e)
                    {
                        Log.e(LOG_TAG, "Exception from addSession." + e.toString());
                        throw new RuntimeException();
                    }
		          
		            // isFromQue is read in the WAP push block above, so it is false whenever the
		            // action was null.
		            Log.i(LOG_TAG,"appMgr.isActiveSession="+appMgr.isActiveSession()+", sessioncount="+appMgr.getQueuedSessionsCount()+", isFromQue="+isFromQue);
		            // Start the session when there is an active session and nothing else is queued, the
                    // request comes from the queue or it is a boot recovery
                    if (appMgr.isActiveSession() && 
                         (appMgr.getQueuedSessionsCount() == 0||isFromQue ||sessionType==5 )) 
                    {

		                // If phone call is in progress wait until phone call is finished.
		                phoneCallCheck();
		
		                // Wait for a data network before starting when the active session needs one
		                ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		                // A session with action 3 at state 6 or later needs a network. If none is
		                // available, the thread blocks in AvailableDataNetworkCheck until mobile
		                // data connects or Wi-Fi is enabled.
		                if (activeSessionInfo.getAction() == 3 &&
		                    activeSessionInfo.getState() >= 6) {
		
		                    // Check if network is unreachable
		                    if (!NetworkStat.isDataNetworkAvail(mAactiveCareServiceCtxt)) {
		                      // Network is unreachable. Data network should be ready when this method returns.
		                      AvailableDataNetworkCheck();
		                    }
		                }
		                
			            // When a Wi-Fi check is required, CheckWifi gets the first chance to start
			            // session types 7, 2 and 4, or any CI session. If it reports not started,
			            // or was not asked, the engine starts the session directly.
			            boolean checkWifiFlag = CheckWifi.isCheckWifiRequired (mAactiveCareServiceCtxt);
			            Log.v (LOG_TAG, "checkWifiFlag=" + checkWifiFlag);
		                boolean sessionHasStarted = false;		                
			            
		                if (((sessionType == 7)
		                    || (sessionType == 2)
		                    || isCIRequired
			     	        || sessionType == 4 ) && checkWifiFlag)
		                {
		                    // additional processing done in the OnBeginOfSession
		                    sessionHasStarted = CheckWifi.OnBeginOfSession(mAactiveCareServiceCtxt,
		                                                                   sessionType,
		                                                                   data);
		                }

	                    if (!sessionHasStarted)
	                    {
                            DMENativeInterface.startSession(sessionType, data);
                        }
                        return;
		            } else {
		
		                // Nothing is started here; the session was already handed to addSession
		                // above.
		                Log.e(LOG_TAG, "Start Service ,Didnt perform any action to start session for sessionType: " + sessionType);
		            }
                    }
                    return;
                }
			} 
			else {
                // When DME init failed all 3 attempts, the path is the same as an engine start
                // failure: a broadcast for user FOTA or CI_FUMO, then stopSelf with the process
                // kept.
                if (strAction != null && (strAction.equals(ActiveCareService.USER_INITIATED_FOTA_ACTION)
                            || strAction.equals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION))) {
                    Log.i(LOG_TAG, "strAction: USER_INITIATED_FOTA_ACTION.");
                    Intent intent = new Intent("com.zenvolio.activecare.INIT_DME_FAIL_EVENT");
                    ApplicationManager.getContext().sendBroadcast(intent);
                }
                
                fKillProcess = false;
                ActiveCareService.this.stopSelf();
                return;
            }
			
        }

        /**
         * Returns true only when the active network is connected and its state name equals
         * CONNECTED. Any exception is logged and gives false.
         */
        private boolean isNetworkConnected(Context context)
        {
            try
            {
                ConnectivityManager connectivity =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if ( connectivity != null ) {

                    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                  
                    if ( networkInfo != null && networkInfo.isConnected()) {
                        
                        String state = networkInfo.getState().toString();

                        if(state.equalsIgnoreCase("CONNECTED"))
                        {
                            return true;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                Log.v("error", e.toString());
            }

            return false;
        }


        /**
         * Chooses an action from the initiator and the stored DM session state, for states 1 to 5.
         * Network-initiated (1) with no action restarts the same type when the state is below 3,
         * and otherwise finishes it. User-initiated (3) with action 1 or -1 restarts type 6.
         * Device-initiated (2) with no action restarts type 7. Anything else is only logged.
         */
        private void doDMSessionRecovery()
        {

            int iDMActionState = 0;
            int iSeesionState = 0;
            int iSessionType = 0;
            int sessionInitiator = 0;

            // check for any active sessions and function accordingly
            ActiveSessionInfo activeSessionInfo = null;
            
            Log.i(LOG_TAG, "doDMSessionRecovery because of DM session interrupt.");
            activeSessionInfo = appMgr.getActiveSession();
            if (null != activeSessionInfo)
            {
                // update dm state, it is set by PhoneOMAService
                iSeesionState = activeSessionInfo.getDMSessionState();
               
                sessionInitiator = activeSessionInfo.getSessionInitiator();
                iSessionType = activeSessionInfo.getSessionType();
               
                //update action state
                int iActionOfActiveSession = activeSessionInfo.getAction();
                int iStateOfActiveSession = activeSessionInfo.getState();
                Log.i(LOG_TAG, "doDMSessionRecovery ActiveSessionInfo : " +
                                "\ndmSessionState :" + iSeesionState +
                                "\nactiveSessionInitiator :" + sessionInitiator +
                                "\nactiveSessionType :" + iSessionType +
                                "\nactiveSessionAction :" + iActionOfActiveSession +
                                "\nactiveSessionState :" + iStateOfActiveSession);
                
                if ((iActionOfActiveSession == -1) &&
                    (iSeesionState >= 1) &&
                    (iSeesionState <= 5) &&
                    sessionInitiator == 1) {

                    // Example: a network-initiated session of type 4 in DM state 2 restarts as
                    // restartFOTA(501, 4, 1); in state 4 it is discarded.
                    if (iSeesionState < 3) {

                        Log.i(LOG_TAG, "doDMSessionRecovery for NI SDM or FOTA.Recover the session.");                        
                        appMgr.restartFOTA(501, iSessionType, sessionInitiator);
                    } else {

                        Log.i(LOG_TAG, "doDMSessionRecovery for NI SDM or FOTA.Just discard the session.");
                        appMgr.actionSessionFinished();
                        
                    }
                } else if (((iActionOfActiveSession == 1) ||
                               (iActionOfActiveSession == -1)) &&
                              ((iSeesionState >= 1) &&
                               (iSeesionState <= 5)) && sessionInitiator == 3) {
                    Log.i(LOG_TAG, "doDMSessionRecovery for UI FOTA.Restart UI FOTA session.");
                    appMgr.restartFOTA(501, 6, 3);

                } else if ((iActionOfActiveSession == -1) &&
                               (iSeesionState >= 1) &&
                               (iSeesionState <= 5) &&
                               sessionInitiator == 2) {

                    Log.i(LOG_TAG, "doDMSessionRecovery for UI FOTA.Restart CI FOTA session.");
										 	
                    appMgr.restartFOTA(501, 7, 2);						 	
                } else {

                    Log.w(LOG_TAG, "doDMSessionRecovery for which session.");
                }
            }            
        }


        /**
         * Does nothing unless the deferrer validates. Otherwise the update manager's reboot
         * handling returns an alert ID, and the deferrer takes the current update type before it
         * handles that ID.
         */
        private void updateModuleRebootHandler() {
            UpdateManager updateMgr = appMgr.updateManager();
            Deferrer d = appMgr.deferrer();

            if (!d.validate()) {

                return;
            }
            int alert_id = updateMgr.handleDeviceReboot();
            d.setUpdateType(appMgr.getUpdateType());
            d.handleDeviceReboot(alert_id);
        }
    }
    /**
     * Runs on its own thread because isWifiConnectionReady is given 120 and may block. Event 5 is
     * posted only when it reports ready.
     */
    private static class WaitForWiFiConnection implements Runnable{
        @Override
        public void run() {
            if(true==NetworkStat.isWifiConnectionReady(120L))
            {
                Log.i(LOG_TAG, "Wifi enabled and connected -> post event IPTH_EVENT_PROGRESSBAR_RESUME");
                DMENativeInterface.postEvent(5, DMENativeInterface.aCancelFumoCallback);
            }
            else
            {
                Log.i(LOG_TAG, "Wifi enabled and not connected -> post event IPTH_EVENT_PROGRESSBAR_RESUME");
            }
        }   
    }

    /**
     * Blocks the request thread while a call is active. If the flag is already false, it returns
     * at once. The loop re-tests the flag after every wakeup and then runs the data-network check
     * with true and 180. An interrupt or other failure becomes a RuntimeException.
     */
    private void phoneCallCheck() {
    	
     	if (ApplicationManager.isPhoneCallActive()) {
	            try {
	                // The fields are assigned before lock() so the handler's on-hook branch can
	                // find them. await releases the lock while waiting, which lets the handler
	                // take it to signal.
	                mPhoneCall = new ReentrantLock();
	                mPhoneCallEvent = mPhoneCall.newCondition();
	                mPhoneCall.lock();
	                Log.v(LOG_TAG, "Waiting for phone call to finish.");
	                while (ApplicationManager.isPhoneCallActive()) {
	                    mPhoneCallEvent.await();
	                }
	                NetworkStat.isDataNetworkAvail(ApplicationManager.getContext(),
					true, 180L);
	                Log.v(LOG_TAG, "Phone call wait finished.");
	                
	            } catch (Exception e) {
	                Log.e(LOG_TAG, e.toString());
	                throw new RuntimeException();
	            } finally {
	
	                // Releasing and nulling both fields marks the end of the wait. After that, the
	                // handler skips signalling.
	                mPhoneCall.unlock();
	                mPhoneCall = null;
	                mPhoneCallEvent = null;
	            }
     	}

    }

    /**
     * Blocks the calling thread until mobile data reports connected or Wi-Fi reports enabled. The
     * phone state listener and a Wi-Fi receiver both forward changes to the handler, which signals
     * the condition. The loop then re-tests both flags before it leaves.
     */
    private void AvailableDataNetworkCheck() {

        Log.v(LOG_TAG, ">>>>> AvailableDataNetworkCheck() invoked");

        // register phone state listener
        bDataNetworkConnected = false;
        // Both flags are reset before anything is registered, so values from an earlier wait
        // cannot end this one at once.
        nWifiState = WifiManager.WIFI_STATE_DISABLED;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mDataNetworkLock = new ReentrantLock();
        mDataNetworkLockCondition = mDataNetworkLock.newCondition();
        tm.listen (phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // register broadcast receiver for WiFi enabler state
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // A local copy of the static context; the receiver is registered on it and later
        // unregistered through the static field.
        Context mAactiveCareServiceCtxt = ActiveCareService.mAactiveCareServiceCtxt;
        BroadcastReceiver receiver = 
        new BroadcastReceiver (){

            @Override
            public void onReceive(Context context, Intent intent) {

              String action = intent.getAction();
              Log.i(LOG_TAG, ">>>>> action=" + action);
				
              if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {     	
                  // The state defaults to WIFI_STATE_UNKNOWN when the extra is missing, which
                  // keeps the wait going.
                  nWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                  Message msg = new Message();
                  msg.what = IPTH_EVENT_AVAILABLE_DATA_NETWORK_BEFORE_FDM;
                  getServiceHandler().sendMessage(msg);              
              }
            }
        };
        mAactiveCareServiceCtxt.registerReceiver(receiver, filter);

        // wait for data network connection
        try {

            mDataNetworkLock.lock();
            Log.i(LOG_TAG, ">>>>> Waiting for an available data network...");
            // The loop guards against spurious wakeups, and against handler signals sent for a
            // Wi-Fi state other than enabled.
            while (!bDataNetworkConnected && nWifiState != WifiManager.WIFI_STATE_ENABLED) {
                mDataNetworkLockCondition.await();
            }

            // unregister phone state listener
            tm.listen (phoneStateListener, PhoneStateListener.LISTEN_NONE);

            // Called with true and 180 after a network appears, as phoneCallCheck does after a
            // call ends.
            NetworkStat.isDataNetworkAvail(ApplicationManager.getContext(),
                true, 180L);

            Log.i(LOG_TAG, ">>>>> Network status ready.");
        } catch (Exception ex) {
            
            Log.e(LOG_TAG, ex.toString());
            throw new RuntimeException();
        } finally {

            if (null != mDataNetworkLock) {
                
                mDataNetworkLock.unlock();
                mDataNetworkLock = null;
                mDataNetworkLockCondition = null;
            }

            // Runs in finally, so the Wi-Fi receiver is unregistered on both normal and
            // exceptional exit.
            if (null != receiver) {

                ActiveCareService.mAactiveCareServiceCtxt.unregisterReceiver(receiver);
            }
        }
        
        return;

    }
    
    /**
     * Runs on its own thread after onDestroy. It clears the static context and exits the native
     * engine. It then clears the init flag, so the next request initializes again, and drops the
     * manager reference. Finally it exits the JVM when fKillProcess is true.
     */
    private class DoCleanUP implements Runnable
    {
        @Override
        public void run()
        {
            // AppUncaughtExceptionHandler is implemented to handle the unhandled exceptions
            Thread currentThread = Thread.currentThread();
            currentThread.setUncaughtExceptionHandler (new AppUncaughtExceptionHandler());

            //exit from DMEEngine            
            mAactiveCareServiceCtxt = null;
            DMENativeInterface.exitEngine();
			//need to reset the DMEInitialze flag
			appMgr.setDMEInitialzedFlag(false);	    		
			mAactiveCareServiceCtxt = null;
			appMgr = null;
            
            Log.i(LOG_TAG, "DMEEngine deinitialized - ActiveCareService OnDestroy.");                          
            
            // System.exit ends the process, so the reset below runs only when the exit was
            // suppressed.
            if (fKillProcess) {
            	System.runFinalization();
                System.exit(0);
            }
            
            fKillProcess = true;
        }
    }
    
    /**
     * Groups telephony network types into names for logging. For example, HSPA gives "3GPPLegacy",
     * EVDO_A gives "HRPD", and any type not listed, such as LTE, gives "UNKNOWN".
     */
    private static String getNetworkTypeString (int networkType) {

        String networkTypeString = "UNKNOWN";

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeString = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeString = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeString = "3GPPLegacy";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeString = "HRPD";
                break;
            default:
                break;
        }

        return networkTypeString;
    }
    
   /**
    * Returns DEVICE_BOOTED_ACTION after a boot that found a download-related session, or null when
    * not set or after a reset.
    */
   public String getIntentAction(){
        return mDeviceBootedAction;
    }
   
    /**
     * Clears the boot marker and returns the cleared value, which is null.
     */
    public String resetIntentAction(){
        mDeviceBootedAction = null;
        return mDeviceBootedAction;
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
 
  /**
   * Used by the phone state listener and the Wi-Fi receiver to reach the shared static handler.
   */
  public static Handler getServiceHandler(){
	  return cbHandle;
  }
}
