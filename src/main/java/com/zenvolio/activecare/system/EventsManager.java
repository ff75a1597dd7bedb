/*
 * Turns Android telephony, airplane-mode, wifi and connectivity callbacks into messages for the
 * ActiveCare service handler, with a category code in what and a detail code in arg1.
 * registerEvent and unregisterEvent map a category code to one of the static listeners and attach
 * or detach it through the application context or TelephonyManager. The listeners share static
 * state: the active-call flag, the roaming flag and the failover countdown timer. Callers start
 * the timer with startNetworkFailoverTimer. A later connected failover broadcast cancels it and
 * reports failover; otherwise it reports a timeout when it expires.
 */
package com.zenvolio.activecare.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.NetworkPreference;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.innodme.util.Log;

/**
 * This class listens to various device events (like call state, airplane mode,
 * wifi and connectivity changes) that are relevant for ActiveCare service.
 * 
 * This class defines the event constants (* IPTH_EVENT_*) and exposes the APIs
 * to register and unregister events from each ActiveCare module.
 */

public class EventsManager {
    protected static final String LOG_TAG = "EventsManager";
    /**
     * Sent as arg1 with the IPTH_EVENT_ROAMING_STATE category by the cell-location listener when
     * it detects roaming.
     */
    protected static final int IPTH_EVENT_ROAMING = 0;

    /***************************************************************************************
     * ACTIVE EVENTS * *
     ***************************************************************************************/
    public static final int IPTH_EVENT_CALL_STATE_CHANGE = 100;
    /**
     * Codes come in groups of a hundred: the round value is the category put in Message.what, and
     * the next values are the detail codes put in arg1. For example, airplane mode on is what=200
     * with arg1=201.
     */
    public static final int IPTH_EVENT_CALL_OFF_HOOK = 101; // active
    public static final int IPTH_EVENT_CALL_ON_HOOK = 102; // active
    public static final int IPTH_EVENT_AIRPLANE_MODE_CHANGE = 200;
    public static final int IPTH_EVENT_AIRPLANE_ON = 201; // active
    public static final int IPTH_EVENT_AIRPLANE_OFF = 202; // active
    public static final int IPTH_EVENT_WIFI_STATE_CHANGE = 300;
    public static final int IPTH_EVENT_WIFI_ON = 301; // active
    public static final int IPTH_EVENT_WIFI_OFF = 302; // active
    public static final int IPTH_EVENT_ROAMING_STATE = 400;
    public static final int IPTH_EVENT_IN_ROAMING = 401; // active
    public static final int IPTH_EVENT_IN_HOME = 402; // active
    public static final int IPTH_EVENT_CONNECTIVITY_STATE_CHANGE = 500;
    public static final int IPTH_EVENT_CONNECTIVITY_FAILOVER = 501; //active
    public static final int IPTH_EVENT_CONNECTIVITY_FAILOVER_TIMEOUT = 502; //active
    public static final int IPTH_EVENT_CONNECTIVITY_MOBILE_DATA_CONNECTED = 503; //active
    /**
     * Holds the same value, 500, as IPTH_EVENT_CONNECTIVITY_STATE_CHANGE, so registerEvent and
     * unregisterEvent match it in the earlier connectivity branch.
     */
    public static final int IPTH_EVENT_CONN_STATE_CHANGE = 500;

    // Constants for connectivity listener
    private final static int NETWORK_FAILOVER_TIMEOUT = 120000; // 2 min
    /**
     * The failover timer ticks once per second, so the 120000 ms timeout gives about 120 ticks
     * before onFinish.
     */
    private final static int COUNTDOWN_INTERVAL = 1000;

    /**
     * Written from telephony callbacks. It records whether a ringing or off-hook state came
     * before, so that an idle report produces an on-hook message only after a call.
     */
    private static volatile boolean isThereAnActivePhoneCall = false;
    /**
     * Set once roaming has been reported; it lets a later non-roaming cell change report the
     * return to the home network. Nothing shown clears it.
     */
    private static boolean isRoamingExecuted = false;

    // Connectivity timer
    private static CountDownTimer networkFailoverTimer = null;
    /**
     * Number of ticks seen by the current failover timer; reset to 0 each time the timer is
     * started.
     */
    private static int count; // in seconds

    /**
     * Reports airplane mode as category 200 with arg1 201 (on) or 202 (off), based on the
     * broadcast's boolean "state" extra.
     */
    private static BroadcastReceiver airplaneModeListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("airplaneModeListener", "Received ACTION_AIRPLANE_MODE_CHANGED");
            // A missing extra reads as false and is therefore reported as airplane mode off.
            boolean state = intent.getBooleanExtra("state", false);
            Message msg = new Message();
            if (state) {
                Log.i(LOG_TAG, "Airplane mode is turned ON");
                msg.what = IPTH_EVENT_AIRPLANE_MODE_CHANGE;
                msg.arg1 = IPTH_EVENT_AIRPLANE_ON;
            } else {
                Log.i(LOG_TAG, "Airplane mode is turned OFF");
                msg.what = IPTH_EVENT_AIRPLANE_MODE_CHANGE;
                msg.arg1 = IPTH_EVENT_AIRPLANE_OFF;
            }
            // The message is dropped if the service has no handler yet. The other listeners call
            // sendMessage directly on the returned handler.
            Handler hdl = ActiveCareService.getServiceHandler();
            if (hdl != null) {
                hdl.sendMessage(msg);
            }
        }
    };
    /**
     * Callback for Phone state.
     */
    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing is reported with the same off-hook code as an answered call, so the service
            // sees one off-hook message per ringing or off-hook callback.
            if (TelephonyManager.CALL_STATE_RINGING == state) { // phone ringing
                Log.v(LOG_TAG, "CALL_STATE_RINGING received");
                isThereAnActivePhoneCall = true;
                /* Notify Active Care Service about off hook. */
                Message msg = new Message();
                msg.what = IPTH_EVENT_CALL_STATE_CHANGE;
                msg.arg1 = IPTH_EVENT_CALL_OFF_HOOK;
                ActiveCareService.getServiceHandler().sendMessage(msg);
            } else if (TelephonyManager.CALL_STATE_IDLE == state) { // phone
                // hangup
                Log.v(LOG_TAG, "CALL_STATE_IDLE received");
                // An idle state with no ringing or off-hook state before it sends nothing, so
                // repeated idle reports give at most one on-hook message per call.
                if (isThereAnActivePhoneCall) {
                    /* Notify telephony events listeners about on hook. */
                    Log.v(LOG_TAG, " IPTH_EVENT_CALL_ON_HOOK");
                    isThereAnActivePhoneCall = false;
                    /* Notify Active Care Service about on hook. */
                    Message msg = new Message();
                    msg.what = IPTH_EVENT_CALL_STATE_CHANGE;
                    msg.arg1 = IPTH_EVENT_CALL_ON_HOOK;
                    ActiveCareService.getServiceHandler().sendMessage(msg);
                }
            } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) { // phone
                // off
                // hook
                Log.v(LOG_TAG, "CALL_STATE_OFFHOOK received");
                isThereAnActivePhoneCall = true;
                /* Notify Active Care Service about off hook. */
                Message msg = new Message();
                msg.what = IPTH_EVENT_CALL_STATE_CHANGE;
                msg.arg1 = IPTH_EVENT_CALL_OFF_HOOK;
                ActiveCareService.getServiceHandler().sendMessage(msg);

            } else {
                // Any other state code clears the flag without notifying the service, so a later
                // idle report sends no on-hook message.
                isThereAnActivePhoneCall = false;
                Log.v(LOG_TAG, "Unknown phone call state received" + state);
            }
        }
    };
    private static PhoneStateListener cellLocationListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // isRoaming currently returns false, so this branch only runs if that method changes.
            if (EventsManager.isRoaming() == true) {
                Log.v(LOG_TAG, "Currently Device using Roaming network");
                Message msg = new Message();
                msg.what = IPTH_EVENT_ROAMING_STATE;
                msg.arg1 = IPTH_EVENT_ROAMING;
                ActiveCareService.getServiceHandler().sendMessage(msg);
                isRoamingExecuted = true;
            }
            else if (isRoamingExecuted == true) {
                // Reached only after a roaming report has set isRoamingExecuted. Every later
                // non-roaming cell change then sends IN_HOME again, because the flag stays set.
                Log.v(LOG_TAG, "Currently Device using Home network ");
                Message msg = new Message();
                msg.what = IPTH_EVENT_ROAMING_STATE;
                msg.arg1 = IPTH_EVENT_IN_HOME;
                ActiveCareService.getServiceHandler().sendMessage(msg);
            }
        }
    };
    private static BroadcastReceiver wifiStateListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(LOG_TAG, "Received WIFI_STATE_CHANGE_ACTION");
            String action = intent.getAction();
            // This receiver is registered only for WIFI_STATE_CHANGED_ACTION, so this
            // network-state branch only logs.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null) {
                        Log.i(
                                LOG_TAG,
                                "Received NETWORK_STATE_CHANGED_ACTION (ignored in wifi state listener) netState = "
                                        + netInfo.getState());
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Only the transitional states are reported: ENABLING sends WIFI_ON and DISABLING
                // sends WIFI_OFF, while ENABLED and DISABLED send nothing. A missing extra reads
                // as UNKNOWN and is only logged.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Registering for a sticky broadcast immediately replays the last one. Skipping it
                // keeps the service from reacting to an old state at registration time.
                if (isInitialStickyBroadcast()) {
                    Log.d(LOG_TAG, "Sticky wifi state broadcast, ignore");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    Log.i(LOG_TAG, "Received WIFI_STATE_CHANGED_ACTION : WIFI_STATE_ON");
                    // Notify Active Care Service about Wifi ON
                    Message msg = new Message();
                    msg.what = IPTH_EVENT_WIFI_STATE_CHANGE;
                    msg.arg1 = IPTH_EVENT_WIFI_ON;
                    ActiveCareService.getServiceHandler().sendMessage(msg);
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    Log.i(LOG_TAG, "Received WIFI_STATE_CHANGED_ACTION : WIFI_STATE_OFF");
                    // Notify Active Care Service about Wifi OFF
                    Message msg = new Message();
                    msg.what = IPTH_EVENT_WIFI_STATE_CHANGE;
                    msg.arg1 = IPTH_EVENT_WIFI_OFF;
                    ActiveCareService.getServiceHandler().sendMessage(msg);
                } else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                    Log.i(LOG_TAG, "Received WIFI_STATE_CHANGED_ACTION : WIFI_STATE_UNKNOWN");
                }
            }
        }
    };
    /**
     * This broadcast receiver listens whenever the connectivity changed.
     */
    private static BroadcastReceiver connectivityStateListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(LOG_TAG, "Received CONNECTIIVTY_CHANGE_ACTION");
            
            /* Check if the intent received is the correct broadcasted intent. */
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // When network preference is enabled, connected and disconnected transitions go to
                // NetworkPreference with the network type, and no message is sent to the service.
                if (NetworkPreference.isNetworkPreferenceEnabled()) {
                    NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    Log.d(LOG_TAG, "Network: " + netInfo.getType() + ", sub: " + netInfo.getSubtype() + ", state: "
                            + netInfo.getState());
                    
                    // As in the wifi listener, the replayed sticky connectivity broadcast
                    // delivered at registration is ignored.
                    if (isInitialStickyBroadcast()) {
                        Log.d(LOG_TAG, "Sticky broadcast, ignore");
                    } else if (netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                        NetworkPreference.onNetworkConnected(netInfo.getType());
                    } else if (netInfo.getState().compareTo(NetworkInfo.State.DISCONNECTED) == 0) {
                        NetworkPreference.onNetworkDisconnected(netInfo.getType(), netInfo.isAvailable());
                    }
                    
                } else {
                    NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // EXTRA_IS_FAILOVER is set by the system when this connection replaced one
                    // that was lost. An absent extra counts as no failover.
                    Boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                    Log.v(LOG_TAG, "Network: " + netInfo.getType() + ", sub: " + netInfo.getSubtype() + ", state: "
                            + netInfo.getState() + ", isFailover=" + isFailover);
                    
                    // One broadcast can send several messages. For example, wifi connecting with
                    // no mobile data available sends WIFI_ON and then CONNECTIVITY_FAILOVER, while
                    // mobile connecting as a failover sends MOBILE_DATA_CONNECTED and then
                    // CONNECTIVITY_FAILOVER.
                    if (isInitialStickyBroadcast()) {
                        Log.d(LOG_TAG, "Sticky broadcast, ignore");
                    } else {
                        
                        /* Listen for Wifi changes. */
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            /* Check for Wifi disconnection. */
                            if (netInfo.getState().compareTo(NetworkInfo.State.DISCONNECTED) == 0) {
                                Log.v(LOG_TAG, "Wifi network disconnected... notify activecare service");
                                // Notify Active Care Service about Wifi OFF
                                Message msg = new Message();
                                msg.what = IPTH_EVENT_WIFI_STATE_CHANGE;
                                msg.arg1 = IPTH_EVENT_WIFI_OFF;
                                ActiveCareService.getServiceHandler().sendMessage(msg);
                            } else if (netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                                Log.v(LOG_TAG, "Wifi network connected... notify activecare service");
                                // Notify Active Care Service about Wifi ON
                                Message msg = new Message();
                                msg.what = IPTH_EVENT_WIFI_STATE_CHANGE;
                                msg.arg1 = IPTH_EVENT_WIFI_ON;
                                ActiveCareService.getServiceHandler().sendMessage(msg);
                            }
                        }
                        
                        /* Check for mobile network connection. */
                        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            // Sent for every mobile CONNECTED broadcast, whether or not it is also
                            // a failover.
                            Log.v(LOG_TAG, "Mobile data network connected...");
                            // Notify Active Care Service about mobile data
                            // connection
                            Message msg = new Message();
                            msg.what = IPTH_EVENT_CONNECTIVITY_STATE_CHANGE;
                            msg.arg1 = IPTH_EVENT_CONNECTIVITY_MOBILE_DATA_CONNECTED;
                            ActiveCareService.getServiceHandler().sendMessage(msg);
                        }
                        
                        /* check if it is about connecting network event */
                        if (netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            Log.v(LOG_TAG, "isFailover=" + isFailover + " Network: " + netInfo.getType() + " CONNECTED");
                            
                            // Counts as a failover when the system flags it, or when wifi connects
                            // while NetworkStat reports no mobile data network. In the second case
                            // wifi is the only data path.
                            if ((isFailover == true)
                                    || 
                                (netInfo.getType() == ConnectivityManager.TYPE_WIFI && NetworkStat.isMobileDataNetworkAvail(context) == false)) {
                                // Notify Active Care Service
                                Message msg = new Message();
                                msg.what = IPTH_EVENT_CONNECTIVITY_STATE_CHANGE;
                                msg.arg1 = IPTH_EVENT_CONNECTIVITY_FAILOVER;
                                ActiveCareService.getServiceHandler().sendMessage(msg);
                                // stop timer
                                if (networkFailoverTimer != null) {
                                    // Cancelling here means onFinish will not run, so a failover
                                    // that arrives before the 2-minute timeout suppresses the
                                    // timeout message.
                                    networkFailoverTimer.cancel();
                                    networkFailoverTimer = null;
                                }
                            }
                            
                        } else if (netInfo.getState().compareTo(NetworkInfo.State.DISCONNECTED) == 0) {
                            Log.v(LOG_TAG, "Network: " + netInfo.getType() + " DISCONNECTED");
                        }
                    }
                }
            }
        }
    };

    /**
     * Category codes that match no branch are ignored. Connectivity code 500 always takes the
     * startConnectivityChangeListener branch.
     */
    public static void registerEvent(int aEventId) {

        if (aEventId == IPTH_EVENT_CALL_STATE_CHANGE) {
            startCallStateListener();
        } else if (aEventId == IPTH_EVENT_AIRPLANE_MODE_CHANGE) {
            startAirplaneModeListener();
        } else if (aEventId == IPTH_EVENT_WIFI_STATE_CHANGE) {
            startWifiStateChangeListener();
        } else if (aEventId == IPTH_EVENT_ROAMING_STATE) {
            startRoamingStateListener();
        } else if (aEventId == IPTH_EVENT_CONNECTIVITY_STATE_CHANGE) {
            startConnectivityChangeListener();
        } else if (aEventId == IPTH_EVENT_CONN_STATE_CHANGE) {
            startConnectivityStateChangeListener();
        } 
    }

    /**
     * Uses the application context from ApplicationManager, so the receiver stays registered until
     * unregisterEvent removes it, independent of any activity.
     */
    private static void startWifiStateChangeListener() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ApplicationManager.getContext().registerReceiver(wifiStateListener, myFilter);
    }

    private static void startConnectivityChangeListener() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ApplicationManager.getContext().registerReceiver(connectivityStateListener, myFilter);
    }

    private static void startAirplaneModeListener() {
        ApplicationManager.getContext().registerReceiver(airplaneModeListener,
                new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    /**
     * The same PhoneStateListener instance is used here and in unregisterEvent; TelephonyManager
     * identifies the listener by instance when it is removed with LISTEN_NONE.
     */
    private static void startCallStateListener() {
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private static void startRoamingStateListener() {
        TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
    }

    private static void startConnectivityStateChangeListener() {

        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ApplicationManager.getContext().registerReceiver(connectivityStateListener, myFilter);
    }

    /**
     * Receiver categories must have been registered first, because Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    public static void unregisterEvent(int aEventId) {

        if (aEventId == IPTH_EVENT_CALL_STATE_CHANGE || aEventId == IPTH_EVENT_ROAMING_STATE) {
            TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Each telephony category has its own listener instance. Removing one with LISTEN_NONE
            // leaves the other's callbacks running.
            PhoneStateListener listener = (aEventId == IPTH_EVENT_ROAMING_STATE) ? cellLocationListener : phoneStateListener;
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        } else if (aEventId == IPTH_EVENT_AIRPLANE_MODE_CHANGE) {
            // Both connectivity codes unregister the same receiver. Because 500 is matched by the
            // first connectivity branch, only that branch runs.
            ApplicationManager.getContext().unregisterReceiver(airplaneModeListener);
        } else if (aEventId == IPTH_EVENT_WIFI_STATE_CHANGE) {
            ApplicationManager.getContext().unregisterReceiver(wifiStateListener);
        } else if (aEventId == IPTH_EVENT_CONNECTIVITY_STATE_CHANGE) {
            ApplicationManager.getContext().unregisterReceiver(connectivityStateListener);
        } else if (aEventId == IPTH_EVENT_CONN_STATE_CHANGE) {
            ApplicationManager.getContext().unregisterReceiver(connectivityStateListener);

        } 
        
    }

    /** Roaming detection is disabled; the device is always treated as on its home network. */
    private static boolean isRoaming() {
        Log.v(LOG_TAG, "EventManger.isRoaming() ignored.");
        // With this fixed result, the cell-location listener never reports roaming and never sets
        // isRoamingExecuted.
        return false;
    }

    /** Start the network failover timer. */
    public static void startNetworkFailoverTimer() {
        
        Log.v(LOG_TAG, "start the network failover timer...");
        // Restarting discards any running timer, so at most one countdown is live and count starts
        // again from zero.
        if (networkFailoverTimer != null) {
            networkFailoverTimer.cancel();
            networkFailoverTimer = null;
        }
        long timerStartValue = NETWORK_FAILOVER_TIMEOUT;
        count = 0;
        // CountDownTimer posts its callbacks to the looper of the thread that calls start, so this
        // method must be called from a thread with a Looper.
        networkFailoverTimer = new CountDownTimer(timerStartValue, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Logs on every fifth tick. For example, ticks with count 0, 5 and 10 log "0
                // seconds", "5 seconds" and "10 seconds", and count then goes up by one per tick.
                if (count % 5 == 0) {
                    Log.v(LOG_TAG, "network failover timer: " + count + " seconds");
                }
                count++;
            }

            @Override
            public void onFinish() {
                Log.v(LOG_TAG, "network failover timeout...");
                // Reached only if no failover broadcast cancelled the timer within
                // NETWORK_FAILOVER_TIMEOUT. The service then gets category 500 with arg1 502.
                Message msg = new Message();
                msg.what = IPTH_EVENT_CONNECTIVITY_STATE_CHANGE;
                msg.arg1 = IPTH_EVENT_CONNECTIVITY_FAILOVER_TIMEOUT;
                ActiveCareService.getServiceHandler().sendMessage(msg);
                // Clearing the reference lets a later connected broadcast skip the cancel, and
                // startNetworkFailoverTimer starts cleanly.
                networkFailoverTimer = null;
            }
        }.start();
    }
}
