/*
 * Keeps firmware-download HTTP traffic on a chosen data network, usually a cellular network with
 * the FOTA capability, optionally Wi-Fi. DM session and download events create or release one
 * shared instance (`g_np`). Connectivity callbacks (`onNetworkConnected`, `onNetworkDisconnected`,
 * `NetworkRequestCallback`) switch `mNetworkType` and pause or resume the download through
 * `DMENativeInterface` events. `onHttpSendRequest` blocks the sending thread on the semaphore in
 * `mReadyLock` until a callback or `forceFOTADataConnection` releases it, or a 10-second wait runs
 * out. `mNetwork`, `mNetworkCallback` and `FotaIsConnected` are static and shared across
 * instances.
 */
package com.zenvolio.activecare.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.system.EventsManager;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Only one live instance at a time, held in `g_np`; it exists from a DM session or download start
 * until `releaseNetworkPreference` clears it.
 */
public final class NetworkPreference {
    /**
     * Once set true after a successful wait, `onHttpSendRequest` returns immediately for later
     * requests until `releaseNetworkPreference` resets it.
     */
    private static boolean FotaIsConnected = false;
    private static final String TAG = "NetworkPreference";
    private Context mCtx;
    private boolean isWifiAllowed;
    private boolean isDownload;
    private boolean isPingpongAllowed;
    /**
     * True while a pause event (4) has been posted to the native engine and no resume event (5)
     * has followed.
     */
    private boolean isDownloadPaused;
    /**
     * Set while a FOTA connection is still coming up. `forceFOTADataConnection` then keeps a
     * pending semaphore instead of treating it as a failed connection.
     */
    private boolean isReconnecting;
    /**
     * Connection type the download is bound to, or -1 when none is chosen yet.
     */
    private int mNetworkType = -1;
    /**
     * Host last routed by `routeToNetwork`; null forces a fresh lookup and route on the next URL.
     */
    private String mHostName;
    /**
     * Holds the semaphore a sender in `onHttpSendRequest` waits on, or null when nobody waits.
     * Releasers take it with `getAndSet(null)` so only one of them can release it.
     */
    private AtomicReference<Semaphore> mReadyLock;
    private static NetworkPreference g_np;
    private static ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Network delivered by the FOTA request callback; cleared when the request is released or the
     * network is lost.
     */
    private static Network mNetwork;
    private static NetworkRequest mNetworkRequest;

    private static final int TYPE_MOBILE_FOTA = 10;
    private static final String NETWORK_PREFERENCE_ENABLED = "NetworkPreferenceEnabled";
    private static final String DOWNLOAD_PKG_OVER_WIFI_PREFERRED = "DownloadPkgOverWifiPreferred";
    private static final String ALLOW_NETWORK_PINGPONG = "AllowNetworkPingpong";
    /**
     * Seconds per wait in `onHttpSendRequest`; the wait repeats while the network reports
     * CONNECTING.
     */
    private static final int MAX_WAITING_TIME_FOR_DATA_NETWORK_READY = 10;

    private NetworkPreference() {
        mCtx = ApplicationManager.getContext();
        mReadyLock = new AtomicReference<>();
    }

    /**
     * When Wi-Fi is the active network this only returns the existing instance (possibly null) and
     * never creates one. Otherwise it creates the instance on first use and registers event 500.
     */
    private static synchronized NetworkPreference getNetworkPreference() {
        ConnectivityManager cm =
                (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.d(TAG, "network type is wifi");
            return g_np;
        }

        if (g_np == null && isNetworkPreferenceEnabled()) {
            g_np = new NetworkPreference();
            EventsManager.registerEvent(500);
        }
        return g_np;
    }

    /**
     * The FOTA request is torn down only if the instance is bound to that network type. The
     * connected flag and the instance are cleared in every case.
     */
    private static synchronized void releaseNetworkPreference() {
        if (g_np != null) {
            if (g_np.mNetworkType == TYPE_MOBILE_FOTA) {
                g_np.mNetworkType = -1;
                g_np.mHostName = null;
                g_np.stopFOTADataConnection();
            }
            FotaIsConnected = false;
            g_np = null;
        }
    }

    /**
     * Caller must hold the class or instance lock, as the name says; callers here are
     * synchronized. If the active network is Wi-Fi, no request is made and the callback stays null
     * after the release below.
     */
    private static void startNewNetworkRequestLocked() {
        Log.w(TAG, "startNewNetworkRequestLocked");
        // Drops any earlier callback first so at most one FOTA request is outstanding.
        if (mNetworkCallback != null)
            releaseRequestLocked(mNetworkCallback);
        ConnectivityManager cm =
                (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                mNetworkRequest = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_FOTA)
                        .build();
                mNetworkCallback = new NetworkRequestCallback();
                if (mNetworkRequest != null) {
                    cm.requestNetwork(mNetworkRequest, mNetworkCallback);
                } else {
                    Log.w(TAG, "startNewNetworkRequestLocked mNetworkRequest is null");
                }
            } else {
                Log.d(TAG, "network type is wifi");
            }
        } else {
            Log.d(TAG, "network is unavailable");
            mNetworkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_FOTA)
                    .build();
            mNetworkCallback = new NetworkRequestCallback();
            if (mNetworkRequest != null) {
                cm.requestNetwork(mNetworkRequest, mNetworkCallback);
            } else {
                Log.w(TAG, "startNewNetworkRequestLocked mNetworkRequest is null");
            }
        }
    }

    /**
     * Also unbinds the whole process from any network. The static callback and network are reset
     * even when `callback` is null.
     */
    private static void releaseRequestLocked(ConnectivityManager.NetworkCallback callback) {
        Log.w(TAG, "releaseRequestLocked");
        if (callback != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Unregistering a callback that is not registered throws
                // `IllegalArgumentException`; that is logged and the unbind still runs.
                cm.unregisterNetworkCallback(callback);
            } catch (java.lang.IllegalArgumentException e) {
                Log.w(TAG, "Unregister network callback exception" + e);
            }
            try {
                // Passing a null `Network` to `bindProcessToNetwork` returns process sockets to
                // the default network.
                cm.getClass().getMethod("bindProcessToNetwork", Network.class).invoke(cm, (Network) null);
            } catch (Exception e) {
                Log.w(TAG, "Unbind process from network exception" + e);
            }
        }
        resetLocked();
    }

    private static void resetLocked() {
        mNetworkCallback = null;
        mNetwork = null;
    }

    /**
     * Returns the FOTA network from the last `onAvailable`, or null if none is up or it was lost.
     */
    public static Network getNetwork() {
        return mNetwork;
    }

    private static class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {

        public NetworkRequestCallback() {
            super();
        }

        /**
         * Binds the whole process to the new network so later sockets use it. Only a successful
         * bind reports the FOTA type as connected, which wakes any waiter in `onHttpSendRequest`.
         */
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.i(TAG, "NetworkCallbackListener.onAvailable: network=" + network);

            mNetwork = network;

            ConnectivityManager cm =
                    (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                Method method = cm.getClass().getMethod("bindProcessToNetwork", Network.class);
                if (null != method) {
                    Log.d(TAG, "try bindProcessToNetwork");
                    // Reflection errors are only printed. The network is still stored in
                    // `mNetwork`, which `onHttpSendRequest` checks after a timed-out wait.
                    boolean result = (boolean) method.invoke(cm, network);
                    Log.d(TAG, "bindProcessToNetwork " + result);
                    if (result) {
                        NetworkPreference.onNetworkConnected(TYPE_MOBILE_FOTA);
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Losing the network releases the request and clears `mNetwork`. The instance's
         * `mNetworkType` is left as is.
         */
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.w(TAG, "NetworkCallbackListener.onLost: network=" + network);

            NetworkPreference.releaseRequestLocked(this);
        }
    }

    /**
     * Does nothing when no instance exists. Branches on whether the connected type is the bound
     * one, a permitted switch to Wi-Fi, or plain mobile data while a FOTA download is paused.
     */
    public static void onNetworkConnected(final int connType) {
        Log.i(TAG, "onNetworkConnected " + connType + "...");

        final NetworkPreference np = g_np;
        if ((np != null))
        {
            if (connType == ConnectivityManager.TYPE_WIFI) {
                Log.i(TAG, "wifi is connected, check if any active ConfirmDownloadScreen in background...");

                // If there's any active ConfirmDownloadScreen
                Activity activity = ApplicationManager.getInstance().getCurrentActivity();
                if (activity != null && (activity instanceof ConfirmDownloadScreen)) {
                    ConfirmDownloadScreen cds = (ConfirmDownloadScreen) activity;
                    // Close the ConfirmDownloadScreen as it's meaningless now
                    Log.i(TAG, "wifi is enabled. dismiss the Download confirmation screen");
                    // Response code 2 is passed to the confirmation screen; the method returns
                    // without touching download state.
                    cds.notifyUserResponseAndFinish(2);
                    // Don't need to continue as download is canceled by ConfirmDownloadScreen
                    return;
                }
            }

            // The bound network came back: resume a paused download and wake a waiting sender.
            // `isWifiAllowed` becomes the ping-pong setting, so Wi-Fi may be used again only if
            // ping-pong is allowed.
            if (connType == np.mNetworkType) {
                // If download was in paused state
                if (np.isDownloadPaused) {
                    // Resuming download
                    DMENativeInterface.postEvent(5,
                            DMENativeInterface.aCancelFumoCallback);
                    np.isDownloadPaused = false;
                    // Updating if Wifi is allowed based on ping-pong allowed state
                    np.isWifiAllowed = np.isPingpongAllowed;
                }

                // If we are waiting for the specific network
                AtomicReference<Semaphore> semRef = np.mReadyLock;
                // Taking the semaphore with `getAndSet(null)` means a concurrent releaser gets
                // null and cannot release twice.
                Semaphore sem = semRef.getAndSet(null);
                if (sem != null)
                    sem.release();
            } else if (connType == ConnectivityManager.TYPE_WIFI && np.isWifiAllowed) {
                // We switched from another network to Wifi
                int oldType = np.mNetworkType;
                np.mNetworkType = connType;
                np.mHostName = null;

                // If we are waiting for the specific network
                AtomicReference<Semaphore> semRef = np.mReadyLock;
                // The waiter's semaphore is taken before the FOTA request is stopped, so the
                // switch to Wi-Fi releases the waiter rather than leaving it blocked.
                Semaphore sem = semRef.getAndSet(null);

                // Moving off FOTA drops its network request and unbinds the process.
                if (oldType == TYPE_MOBILE_FOTA) {
                    np.stopFOTADataConnection();
                }

                // If somebody is waiting for the network readiness
                if (sem != null) {
                    // If the download was paused
                    if (np.isDownloadPaused) {
                        // Resuming it
                        DMENativeInterface.postEvent(5,
                                DMENativeInterface.aCancelFumoCallback);
                        np.isDownloadPaused = false;
                    }
                    sem.release();
                } else if (!np.isDownloadPaused) {
                    // Pausing current download transaction
                    DMENativeInterface.postEvent(4,
                            DMENativeInterface.aCancelFumoCallback);
                    np.isDownloadPaused = true;
                }
            } else if (connType == ConnectivityManager.TYPE_MOBILE &&
                    np.isDownloadPaused &&
                    ((np.mNetworkType == TYPE_MOBILE_FOTA) ||
                            (np.mNetworkType == -1))) {
                // The active network's state is checked, not the FOTA one's. A DISCONNECTED or
                // UNKNOWN state triggers a new FOTA connection attempt, marked as reconnecting.
                NetworkInfo.State ns = np.getNetworkState();
                if ((ns.compareTo(NetworkInfo.State.DISCONNECTED) == 0) ||
                        (ns.compareTo(NetworkInfo.State.UNKNOWN) == 0)) {
                    np.isReconnecting = true;
                    np.forceFOTADataConnection();
                }
            }
        }
    }

    /**
     * Only a loss of the bound type matters; `isAvailable` is only logged. A running download is
     * paused. After a Wi-Fi loss, Wi-Fi stays usable only if ping-pong is allowed. A FOTA
     * connection is then forced.
     */
    public static void onNetworkDisconnected(final int connType, final boolean isAvailable) {
        Log.v(TAG, "onNetworkDisConnected " + connType + "..." + isAvailable);
        NetworkPreference np = g_np;
        if (np != null && connType == np.mNetworkType) {
            if (np.isDownload) {
                DMENativeInterface.postEvent(4,
                        DMENativeInterface.aCancelFumoCallback);
                np.isDownloadPaused = true;
                if (connType == ConnectivityManager.TYPE_WIFI)
                    np.isWifiAllowed = np.isPingpongAllowed;
            }

            np.forceFOTADataConnection();
        }
    }

    public static void onDMSessionStarted() {
        Log.v(TAG, "onDMSessionStarted...");
        // May be null when Wi-Fi is active at session start; then no FOTA connection is attempted.
        NetworkPreference np = getNetworkPreference();

        if (np != null) {
            np.forceFOTADataConnection();
        }
    }

    public static void onDMSessionCompleted() {
        Log.v(TAG, "onDMSessionCompleted...");
        releaseNetworkPreference();
    }

    public static void onDownloadStarted() {
        Log.v(TAG, "onDownloadStarted...");
        NetworkPreference np = getNetworkPreference();

        if (np != null) {
            np.isDownload = true;
            // Both settings are reread from config on each download start. Ping-pong is read only
            // when Wi-Fi is allowed; otherwise it keeps its earlier value.
            np.isWifiAllowed = isDownloadPkgOverWifiEnabled();

            if (np.isWifiAllowed)
                np.isPingpongAllowed = isNetworkPingpongAllowed();

            NetworkInfo ni = np.getActiveNetwork();

            // With Wi-Fi allowed, whatever network is active (Wi-Fi or mobile) is adopted
            // directly. Without an active network, or when Wi-Fi is not allowed, a FOTA connection
            // is forced.
            if (ni != null && np.isWifiAllowed) {
                np.mNetworkType = ni.getType();
                np.mHostName = null;
            } else {
                np.forceFOTADataConnection();
            }
        }
    }

    public static void onDownloadCompleted() {
        Log.v(TAG, "onDownloadCompleted...");
        releaseNetworkPreference();
    }

    /**
     * Reports the state of the active network, falling back to the bound type's network if the
     * reflective call throws. No network at all yields UNKNOWN.
     */
    private NetworkInfo.State getNetworkState() {
        ConnectivityManager cm = getConnectivityManager();
        NetworkInfo ni = null;

        try {
            Method method = Class.forName("android.net.ConnectivityManager")
                    .getMethod("getActiveNetworkInfo");
            if (null != method) {
                ni = (NetworkInfo) method.invoke(cm);
            }
        } catch (Exception e) {
            Log.w(TAG, "getByNameOnNet failed " + e);
            e.printStackTrace();
            // The fallback is skipped when no type is bound (-1), leaving `ni` null.
            if (mNetworkType != -1)
                ni = cm.getNetworkInfo(mNetworkType);
        }

        return (ni != null) ? ni.getState() : NetworkInfo.State.UNKNOWN;
    }

    /**
     * Returns whether the HTTP request may proceed, possibly after blocking up to 10 seconds per
     * attempt. It returns true immediately with no instance or after a previous successful wait.
     * It returns false only when no usable network can be picked.
     */
    public static boolean onHttpSendRequest(final String url) {
        NetworkPreference np = g_np;

        if (np == null || FotaIsConnected) {
            return true;
        }

        // The loop exits on: a connected or unbound network, a released semaphore, a stored FOTA
        // network, or a timeout in any state other than CONNECTING.
        do {
            Semaphore sem = np.mReadyLock.get();
            if (sem == null) {
                NetworkInfo.State ns = np.getNetworkState();
                // A connected network or no bound type needs no wait. The type -1 case is settled
                // after the loop.
                if ((ns.compareTo(NetworkInfo.State.CONNECTED) == 0) ||
                        (np.mNetworkType == -1))
                    break;

                Log.i(TAG, "Currently used data network is not connected, state = " + ns);
                np.isReconnecting = true;

                // A new zero-permit semaphore blocks this thread until a connect callback or
                // `forceFOTADataConnection` releases it.
                sem = new Semaphore(0);
                np.mReadyLock.set(sem);
            }

            boolean bReady = false;
            try {
                Log.i(TAG, "Wait for data network is ready...");
                bReady = sem.tryAcquire(MAX_WAITING_TIME_FOR_DATA_NETWORK_READY, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.e(TAG, "Failed acquiring connection to data network");
            }

            if (bReady) {
                Log.i(TAG, "bReady " + bReady);
                np.isReconnecting = false;
                FotaIsConnected = true;
                break;
            } else if (mNetwork != null) {
                Log.i(TAG, "mNetwork = " + mNetwork);
                onNetworkConnected(TYPE_MOBILE_FOTA);
                np.isReconnecting = false;
                break;
            } else {
                NetworkInfo.State ns = np.getNetworkState();
                Log.i(TAG, "Timeout waiting for data network, state = " + ns);

                // While still CONNECTING the same semaphore stays in `mReadyLock`, so the next
                // pass waits another 10 seconds on it.
                if (ns.compareTo(NetworkInfo.State.CONNECTING) == 0) {
                    Log.i(TAG, "Continue waiting for data network...");
                    continue;
                } else {
                    np.isReconnecting = false;
                }

                // If nobody else took the semaphore and the network is not connected, the FOTA
                // request is dropped and the type reset, so the code below picks the active
                // network.
                sem = np.mReadyLock.getAndSet(null);
                if (sem != null) {
                    if (ns.compareTo(NetworkInfo.State.CONNECTED) != 0) {
                        Log.i(TAG, "Reset current data network type");
                        if (np.mNetworkType == TYPE_MOBILE_FOTA)
                            np.stopFOTADataConnection();
                        np.mNetworkType = -1;
                    }
                }

                break;
            }
        } while (true);

        // With no bound type, the active network is adopted unless it is Wi-Fi and Wi-Fi is not
        // allowed.
        if (np.mNetworkType == -1) {
            NetworkInfo ni = np.getActiveNetwork();
            if (ni == null) {
                Log.e(TAG, "onHttpSendRequest failed, no active data network");
                return false;
            }

            if ((ni.getType() == ConnectivityManager.TYPE_WIFI) &&
                    !np.isWifiAllowed) {
                Log.e(TAG, "onHttpSendRequest failed, can't use data network: " + ni.getType());
                return false;
            }

            np.mNetworkType = ni.getType();
        }

        Log.d(TAG, "Sending HTTP request using data network: " + np.mNetworkType);

        return true;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo getActiveNetwork() {
        return getConnectivityManager().getActiveNetworkInfo();
    }

    /**
     * Doubles as a failure handler. A semaphore that is pending while not reconnecting means an
     * earlier FOTA attempt never completed.
     */
    private synchronized void forceFOTADataConnection() {
        Log.v(TAG, "Switching to FOTA network");
        Semaphore sem = mReadyLock.getAndSet(null);
        if (sem != null &&
                (!isReconnecting)) {
            Log.e(TAG, "Failed connecting to FOTA data network");
            mNetworkType = -1;
            stopFOTADataConnection();
            NetworkInfo ni = getActiveNetwork();
            // Falls back to the active network only if it is mobile, or Wi-Fi when Wi-Fi is
            // allowed; otherwise the type stays -1. The waiter is released either way.
            if (ni != null && (isWifiAllowed || ni.getType() == ConnectivityManager.TYPE_MOBILE)) {
                mNetworkType = ni.getType();
                Log.i(TAG, "Proceed with network: " + mNetworkType);
            }
            sem.release();
        } else {
            ConnectivityManager cm = getConnectivityManager();
            NetworkInfo.State ns = NetworkInfo.State.UNKNOWN;
            NetworkInfo ni = cm.getNetworkInfo(TYPE_MOBILE_FOTA);
            if (ni != null)
                ns = ni.getState();

            Log.v(TAG, "FOTA network " + (ni != null ? ni.getType() : TYPE_MOBILE_FOTA) + " state: " + ns);

            // Reuses a pending semaphore so an existing waiter keeps waiting on the same object.
            mNetworkType = TYPE_MOBILE_FOTA;
            if (sem == null)
                sem = new Semaphore(0);

            mReadyLock.set(sem);

            // CONNECTED is also treated as needing a fresh request, so DISCONNECTED, UNKNOWN and
            // CONNECTED all restart it. Any other state, such as CONNECTING, just waits with the
            // reconnecting flag set.
            if ((ns.compareTo(NetworkInfo.State.DISCONNECTED) == 0) ||
                    (ns.compareTo(NetworkInfo.State.UNKNOWN) == 0)) {
                mHostName = null;
                startNewNetworkRequestLocked();
            } else if (ns.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                // This may be incorrect
                Log.d(TAG, "FOTA network status is connected that may be incorrect");
                mHostName = null;
                startNewNetworkRequestLocked();
            } else {
                isReconnecting = true;
                Log.d(TAG, "FOTA network is intermediate state, wait...");
            }
        }
    }

    private void stopFOTADataConnection() {
        releaseRequestLocked(mNetworkCallback);
    }

    /**
     * Acts only when bound to the FOTA type and returns true for any other type. It returns false
     * if the host cannot be parsed, resolved or routed.
     */
    private boolean routeToNetwork(String url) {
        if (mNetworkType == TYPE_MOBILE_FOTA) {
            // Getting hostname
            String hostName = getHostnameFromUrl(url);
            Log.d(TAG, "host to route: " + hostName);
            if (hostName == null) {
                Log.e(TAG, "Failed getting host name from the URL:" + url);
                return false;
            }
            // Route setup is skipped for the host that was routed last. `equalsIgnoreCase(null)`
            // is false, so a null cache always triggers a lookup.
            if (!hostName.equalsIgnoreCase(mHostName)) {
                // Lookup for hostname address.

                int iAddress = lookupHost(hostName);

                if (-1 == iAddress) {
                    Log.e(TAG, "Wrong host address transformation, result was -1");
                    return false;
                } else {
                    // Setting network route to the hostname

                    if (getConnectivityManager().requestRouteToHost(mNetworkType, iAddress)) {
                        Log.d(TAG, "Routed to host: " + hostName);
                        mHostName = hostName;
                        return true;
                    } else {
                        Log.e(TAG, "Failed to route to the host: " + hostName);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isNetworkPreferenceEnabled() {
        boolean bNetworkPreference = false;
        Context ctx = ApplicationManager.getContext();
        Config.getInstance().updateSettings(ctx, R.xml.initial_config);// Load Database settings from XML file
        // Settings are reloaded, but the result is set to true regardless of their content.
        bNetworkPreference = true;
        Log.v(TAG, NETWORK_PREFERENCE_ENABLED + " =" + bNetworkPreference);
        return bNetworkPreference;
    }

    private static boolean isDownloadPkgOverWifiEnabled() {
        boolean isDownloadPkgOverWifiFlag = false;
        final Context ctx = ApplicationManager.getContext();
        Config.getInstance().updateSettings(ctx, R.xml.initial_config);// Load Database settings from XML file
        // `parseBoolean` yields true only for "true" ignoring case; a missing value gives false.
        isDownloadPkgOverWifiFlag = Boolean.parseBoolean(Config.getInstance().get(DOWNLOAD_PKG_OVER_WIFI_PREFERRED));
        Log.v(TAG, "DownloadOverWifiPreferred=" + isDownloadPkgOverWifiFlag);
        return isDownloadPkgOverWifiFlag;
    }

    private static boolean isNetworkPingpongAllowed() {
        boolean allowNetworkPingpongFlag = true;
        Context ctx = ApplicationManager.getContext();
        Config.getInstance().updateSettings(ctx, R.xml.initial_config);// Load Database settings from XML file
        // The initial true is replaced by the parsed setting, so a missing value gives false.
        allowNetworkPingpongFlag = Boolean.parseBoolean(Config.getInstance().get(ALLOW_NETWORK_PINGPONG));
        Log.v(TAG, "ALLOW_NETWORK_PINGPONG =" + allowNetworkPingpongFlag);
        return allowNetworkPingpongFlag;
    }

    /**
     * Returns null for a malformed URL. No validation of the host beyond what `URL` parsing does.
     */
    private static String getHostnameFromUrl(String server) {
        try {
            String hostName = null;
            URL mURL = new URL(server);
            hostName = mURL.getHost();
            return hostName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves only when a FOTA network is stored; otherwise returns -1. It tries the per-network
     * resolver first and falls back to the default-network `getByName` if the reflective call
     * fails.
     */
    private static int lookupHost(String hostname) {
        int ipAddr = -1;
        InetAddress inetAddress = null;
        if (mNetwork != null) {
            Log.v(TAG, "lookupHost mNetwork.netId = " + mNetwork.toString());
            try {
                Method method = Class.forName("java.net.InetAddress")
                        .getMethod("getByNameOnNet", String.class, int.class);
                if (null != method) {
                    // The network's string form is parsed as the integer network id expected by
                    // `getByNameOnNet`.
                    inetAddress = (InetAddress) method.invoke(null, hostname, Integer.valueOf(mNetwork.toString()));
                }
            } catch (Exception e) {
                Log.w(TAG, "getByNameOnNet failed " + e);
                e.printStackTrace();
                try {
                    inetAddress = InetAddress.getByName(hostname);
                } catch (UnknownHostException e2) {
                    e2.printStackTrace();
                    return ipAddr;
                }
            }
            if (inetAddress == null) {
                return ipAddr;
            }
            byte[] addrBytes;
            int addr;
            addrBytes = inetAddress.getAddress();
            addr = ((addrBytes[3] & 0xff) << 24)
                    | ((addrBytes[2] & 0xff) << 16)
                    | ((addrBytes[1] & 0xff) << 8)
                    | (addrBytes[0] & 0xff);
            return addr;
        }
        return ipAddr;
    }
}
