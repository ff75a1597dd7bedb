/*
 * Connects a native device-management engine, loaded from libdme_main, to the Android side of the
 * app. The static initializer registers a callback, so the engine reaches devCtl for HTTP
 * transport and device properties, reportStatus for lifecycle events, and displayAlert or
 * displayAlert_Fumo for user prompts. initDME must run before any of them: it sets the shared
 * mApplicationContext and the alert queue table, and it prepares the working tree directory from
 * assets before starting the engine. All state is static and shared across engine threads,
 * including the completion codes, cancel flags, the UICC lock type and the response-body buffer,
 * and reportStatus moves the ApplicationManager's active session through its actions and states
 * via setActiveSessState. devCtl also rewrites outgoing request bodies and parses incoming ones,
 * applying the values it finds to global settings, the UICC and modem broadcasts.
 */
package com.zenvolio.activecare.dme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RecoverySystem;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.app.SessionInfo;
import com.zenvolio.activecare.mu2.MU2;
import com.zenvolio.activecare.system.EventsManager;
import com.zenvolio.activecare.teleepoch.ISprintMOPService;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.CheckWifi;
import com.zenvolio.activecare.ui.DlgHfaCIDCWait;
import com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService;
import com.zenvolio.activecare.ui.alert.SDMUnLockerActivity;
import com.zenvolio.activecare.util.BatteryLevel;
import com.zenvolio.activecare.util.NetworkPreference;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.NotificationManager;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.activecare.util.WapPushXmlFile;
import com.zenvolio.hb.http.HttpImplementation;
import com.zenvolio.hb.http.IHttpInterface;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.IDMECallback;
import com.zenvolio.innodme.dev.DevController;
import com.zenvolio.innodme.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so there is one engine bridge per process and all callers share the
 * fields below.
 */
public class DMENativeInterface {
	
	private static final String LOG_TAG = "DMENativeInterface";
	
	/**
	 * Network type codes, numbered consecutively from 0x00 for unknown up to 0x0A.
	 */
	public final static int IPTH_NETWORK_TYPE_UNKNOWN = 0x00;
    public final static int IPTH_NETWORK_TYPE_GPRS = 0x01;
    public final static int IPTH_NETWORK_TYPE_EDGE = 0x02;
    public final static int IPTH_NETWORK_TYPE_UMTS = 0x03;
    public final static int IPTH_NETWORK_TYPE_CDMA = 0x04;
    public final static int IPTH_NETWORK_TYPE_EVDO_0 = 0x05;
    public final static int IPTH_NETWORK_TYPE_EVDO_A = 0x06;
    public final static int IPTH_NETWORK_TYPE_1xRTT = 0x07;
    public final static int IPTH_NETWORK_TYPE_HSDPA = 0x08;
    public final static int IPTH_NETWORK_TYPE_HSUPA = 0x09;
    public final static int IPTH_NETWORK_TYPE_HSPA = 0x0A;
    
    /**
     * Lock states for the UICC. NONE is -1 so it can never equal the digit that devCtl reads from
     * the /SIM/RSSB node and compares with String.valueOf of 0, 1 or 2.
     */
    public final static int UICC_LOCK_TYPE_NONE = -1;
    public final static int UICC_LOCK_TYPE_LOCKED = 0;
    public final static int UICC_LOCK_TYPE_UNLOCKED_FOR_INT = 1;
    public final static int UICC_LOCK_TYPE_UNLOCKED_FOR_ALL = 2;
	
    /**
     * Bundle keys read by the progress service. notifyProgBarActivity fills TOTAL with the percent
     * byte and TYPE with the pType argument.
     */
    public static final String IPTH_PROGBAR_TOTAL = "total";
    public static final String IPTH_PROGBAR_TYPE = "progress_type";
	
	 /* Config keys */
    private static final String WORKING_DIR = "WorkingDirectory";
    /**
     * Keys looked up in Config after initDME loads R.xml.initial_config; TREE_STORAGE and
     * RECOVERY_STORAGE are passed straight to the native init.
     */
    private static final String TREE_STORAGE = "TreeStorageId";
    private static final String RECOVERY_STORAGE = "RecoveryStorageId";
    private static final String DME_MODE = "CooperativeMode";
    private static final String CHECK_WIFI_REQUIRED_FLAG = "CheckWifiRequired";
    private static final String DEVICE_CERTS_ZIP_FILE = "DeviceCertsZipFile";
    
    /**
     * Management tree URI that getPkgLongDescription reads through the native tree getter.
     */
    private static final String URI_PKG_LONG_DESCRIPTION = "./FwUpdate/Flash/Ext/LongDescription";

	
    /**
     * Maps an engine thread id to the queue that displayAlert blocks on and submitAlertResponse
     * fills. It stays null until initDME creates it, and it is recreated on every initDME call.
     */
    private static Hashtable<Long, SynchronousQueue<byte[]>> queUIAlerts;
    /**
     * Holds the partial wake lock between WORKFLOW_STARTED and WORKFLOW_COMPLETED; null means no
     * lock is held.
     */
    private static ScreenOn           mScreenOn = null;
    /**
     * Set only by initDME. Nearly every method dereferences it without a check, so a call that
     * arrives before initDME throws. reportStatus is the one method that tests it and returns
     * early.
     */
    protected static Context mApplicationContext = null; 
    
    /**
     * Cancel callback fetched from the engine when the FUMO progress bar is shown. It is handed
     * back to postEvent(4, ...) to pause a download.
     */
    public static byte[] aCancelFumoCallback = null;
    /**
     * Status of the last DM session. It is written at DMSESSION_COMPLETED, read by the
     * WORKFLOW_COMPLETED handlers, and set back to 0 at the end of most of those paths.
     */
    private static int dmSessionCompletedStatus = 0;
	/**
	 * A value of -1 means no completion code is pending. While it is 0 or more, every
	 * setActiveSessState call copies it into the session's error code, and FUMO_COMPLETED resets
	 * it to -1.
	 */
	private static int fumoCompletionCode = -1;
    private static final String DME_NAME_VERSION_TAG = "DME_NAME_VERSION_TAG";
    private static final String DME_CODE_VERSION_TAG = "DME_CODE_VERSION_TAG";
    /**
     * Parsed from the CheckWifiRequired config key in initDME; Boolean.parseBoolean gives false
     * for a missing key.
     */
    private static boolean isCheckWifiRequired = false;
    /**
     * Set in displayAlert_Fumo to the opposite of the network-preference switch whenever package
     * info arrives.
     */
    private static boolean checkBearer = false;
    
    /**
     * The installed versionName and versionCode, taken from PackageManager by checkAssetsVersion
     * and compared with the values saved in preferences.
     */
    private static String mAppNameVersion = null;
    private static int    mAppCodeVersion = -1;
    /**
     * Set true when a version change wiped the tree while fumo.txt was present; read through
     * getAppVersionchanged.
     */
    private static boolean mAppVersionchanged = false;
    /**
     * Name of the SharedPreferences file that stores the last seen app version under the two
     * version tags above.
     */
    private static String mSharedPreferences = "SharedPreferences"; //the name of the preference file 
	
	/**
	 * File names that deleteFilesFromDir never removes, compared case-insensitively, so that
	 * update and session progress survive a tree reset.
	 */
	private static String[] mPreserveFiles =  {"fumo.txt", "updateStatus.txt", "dme_log.txt", "dme_main.bak", "downloadTime.txt",
		"download_descriptor.txt", "ipthdl_context", "ipthdl_context.bak", "session.txt"};
	
	/**
	 * Used only by initDME, so two concurrent initializations cannot interleave their directory
	 * and config work.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Last progress percent seen. startProgBarActivity sets it to -1 and notifyProgBarActivity
	 * updates it; getFumoDownloadPercent returns it.
	 */
	protected static int lastPercentage;
	
	/**
	 * Singleton HTTP layer that serves every "HTTP" action in devCtl, so all engine requests share
	 * its connection state.
	 */
	private static HttpImplementation httpDME = HttpImplementation.getInstance();

	/**
	 * Set only by postEvent type 1 and cleared by every postEvent. DMSESSION_COMPLETED turns it
	 * into status 17 and clears it.
	 */
	private static boolean isUserCancel;
	
	 static {
	        // A load failure is only logged; the class still initializes and registers the
	        // callback, so the failure shows up later when a native method is called.
	        try {
	            Log.d(LOG_TAG, "Trying to load libdme_main.so");
	            System.loadLibrary("dme_main");
	        } catch (Throwable e) {
	            e.printStackTrace();
	            Log.e(LOG_TAG, "ERROR: Failed loading DME native libraries");
	        }
	        // Adapter that forwards each engine callback to the private static methods below. This
	        // is the only route by which devCtl, reportStatus and the alert methods are reached
	        // from native code.
	        IDMECallback callback = new IDMECallback() {
	            @Override
	            public byte[] devCtl(String propName, String action, byte[] param) {
	                return DMENativeInterface.devCtl(propName, action, param);
	            }

	            @Override
	            public void reportStatus(int status, byte[] param) {
	                DMENativeInterface.reportStatus(status, param);
	            }

	            @Override
	            public byte[] displayAlert(short alertType, String message, String[] options, String inputHint,
	                    int minTimeout, int maxTimeout, int popupTimeout, short inputType, short echoType) {
	                return DMENativeInterface.displayAlert(alertType, message, options, inputHint,
	                        minTimeout, maxTimeout, popupTimeout, inputType, echoType);
	            }

	            @Override
	            public byte[] displayAlert_Fumo(short alertType, String message, String[] options, String inputHint,
	                    int minTimeout, int maxTimeout, int popupTimeout, short inputType, short echoType, String alertDesc,
	                    String PkgName, String ForwardLockMsg, String DDDesc, int UpdateTime, int PkgSize, int severity) {
	                return DMENativeInterface.displayAlert_Fumo(alertType, message, options, inputHint,
	                        minTimeout, maxTimeout, popupTimeout, inputType, echoType, alertDesc,
	                        PkgName, ForwardLockMsg, DDDesc, UpdateTime, PkgSize, severity);
	            }
	        };
	        // Registration happens once at class load, before initDME has set a context.
	        DMEFacade.registerDmeCallback(callback);
	        isUserCancel = false;
	    }
	
	/**
	 * initialize dme engine
	 */
	public static boolean initDME(Context applicationContext) {
		try {
			lock.lock();
			mApplicationContext = applicationContext;
			// DevController needs the context before the engine starts, because the native side
			// may call back into device control during init.
			DevController.setContext(mApplicationContext);
			queUIAlerts = new Hashtable<Long, SynchronousQueue<byte[]>>();
			Config config = Config.getInstance();
			// The initial XML config is applied on every init, so the values read below always
			// come from it merged into the current settings.
			config.updateSettings(mApplicationContext, R.xml.initial_config);
			// The value of the WorkingDirectory key is used twice: as the private app directory
			// name for getDir and as the asset folder that holds the tree files.
			String treeStorageId = config.get(WORKING_DIR);
			// getDir creates the directory when it is missing, with mode 0 (private), so fp
			// normally exists by the time it is verified.
			File fp = applicationContext.getDir(treeStorageId, 0);
			isCheckWifiRequired = Boolean.parseBoolean(Config.getInstance().get(CHECK_WIFI_REQUIRED_FLAG));
			//clear the working directory if the application version changed.
			checkAssetsVersion(fp);
			
			// Runs after the version check. If the version wipe removed tree files, the first
			// missing file fails the check and triggers a second wipe, which only touches
			// non-preserved files again.
			verifyTreeIntegrity(treeStorageId, fp);
			
			//copy the tree files missing in the working directory from assets.
			if (!checkAssets(fp, treeStorageId))
				return false;

	        Log.i(LOG_TAG, "=== initEngineNative ===");
			Log.i(LOG_TAG, "DME Working directory: "+fp.getAbsolutePath());
			// A missing or non-"true" CooperativeMode value gives false.
			boolean mode = Boolean.parseBoolean(Config.getInstance().get(DME_MODE));
			return DMEFacade.initEngineNative(mode, fp.getAbsolutePath(), Config.getInstance().get(TREE_STORAGE),
					Config.getInstance().get(RECOVERY_STORAGE));		
		} finally {
			lock.unlock();
		}
	}

/**
 * Compares each asset file with its copy in the app tree. On the first copy that fails
 * isApplicationTreeFileIsGood, it deletes every non-preserved file in the tree and stops, leaving
 * checkAssets to recopy everything. Files that exist only in the tree are never examined. An
 * IOException from listing the assets is logged and the tree is left as it is.
 */
private static void verifyTreeIntegrity(String pathInAssets, File appTreePath)
{
    try
    {
        Log.i(LOG_TAG, "*****    Verify DME tree integrity    *****");

        // Verify the input arguments.
        if (pathInAssets == null || pathInAssets.length() <= 0 || appTreePath == null || appTreePath.exists() == false)
        {
            Log.w(LOG_TAG, "verifyTreeIntegrity : INVALID ARGUMENTS.");
            return;
        }

        // Get Tree files list from application Assets folder.
        AssetManager assetsManager = mApplicationContext.getAssets();
        // AssetManager.list returns the entries directly under this asset folder, and those are
        // the names checked below.
        String[] listFilesFromAssets = assetsManager.list(pathInAssets);
        List<String> listOfTreeFilesFromAssets = Arrays.asList(listFilesFromAssets);

        // Get Tree files list from application tree directory.                    
        List<String> listOfTreeFilesFromApplicationTree = Arrays.asList(appTreePath.list());

        Log.i(LOG_TAG, "File list from Assets : " + listOfTreeFilesFromAssets.toString());
        Log.i(LOG_TAG, "File list from Application Tree directory : " + listOfTreeFilesFromApplicationTree.toString());
        // An empty tree skips the comparison entirely; checkAssets will copy every asset into it.
        if (listOfTreeFilesFromApplicationTree.size() > 0)
        {
            // application tree has files in it, check files length. If a file
            // is smaller, then it means the
            // app was damaged and we need to delete all files and copy them
            // again from assets.
            Log.i(LOG_TAG, "Assets Path : " + pathInAssets + ". Application Tree path : " + appTreePath.getAbsolutePath());
            // The break after the delete means a single bad file resets the whole tree, and the
            // remaining assets are not checked.
            for (String fileName : listOfTreeFilesFromAssets)
            {
                // Verify application tree file.
                if (isApplicationTreeFileIsGood(appTreePath, pathInAssets, fileName) == false)
                {
                    Log.w(LOG_TAG, "verifyTreeIntegrity : Tree corrupted or does not exist delete application tree and reload from assets.");
                    deleteFilesFromDir(appTreePath);
                    break;
                }
            }
        }
        else
        {
            // no files in application tree, no need to delete anything.
            Log.i(LOG_TAG, "No files in application tree.");
        }
    }
    catch (IOException ioException)
    {
        Log.w(LOG_TAG, "verifyTreeIntegrity : " + ioException.toString());
    }
}

/**
 * A tree file passes when it exists and is at least as long as the asset's available() byte count.
 * For example, an asset of 4096 bytes against a tree file of 4000 bytes fails, while a tree file
 * of 5000 bytes passes. Any exception, such as a missing asset, and any failure to close the
 * stream leave the result false.
 */
private static boolean isApplicationTreeFileIsGood(File appTreePath, String assetsTreePath, String fileName)
{
    boolean isFileGood = false;
    InputStream inputStream = null;

    try
    {
        Log.v(LOG_TAG, "Check if application tree file is good for use. File Name : " + fileName);

        // Verify the input arguments.
        if (fileName != null && fileName.length() > 0 && appTreePath != null && appTreePath.exists()
            && assetsTreePath != null && assetsTreePath.length() > 0)
        {
            AssetManager assetsManager = mApplicationContext.getAssets();

            // Create two files, one in application Tree folder and other in
            // application Assets folder.
            File appTreeFile = new File(appTreePath, fileName);
            // The asset path is built with File so the folder and the name are joined with a '/',
            // and the path is passed to AssetManager.open as a relative asset path.
            File assetsTreeFile = new File(assetsTreePath, fileName);
            inputStream = assetsManager.open(assetsTreeFile.getPath());

            if (appTreeFile == null || assetsTreeFile == null || inputStream == null)
            {
                Log.w(LOG_TAG, "appTreeFile == null || assetsTreeFile == null");
                return false;
            }
            else if (appTreeFile.exists() == false)
            {
                // A missing tree file counts as corruption, so verifyTreeIntegrity wipes the tree
                // and checkAssets then recreates every file.
                Log.w(LOG_TAG, "appTreeFile does not exists.");
                return false;
            }
            else
            {
                // Files are not null and exists in both application Tree and Assets folders.
                Log.v(LOG_TAG, "Get file lengths.");
                long appTreeFileLength = appTreeFile.length();
                // available() on a fresh asset stream is taken as the asset's full size.
                long assetsTreeFileLength = inputStream.available();

                String infoString = String.format("Tree file : %s. Assets File Size : %d. Application Tree file size  : %d. \n", 
                    fileName, assetsTreeFileLength, appTreeFileLength);
                Log.v(LOG_TAG, infoString);
                
                // Check if file have right size.
                if (appTreeFileLength >= assetsTreeFileLength)
                {
                    isFileGood = true;
                    Log.v(LOG_TAG, "File is good to use.");
                }
                else
                {
                    Log.w(LOG_TAG, "appTreeFile size is not correct.");
                }
            }
        }
    }
    catch (Exception exception)
    {
        Log.w(LOG_TAG, "appTreeFile size is not correct. Exception : " + exception.toString());
    }
    finally
    {
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
        catch (Exception exception)
        {
            Log.w(LOG_TAG, "appTreeFile size is not correct. Exception : " + exception.toString());
            // A failed close overrides an earlier positive result, so the file is treated as bad.
            isFileGood = false;
        }

    }

    return isFileGood;
}

	/**
	 * exit dme engine
	 */
	public static void exitEngine() {
		Log.i(LOG_TAG, "=== exitEngineNative ===");
		DMEFacade.exitEngineNative();
		releaseCPU();
	}
	
	/**
	 * start dme engine session
	 * @param sessionType - session type refer to the interface of dme
	 * @param param - session parameter, may be null
	 */
	public static void startSession(int sessionType, byte[] param) {
		Log.i(LOG_TAG, "=== startSessionNative === sessionType="+sessionType+"\tparam is null?"+(param==null));
		DMEFacade.startSessionNative(sessionType, param);
		Log.i(LOG_TAG, "=== startSessionNative done ===");
	}
	
	/**
	 * check if there is dme session is going on.
	 * @return - 0 no session is going on, otherwise, yes
	 */
	public static int numberOfSessions() {
		// The application object must be an ApplicationManager; the cast throws otherwise.
		ApplicationManager ca = (ApplicationManager)mApplicationContext.getApplicationContext();
		if(ca.isDMEInitialzed()) {
			return DMEFacade.numberOfSessionsNative();
		}
		return 0;
	}
	
	/**
	 * post event to engine
	 * @param type - event type refer to the interface of dme
	 * @param param - parameter for notification. 
	 */
	public static void postEvent(int type, byte[] param) {
	    
	    // Clearing both flags on every event means a flag lasts only until the next postEvent. For
	    // example, posting 3 sets isUserCancelDownload, but a following post of 4 clears it before
	    // the pause is handled.
	    isUserCancel = false;

		isUserCancelDownload = false;
		ApplicationManager ca = (ApplicationManager)mApplicationContext.getApplicationContext();
		if(ca.isDMEInitialzed()) {
		    if(type == 4) { // pause
		    	// An action of -1 tells setActiveSessState to keep the current action and change
		    	// only the state.
		    	setActiveSessState (-1, 4);
	            Intent progBarIntent = new Intent(mApplicationContext, NotifyingDownloadProgressBarService.class);
	            progBarIntent.putExtra("com.zenvolio.activecare.PROGRESS_BAR_PAUSE_CMD", true);
	            mApplicationContext.startService(progBarIntent);
		    }else if(type == 3){ // cancel download
				setActiveSessState (-1, 6);
				// The flag is consumed by the next SETREQUESTBODY in devCtl, which rewrites a 200
				// status to 401, and by setActiveSessState, which records 401 when the session
				// state moves to 5.
				isUserCancelDownload = true;
		    	mApplicationContext.stopService(new Intent(mApplicationContext, NotifyingDownloadProgressBarService.class));
	        }else if(type == 5){ // resume
	        	//Now map the event to show the notifying progress bar.
	        	Intent progBarIntent = new Intent(mApplicationContext, NotifyingDownloadProgressBarService.class);
	        	progBarIntent.putExtra("com.zenvolio.activecare.PROGRESS_BAR_PAUSE_CMD", false);
	            mApplicationContext.startService(progBarIntent);
	        	// The service is told to resume before the state moves to 3, which is the same
	        	// state the progress-bar display path sets.
	        	setActiveSessState (-1, 3);
			}
		    else if(type == 1){
		        // DMSESSION_COMPLETED checks this flag and then reports the session as status 17.
		        isUserCancel = true;
		    }
			Log.i(LOG_TAG, "Post event: "+type);
	        // The event goes to the engine after the local state change, so the UI and session
	        // already show pause or cancel when the engine reacts.
	        DMEFacade.postEventNative(type, param);
		}
		Log.i(LOG_TAG, "Post event:completed");
	}
	
	/**
	 * get dme library build info 
	 */
	public static String getBuildInfo() {
		return DMEFacade.getBuildInfoNative();
	}
	
	/**
	 * get dme library firmware version.
	 */
	public static String getFwV() {
		return DMEFacade.getFwVNative();
	}
	
	/**
	 * Reads the package's long description from the engine's management tree.
	 */
	public static String getPkgLongDescription() {
		return DMEFacade.mtreeGetNative(URI_PKG_LONG_DESCRIPTION);
	}

    public static byte[] getCancelCallback() {
        return DMEFacade.getCancelCallbackNative();
    }

    /**
     * Returns false whenever the mobile subsystem is unavailable; the engine is asked only when it
     * is available.
     */
    public static boolean checkDeviceInitedFota() {
        if(!NetworkStat.isMobileSubsystemAvailable(mApplicationContext)) {
            return false;
        }
        return DMEFacade.checkDeviceInitedFotaNative();
    }

	/**
	 * Shows a UI alert for the engine and blocks the calling engine thread until
	 * submitAlertResponse supplies the answer for that thread's id. Type 5 returns {0x02} at once
	 * without any UI. Any exception, such as an unknown activity class, also returns {0x02}. On
	 * success the result holds the response code in byte 0 and the message bytes after it.
	 */
	private static byte[] displayAlert(short type, String message, String[] options, String inputHint,
			int minTimeout, int maxTimeout, int popupTimeout, short inputType, short echoType){
		if(type == 5) {
			return new byte[]{0x02};
		}
		
		try {
			// The alert activity class name comes from the UIActivityName config entry; a missing
			// class throws and falls to the catch block.
			Class<?> clazz = Class.forName(Config.getInstance().get("UIActivityName"));
			Bundle b = new Bundle();
			
			// The thread id is both the queue key and the "id" extra, so the UI must pass it back
			// as alertId. Each engine thread can have only one pending alert.
			Long id = Thread.currentThread().getId();
	        b.putLong("id", id);
	        b.putShort("type", type);
	        if (message != null) b.putString("prompt", message);
	        if (options != null) b.putStringArray("items", options);
	        if (inputHint != null) b.putString("defResp", inputHint);
	        if (minTimeout > 0) b.putInt("minDT", minTimeout);
	        if (maxTimeout > 0) b.putInt("maxDT", maxTimeout);
	        // For type 2, the popupTimeout argument is placed in the bundle under "maxLen",
	        // together with the input and echo types.
	        if (type == 2) {
                b.putInt("maxLen", popupTimeout);
                b.putShort("it", inputType);
                b.putShort("et", echoType);
	        }
	        
	        // SynchronousQueue has no capacity, so the put in submitAlertResponse waits until this
	        // thread is inside take().
	        SynchronousQueue<byte[]> que = new SynchronousQueue<byte[]>();
	        queUIAlerts.put(id, que);

			Intent in;
			// On a locked screen the same parameters go to the unlocker activity instead of the
			// configured alert activity.
			if(ScreenOn.isItLocked(mApplicationContext)) {
				in  = new Intent(mApplicationContext, SDMUnLockerActivity.class);
			} else {
				in  = new Intent(mApplicationContext, clazz);		
			}
			in.putExtra("com.zenvolio.activecare.ui.alert.UIAlertParams", b);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an Activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApplicationContext.startActivity(in); // launch UI
			
	        // take() has no timeout; the engine thread waits here until a response arrives.
	        byte[] ret = que.take();
	        queUIAlerts.remove(id);
	        return ret;
		}catch(Exception e) {
			e.printStackTrace();
			return new byte[]{0x02};
		}
	}
	
	/**
	 * accuire the cpu partial wake lock when a workflow starts.
	 */
	private static void accuireCPU() {
		mScreenOn = new ScreenOn();
		mScreenOn.accuireOnlyCPU();
	}
	
	/**
	 * release the cpu partial lock when the workflow is completed. 
	 */
	private static void releaseCPU() {
		if(mScreenOn != null) {
			mScreenOn.release();
		}
		mScreenOn = null;
	}

    /**
     * Shows no UI. It turns the engine's FUMO alert types into active-session state changes and
     * returns a single status byte. The byte starts at 1 and is replaced by the
     * updateActiveSession result or by 3, 6 or 7 on errors. With no active session it returns 1
     * and changes nothing. Because the method is synchronized on the class, FUMO alerts are
     * handled one at a time.
     */
    private synchronized static byte[] displayAlert_Fumo(short type, String message, String[] options, String inputHint,
			int minTimeout, int maxTimeout, int popupTimeout, short inputType, short echoType, String alertDesc,
			String PkgName, String ForwardLockMsg, String DDDesc, int UpdateTime, int PkgSize, int severity)
	{
		final byte ok = 0x01;
		
		byte[] ret = new byte[1];
    	ret[0]= ok;
    	
		ApplicationManager ca = (ApplicationManager)mApplicationContext.getApplicationContext();
    	ActiveSessionInfo activeSession = ca.getActiveSession();
        if(activeSession == null) {
            Log.v(LOG_TAG, "activeSession is null in displayAlert_Fumo");
            return ret;
        }
    	switch(type) {
				// For package-info alerts, the package details are stored, the severity is set to
				// 101 and the state to 2, and the engine receives the result of persisting the
				// session. An ApplicationException gives 3.
				case DMEConstants.IPTH_UIALERT_DOWNLOAD_PKG_INFO:
				{
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_DOWNLOAD_PKG_INFO :" + type);

					if(!NetworkPreference.isNetworkPreferenceEnabled()) {
					    checkBearer = true;
					}else{
					    checkBearer = false;
					}

					try {
						
						activeSession.setActiveSessionPkgInfo(DDDesc, message, PkgName, ForwardLockMsg, UpdateTime, PkgSize);
						Log.v(LOG_TAG,"Package Severity set for ActiveSession : PKG_SEVERITY_OPTIONAL");
						activeSession.setPkgSeverity(101);
						activeSession.setState(2);
						
						// The int result is cast to a byte, so only its low 8 bits reach the
						// engine.
						ret[0] = (byte)ca.updateActiveSession(activeSession);
						
					} catch(ApplicationException appExc) {
						Log.w(LOG_TAG, "Handled exception for ACTION DWNLD ,reason: " + appExc.toString());
						ret[0] = 3;
					}
					break;			
				}
				case DMEConstants.IPTH_UIALERT_GET_LOW_PKG:
				{
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_GET_LOW_PKG :" + type);
					break;			
				}
				case DMEConstants.IPTH_UIALERT_UPDATE_PKG_INFO:
				{

					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_UPDATE_PKG_INFO ACTION_UPDATE_STATE_PKG_VERIFY:" + type);

					// Signature verification runs only for action 2 with state 7, which is the
					// state DOWNLOAD_COMPLETED and a successful FUMO_COMPLETED set. For any other
					// action or state, the code goes straight to action 3 and state 3.
					if(activeSession.getAction() == 2
							&& activeSession.getState() == 7) {
						// verify the package signature through RecoverySystem before installing
						boolean verifyRequired = true;
						String pkgPath;
						File pkgFile;
						File deviceCertsZipFile;
						
						if(verifyRequired) {
							pkgPath = DMEFacade.getPkgPathNative();
							if (pkgPath == null) {
						        Log.e(LOG_TAG, "getPkgPathNative returns null");
								// The code is set before setActiveSessState, which copies it into
								// the session's error code. Here a missing package gives 404 with
								// action 3 and state 1, and the engine receives 7.
								fumoCompletionCode = 404;
								setActiveSessState(3, 1);
								ret[0] = 7;
								break;
							}
							pkgFile = new File(pkgPath);
							if (!pkgFile.exists()) {
						        Log.e(LOG_TAG, "pkgPath does not exists");
								fumoCompletionCode = 404;
								setActiveSessState(3, 1);
								ret[0] = 7;
								break;
							}
							try {
								// A one-element array gives the anonymous listener a value it can
								// write. The listener stores each 0..100 progress value as a byte
								// and forwards it as a type 1 progress update.
								final byte[] progressHolder = new byte[]{0};
								startProgBarActivity(progressHolder, 1);
								RecoverySystem.ProgressListener progressListener = new RecoverySystem.ProgressListener() {
									@Override
									public void onProgress(int progress) {
										progressHolder[0] = (byte)progress;
										notifyProgBarActivity(progressHolder, 1);
									}
								};
								// An empty or missing DeviceCertsZipFile entry leaves the certs
								// file null.
								String deviceCertsFileName = Config.getInstance().get(DEVICE_CERTS_ZIP_FILE);		
								// without a configured certs file the platform's default certificates are used
								deviceCertsZipFile = (deviceCertsFileName == null || deviceCertsFileName.length() == 0)
										? null : new File(deviceCertsFileName);
								Log.v(LOG_TAG, "deviceCertsZipFile " + deviceCertsFileName);
								// A configured certs file that does not exist is reported as 404,
								// the same as a missing package, and the default certificates are
								// not tried.
								if (deviceCertsZipFile != null && !deviceCertsZipFile.exists()) {
									Log.e(LOG_TAG, "deviceCertsZipFile does not exists");
									fumoCompletionCode = 404;
									setActiveSessState(3, 1);
									ret[0] = 7;
									break;
								}
								Log.i(LOG_TAG, "call RecoverySystem.verifyPackage");
								// verifyPackage returns normally only when the signature checks
								// out; IOException and GeneralSecurityException both map to code
								// 402 and status byte 6 below.
								RecoverySystem.verifyPackage(pkgFile, progressListener, deviceCertsZipFile);
							} catch (IOException e) {
								Log.e(LOG_TAG, "verifyPackage " + e.getMessage());
								e.printStackTrace();
								fumoCompletionCode = 402;
								setActiveSessState(3, 1);
								ret[0] = 6;
								break;
							} catch(GeneralSecurityException e) {
								Log.e(LOG_TAG, "verifyPackage " + e.getMessage());
								fumoCompletionCode = 402;
								setActiveSessState(3, 1);
								ret[0] = 6;
								break;
							}	
							Log.v(LOG_TAG, "verifyPackage completed");
						}
					}	
					
					// Reached either after a successful verification or when no verification was
					// needed; both continue to action 3 and state 3.
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_UPDATE_PKG_INFO ACTION_UPDATE_STATE_WAITING_FOR_CNFRM:" + type);
					int result = setActiveSessState(3, 3);
					ret[0] = (byte)result;
					break;			
				}
				case DMEConstants.IPTH_UIALERT_UPDATE_STATUS_SUCCESS:
				{
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_UPDATE_STATUS_SUCCESS :" + type);
					// Update success becomes action 3 and state 8, and failure becomes action 3
					// and state 7; the engine receives the persistence result in both cases.
					int result = setActiveSessState(3, 8);
					ret[0] = (byte)result;
					break;
				}
				case DMEConstants.IPTH_UIALERT_UPDATE_STATUS_FAILED:
				{
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_UPDATE_STATUS_FAILED :" + type);

					int result = setActiveSessState(3, 7);
					ret[0] = (byte)result;
					break;				
				}
				case DMEConstants.IPTH_UIALERT_PROGRESSING:
				{
					Log.v(LOG_TAG, "displayAlert_Fumo alertType IPTH_UIALERT_PROGRESSING :" + type);
					// Progress alerts and any unlisted type leave the session untouched and return
					// 1.
					break;
				}
				default:{
					Log.v(LOG_TAG, "displayAlert_Fumo AlertType  :" + type);
					break;
				}
    	}
		return ret;
	}
	
	/**
	 * submit the response to engine for the selection user or engine prompted.
	 * @param alertId - alert id, unique interger for each selection or prompt from engine
	 * @param type - the selected response code, refer to interface of dme
	 * @param message - the selection or prompted way
	 */
	public static void submitAlertResponse(long alertId, byte type, String message) {
		try {
			SynchronousQueue<byte[]> que = queUIAlerts.get(alertId);
			byte[] res;
			if(message != null) {
				byte[] tmp = message.getBytes();
				res = new byte[tmp.length+1];
				System.arraycopy(tmp, 0, res, 1, tmp.length);
			} else {
				res = new byte[1];
			}
			res[0] = type;
			if(que != null) que.put(res);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Polls the global setting user_update_profile on a Timer: first after 0.5 s, then every 2 s.
	 * A value of 3 shows the success dialog and 2 shows failure 555. If neither appears, the 75th
	 * tick shows failure 555; that tick runs 0.5 + 74 × 2 = 148.5 s after the call. Each outcome
	 * cancels the timer through stopTimer.
	 */
	private static void CheckSimOtaProfile(final ApplicationManager mAppMgr,final int type){
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				Log.v("UP_ql", ">>>CheckSimOtaProfile");

				// check_count is static and is set back to 0 only in the timeout branch.
				check_count++;
				if(check_count >= 75){
					Log.v("UP_ql", ">>>CheckSimOtaProfile----time out");
					check_count = 0;
					mAppMgr.lunchHFACIDCFailDialog(555);
					stopTimer();
					return;
				}
				if(Settings.Global.getInt(mApplicationContext.getContentResolver(),
						   "user_update_profile", 0) == 3){
					//show success activity
					mAppMgr.lunchHFASuccessDialog(type);
					stopTimer();
					return;
				}
				if(Settings.Global.getInt(mApplicationContext.getContentResolver(),
						   "user_update_profile", 0) == 2){
					mAppMgr.lunchHFACIDCFailDialog(555);
					stopTimer();
					return;
				}
			}
		};
		// The timer and its task are kept in the static fields so that stopTimer can cancel them
		// from inside the task.
		timer.schedule(timerTask, 500,2000);
		
	}
	
	private static Timer timer;
    private static TimerTask timerTask;
    private static int check_count = 0;
    
    /**
     * Cancels both the timer and the task and clears the fields; calling it again does nothing
     * more.
     */
    private static void stopTimer(){
	    if(timer!=null)
	    {
	      timer.cancel();
	      timer=null;
	    }
	    if(timerTask!=null)
	    {
	      timerTask.cancel();
	      timerTask=null;
	    }
    
   }

	/**
	 * Decides what follows a completed CIDC workflow (session types 10 to 12) from
	 * dmSessionCompletedStatus. Success clears all retry counters and shows a result. Status 23
	 * schedules an HFA retry, with at most 6 attempts or until the marker 888 is set. Status 17 is
	 * a user cancel. Network errors 21, 111 and 1 are retried while the network counter is 3 or
	 * less, and anything else shows the failure dialog. It returns true only when it started a
	 * WaitCIDCRetryTimetoZeroThread; the caller then skips its normal completion tail because that
	 * thread finishes the session.
	 */
	private static boolean processCIDCComplete(ApplicationManager mAppMgr, ActiveSessionInfo activeSession,int statusCode) {

	    Log.v(LOG_TAG, "into processCIDCComplete dmSessionCompletedStatus:" + dmSessionCompletedStatus);

	    boolean isCIDCRetry = false;
	    PhoneOMAService phoneInstance = PhoneOMAService.getInstance();

	    Log.i(LOG_TAG, " WFC activeSession.getSessionType() = " + activeSession.getSessionType());
	    Log.i(LOG_TAG, " WFC dmSessionCompletedStatus = " + dmSessionCompletedStatus);

	    // Status 0 and every value from 200 to 299 inclusive count as success.
	    if (dmSessionCompletedStatus == 0 || (dmSessionCompletedStatus >= 200 && dmSessionCompletedStatus <= 299)) {
	        ApplicationManager.nHFACIDCRetryCnt = 0;
	        ApplicationManager.retryHFASessionType = 0;
	        ApplicationManager.retryNetworkSessionType = 0;
	        PhoneOMAService.setNetworkRetryCounter(0);
	        PhoneOMAService.bProvionedDevices = true;

	        int sessionType = activeSession.getSessionType();
	        phoneInstance.setDCCompleteFlag(1);
	        Log.v(LOG_TAG,"setDCCompleteFlag(1) OK");
	        phoneInstance.setCMCompleteFlag(1);
	        Log.v(LOG_TAG,"setCMCompleteFlag(1) OK");
	        phoneInstance.setFUMOCompleteFlag(1);
	        Log.v(LOG_TAG,"setFUMOCompleteFlag(1) OK");
	        PhoneOMAService.setNetworkRetryCounter(0);

	        // Type 10 always shows success. Type 11 follows user_update_profile: 3 shows success,
	        // 2 shows failure 555, and 1 starts CheckSimOtaProfile to wait for the outcome. Any
	        // other value, or type 12, shows nothing here.
	        if (activeSession.getSessionType() == 10) {
	            mAppMgr.lunchHFASuccessDialog(activeSession.getSessionType());
	        } else if ((activeSession.getSessionType() == 11)&&(Settings.Global.getInt(mApplicationContext.getContentResolver(),"user_update_profile",0)==3)) {
	            mAppMgr.lunchHFASuccessDialog(activeSession.getSessionType());
	        } else if ((activeSession.getSessionType() == 11)&&(Settings.Global.getInt(mApplicationContext.getContentResolver(),"user_update_profile",0)==2)) {
	        	mAppMgr.lunchHFACIDCFailDialog(555);
	        } else if ((activeSession.getSessionType() == 11)&&(Settings.Global.getInt(mApplicationContext.getContentResolver(),"user_update_profile",0)==1)) {
	        	// profile update still pending, poll for its result
	        	CheckSimOtaProfile(mAppMgr,activeSession.getSessionType());
	        }

	    } else if (dmSessionCompletedStatus == 23) {
	        // This false value decides, in later network-error completions, whether the
	        // wait-thread path is taken.
	        PhoneOMAService.bProvionedDevices = false;
	        Log.i(LOG_TAG, " WFC mAppMgr.nHFACIDCRetryCnt = " + ApplicationManager.nHFACIDCRetryCnt);
			
	        // Either the count reaching 6 or the 888 marker ends the HFA retries and clears both
	        // values.
	        if ((ApplicationManager.nHFACIDCRetryCnt >= 6)||(ApplicationManager.retryHFASessionType==888)) {
	            ApplicationManager.nHFACIDCRetryCnt = 0;
	            ApplicationManager.retryHFASessionType = 0;
	        } else {
	            ApplicationManager.retryHFASessionType = activeSession.getSessionType();
	            Log.i(LOG_TAG, " WFC Set HFA_CIDC Retry - mAppMgr.retryHFASessionType:" + ApplicationManager.retryHFASessionType);

	            // On the first failure (count 0) the background dialog is removed and no wait
	            // thread starts, so the method returns false. The count itself is not changed
	            // here.
	            if (ApplicationManager.nHFACIDCRetryCnt == 0) {
	                Log.i(LOG_TAG, "mAppMgr.nHFACIDCRetryCnt==0");
	                ApplicationManager.removeBackgroudDialog();
	            } else {
	                Runnable mTask = new WaitCIDCRetryTimetoZeroThread();
	                Thread mThread = new Thread(mTask);
	                mThread.start();
	                isCIDCRetry = true;
	            }
	        }
	    } else if (dmSessionCompletedStatus == 17) { // user cancel
	        Log.i(LOG_TAG, " User cancel CIDC, nothing to do");
	        PhoneOMAService.setNetworkRetryCounter(0);
	        ApplicationManager.retryNetworkSessionType = 0;
	        ApplicationManager.removeBackgroudDialog();
	    } else {
	        Log.i(LOG_TAG, " WFC HFA_CIDC Error = " + dmSessionCompletedStatus);
	        int retryTimes = PhoneOMAService.getNetworkRetryCounter();

	        // retryTimes 0 to 3 allow a retry. For example, a counter of 3 becomes 4 here; the
	        // next network error finds 4, falls to the else branch and shows the failure dialog.
	        if (((dmSessionCompletedStatus == 21) || (dmSessionCompletedStatus == 111)
	                        || (dmSessionCompletedStatus == 1)) && (retryTimes <= 3)) {
	            // For devices not yet provisioned, the retry waits on the UI countdown thread, up
	            // to 6 attempts. For provisioned devices it records a network retry for this
	            // session type instead.
	            if (PhoneOMAService.bProvionedDevices == false) {
	                Log.i(LOG_TAG, " CIDC Network error,and PhoneOMAService.bProvionedDevices is false");
	                if (ApplicationManager.nHFACIDCRetryCnt < 6) {
	                    Runnable mTask = new WaitCIDCRetryTimetoZeroThread();
	                    Thread mThread = new Thread(mTask);
	                    mThread.start();
	                    isCIDCRetry = true;
	                } else {
	                    ApplicationManager.nHFACIDCRetryCnt = 0;
	                    ApplicationManager.retryHFASessionType = 0;
	                    isCIDCRetry = false;
	                }
	            } else {
	                ApplicationManager.nHFACIDCRetryCnt = 0;
	                ApplicationManager.retryHFASessionType = 0;
	                Log.i(LOG_TAG, " CIDC Network error,will retry:" + retryTimes);
	                PhoneOMAService.setNetworkRetryCounter(retryTimes + 1);
	                ApplicationManager.retryNetworkSessionType = activeSession.getSessionType();
	            }

	        } else {
	            ApplicationManager.nHFACIDCRetryCnt = 0;
	            ApplicationManager.retryHFASessionType = 0;
	            ApplicationManager.retryNetworkSessionType = 0;
	            PhoneOMAService.setNetworkRetryCounter(0);
	            // The raw completion status is passed to the failure dialog.
	            mAppMgr.lunchHFACIDCFailDialog(dmSessionCompletedStatus);
	        }
	    }

	    return isCIDCRetry;
	}

	private static boolean isUserCancelDownload = false;
	/**
	 * Finishes a PRL workflow (session types 13 and 14). On success it sets the CM completion flag
	 * unless this is a UICC unlock session, clears the network retry state, and then shows either
	 * the UICC lock dialog or a dialog followed by updates of the named APN rows. On failure it
	 * treats 17 as a user cancel, retries network errors 21, 111 and 1 while the counter is 3 or
	 * less, and otherwise shows the PRL failure dialog with the status.
	 */
	private static void processPRLComplete(ApplicationManager mAppMgr, ActiveSessionInfo activeSession)
	{
	    Log.v(LOG_TAG, "into processPRLComplete dmSessionCompletedStatus:" + dmSessionCompletedStatus);

	    PhoneOMAService phoneInstance = PhoneOMAService.getInstance();
	    Uri uri = Uri.parse("content://telephony/carriers");
	    ContentResolver resolver = mApplicationContext.getContentResolver();
	    ContentValues values = new ContentValues();
    	// These global settings are filled in by devCtl when it parses /LTE/APN/ and
    	// /Subscriber/CarrierID nodes from earlier server responses.
    	String ota_apn = Settings.Global.getString(mApplicationContext.getContentResolver(), "ota_apn");
    	String pam_apn = Settings.Global.getString(mApplicationContext.getContentResolver(), "pam_apn");
    	String internet_apn = Settings.Global.getString(mApplicationContext.getContentResolver(), "internet_apn");
    	String default_band = Settings.Global.getString(mApplicationContext.getContentResolver(), "default_band");
    	// A null band becomes "", which matches none of the named bands and so takes the final
    	// else MMSC value instead of throwing.
    	if (default_band == null) {
    		default_band = "";
    	}
	    if (dmSessionCompletedStatus == 0 || (dmSessionCompletedStatus >= 200 && dmSessionCompletedStatus <= 299)) {

	        int sessionType = activeSession.getSessionType();
	        // Session type 14 and 13 differ only in the log line here.
	        if (sessionType == 14) {
	            Log.v(LOG_TAG, "activeSession.getSessionType():DMEConstants.IPTH_SESSION_TYPE_CI_PRL_DEV");
	        } else {
	            Log.v(LOG_TAG, "activeSession.getSessionType():DMEConstants.IPTH_SESSION_TYPE_CI_PRL_USER");
	        }

	        if (!ActiveCareService.isUICCUnlockSession) {
	            phoneInstance.setCMCompleteFlag(1);
	            Log.v(LOG_TAG, "setPRLCompleteFlag(1) OK");
	        } else {
	            Log.v(LOG_TAG, "UICCUnlockSession, do not setPRLCompleteFlag");
	        }
	        //clear the retryflag for prl
	        ApplicationManager.retryNetworkSessionType = 0;
	        PhoneOMAService.setNetworkRetryCounter(0);
	        if (ActiveCareService.isUICCUnlockSession) {
	             // uiccLocktype comes from the /SIM/RSSB node parsed in devCtl. In this branch no
	             // APN rows are rewritten.
	             mAppMgr.lunchUICCLockStateDialog(uiccLocktype);
	        } else {
	            PhoneOMAService.getInstance();
	            // Current session type 1 is set by devCtl when an outgoing body contains
	            // /CSIM/CoverageObj. Any other value shows the no-PRL-update dialog, while 1 shows
	            // the success dialog in the else branch; both branches then rewrite the same APN
	            // rows.
	            if (PhoneOMAService.getCurrentSessionType() != 1) {
	                Log.i(LOG_TAG, "Want CIPRL but not into plugin apk,so show NO update PRL UI");
	                phoneInstance.setRadioReset();
	                mAppMgr.launchNoPRLUpdateDialog(sessionType);
	                //update the mmsc and apn of the ota entries for the current band
	                	Log.d("jsmith", "default_band 111="+ default_band);
	                	// MMSC values are chosen by band. Most comparisons ignore case, so the
	                	// mixed-case names that devCtl stores still match; "823" is compared
	                	// exactly.
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	                		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equals("823")){
	                		Log.d("jsmith", "823ota ="+ default_band);
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		values.put("mmsc","http://mms.plspictures.com");
	                		Log.d("jsmith", "else ota ="+ default_band);
	                	}
	                	// The apn column is written only when the setting is non-empty; otherwise
	                	// only the MMSC changes in the matched rows.
	                	if ((ota_apn != null) && !ota_apn.isEmpty()){		
	                	values.put("apn", ota_apn);
	                	}
	                	for(int i=0;i<=values.size();i++){
	                		Log.d("jsmith","values ota ="+ values);
	                	}
	                // Rows are matched by exact name, so the LTE and EHRPD rows of each kind
	                // receive the same values, and a missing row simply updates zero rows.
	                resolver.update(uri, values, " name=? ",new String[]{"LTE ota"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD ota"});
	                // Clearing the values between row kinds stops an ota APN from being written
	                // into the pam rows when pam_apn is empty.
	                values.clear();
	                
	                	//update the pam entries
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	                		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("823")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		values.put("mmsc","http://mms.plspictures.com");
	                	}
	                	if ((pam_apn != null) && !pam_apn.isEmpty()){
		                values.put("apn", pam_apn);
	                	}
	                	for(int i=0;i<=values.size();i++){
	                		Log.d("jsmith","values pam ="+ values);
	                	}
	                resolver.update(uri, values, " name=? ",new String[]{"LTE pam"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD pam"});
	                values.clear();
	                //update the internet entries
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	               		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equals("823")){
	                		Log.d("jsmith", "823 internet ="+ default_band);
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		  Log.d("jsmith", "else internet ="+ default_band);
	                	values.put("mmsc","http://mms.plspictures.com");
	                	}
	               		if ((internet_apn != null) && !internet_apn.isEmpty()){
		                values.put("apn", internet_apn);
	               		}
	               		for(int i=0;i<=values.size();i++){
	               			Log.d("jsmith","values internet ="+ values);
	               		}
	                resolver.update(uri, values, " name=? ",new String[]{"LTE internet"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD internet"});
	                values.clear();
			            
               		}else {
	                // Same APN rewrite as the branch above; only the dialog differs, and the radio
	                // reset again comes before it.
	                phoneInstance.setRadioReset();
	                mAppMgr.lunchHFASuccessDialog(sessionType);
	                //update the mmsc and apn of the ota entries for the current band
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	                		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equals("823")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		values.put("mmsc","http://mms.plspictures.com");
	                	}
	                	if ((ota_apn != null) && !ota_apn.isEmpty()){
		                values.put("apn", ota_apn);
	                	}
	                	for(int i=0;i<=values.size();i++){
	                		Log.d("jsmith","values ota 22 ="+ values);
	                	}
	                resolver.update(uri, values, " name=? ",new String[]{"LTE ota"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD ota"});
	                values.clear();
	              //update the pam entries
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	                		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equals("823")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		values.put("mmsc","http://mms.plspictures.com");
	                	}
	                	if ((pam_apn != null) && !pam_apn.isEmpty()){
		                values.put("apn", pam_apn);
	                	}
	                	for(int i=0;i<=values.size();i++){
	                		Log.d("jsmith","values pam 22 ="+ values);
	                	}
	                resolver.update(uri, values, " name=? ",new String[]{"LTE pam"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD pam"});
	                values.clear();
	                //update the internet entries
	                 Log.d("jsmith","internet_apn="+internet_apn);
	                	if (default_band.equalsIgnoreCase("SPRINT")){
	                		values.put("mmsc", "http://mms.sprintpcs.com");
	                	}else if (default_band.equalsIgnoreCase("SPRPRE")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equalsIgnoreCase("BOOST")){
	                		values.put("mmsc", "http://mm.myboostmobile.com");
	                	}else if (default_band.equalsIgnoreCase("VIRGIN")){
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else if (default_band.equals("823")){
	                		 Log.d("jsmith", "823 internet22 ="+ default_band);
	                		values.put("mmsc", "http://mmsc.vmobl.com:8088");
	                	}else{
	                		 Log.d("jsmith", "else internet22 ="+ default_band);
	                	values.put("mmsc","http://mms.plspictures.com");
	                	}
	                	  Log.d("jsmith","internet_apn22="+internet_apn);
	              		if ((internet_apn != null) && !internet_apn.isEmpty()){
		                values.put("apn", internet_apn);
	              		}
	              		for(int i=0;i<=values.size();i++){
	              			Log.d("jsmith","values internet 22 ="+ values);
	                	}
	                resolver.update(uri, values, " name=? ",new String[]{"LTE internet"});
	                resolver.update(uri, values, " name=? ",new String[]{"EHRPD internet"});
	                values.clear();
	            }
	        }
	    } else {
	        // A user cancel, status 17, removes the background dialog and resets the network retry
	        // counter without showing a failure.
	        if(dmSessionCompletedStatus == 17){ // user cancel
	            Log.i(LOG_TAG, " User cancel PRL, nothing to do");
	            ApplicationManager.removeBackgroudDialog();
	            PhoneOMAService.setNetworkRetryCounter(0);
	        }else{
	            int retryTimes = PhoneOMAService.getNetworkRetryCounter();

	            // As in processCIDCComplete, counters 0 to 3 allow a retry, and the session type
	            // is kept so the retry can be started with it.
	            if (((dmSessionCompletedStatus == 21) || (dmSessionCompletedStatus == 111)
	                    || (dmSessionCompletedStatus == 1)) && (retryTimes <= 3)) {
	                Log.i(LOG_TAG, " CIPRL Network error,will retry:" + retryTimes);
	                PhoneOMAService.setNetworkRetryCounter(retryTimes + 1);
	                ApplicationManager.retryNetworkSessionType = activeSession.getSessionType();
	            } else {
	                PhoneOMAService.setNetworkRetryCounter(0);
	                ApplicationManager.retryNetworkSessionType = 0;
	                mAppMgr.lunchHFAPrlFailDialog(activeSession.getSessionType(), dmSessionCompletedStatus);
	            }
	        }
	    }
	}

	/**
	 * report status.
	 * @param statusCode - the status code for different status.
	 */
	public static void reportStatus(int statusCode, byte[] param) {
		
		if (mApplicationContext == null) {
			Log.v(LOG_TAG, "mApplicationContext = null in reportStatus");
			return;
		}
		ApplicationManager mAppMgr = (ApplicationManager)mApplicationContext.getApplicationContext();
		if (mAppMgr == null) {
			Log.v(LOG_TAG, "mAppMgr = null in reportStatus");
			return;
		}
		ActiveSessionInfo activeSession = mAppMgr.getActiveSession();
		if (activeSession == null) {
			Log.v(LOG_TAG, "activeSession = null in reportStatus");
			if (9876 == statusCode) {
				Log.v(LOG_TAG, "creating context for CI FOTA");
				// The session info is persisted for recovery before the session is added;
				// DMSESSION_STARTED later removes it.
				mAppMgr.persistSessionInfoForDMSessionRecovery(2, null);
				SessionInfo sessionInfo_FwUpdate = new SessionInfo();

				try {
				    sessionInfo_FwUpdate.setSessionInfo(null, 7, -1, 2);
				    mAppMgr.addSession(sessionInfo_FwUpdate);
				} catch (Exception e) {
                    Log.e(LOG_TAG,"Exception from addSession.");
				    throw new RuntimeException();
				}
			}
			return;
		}
		switch(statusCode) {
			// The three events registered here are unregistered at WORKFLOW_COMPLETED, and the
			// wake lock taken here is released there.
			case DMEConstants.IPTH_STATUS_WORKFLOW_STARTED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_WORKFLOW_STARTED :" + statusCode);
                EventsManager.registerEvent(300);
                EventsManager.registerEvent(200);
                EventsManager.registerEvent(500);
                accuireCPU();
				break;
			}
			case DMEConstants.IPTH_STATUS_WORKFLOW_COMPLETED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_WORKFLOW_COMPLETED :" + statusCode);
				Log.v(LOG_TAG, "activeSession.getAction() :" + activeSession.getAction());
                EventsManager.unregisterEvent(300);
                EventsManager.unregisterEvent(200);
                EventsManager.unregisterEvent(500);

				// The FUMO result is handled only for sessions of type 6 or 15 that are still in
				// action 1 and state 1, meaning the DM session ended before any download started.
				if((6 == activeSession.getSessionType() || 15 == activeSession.getSessionType())
						&& (activeSession.getAction() == 1)) {
					if (activeSession.getState() == 1) {
						Log.v(LOG_TAG, "dmSessionCompletedStatus ==  " + dmSessionCompletedStatus);
						if (dmSessionCompletedStatus == 0) {
							// Status 0 clears the FUMO retry state, sets the FUMO complete flag
							// for type 15, and moves the session to state 4.
							PhoneOMAService.setFUMONetworkRetryCounter(0);
							ApplicationManager.retryFUMOSessionType = 0;
							if (15 == activeSession.getSessionType()) {
								PhoneOMAService phoneInstance = PhoneOMAService.getInstance();
								phoneInstance.setFUMOCompleteFlag(1);
								Log.v(LOG_TAG, "setFUMOCompleteFlag(1)");
							}
							setActiveSessState(-1, 4);
						} else if (mAppMgr.getFlagRestartFOTA() && dmSessionCompletedStatus == 0) {
							Log.i(LOG_TAG, "mAppMgr.getFlagRestartFOTA()==true DM session cancelled by application.No need to report to application,just finish the session.");
							PhoneOMAService.setFUMONetworkRetryCounter(0);
							ApplicationManager.retryFUMOSessionType = 0;
						} else {
							Log.e(LOG_TAG, "Error occured during DM session.Didnt proceed to download, dmSessionCompletedStatus=" + dmSessionCompletedStatus);
							int retryTimes = PhoneOMAService.getFUMONetworkRetryCounter();
							// Non-network errors clear the retry state and move the session to
							// state 2. A status of 23 is recorded as the completion code, and
							// setActiveSessState then writes it to the session.
							if (dmSessionCompletedStatus != 21 && dmSessionCompletedStatus != 111 && dmSessionCompletedStatus != 1) {
								PhoneOMAService.setFUMONetworkRetryCounter(0);
								ApplicationManager.retryFUMOSessionType = 0;
								if (dmSessionCompletedStatus == 23) {
									fumoCompletionCode = 23;
									Log.i(LOG_TAG, " Server returns a well formed 407.");
								}
								setActiveSessState(-1, 2);
							} else {
								// network error, the FUMO session will be retried
								Log.i(LOG_TAG, " CIFUMO Network error will retry:" + retryTimes);
								// A network error keeps the session type for a retry and records
								// code 412. For example, status 111 with a counter of 2 leaves the
								// counter at 3 and the session in state 2 with error 412.
								PhoneOMAService.setFUMONetworkRetryCounter(retryTimes + 1);
								ApplicationManager.retryFUMOSessionType = activeSession.getSessionType();
								fumoCompletionCode = 412;
								setActiveSessState(-1, 2);
							}
						}
					}
				} else if (activeSession.getSessionType() == 10 || activeSession.getSessionType() == 11
						|| activeSession.getSessionType() == 12) {
				    // When a CIDC retry thread was started, the common tail below is skipped. That
				    // thread sets action 4 when the countdown ends, and dmSessionCompletedStatus
				    // is left unchanged until a later session overwrites it.
				    boolean isCIDCRetry = processCIDCComplete(mAppMgr,activeSession,statusCode);
					if (isCIDCRetry) {
						releaseCPU();
						break;
					}
					
				} else if (activeSession.getSessionType() == 13 || activeSession.getSessionType() == 14){
				    processPRLComplete(mAppMgr,activeSession);
				} else if (activeSession.getSessionType() == 2) {
				    // A successful NI session (type 2) does its own teardown and breaks out of the
				    // switch before the common tail. An NI session that did not succeed only
				    // clears the NI flags and then falls through to that tail.
				    if (dmSessionCompletedStatus == 0 || (dmSessionCompletedStatus >= 200 && dmSessionCompletedStatus <= 299)) {
				            Log.i(LOG_TAG,"NI session is completed,begin disappear UI...");

				            // A UICC lock type learned from the response replaces the usual dialog
				            // dismissal with the lock-state dialog.
				            if (uiccLocktype == UICC_LOCK_TYPE_NONE) {
				                ApplicationManager.removeBackgroudDialog();
				            } else {
				                mAppMgr.lunchUICCLockStateDialog(uiccLocktype);
				                Log.i(LOG_TAG,"UICC lock NI, don't disappear UI instead of display UICC lock state dialog");
				            }
				            WapPushXmlFile.setWapPushInfo(mApplicationContext, WapPushXmlFile.Finish_TAG, "1");
				            // The whole PKG0_SHARED_PREF file is cleared; the session id read from
				            // it is only logged.
				            SharedPreferences pkg_prefer = mApplicationContext.getSharedPreferences("PKG0_SHARED_PREF", 0);
				            long getSessid = pkg_prefer.getLong("pkg0ssid", 0);
				            Log.i(LOG_TAG,"Remove sharedPre Pkg0 Session id " + getSessid);
				            SharedPreferences.Editor editor = pkg_prefer.edit();
				            editor.clear();
				            editor.commit();

				            setActiveSessState (4, -1);
				            dmSessionCompletedStatus = 0;
				            
				            releaseCPU();
				            PhoneOMAService phoneInstance = PhoneOMAService.getInstance();
				            // An NI session that started the main screen is relabelled as type 2,
				            // so the chain below resets it to 0 as an NIFUMO session.
				            if (PhoneOMAService.isNIStartMainScreen) {
				                Log.i(LOG_TAG,"MainScreen is Start, so is a NIFUMO,begin set NIFUMO flag");
				                PhoneOMAService.setCurrentSessionType(2);
				                PhoneOMAService.isNIStartMainScreen = false;
				            }

				            // Current session type 0 triggers a radio reset, except when a UICC
				            // lock was reported. Type 1, set by the CoverageObj request, sets the
				            // CM complete flag, resets the radio and goes back to 0. Type 3 is
				            // only logged, and type 2 goes back to 0.
				            if (PhoneOMAService.getCurrentSessionType() == 0) {
				                Log.i(LOG_TAG,"After NIDC session finish,begin CIPRL...");
				                if (uiccLocktype == UICC_LOCK_TYPE_NONE) {
				                    Log.i(LOG_TAG,"After NIDC session finish,setRadioReset..");
				                    phoneInstance.setRadioReset();
				                } else {
				                    Log.i(LOG_TAG,"UICC lock NI, don't begin CIPRL");
				                    PhoneOMAService.setCurrentSessionType(0);
				                }
				                
				            } else if (PhoneOMAService.getCurrentSessionType() == 1) {
				                Log.i(LOG_TAG,"After NIPRL session finish,set PRL flag finish now...");
				                phoneInstance.setCMCompleteFlag(1);
				                phoneInstance.setRadioReset();
				                PhoneOMAService.setCurrentSessionType(0);
				                Log.v(LOG_TAG,"setPRLCompleteFlag(1) OK");
				            } else if (PhoneOMAService.getCurrentSessionType() == 3) {
				                Log.i(LOG_TAG,"LawMO session finish");
				            } else if (PhoneOMAService.getCurrentSessionType() == 2) {
				                Log.i(LOG_TAG,"NIFUMO session finish");
				                PhoneOMAService.setCurrentSessionType(0);
				            }
				            Log.i(LOG_TAG,"After NI session finish,set flag:PhoneOMAService.isNISession to false");
				            PhoneOMAService.isNISession = false;
				            break;
				    }
				    Log.i(LOG_TAG,"NI session is unCompleted,could use ##OMANI# to restart it");
				    ApplicationManager.removeBackgroudDialog();
				    PhoneOMAService.isNISession = false;
				    PhoneOMAService.setCurrentSessionType(0);
				}
				// Common tail: action 4 with the state kept. The status is reset to 0 so the next
				// workflow does not see this session's result.
				setActiveSessState (4, -1);
				dmSessionCompletedStatus = 0;
				
				releaseCPU();
				break;
			}
			case DMEConstants.IPTH_STATUS_DMSESSION_STARTED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DMSESSION_STARTED.activeSession.getSessionType():" + activeSession.getSessionType());
				// DMSESSION_STARTED marks DM session state 2 and drops the recovery record written
				// by the 9876 path.
				mAppMgr.updateDMSessionInfo(2);
				mAppMgr.removeSessionInfoForDMSessionRecovery();
				
				NetworkPreference.onDMSessionStarted();
		        
				Log.v(LOG_TAG, "activeSession.getSessionType == " + activeSession.getSessionType());
				if (activeSession.getSessionType() == 10
						|| activeSession.getSessionType() == 11 
						|| activeSession.getSessionType() == 12) {
				  	// The start dialog depends on the HFA retry count. A count of 0 with no
				  	// network retry pending shows the start dialog, 1 shows the retry dialog, 6
				  	// shows the retry-error information, and any other value shows the retry
				  	// dialog. Automatic network retries keep the dialog already on screen.
				  	if (ApplicationManager.nHFACIDCRetryCnt == 0) {
				  		if (ApplicationManager.retryNetworkSessionType != 0 || PhoneOMAService.getNetworkRetryCounter()!=0) {
                            //if in auto sending  msg retry or in NI conducted CIDC, do nothing
						} else {
                            //after click manual retry , reset dialog to start
						    mAppMgr.lunchHFAStartDialog(activeSession.getSessionType());
						}
                      } else if (ApplicationManager.nHFACIDCRetryCnt == 1) {
                    	  mAppMgr.lunchHFACIDC_RetryDialog();
                      } else if (ApplicationManager.nHFACIDCRetryCnt == 6) {
                    	  mAppMgr.lunchInformationDialog(mApplicationContext.getResources().getString(R.string.STR_CIDC_RETRY_ERROR));
                      } else {
                    	  mAppMgr.lunchHFACIDC_RetryDialog();
                      }

				} else if(activeSession.getSessionType() == 13
						|| activeSession.getSessionType() == 14) {
                   if (ApplicationManager.retryNetworkSessionType == 0 && PhoneOMAService.getNetworkRetryCounter() == 0) {
    			       mAppMgr.lunchHFAStartDialog(activeSession.getSessionType());
                    }
				}

				// A FUMO session still in state 0 moves to action 1 and state 1, which is the pair
				// WORKFLOW_COMPLETED checks to judge a pre-download failure.
				if ((6 == activeSession.getSessionType() || 15 == activeSession.getSessionType())
						&& activeSession.getState() == 0) {
                    setActiveSessState (1, 1);
                }
				
				break;
			}
	
			case DMEConstants.IPTH_STATUS_DMSESSION_COMPLETED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DMSESSION_COMPLETED :" + statusCode);
				NetworkPreference.onDMSessionCompleted();
				mAppMgr.updateDMSessionInfo(6);
				
				// A user cancel takes priority over the engine's status, so the completion
				// handlers see 17 whatever the engine reported.
				if (isUserCancel) {
					Log.v(LOG_TAG,"User Cancel set dmSessionCompletedStatus value to:DMEConstants.IPTH_ERR_CANCEL");
					dmSessionCompletedStatus = 17;
					isUserCancel = false;
				} else if(param != null){
					// little-endian 16 bit status
					dmSessionCompletedStatus = (param[0] & 0xff) + (param[1] & 0xff) * 256;
				}

				Log.v(LOG_TAG,"case DMEConstants.IPTH_STATUS_DMSESSION_COMPLETED]dmSessionCompletedStatus ="+dmSessionCompletedStatus);
				break;
			}
		
			case DMEConstants.IPTH_STATUS_DMSESSION_IO_SENT:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DMSESSION_IO_SENT.");
				ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
				// The first send after DMSESSION_STARTED (state 2) records 3, and later sends
				// record 4. Receiving records 5 and completion records 6.
				if (activeSessionInfo.getDMSessionState() == 2) {
					mAppMgr.updateDMSessionInfo(3);
				} else {
					mAppMgr.updateDMSessionInfo(4);
				}
				break;
			}

			case DMEConstants.IPTH_STATUS_DMSESSION_IO_RECEIVED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DMSESSION_IO_RECEIVED.");
				mAppMgr.updateDMSessionInfo(5);
				break;
			}
		
			case DMEConstants.IPTH_STATUS_DOWNLOAD_STARTED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DOWNLOAD_STARTED :" + statusCode);
				NetworkPreference.onDownloadStarted();
				// Download start sets action 2 and state 1 and registers event 400.
				setActiveSessState (2, 1);
				EventsManager.registerEvent(400);
				break;
			}

			case DMEConstants.IPTH_STATUS_DOWNLOAD_COMPLETED:
			{
				
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DOWNLOAD_COMPLETED :" + statusCode);
				// State 7 is the state that makes the next update-package alert in
				// displayAlert_Fumo verify the package, provided the action is still 2.
				setActiveSessState (-1, 7);
				NetworkPreference.onDownloadCompleted();
				break;
			}

			case DMEConstants.IPTH_STATUS_DOWNLOAD_ERRROR:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_DOWNLOAD_ERRROR :" + statusCode);
				break;
			}
		
			case DMEConstants.IPTH_STATUS_FUMO_STARTED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_FUMO_STARTED :" + statusCode);
	    		// The fee notice flag is set for every session, but only FUMO sessions in action 1
	    		// move to state 5. The return leaves reportStatus without passing through any
	    		// other case.
	    		mAppMgr.setFeeNoticeFlag(true);
                if(!((6 == activeSession.getSessionType()
                        ||15 == activeSession.getSessionType())
                        && (activeSession.getAction() == 1))) {
                    return;
                }
			    setActiveSessState (-1, 5);
				break;
			}

			case DMEConstants.IPTH_STATUS_FUMO_COMPLETED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_FUMO_COMPLETED: " + statusCode);
				// The code is decoded as in DMSESSION_COMPLETED, low byte first. For a download
				// (action 2): a non-zero code without an NI-criteria cancel sets state 5 (except
				// 401) and removes the progress UI; with that cancel, only types 6 and 15 get
				// state 5 and the cancel flag is cleared; zero marks the download complete with
				// state 7. For an update (action 3) the session moves to state 9.
				if(param != null){
					// little-endian 16 bit completion code
					fumoCompletionCode = (param[0] & 0xff) + (param[1] & 0xff) * 256;
	    			Log.i(LOG_TAG,"IPTH_STATUS_FUMO_COMPLETED completion code: " + fumoCompletionCode);
				
					if(activeSession.getAction() == 2){
						
					    if((fumoCompletionCode != 0)&&(MU2.getNICriteriaCancelSession() == false)){
					            if(fumoCompletionCode != 401)
					                setActiveSessState(-1, 5);
					        stopProgBarActivity(0,fumoCompletionCode);
					    }else if((fumoCompletionCode != 0)&&(MU2.getNICriteriaCancelSession() == true)){
					        if((activeSession.getSessionType() == 6 ||activeSession.getSessionType() == 15)
					            && (fumoCompletionCode != 401)) {
					            setActiveSessState(-1, 5);
					        }
					        MU2.setNICriteriaCancelSession(false);
					    } else{
					            Log.i(LOG_TAG,"IPTH_STATUS_FUMO_COMPLETED, Download completed succesfully.");
					            setActiveSessState(-1, 7);
					    }
					} else if (activeSession.getAction() == 3) {
						setActiveSessState(-1, 9);
						if(activeSession.getState() == 1){
						    stopProgBarActivity(1,fumoCompletionCode);
						}
					}
				}
				// Reset even when param was null, so later setActiveSessState calls stop copying
				// an old code into the session.
				fumoCompletionCode = -1;
                break;
			}
            
            case DMEConstants.IPTH_STATUS_PROGRESSBAR_DISPLAY_FUMO:
            {
                Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_PROGRESSBAR_DISPLAY_FUMO :" + statusCode);
                int sType = 0;
                int action = -1;

                ActiveSessionInfo activeSess = mAppMgr.getActiveSession();
                if(activeSess != null) {
                    sType = activeSess.getSessionType();
                    action = activeSess.getAction();
                }
                // Action 2 with state 6 is what postEvent(3) produces, so a cancelled download
                // does not reopen its progress bar.
                if ( activeSess != null && action == 2 &&
                        activeSess.getState() == 6) {
                    Log.i(LOG_TAG,"user cancel download, display fumo download progressbar abort");
                } else {
                    startProgBarActivity(param, 0);
                    // The cancel callback is kept so that the Wi-Fi check below, and later pause
                    // requests, can pass it to postEvent.
                    aCancelFumoCallback = DMEFacade.getCancelCallbackNative();
                    setActiveSessState (-1, 3);
                    
                    // Only a recovered download session (type 5, action 2) re-checks the bearer.
                    // When the package is over the size limit and no Wi-Fi is available, the
                    // download is paused at once.
                    if (sType == 5 && action == 2) {

                        Log.i(LOG_TAG,"Recovery for DL session..., check wifi.");

                        if(CheckWifi.doesPkgSizeExceedLimit(mApplicationContext) && !NetworkStat.isWifiNetworkAvail(mApplicationContext)) {
                            Log.i(LOG_TAG,"pkg size exceeds limit but no wifi,  pause download..");
                            postEvent(4, aCancelFumoCallback);
                        }
                    }
                }
                
                break;
            }
	
            // Code 1011 carries the current percent in param[0].
            case 1011: // progress update
            {
                notifyProgBarActivity(param, 0);
                
                break;
            }
	
			case DMEConstants.IPTH_STATUS_FINALIZATION_STARTED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_FINALIZATION_STARTED :" + statusCode);
				break;
			}

			case DMEConstants.IPTH_STATUS_FINALIZATION_COMPLETED:
			{
				Log.v(LOG_TAG, "reportStatus statusCode IPTH_STATUS_FINALIZATION_COMPLETED :" + statusCode);
				
				// Finalization complete stops ActiveCareService.
				Intent i = new Intent(mApplicationContext, ActiveCareService.class);
				mApplicationContext.stopService(i);
				break;
			}
	
			default:
				Log.v(LOG_TAG, "reportStatus statusCode  :" + statusCode);

		}
	}
	
    /**
     * Removes the background progress dialog; both arguments are only logged.
     */
    private static void stopProgBarActivity(int pType, int errCode) {
        Log.i(LOG_TAG, "stopProgBarActivity: " + pType + " " + errCode);
        ApplicationManager mAppMgr = (ApplicationManager)mApplicationContext.getApplicationContext();
        ApplicationManager.removeBackgroudDialog();
        return;
    }

	
	/**
	 * Opens the FUMO download dialog and resets lastPercentage to -1, so getFumoDownloadPercent
	 * returns -1 until the first progress update arrives. param is only logged.
	 */
	private static void startProgBarActivity(byte[] param, int pType) {
        Log.i(LOG_TAG, "Display Fumo Progress Bar: " + param + " " + pType);

        lastPercentage = -1;

        ApplicationManager mAppMgr = (ApplicationManager)mApplicationContext.getApplicationContext();
        mAppMgr.lunchFumoDownloadDialog();

	}	

	public static int getFumoDownloadPercent() {
	    return lastPercentage;
	}
	
	/**
	 * Sends the percent in param[0] and the progress type to the progress service on every call.
	 * At exactly 100 it also beeps, once per such call. A null param is ignored. param[0] is a
	 * signed byte, which covers 0 to 100.
	 */
	protected static void notifyProgBarActivity(byte[] param, int pType) {
		if(param != null){
			Bundle b = new Bundle();
	        b.putInt(IPTH_PROGBAR_TOTAL, param[0]);
	        b.putInt(IPTH_PROGBAR_TYPE, pType);
	        mApplicationContext.startService(new Intent(mApplicationContext, NotifyingDownloadProgressBarService.class)
	        		.putExtra("com.zenvolio.activecare.PROGRESS_BAR", b));
	        Log.i(LOG_TAG, "notifyProgbarActivity_Fumo:" + param[0]);
	        if (param[0] != lastPercentage) {
	        	lastPercentage = param[0];
	        }
	        if (param[0] == 100) {
		        Log.i(LOG_TAG, "notifyProgBarActivity_Fumo:Progress = 100%");
	            Log.i(LOG_TAG, "notifyProgBarActivity_Fumo:sound alert");
	            NotificationManager.beep(mApplicationContext);
	        }
		}
		return;
	}
	
	/**
	 * Case-insensitive linear search; an empty array gives false.
	 */
	private static boolean findIgnoreCase(String name, String[] names) {
		boolean b = false;
		for(String n: names) {
			if(name.equalsIgnoreCase(n)) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Deletes only the top-level regular files of dir whose names are not in mPreserveFiles;
	 * subdirectories are left alone. For example, "FUMO.TXT" survives because the comparison
	 * ignores case. Failed deletions are logged and skipped.
	 */
	private static void deleteFilesFromDir(File dir) {
		if(dir.exists()) {
			File files[] = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
			    if (!files[i].isDirectory() && !findIgnoreCase(files[i].getName(), mPreserveFiles)) {
			        boolean b = files[i].delete();
			        if (!b) {
			            Log.e(LOG_TAG, "Failed to delete file '"+files[i].getAbsolutePath()+"' / '"+files[i].getName()+"'");
			        }
			    }
			}
		}
	}
	
	/**
	 * Returns true exactly when fumo.txt exists in the tree directory.
	 */
	private static boolean checkFumoExists(File tree){
		boolean exists = true;
		File fumo = new File(tree, "fumo.txt");
		if(!fumo.exists()){
			Log.v(LOG_TAG,"checkFumoExists: fumo.txt does not exists");
			exists = false;
		}else{
			Log.v(LOG_TAG,"checkFumoExists: fumo.txt exists");
		}
		return exists;
	}
	
	/**
	 * Compares the installed versionName and versionCode with the values saved by the previous
	 * run. If the saved name is missing or either value differs, it wipes the non-preserved tree
	 * files and saves the new pair. For example, saved "1.2"/12 against installed "1.3"/13 causes
	 * a wipe. Any exception, such as a missing package, is logged and leaves the tree untouched.
	 */
	private static void checkAssetsVersion(File tree){
	    PackageManager pm = mApplicationContext.getPackageManager();
	    try {
            mAppNameVersion = pm.getPackageInfo(
	        		mApplicationContext.getPackageName(),0).versionName;
            // When the versionName is null, the saved values are neither compared nor updated.
            if (mAppNameVersion == null ) {
            	Log.e(LOG_TAG,"appp name version is null");
            }
            else {
                mAppCodeVersion = pm.getPackageInfo(
	               mApplicationContext.getPackageName(),0).versionCode;
                SharedPreferences history = mApplicationContext.getSharedPreferences(mSharedPreferences, 0);
				String nameVersion = history.getString(DME_NAME_VERSION_TAG, null);
				int codeVersion = history.getInt(DME_CODE_VERSION_TAG, -1);
	            Log.i(LOG_TAG, "New dme code version " + mAppCodeVersion + " name version " + mAppNameVersion);
	            Log.i(LOG_TAG, "Old dme code version " + codeVersion + " name version " + nameVersion);
	            if(nameVersion == null ||
	        		    !nameVersion.equals(mAppNameVersion) || codeVersion != mAppCodeVersion) {
	                deleteFilesFromDir(tree);
		            SharedPreferences.Editor history1 = history.edit();
		            history1.putString(DME_NAME_VERSION_TAG, mAppNameVersion);
		            history1.putInt(DME_CODE_VERSION_TAG, mAppCodeVersion);
		            Log.i(LOG_TAG, "Saved new dme code version " + mAppCodeVersion + " name version " + mAppNameVersion);
		            history1.commit();
	
					// fumo.txt is in mPreserveFiles and survives the wipe, so this flag records
					// that an update context existed when the app version changed.
					if(checkFumoExists(tree)){
						setAppVersionchanged(true);
					}
	            }
			}
	    }
	    catch(Exception e) {
	        Log.i(LOG_TAG,e.getMessage());
	    }
	}
	
	/**
	 * Copies every asset in the folder that has no file of the same name in the tree; existing
	 * files are never overwritten, since size problems are handled by verifyTreeIntegrity. Any
	 * exception returns false, which makes initDME return false, and files copied before the error
	 * stay in place.
	 */
	private static boolean checkAssets(File tree, String treeStorageId) {		
		boolean b = true;
		try {
			AssetManager asset = mApplicationContext.getAssets();
			String[] files = asset.list(treeStorageId);
			for(int i = 0; i<files.length; ++i) {
				File tmp = new File(tree, files[i]);
				if(!tmp.exists()) {
					File af = new File(treeStorageId, files[i]);
					InputStream in = asset.open(af.getPath());
					// The buffer is sized from available() and filled by a single read call.
					int size = in.available();
					byte[] buffer = new byte[size];
					in.read(buffer);
					in.close();
					FileOutputStream fout = new FileOutputStream(tmp);
					fout.write(buffer);
					fout.close();
				}
			}
		}catch(Exception e) {
			Log.e(LOG_TAG, "checkAssets():"+e.toString());
			b = false;
		}
		return b;
	}
		
	/**
	 * The engine's device-control entry point. For the "HTTP" command, each action is forwarded to
	 * httpDME and the int result is returned as decimal text bytes; the request and response
	 * bodies are also rewritten or parsed on the way. Any other command is a property lookup: a
	 * "test"+command config entry takes priority, then built-in sources, then the config value
	 * under the command name itself. Any exception is logged and null is returned to the engine.
	 */
	private static byte[] devCtl(String command, String action, byte[] param)
	{

        byte[] ret = null;
		try {
            if(command.compareTo("HTTP") == 0){
            	// A null initialization parameter becomes an empty string.
            	if(action.equals("INITIALIZE")) {
                    String param1 = null;
                    if (param == null)
                    {
                        param1 = new String("");
                    }
                    else
                    {
                        param1 = new String(param);
                    }

                    return (Integer.toString(httpDME.ipth_HALHttpInitialize(param1))).getBytes();
            	}
            	else if(action.equals("SETTIMEOUT")) {
            		
                    String input = new String(param);
                    // Timeouts arrive as space-separated text. For example, "30 60 90" gives
                    // connect 30, send 60 and receive 90. Fewer than three numbers throw, and the
                    // engine receives null.
                    String[] pieces = input.split("[ ]+");
                    
            		int conntimeout = Integer.parseInt(pieces[0]);
            		int sendtimeout = Integer.parseInt(pieces[1]);
            		int recvtimeout = Integer.parseInt(pieces[2]);
            		return (Integer.toString(httpDME.ipth_HALHttpSetTimeout(conntimeout, sendtimeout, recvtimeout))).getBytes();
            	}
            	else if(action.equals("SETVERSION")) {
            		String ver = new String(param);
            		
            		// valueOf needs the exact enum constant name; any other text throws
            		// IllegalArgumentException and the engine receives null.
            		IHttpInterface.ipth_HALHttpVersion httpver = IHttpInterface.ipth_HALHttpVersion.valueOf(ver);
            		return (Integer.toString(httpDME.ipth_HALHttpSetVersion(httpver))).getBytes();
            	}
                else if(action.equals("SETMETHOD")) {
                    String method = new String(param);
                    
                    IHttpInterface.ipth_HALHttpMethod httpmethod = IHttpInterface.ipth_HALHttpMethod.valueOf(method);
                    return (Integer.toString(httpDME.ipth_HALHttpSetMethod(httpmethod))).getBytes();
                }
    			else if(action.equals("SETREQUESTHEADER")) {
    			    String header = new String(param);
                    
                    //format Key: Value
                    String input = new String(param);
                    // The key is the first space-separated token, and the value is whatever
                    // follows it after one character. For example, "Content-Type: text/xml" gives
                    // the key "Content-Type:", colon included, and the value "text/xml".
                    String[] pieces = input.split("[ ]+");
                    
                    String key = new String(pieces[0]);
                    String value = new String(header.substring(key.length() + 1));
                    return (Integer.toString(httpDME.ipth_HALHttpSetRequestHeader(key, value))).getBytes();
                }
    			else if(action.equals("SETREQUESTBODY")) {		
    				
    				// The request body is handled as text: it is logged, status values are
    				// rewritten, URIs substituted, the ICCID status adjusted, a nonce result
    				// inserted when asked, and only then handed to httpDME.
    				Log.v("DMENativeInterfaceU683CL","SETREQUESTBODY: \n"+new String(param));
    				
    				//after a user cancelled download, report status "200" as "401"
    				recomputeHMac = false;
    				// Only after a user cancelled a download, and only for bodies longer than 100
    				// bytes, each byte run 3, '2', '0', '0', 1 is changed in place to 3, '4', '0',
    				// '1', 1. recomputeHMac is raised whenever a change is made, and the cancel
    				// flag is consumed whatever the result.
    				if(isUserCancelDownload && param.length > 100){
    					Log.v("DMENativeInterfaceU683CL","isUserCancelDownload true");
    			    	for(int i=3;i < param.length;i++){
    			    		if(param[i-3] == 3 && param[i-2] == 50 && param[i-1] == 48 && param[i] == 48 && param[i+1] == 1){
    			    			param[i-2] = 52;
    			    			param[i] = 49;
    							recomputeHMac = true;
    			    		}
    			    	}
    			    	isUserCancelDownload = false;
    				}
    				
    				// The active session's type drives the NI-only and URI substitutions below.
    				ActiveSessionInfo mState = ((ApplicationManager)mApplicationContext.getApplicationContext()).getActiveSession();
    				
    				String parameters = new String(param);
    				
    				// Newlines are removed before any index search, so all offsets below refer to
    				// the flattened text, and the body sent has no newlines.
    				parameters = parameters.replaceAll("\\n","");
    				// When no <Data> tag exists, startIndex is -1, so offsetStart is 5 and the
    				// loop below never runs. Each pass swaps one data value, for example
    				// "<Data>425</Data>" becomes "<Data>200</Data>", and moves on from the end
    				// tag; a failed search again gives 5 and ends the loop.
    				int startIndex = parameters.indexOf("<Data>");
    				int offsetStart = startIndex + 6;
    				
    				// report statuses 404, 425 and 500 as 200
    				while(offsetStart > 6) {
    					int offsetEnd = parameters.indexOf("</Data>", offsetStart);
    					String dataContent = parameters.substring(offsetStart, offsetEnd);
    					if (dataContent != null) {
    						if (dataContent.equals("404") || dataContent.equals("425") || dataContent.equals("500")){
    							parameters = parameters.substring(0,offsetStart)+"200"+parameters.substring(offsetEnd);
    						}
    					}
    					offsetStart = parameters.indexOf("<Data>", offsetEnd) + 6;
    				}	
    				
    				//modify CP
    				parameters = parameters.replaceAll("deviceconfiguration", "simotaconfiguration");
    				parameters = parameters.replaceAll("prlupdate.devicerequest", "coveragemap.hfa");
    				// The replacement for the user-request pattern depends on the session: an NI
    				// session (type 2) and other sessions get different targets, and a UICC unlock
    				// session gets a third.
    				if(!ActiveCareService.isUICCUnlockSession){
    					if(mState.getSessionType() == 2)
    						parameters = parameters.replaceAll("prlupdate.userrequest", "coveragemap.devicerequest");
	    				else
	    					parameters = parameters.replaceAll("prlupdate.userrequest", "coveragemap.userrequest");
    				}else{    	 
    					parameters = parameters.replaceAll("prlupdate.userrequest", "encryptunlocksim.userrequest");
    					Log.d("DMENativeInterface", "isUICCUnlockSession  " + ActiveCareService.isUICCUnlockSession);
    				}
    				
    				// find /SIM/UICCID and change 200 to 500. ICCID mismatch.
    				if(mState.getSessionType() == 2){
    					// ICCID_FROM_NI_MATCH is set when the previous NI response was parsed in
    					// GETRESPONSEBODY. A mismatch replaces the first data value after
    					// /SIM/UICCID with 500, whatever that value was.
    					int indexUICCID = parameters.indexOf("/SIM/UICCID");
    					if (indexUICCID > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SIM/UICCID");
    						int offsetStart00 = parameters.indexOf("<Data>", indexUICCID) + 6;
    						int offsetEnd00 = parameters.indexOf("</Data>", offsetStart00);
    						if (offsetStart00 > 6){
    							if(!ICCID_FROM_NI_MATCH){
    								parameters = parameters.substring(0,offsetStart00)+"500"+parameters.substring(offsetEnd00);
    							}
    						}
    					}
    				} 
    				// change nouce
    				if(parameters.contains("/DevDetail/Ext/Nonce")) {    			
    					// responseNonce keeps the body as it is and inserts a Results element
    					// after the Status that follows the nonce URI.
    					parameters = responseNonce(parameters);
    					Log.v("DMENativeInterfaceU683CL","SETREQUESTBODY: paramStr:" + parameters);
    				}else{
    					Log.v("DMENativeInterfaceU683CL","SETREQUESTBODY: .333...");
    				}
    				
    				byte[] param1 = parameters.getBytes();

    				Log.v("DMENativeInterfaceU683CL", " ");
    				Log.v("DMENativeInterfaceU683CL", "SETREQUESTBODY after replace: \n" + new String(param1));
    		        
                    // The final body goes to httpDME. receivedflag is cleared so that the next
                    // GETRESPONSEBODY starts a new response buffer.
                    String ret_code = Integer.toString(httpDME.ipth_HALHttpSetRequestBody(param1));
                    receivedflag = false;
                    
                    // This marks the current session as type 1, which processPRLComplete and the
                    // NI completion path in reportStatus read later.
                    if(parameters.contains("/CSIM/CoverageObj")){
                        PhoneOMAService.getInstance();
         		    	PhoneOMAService.setCurrentSessionType(1);
                    }
                    return ret_code.getBytes();
    			}
                else if(action.equals("SENDREQUEST")) {
                    String url = new String(param);
                    return (Integer.toString(httpDME.ipth_HALHttpSendRequest(url))).getBytes();
                }
    			else if (action.equals("GETRESPONSEBODY")){	
    				
                    // param holds the maximum chunk size as decimal text. The chunk is returned to
                    // the engine unchanged; the parsing below only has side effects.
                    String m = new String(param);
                    int max = Integer.parseInt(m);
                    
                    byte[] partial = httpDME.ipth_HALHttpGetResponseBody(max);
                	String datapartial = new String(partial);
                	// The first chunk after a request starts a new buffer, and chunks then
                	// accumulate until an end marker is seen.
                	if(!receivedflag){
                		Log.d("DMENativeInterfaceU683CL", "receive body begin");
                		receivedflag = true;
                		bodyBuilder = new StringBuilder();
                	}
                	// Each chunk is added to the buffer from its second character on, while the
                	// engine still receives the whole chunk.
                	Integer start = 1;
                	Integer end = datapartial.length();
                	bodyBuilder.append(datapartial.substring(start, end));
                	Log.v("DMENativeInterfaceU683CL", datapartial);
                	
                	// The end markers are tested on the current chunk only, not on the accumulated
                	// buffer.
                	if(datapartial.contains("Final/") || datapartial.contains("/SyncBody")) {
                		Log.d("DMENativeInterfaceU683CL", "receive body end");            		
                		receivedflag = false;
                	}
                	
                	// the whole body was received, handle it
        		    if(!receivedflag){
        		    	String objStr = bodyBuilder.toString();
        		    	// A ProvObj node is used when present, and a CoverageObj node otherwise.
        		    	// Only an index above 0 is accepted, and the payload is the first data
        		    	// value after the URI.
        		    	int index = objStr.indexOf("/CSIM/ProvObj");
        		    	if (index < 0) {
            		    	index = objStr.indexOf("/CSIM/CoverageObj");
        		    	}
        		    	int objDataStart = 0;
        		    	int objDataEnd = 0;
        		    	if (index > 0) {
        			    	objDataStart = objStr.indexOf("<Data>", index) + 6;
        			    	objDataEnd = objStr.indexOf("</Data>", objDataStart);
        		    	}
                		if (objDataStart > 6 && objDataEnd > objDataStart){    			
                			String objStrData = objStr.substring(objDataStart, objDataEnd);
                			
                			Log.v("DMENativeInterfaceU683CL","objStr length: "+objStrData.length());
                			
                			// The payload is decoded from Base64 and rewritten as lowercase hex,
                			// two digits per byte; for example, byte 0x0A becomes "0a". An empty
                			// decode makes devCtl return null to the engine for this chunk.
                			byte[] content = Base64.decode(objStrData, Base64.NO_WRAP);
                			StringBuilder sbObj = new StringBuilder("");
                			if (content != null && content.length > 0) {
                				for(int i=0;i<content.length;i++) {
                					byte b = content[i];        					
                					int int_ = ((int)b) & 0xFF;
                					
                					String hex = Integer.toHexString(int_);
                					if(hex.length() < 2) sbObj.append("0");
                					sbObj.append(hex);
                				}
                				Log.v("DMENativeInterfaceU683CL","ObjDec length: "+sbObj.length()+"\nObjDec "+sbObj.toString());
                				
                		        String AIDHeader = "A00000003053F11083050101505256";
                		        TelephonyManager telmgr = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                		        // A logical channel is opened to the applet with this fixed AID,
                		        // and the same channel number is used as the class byte in every
                		        // APDU below.
                		        int channelId = telmgr.iccOpenLogicalChannel(AIDHeader).getChannel();
                		        
                		        // send the object to the UICC in chunks of 248 bytes
                			    List<String> list = new ArrayList<String>();
                			    // 496 hex characters equal 248 bytes. The loop runs length/496 + 1
                			    // times: 600 characters give chunks of 496 and 104, and exactly
                			    // 992 give two full chunks plus an empty third one.
                			    int cutsize = 496;	// 0x1F0
                			    int offset = 0;
                			    for(int i=0;i < sbObj.length() / cutsize + 1;i++){
                			    	if(offset + cutsize <= sbObj.length()){
                			    		list.add(sbObj.substring(offset, offset + cutsize));
                			    		offset += cutsize;
                			    	}else{
                			    		list.add(sbObj.substring(offset, sbObj.length()));
                			    	}
                			    }
                			    String tapduResult;
                			    int cmd;
    							
                			    for(int i=0;i < list.size();i++){
                			    	// The first chunk is sent with 0xA1, middle chunks with 0xA2
                			    	// and the last with 0xA3; P2 carries the chunk index and P3
                			    	// its length in bytes. Two chunks, for example, go out as A1
                			    	// then A3.
                			    	if(i > 0 && i < list.size() - 1){
                			    		cmd = 0xA2;
                			    	}else if(i == 0){
                			    		cmd = 0xA1;
                			    	}else if(i == list.size() - 1){
                			    		cmd = 0xA3;
                			    	}else{
                			    		cmd = 0x00;
                			    	}
                			    	tapduResult = telmgr.iccTransmitApduLogicalChannel(channelId, channelId, cmd, 0x00, i, list.get(i).length() / 2, list.get(i));
                	                Log.v("DMENativeInterfaceU683CL","iccTransmitApduLogicalChannel("+Integer.toHexString(channelId)+", "+Integer.toHexString(cmd)+", "+Integer.toHexString(i)+", "+Integer.toHexString(list.get(i).length() / 2)+", "+list.get(i)+")"+"\nresult: "+tapduResult);
                			    }
                			    
                			    if(list.size() == 1){		// a single chunk still needs a closing 0xA3 command
                			    	tapduResult = telmgr.iccTransmitApduLogicalChannel(channelId, channelId, 0xA3, 0x00, 0x01, 0x00, "");
                	                Log.v("DMENativeInterfaceU683CL","iccTransmitApduLogicalChannel("+channelId+", 0xA3, 0x01, 0x00, \"\")"+"\nresult: "+tapduResult);
                			    }
                			    
                			    telmgr.iccCloseLogicalChannel(channelId);
                			} else {
                				return null;
                			}
                		}
    		            Log.d("js", "bodystr ="+ objStr);
                		// Every /Subscriber/CarrierID value is written to default_band in turn, so
                		// the last one wins. The named bands are stored in a fixed mixed case and
                		// any other value verbatim, and one PLMN-changed broadcast follows all of
                		// them.
                		if (objStr.contains("/Subscriber/CarrierID")) {
							int index_carrierSW = 0;
							while ((index_carrierSW = objStr.indexOf("/Subscriber/CarrierID",index_carrierSW + 1)) >= 0){
								
								int offsetStart = objStr.indexOf("<Data>", index_carrierSW) + 6;
								int offsetEnd = objStr.indexOf("</Data>", offsetStart);
								String band_name = objStr.substring(offsetStart, offsetEnd);
								android.util.Log.d("jsmith", "band_name ="+ band_name);
								
                				if (band_name.equalsIgnoreCase("SPRINT")){
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band", "Sprint");
                				}else if (band_name.equalsIgnoreCase("SPRPRE")){
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band", "Sprpre");
                				}else if (band_name.equalsIgnoreCase("BOOST")){
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band", "Boost");
                				}else if (band_name.equalsIgnoreCase("VIRGIN")){
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band", "Virgin");
                				}else if (band_name.equals("823")){
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band","823");
                				}else{
                					Settings.Global.putString(mApplicationContext.getContentResolver(), "default_band",band_name);
                				}
							}
							 Intent localIntent = new Intent();
						     localIntent.setAction("com.android.plmn.changed");
						     mApplicationContext.sendBroadcast(localIntent);
						} 
						if (objStr.contains("/LTE/APN/")) {

							// The tether DUN template is rebuilt from the IMSI before the APN
							// nodes are read. With no IMSI, any existing setting is kept.
							String strIMSI = ((TelephonyManager) mApplicationContext
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getSubscriberId();
							Log.d("js","tether_dun_apn---strIMSI ="+strIMSI);
							if (strIMSI != null) {
								String sprint_value_1 = matchMccmncGid(strIMSI);
								Log.d("js","tether_dun_apn---sprint_value_1 ="+sprint_value_1);
								Settings.Global.putString(mApplicationContext.getContentResolver(),
										"tether_dun_apn", sprint_value_1);
							}
							ArrayList<ContentValues> mTempValues = new ArrayList<ContentValues>();
							int apnIndex = 0;
							Uri uri = Uri.parse("content://telephony/carriers");
							String value = Settings.Global.getString(
									mApplicationContext.getContentResolver(),
									"tether_dun_apn");
							Log.d("js","tether_dun_apn---value ="+value);
							ContentResolver resolver = mApplicationContext.getContentResolver();
							ContentValues cv = new ContentValues();
							// Each /LTE/APN/ value other than "0" is split on commas: field 1
							// names the kind (ota, pam or internet) and field 2 is the APN stored
							// under that kind's setting. For example, "1,pam,abc" stores pam_apn
							// "abc" and replaces b3.pamsn in the tether template with "abc".
							while ((apnIndex = objStr.indexOf("/LTE/APN/",apnIndex + 1)) >= 0) {
								int offsetStart = objStr.indexOf("<Data>", apnIndex) + 6;
								int offsetEnd = objStr.indexOf("</Data>", offsetStart);
								String apnSetting = objStr.substring(offsetStart, offsetEnd);
								
								if (!apnSetting.equals("0")) {
									String[] array = apnSetting.split(",");
									if(array[1].equals("ota")){
										  Settings.Global.putString(mApplicationContext.getContentResolver(),"ota_apn",array[2]);
										  Log.d("js","apn1 ="+array[2]);
									}
									if(array[1].equals("pam")){
										Settings.Global.putString(mApplicationContext.getContentResolver(),"pam_apn", array[2]);
											  // The fallback template is used only when no IMSI
											  // was available and no tether setting existed
											  // before.
											  if (value == null) {
												  value ="SPRINT LTE DUN,b3.pamsn,,,,,,,,,312,530,,default,DUN";
												}
												String newValue = value.replaceAll("b3.pamsn", array[2]);
												Log.d("js","newValue ="+newValue);
												Settings.Global.putString(mApplicationContext.getContentResolver(),"tether_dun_apn", newValue);
												Log.d("js",">>>tether_dun_apn ="+
												Settings.Global.getString(mApplicationContext.getContentResolver(),"tether_dun_apn"));
												Log.d("js","apn2 ="+array[2]);
									}
									if(array[1].equals("internet")){
										  Settings.Global.putString(mApplicationContext.getContentResolver(),"internet_apn",array[2]);
										  Log.d("js","apn3 ="+array[2]);
									}
								}
							}

						} 
                		// Only the first /SIM/UICCID value is stored in the global setting.
                		if (objStr.contains("/SIM/UICCID")) {
							int index_UICCID = objStr.indexOf("/SIM/UICCID");
							int offsetStart = objStr.indexOf("<Data>", index_UICCID) + 6;
							int offsetEnd = objStr.indexOf("</Data>", offsetStart);
							String iccid = objStr.substring(offsetStart, offsetEnd);
							Settings.Global.putString(mApplicationContext.getContentResolver(), "sprint_iccid", iccid);	
							Log.d("js","iccid = " + iccid);
						}
    		            
                		// The modem service binder is looked up through the hidden ServiceManager
                		// by reflection. A failed lookup throws into the outer catch, so none of
                		// the settings blocks below run for this chunk.
                		Method getService = Class.forName("android.os.ServiceManager").getMethod("getService",String.class);
                		ISprintMOPService sprintMOPService = ISprintMOPService.Stub.asInterface((IBinder)getService.invoke(null,"sprintmodmacc"));
    		    		 
                		ActiveSessionInfo mActionInfo = ((ApplicationManager)mApplicationContext.getApplicationContext()).getActiveSession();
    				
                		// Without an RSSB node, a type 13 session in a UICC unlock session treats
                		// the response as locked, but only while the lock type is still NONE. With
                		// the node, the data is Base64-decoded and its first character picks the
                		// lock type: "0" locked, "1" unlocked for INT, "2" unlocked for all. Any
                		// other character leaves the type unchanged.
                		int indexRSSB = objStr.indexOf("/SIM/RSSB");
    		    		if (indexRSSB < 0){
    		    			if(mActionInfo.getSessionType() == 13){
    		    				if(ActiveCareService.isUICCUnlockSession && uiccLocktype == UICC_LOCK_TYPE_NONE){
    		    					uiccLocktype = UICC_LOCK_TYPE_LOCKED;
    		    					Log.d("DMENativeInterfaceU683CL","CI UICC Unlock response: empty session");
    		    				}
    		    			}
    		    		}else{
    		    			int offsetStartRSSB = objStr.indexOf("<Data>", indexRSSB) + 6;
    		    			int offsetEndRSSB = objStr.indexOf("</Data>", offsetStartRSSB);
    		    			String UICClockType = null;
    		    			if (offsetStartRSSB > 6 && offsetEndRSSB > offsetStartRSSB){
    		    				UICClockType = objStr.substring(offsetStartRSSB, offsetEndRSSB);
    		    			}
    		    			
    		    			Log.d("DMENativeInterfaceU683CL","CI UICC Unlock response: " + UICClockType);
    		    			if (UICClockType != null) {
    		    				String decodeUICClockType = new String(Base64Utils.decode(UICClockType));
    		    				
    				            String s_uicc_lock_type = decodeUICClockType.substring(0,1);
    		    				if (s_uicc_lock_type.equals(String.valueOf(UICC_LOCK_TYPE_LOCKED)) || UICClockType.equals("")) {
    		    					uiccLocktype = UICC_LOCK_TYPE_LOCKED;
    		    				} else if (s_uicc_lock_type.equals(String.valueOf(UICC_LOCK_TYPE_UNLOCKED_FOR_INT))) {
    		    					uiccLocktype = UICC_LOCK_TYPE_UNLOCKED_FOR_INT;
    		    				} else if (s_uicc_lock_type.equals(String.valueOf(UICC_LOCK_TYPE_UNLOCKED_FOR_ALL))) {
    		    					uiccLocktype = UICC_LOCK_TYPE_UNLOCKED_FOR_ALL;
    		    				}
    		    			}
    		    		}
    		    		
    		    		// Any known lock type is written to the modem service. Nothing in this
    		    		// class sets uiccLocktype back to NONE, so a value learned once is written
    		    		// again on later responses.
    		    		if(uiccLocktype != UICC_LOCK_TYPE_NONE){
    		    			Log.d("DMENativeInterfaceU683CL","CI UICC Unlock response: uiccLocktype " + uiccLocktype);
    		    			sprintMOPService.writeRefurbishedStateFromModem(uiccLocktype);
    		    		}
    		    		
    		    		// Each block below follows one pattern: find the URI (only an index above
    		    		// 0 counts), take the first data value after it, require a non-empty
    		    		// value, and map "Y" or "N". For the Bar...Roaming Enabled nodes the
    		    		// mapping is inverted, so "Y" writes 0 and "N" writes 1; any other value
    		    		// writes nothing.
    		    		int indexBarLTEDataRoaming_enabled = objStr.indexOf("/SPA/BarLTEDataRoaming/Enabled");
    					if (indexBarLTEDataRoaming_enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarLTEDataRoaming/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarLTEDataRoaming_enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("lte_data_roaming",0);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("lte_data_roaming",1);
    						}
    					}       
    		    		
    		    		// Forced nodes map directly: "Y" writes 1 and "N" writes 0.
    		    		int indexBarLTEDataRoaming_forced = objStr.indexOf("/SPA/BarLTEDataRoaming/Forced");
    					if (indexBarLTEDataRoaming_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarLTEDataRoaming/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarLTEDataRoaming_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("lte_data_roaming_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("lte_data_roaming_forced",0);
    						}
    					}

    		    		int indexBarDomDataRoaming_enabled = objStr.indexOf("/SPA/BarDomDataRoaming/Enabled");
    					if (indexBarDomDataRoaming_enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarDomDataRoaming/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarDomDataRoaming_enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("data_roaming",0);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("data_roaming",1);
    						}
    					}       

    		    		int indexBarDomDataRoaming_forced = objStr.indexOf("/SPA/BarDomDataRoaming/Forced");
    					if (indexBarDomDataRoaming_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarDomDataRoaming/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarDomDataRoaming_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("data_roaming_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("data_roaming_forced",0);
    						}
    					}       

    					int indexBarDomVoiceRoaming_enabled = objStr.indexOf("/SPA/BarDomVoiceRoaming/Enabled");
    					if (indexBarDomVoiceRoaming_enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarDomVoiceRoaming/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarDomVoiceRoaming_enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							// Besides the setting, a phone-state broadcast is sent with value
    							// 0 for "Y" and 2 for "N". A value that is neither still
    							// broadcasts 0 and leaves the setting alone.
    							int state = 0;
    							if (dataStr.equals("Y")){
    								state = 0;
    								setSettingsProvider("domestic_voice_roaming",0);
    							}
    							else if(dataStr.equals("N")){
    								state = 2;
    								setSettingsProvider("domestic_voice_roaming",1);
    							}
								Intent i = new Intent("com.teleepoch.action.SET_PHONE_STATE");
								i.putExtra("id", "roaming_settings");
    		    				i.putExtra("value", state);
    		    				mApplicationContext.sendBroadcast(i);
    						}
    					}
    					
    					int indexBarDomVoiceRoaming_forced = objStr.indexOf("/SPA/BarDomVoiceRoaming/Forced");
    					if (indexBarDomVoiceRoaming_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarDomVoiceRoaming/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarDomVoiceRoaming_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							// The forced flag is written to two keys at once, and the same
    							// value goes to both.
    							if (dataStr.equals("Y")){
    								setSettingsProvider("domestic_voice_roaming_forced",1);
    								setSettingsProvider("roaming_settings_forced",1);
    	    					}
    							else if(dataStr.equals("N")) {
    								setSettingsProvider("domestic_voice_roaming_forced",0);
    								setSettingsProvider("roaming_settings_forced",0);
    	    					}
    						}
    					}
    					
    		    		// International data and voice roaming repeat the domestic pattern:
    		    		// Enabled inverted, Forced direct, with the phone-state broadcast only for
    		    		// voice Enabled.
    		    		int indexBarIntlDataRoaming_enabled = objStr.indexOf("/SPA/BarIntlDataRoaming/Enabled");
    					if (indexBarIntlDataRoaming_enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarIntlDataRoaming/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarIntlDataRoaming_enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_data_roaming",0);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_data_roaming",1);
    						}
    					}       

    		    		int indexBarIntlDataRoaming_forced = objStr.indexOf("/SPA/BarIntlDataRoaming/Forced");
    					if (indexBarIntlDataRoaming_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarIntlDataRoaming/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarIntlDataRoaming_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_data_roaming_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_data_roaming_forced",0);
    						}
    					}       

    					int indexBarIntlVoiceRoaming_enabled = objStr.indexOf("/SPA/BarIntlVoiceRoaming/Enabled");
    					if (indexBarIntlVoiceRoaming_enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarIntlVoiceRoaming/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarIntlVoiceRoaming_enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							int state = 0;
    							if (dataStr.equals("Y")){
    								state = 0;
    								setSettingsProvider("intemational_voice_roaming",0);
    							}
    							else if(dataStr.equals("N")){
    								state = 2;
    								setSettingsProvider("intemational_voice_roaming",1);
    							}
							    Intent i = new Intent("com.teleepoch.action.SET_PHONE_STATE");
    		    				i.putExtra("id", "roaming_settings");
    		    				i.putExtra("value", state);
    		    				mApplicationContext.sendBroadcast(i);
    						}
    					}
    					
    					int indexBarIntlVoiceRoaming_forced = objStr.indexOf("/SPA/BarIntlVoiceRoaming/Forced");
    					if (indexBarIntlVoiceRoaming_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/BarIntlVoiceRoaming/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBarIntlVoiceRoaming_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_voice_roaming_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_voice_roaming_forced",0);
    						}
    					}       

    					// The Guard nodes map directly for both Enabled and Forced, "Y" to 1 and
    					// "N" to 0, and write the alert keys.
    					int indexDomDataGuard_forced = objStr.indexOf("/SPA/DomDataGuard/Enabled");
    					if (indexDomDataGuard_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/DomDataGuard/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexDomDataGuard_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("domestic_data_roaming_alert",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("domestic_data_roaming_alert",0);
    						}
    					}

    					int indexDomDataGuard_forced2 = objStr.indexOf("/SPA/DomDataGuard/Forced");
    					if (indexDomDataGuard_forced2 > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/DomDataGuard/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexDomDataGuard_forced2) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("domestic_data_roaming_alert_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("domestic_data_roaming_alert_forced",0);
    						}
    					}

    					int indexDomVoiceGuard_forced = objStr.indexOf("/SPA/DomVoiceGuard/Enabled");
    					if (indexDomVoiceGuard_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/DomVoiceGuard/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexDomVoiceGuard_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("domestic_voice_roaming_alert",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("domestic_voice_roaming_alert",0);
    						}
    					}

    					int indexDomVoiceGuard_forced2 = objStr.indexOf("/SPA/DomVoiceGuard/Forced");
    					if (indexDomVoiceGuard_forced2 > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/DomVoiceGuard/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexDomVoiceGuard_forced2) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("domestic_voice_roaming_alert_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("domestic_voice_roaming_alert_forced",0);
    						}
    					}

    					int indexIntlDataGuard_forced = objStr.indexOf("/SPA/IntlDataGuard/Enabled");
    					if (indexIntlDataGuard_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/IntlDataGuard/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexIntlDataGuard_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_data_roaming_alert",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_data_roaming_alert",0);
    						}
    					}

    					int indexIntlDataGuard_forced2 = objStr.indexOf("/SPA/IntlDataGuard/Forced");
    					if (indexIntlDataGuard_forced2 > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/IntlDataGuard/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexIntlDataGuard_forced2) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_data_roaming_alert_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_data_roaming_alert_forced",0);
    						}
    					}

    					int indexIntlVoiceGuard_forced = objStr.indexOf("/SPA/IntlVoiceGuard/Enabled");
    					if (indexIntlVoiceGuard_forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/IntlVoiceGuard/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexIntlVoiceGuard_forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_voice_roaming_alert",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_voice_roaming_alert",0);
    						}
    					}

    					int indexIntlVoiceGuard_forced2 = objStr.indexOf("/SPA/IntlVoiceGuard/Forced");
    					if (indexIntlVoiceGuard_forced2 > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /SPA/IntlVoiceGuard/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexIntlVoiceGuard_forced2) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("Y"))
    								setSettingsProvider("intemational_voice_roaming_alert_forced",1);
    							else if(dataStr.equals("N"))
    								setSettingsProvider("intemational_voice_roaming_alert_forced",0);
    						}
    					}


    					// Each band enablement node sends a modem-write broadcast with its own id
    					// and one of two values, the first for "1" and the second for "0"; other
    					// values send nothing.
    					int indexBandSelectionB25_enablement = objStr.indexOf("/LTE/B25/enablement");
    					if (indexBandSelectionB25_enablement > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/B25/enablement");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBandSelectionB25_enablement) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("1")){
    								sendWriteModemBroadcast(0x0C,251);
    							}else if(dataStr.equals("0")){
    								sendWriteModemBroadcast(0x0C,250);
    							}
    						}
    					}

    					int indexBandSelectionB26_enablement = objStr.indexOf("/LTE/B26/enablement");
    					if (indexBandSelectionB26_enablement > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/B26/enablement");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBandSelectionB26_enablement) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("1"))
    								sendWriteModemBroadcast(0x01,261);
    							else if(dataStr.equals("0"))
    								sendWriteModemBroadcast(0x01,260);
    						}
    					}
    					
    					
    					int indexBandSelectionB41_enablement = objStr.indexOf("/LTE/B41/enablement");
    					if (indexBandSelectionB41_enablement > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/B41/enablement");
    						int offsetStart1 = objStr.indexOf("<Data>", indexBandSelectionB41_enablement) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("1"))
    								sendWriteModemBroadcast(0x02,411);
    							else if(dataStr.equals("0"))
    								sendWriteModemBroadcast(0x02,410);
    						}
    					}
    					
    					int indexLTEService_Enabled = objStr.indexOf("/LTE/Service/Enabled");
    					if (indexLTEService_Enabled > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/Service/Enabled");
    						int offsetStart1 = objStr.indexOf("<Data>", indexLTEService_Enabled) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							// LTE service enablement sends the modem broadcast and also
    							// mirrors the same 0 or 1 into lte_enabled.
    							if (dataStr.equals("1")){
    								sendWriteModemBroadcast(0x08,1);
        							setSettingsProvider("lte_enabled",1);
    							}
    							else if(dataStr.equals("0")){
    								sendWriteModemBroadcast(0x08,0);
        							setSettingsProvider("lte_enabled",0);
    							}
    						}
    					}
    					
    					int indexLTEService_Forced = objStr.indexOf("/LTE/Service/Forced");
    					if (indexLTEService_Forced > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/Service/Forced");
    						int offsetStart1 = objStr.indexOf("<Data>", indexLTEService_Forced) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							if (dataStr.equals("1"))
    								setSettingsProvider("lte_forced",1);
    							else if(dataStr.equals("0"))
    								setSettingsProvider("lte_forced",0);
    						}
    					}
    					
    					int indexUICCID = objStr.indexOf("/SIM/UICCID");
    					// Only for NI sessions (type 2), the received ICCID is compared with the
    					// SIM serial, and the result controls the next SETREQUESTBODY. Without an
    					// ICC card the local value is "", and since the received value is never
    					// empty here, the comparison always reports a mismatch.
    					if (indexUICCID > 0 && mActionInfo.getSessionType() == 2){	
    						Log.d("DMENativeInterfaceU683CL","URI detected /SIM/UICCID");
		    				int offsetStart1 = objStr.indexOf("<Data>", indexUICCID) + 6;
		    				int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
		    				String iccid1 = null;
		    				if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
		    					iccid1 = objStr.substring(offsetStart1, offsetEnd1);
		    				}
		    				if (iccid1 != null) {
	    						Log.d("DMENativeInterfaceU683CL", "iccid: " + iccid1);
	    						TelephonyManager telephonyService = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	    						String local_iccid = "";
	    						if (telephonyService.hasIccCard()){
			    					local_iccid = telephonyService.getSimSerialNumber();
			    				}
			    				Log.d("DMENativeInterfaceU683CL", "local iccid: " + local_iccid);
			    				if (iccid1.equals(local_iccid)){
			    					ICCID_FROM_NI_MATCH = true;
	    						}else{
	    							ICCID_FROM_NI_MATCH = false;
	    						}
	    					}
		    			}
    					
    					int indexLTEBSRMaxTime = objStr.indexOf("/LTE/BSRMaxTime");
    					if (indexLTEBSRMaxTime > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/BSRMaxTime");
    						int offsetStart1 = objStr.indexOf("<Data>", indexLTEBSRMaxTime) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							// Integer.valueOf throws on non-numeric text; the outer catch then
    							// returns null to the engine, and the blocks after this one do not
    							// run for the chunk.
    							int value = Integer.valueOf(dataStr);
    							sendWriteModemBroadcast(0x09,value);
    						}
    					}
    					
    					int indexLTEBSRTimer = objStr.indexOf("/LTE/BSRTimer");
    					if (indexLTEBSRTimer > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/BSRTimer");
    						int offsetStart1 = objStr.indexOf("<Data>", indexLTEBSRTimer) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							int value = Integer.valueOf(dataStr);
    							sendWriteModemBroadcast(0x0A,value);
    						}
    					}
    					
    					int indexLTEnextLTEscan = objStr.indexOf("/LTE/nextLTEscan");
    					if (indexLTEnextLTEscan > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /LTE/nextLTEscan");
    						int offsetStart1 = objStr.indexOf("<Data>", indexLTEnextLTEscan) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							int value = Integer.valueOf(dataStr);
    							sendWriteModemBroadcast(0x0B,value);
    						}
    					}

    					int indexMobileNetworksNetworkMode = objStr.indexOf("/MobileNetworks/NetworkMode");
    					if (indexMobileNetworksNetworkMode > 0){
    						Log.d("DMENativeInterfaceU683CL","URI detected /MobileNetworks/NetworkMode");
    						int offsetStart1 = objStr.indexOf("<Data>", indexMobileNetworksNetworkMode) + 6;
    						int offsetEnd1 = objStr.indexOf("</Data>", offsetStart1);
    						String dataStr = null;
    						if (offsetStart1 > 6 && offsetEnd1 > offsetStart1){
    							dataStr = objStr.substring(offsetStart1, offsetEnd1);
    						}
    						if (dataStr != null) {
    							Log.d("DMENativeInterfaceU683CL", "data: " + dataStr);
    							// Network mode "1" and "2" both map to 8 and "3" maps to 4. Any
    							// other value leaves 0, and no broadcast is sent.
    							int value  = 0;
    							if (dataStr.equals("1"))
    								value = 8;
    							else if(dataStr.equals("2"))
    								value = 8;
    							else if(dataStr.equals("3"))
    								value = 4;
        						if (value != 0){
    								Intent intent = new Intent("com.teleepoch.action.SET_NETWORK_TYPE");
        							intent.putExtra("type", value);
        							mApplicationContext.sendBroadcast(intent);
        						}
    						}
    					}
    				}
                    return partial;
    			}
    			else if(action.equals("GETRESPONSESTATUSCODE")) {
                    return (Integer.toString(httpDME.ipth_HALHttpGetResponseStatusCode())).getBytes();
                }
    			else if(action.equals("GETRESPONSEHEADERVALUE")) {
                    String key = new String(param);
                    String val = httpDME.ipth_HALHttpGetResponseHeaderValue(key);
                    Log.v("DMENativeInterface", "ipth_HALHttpGetResponseHeaderValue:"+val);
                    // A null header value throws when converted to bytes, and the outer catch
                    // returns null to the engine.
                    return val.getBytes();
                }
                else if(action.equals("TERMINATE")) {
                    return (Integer.toString(httpDME.ipth_HALHttpTerminate())).getBytes();
                }
            }
            
			// A "test"+command entry overrides every property below. For example, a testIMEI entry
			// is returned instead of the telephony value.
			Config config = Config.getInstance();
			String vendor = config.get("test"+command);
			if(vendor != null) {
				return vendor.getBytes();
			}
			
			String val = null;
			if(command.compareTo("IMEI") == 0) {
				val = ((TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} else if(command.compareTo("IS_MOBILE_SUBSYSTEM_AVAILABLE") == 0) {
				val = String.valueOf(NetworkStat.isMobileSubsystemAvailable(mApplicationContext));
			
			} else if(command.compareTo("REBOOT") == 0) {
                // A reboot request is honoured only with the REBOOT permission. With param
                // "recovery", the action string is used as the package path for installPackage.
                // Any other param only logs, and val stays null, so the engine receives "unknown";
                // a denied permission returns "false".
                if (ApplicationManager.getContext().checkCallingOrSelfPermission(android.Manifest.permission.REBOOT)
                    == PackageManager.PERMISSION_GRANTED)
                {
                    Log.i(LOG_TAG, "reboot permission granted...");
                    
                    String content = new String(param);
                    if(content.compareTo("recovery") == 0){
                        try {
                            Log.i(LOG_TAG, "reboot is called for recovery");
                            RecoverySystem.installPackage(mApplicationContext, new File(action));
                        }catch(Exception e){
                            e.printStackTrace();
                            Log.e(LOG_TAG, "Exception reason:"+e.getCause());
                        }
                    } else {
                        Log.i(LOG_TAG, "reboot is called NOT for recovery");
                    }
                } else {
                    Log.i(LOG_TAG, "reboot permission denied...");
                    val = "false";
                }
			} else if(command.compareTo("MSISDN") == 0) {
				val = ((TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			} else if(command.compareTo("IMSI") == 0) {
				val = ((TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			} else if(command.compareTo("CICHECKVALUE") == 0) {
				val = new String("unknown");
			} else if(command.compareTo("OPERATORNAME") == 0) {
				val = ((TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
			} else if(command.compareTo("SWVERSION") == 0){
				// SWVERSION reports the API level number, while FWVERSION reports the release
				// string.
				val = String.valueOf(android.os.Build.VERSION.SDK_INT);
			} else if(command.compareTo("MANUFACTURER") == 0){
				val = android.os.Build.MANUFACTURER;
			} else if(command.compareTo("MODEL") == 0){
				val = android.os.Build.MODEL;
			} else if(command.compareTo("FWVERSION") == 0){
				val = android.os.Build.VERSION.RELEASE;
			} else if(command.compareTo("IS_MOBILE_DATA_SERVICE_AVAILABLE_BLOCKED_1HR") == 0) {
				// The limits passed are in seconds: 60*60 = 3600 for the one-hour variant, 60 for
				// the one-minute variant, and 3*60 = 180 for the data-service variant.
				val = String.valueOf(NetworkStat.isMobileDataNetworkAvail(mApplicationContext, true, 60*60));
			} else if(command.compareTo("IS_MOBILE_DATA_SERVICE_AVAILABLE_BLOCKED_1MIN") == 0) {
				val = String.valueOf(NetworkStat.isMobileDataNetworkAvail(mApplicationContext, true, 60));
			} else if(command.compareTo("IS_WIFI_AVAILABLE") == 0) {
				val = String.valueOf(NetworkStat.isWifiNetworkAvail(mApplicationContext));
			} else if(command.compareTo("FOTA_PROP_FILE_FOLDER") == 0) {
				val = mApplicationContext.getResources().getString(R.string.STR_FOTA_PROP_FILE_FOLDER);
			} else if(command.compareTo("UPDATE_STATUS_FILE_FOLDER") == 0) {
				val = mApplicationContext.getResources().getString(R.string.STR_UPDATE_STATUS_FILE_FOLDER);
			} else if(command.compareTo("IS_DATA_SERVICE_AVAILABLE_BLOCKED_1MIN") == 0) {
				val = String.valueOf(NetworkStat.isDataNetworkAvail(mApplicationContext, true, 3*60));
			} else if(command.compareTo("ROAMING") == 0) {
				// The roaming check is always reported to the engine as "false".
				Log.v(LOG_TAG, "Ignore ROAMING check.");
				val = String.valueOf("false");
			} else if(command.compareTo("BATTERYLEVEL") == 0) {
                val = String.valueOf(BatteryLevel.getOneTimeBatteryValue(mApplicationContext));
                Log.i(LOG_TAG, "=== BATTERYLEVEL ==="+val);
            } else if(command.compareTo("DATANETWORKAVAILABLE") == 0) {
                val = NetworkStat.checkCurrentBearer();
                Log.i(LOG_TAG, "=== DATANETWORKAVAILABLE ==="+val);
            }	else {
				// Unknown commands fall back to the config value under the command name, and then
				// to "undefined".
				val = config.get(command);
				if(val == null) {
					Log.e(LOG_TAG, "Property: "+command+" not supported");
					val = new String("undefined");
				}
			}
			
			// A null or empty value becomes "unknown", so the property path always returns
			// non-empty bytes unless an exception occurs.
			if (val == null || val.length() == 0) {
				Log.e(LOG_TAG, "Property: "+command+" value unknown");
				val = new String("unknown");
			}
			ret = val.getBytes();
		} catch(Exception e) {
			Log.e(LOG_TAG, "getProperty():"+e.toString());
		}
		return ret;
	}

	/**
	 * Picks a tether DUN template from the IMSI's first six digits. The matching prefix is
	 * repeated, split three plus three, in the template's two numeric fields; for example, an IMSI
	 * starting "311490" gives "311,490". Any other prefix gets the default template. The b3.pamsn
	 * field is replaced later when a pam APN arrives.
	 */
	private static String matchMccmncGid(String mccmnc) {
		 String sprint_value = "SPRINT LTE DUN,b3.pamsn,,,,,,,,,310,000,,default,DUN";
			if (mccmnc.startsWith("310120")) {
				sprint_value = "SPRINT LTE DUN,b3.pamsn,,,,,,,,,310,120,,default,DUN";
			} else if (mccmnc.startsWith("312530")) {
				sprint_value = "SPRINT LTE DUN,b3.pamsn,,,,,,,,,312,530,,default,DUN";
			} else if (mccmnc.startsWith("311870")) {
				sprint_value = "SPRINT LTE DUN,b3.pamsn,,,,,,,,,311,870,,default,DUN";
			} else if (mccmnc.startsWith("311490")) {
				sprint_value = "SPRINT LTE DUN,b3.pamsn,,,,,,,,,311,490,,default,DUN";
			}
			return sprint_value;
	}

	/**
	 * Applies an action and/or a state to the active session, where -1 leaves that field
	 * unchanged. While fumoCompletionCode is 0 or more, it is also written as the error code. The
	 * method returns the result of updateActiveSession, or 1 when there is no session or
	 * persistence fails.
	 */
	private static int setActiveSessState (int action, int state) {

		ApplicationManager mAppMgr = (ApplicationManager)mApplicationContext.getApplicationContext();
		if(mAppMgr == null) {
			Log.v(LOG_TAG, "activeSession is null in setActiveSessState.");
			return 1;
		}
		
		ActiveSessionInfo activeSession = mAppMgr.getActiveSession();
		if (activeSession == null) {
			Log.v(LOG_TAG, "activeSession is null in setActiveSessState.");
			return 1;
		}


		try {
			if (action >= 0) {
				Log.i(LOG_TAG, "setActiveSessState action:" + action);
				activeSession.setAction(action);
			}

			if (state >= 0) {
				Log.i(LOG_TAG, "setActiveSessState state:" + state);
				activeSession.setState(state);			
			}
			
			// The pending code stays set until FUMO_COMPLETED clears it, so every call in between
			// writes it again. For example, with 412 pending, setActiveSessState(-1, 2) stores
			// state 2 with error 412.
			if (fumoCompletionCode >= 0) {
				Log.i(LOG_TAG, "setActiveSessState fumoCompletionCode:" + fumoCompletionCode);
				// A user-cancelled download moving to state 5 is always recorded as 401, replacing
				// any other pending code.
				if (isUserCancelDownload && state == 5) {
					fumoCompletionCode = 401;
					Log.i(LOG_TAG, "change fumoCompletionCode to:" + fumoCompletionCode);
				}
				activeSession.setErrorCode(fumoCompletionCode);
			}
				
			return mAppMgr.updateActiveSession(activeSession);
		} catch(ApplicationException appExc) {
			Log.w(LOG_TAG, "Handled exception for  " + state + " reason: " + appExc.toString());
			return 1;
		}   		
	}
	
	public static void setAppVersionchanged(boolean mAppVersionchanged) {
		DMENativeInterface.mAppVersionchanged = mAppVersionchanged;
	}



	public static boolean getAppVersionchanged() {
		return mAppVersionchanged;
	}
	
	/**
	 * Sleeps in 1 s steps until the CIDC wait dialog's countdown reaches zero, then removes the
	 * dialog and sets action 4. This is the completion tail that reportStatus skipped. The loop
	 * has no time limit.
	 */
	private static class WaitCIDCRetryTimetoZeroThread implements Runnable {
		public WaitCIDCRetryTimetoZeroThread() {
		}
		
		@Override
		public void run() {
			while(!DlgHfaCIDCWait.isTimeCounterZero) {
				SystemClock.sleep(1000);
			}
			ApplicationManager mAppMgr = (ApplicationManager)mApplicationContext.getApplicationContext();
			ApplicationManager.removeBackgroudDialog();
			setActiveSessState (4, -1);
		}
	}

	/**
	 * Asks the platform to write a modem item; the receiver gets the item id, the value and a
	 * fixed "from" marker.
	 */
	private static void sendWriteModemBroadcast(int id, int value) {
		Log.d(LOG_TAG, "sendWriteModemBroadcast id = " + id + " value = " + value);
		Intent intent = new Intent("com.teleepoch.action.WRITE_MODEM");
		intent.putExtra("id", id);
		intent.putExtra("value", value);
		intent.putExtra("from", "activation");
		mApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Settings.Global writes need the platform's secure-settings permission; without it putInt
	 * throws SecurityException, which reaches devCtl's catch block.
	 */
	private static void setSettingsProvider(String key, int value) {
		Log.d(LOG_TAG, "put settings key: " + key + " value: " + value);
		Settings.Global.putInt(mApplicationContext.getContentResolver(), key, value);
	}
	
	/**
	 * receivedflag is true while a response body is being assembled in bodyBuilder; SETREQUESTBODY
	 * and the end markers set it back to false.
	 */
	private static boolean receivedflag = false;
	private static StringBuilder bodyBuilder;
	
	/**
	 * Public and shared with the completion paths. It starts as NONE and is set only from the RSSB
	 * handling in devCtl.
	 */
	public static int uiccLocktype = UICC_LOCK_TYPE_NONE;
	/**
	 * Starts true, so the first NI request body is not rewritten before any ICCID has been
	 * compared.
	 */
	private static boolean ICCID_FROM_NI_MATCH = true;
	public static boolean recomputeHMac = false;
	
	/**
	 * Builds a Results element for the nonce request and inserts it into the outgoing body. CmdRef
	 * and MsgRef are the last ones before the nonce URI. CmdID is taken from the last CmdID in the
	 * message plus one; for example, "<CmdID>7</CmdID>" gives 8. The nonce is a fixed prefix, a
	 * 6-digit random number, the IMEI and "Z", RSA-encrypted with the asset public key and
	 * Base64-encoded; if encryption fails, the unencrypted string is used.
	 */
	private static String responseNonce(String msg) {		
	    
		TelephonyManager telephonymanager = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String strEMID = telephonymanager.getDeviceId();
	    
	    int indexOfNonce = msg.indexOf("./DevDetail/Ext/Nonce");
	    int indexOfMsgRefEnd = msg.lastIndexOf("</MsgRef>", indexOfNonce);
	    int indexOfMsgRefBegin = msg.lastIndexOf("<MsgRef>", indexOfNonce);
	    String msgRefId = msg.substring(indexOfMsgRefBegin + 8, indexOfMsgRefEnd);

	    int indexOfCmdRefEnd = msg.lastIndexOf("</CmdRef>", indexOfNonce);
	    int indexOfCmdRefBegin = msg.lastIndexOf("<CmdRef>", indexOfNonce);
	    String cmdRefId = msg.substring(indexOfCmdRefBegin + 8, indexOfCmdRefEnd);
	    
	    int indexOfCmdIDEnd = msg.lastIndexOf("</CmdID>");
	    int indexOfCmdIDBegin = msg.lastIndexOf("<CmdID>");
	    String ciId = msg.substring(indexOfCmdIDBegin + 7, indexOfCmdIDEnd);
	    int cID = 1;
	    if(ciId.matches("\"^\\\\d+$\""))
	        cID = 1;
	    else
	        cID = Integer.parseInt(ciId) + 1;
	    
	    Log.v("DMENativeInterfaceU683CL", "SETREQUESTBODY msgRefId:"+msgRefId+", cmdRefId:"+cmdRefId+", ciId:"+ciId);
	    if(strEMID == null){
	    	// Without an IMEI, fourteen zeros stand in its place in the nonce.
	    	strEMID = "00000000000000";
	    }
	    // The factor lies in [1, 10), so the result is 100000 to 999999. For example, a random
	    // draw of 0.5 gives 5.5 × 100000 = 550000.
	    int rStr = (int) ((Math.random()*9+1)*100000); 
	    strEMID = "NONCE_PREFIX_PLACEHOLDER" + String.valueOf(rStr)+ strEMID+"Z";
	    Log.v("DMENativeInterfaceL51", "SETREQUESTBODY emid length:"+strEMID.length());
	    
	    // encrypt the nonce with the public key from assets
	    try {
	    	InputStream inPublic = mApplicationContext.getResources().getAssets().open("rsa_public_key.pem");
	    	PublicKey publicKey = RSAUtils.loadPublicKey(inPublic);
	    	byte[] encryptByte = RSAUtils.encryptData(strEMID.getBytes(), publicKey);
	    	Log.v("DMENativeInterfaceL51", "SETREQUESTBODY rsa:"+new String(encryptByte));
	    	String afterencrypt = Base64Utils.encode(encryptByte);
	    	Log.v("DMENativeInterfaceU683CL", "SETREQUESTBODY afterencrypt:"+afterencrypt);
	    	strEMID = afterencrypt;
	    }catch(IOException e){
	    	e.printStackTrace();
	    	Log.v("DMENativeInterfaceU683CL", "lll---getAssets--");
	    }catch(Exception e){
	    	e.printStackTrace();
	    	Log.v("DMENativeInterfaceU683CL", "lll---loadPublicKey--");
	    }
	    Log.v("DMENativeInterfaceU683CL", "SETREQUESTBODY emid:"+strEMID);
	    
	    String resultStatus = "<Results><CmdID>" + cID + "</CmdID><CmdRef>" + cmdRefId + "</CmdRef><MsgRef>" + msgRefId
	    		+ "</MsgRef><Item><Source><LocURI>./DevDetail/Ext/Nonce</LocURI></Source><Meta><Format xmlns=\"syncml:metinf\">b64</Format></Meta><Data>"+
	    		strEMID+"</Data></Item></Results>";
	    // 20 is the length of "/DevDetail/Ext/Nonce" and 9 the length of "</Status>". The two
	    // appends below rebuild msg up to the end of the first Status after the URI, and the
	    // Results element goes directly after it.
	    int start1 = msg.indexOf("/DevDetail/Ext/Nonce")+20;
	    int end2 = msg.indexOf("</Status>", start1)+9;
	    
		StringBuilder sb = new StringBuilder();
		sb.append(msg.substring(0, start1));
		sb.append(msg.substring(start1, end2)); //status
		sb.append(resultStatus);//results
		sb.append(msg.substring(end2));
		return sb.toString();
	}    
}
