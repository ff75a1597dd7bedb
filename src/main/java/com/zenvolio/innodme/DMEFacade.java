/*
 * Static bridge between Java callers and a native device-management engine. Public wrappers
 * forward to private native methods, while reportStatus, devCtl and the displayAlert methods
 * forward to whichever IDMECallback was registered last. Starting the engine takes two steps:
 * initEngineNative only records its arguments, and startEngineNative later hands them once to the
 * native initializer. startEngineNative and exitEngineNative share the class lock. devCtl handles
 * a THREAD group itself, spawning Java threads that run native work through runThreadNative. The
 * callback must be registered before any forwarding method is called.
 */
package com.zenvolio.innodme;

import com.zenvolio.innodme.dev.DevController;
import com.zenvolio.innodme.util.Log;

/**
 * The facade class which hides all the detail
 * of the DM Engine and allows user directly
 * call the methods of the engine
 */
public final class DMEFacade {
	private static final String LOG_TAG = "DMEFacade";
	
	/**
	 * Set only by startEngineNative from the native init result, and cleared by exitEngineNative;
	 * both methods hold the class lock.
	 */
	private static boolean mDmeRunning = false;
	/**
	 * Holds the arguments between initEngineNative and the next startEngineNative; null means
	 * nothing is waiting to start.
	 */
	private static DMEngineInitParams mDmeInitParams = null;
	/**
	 * A single handler shared by every forwarding method; registerDmeCallback replaces it, so the
	 * last registration wins.
	 */
	private static IDMECallback mDmeCallbackHandle = null;
	
	/**
	 * Passes native status reports to the registered callback with type and data untouched.
	 */
	public static void reportStatus(int type, byte[] data) {
		assert (mDmeCallbackHandle != null);
		mDmeCallbackHandle.reportStatus(type, data);
	}
	
	public static byte[] devCtl(String group, String cmd, byte[] data) {
		if (!cmd.equals("GETRESPONSEBODY")) //let get REPONSEBODY not print many log infor
			Log.i(LOG_TAG, "devCtl: prop=" + group + ",cmd=" + cmd + ",param=" + data);
		assert (mDmeCallbackHandle != null);
		
		// The THREAD group is answered here and never reaches the callback; any THREAD command
		// other than self or create yields null, and every other group is forwarded at the end.
		final String threadGroup = "THREAD";
		
		if (group.compareTo(threadGroup) == 0) {
			if (cmd.equals("self")) {
				// Thread ids are returned as the bytes of lowercase hex text, so id 26 becomes the
				// two bytes of "1a"; create uses the same encoding.
				long id=Thread.currentThread().getId();
				return Long.toHexString(id).getBytes();
			} else
			if (cmd.equals("create")) {
				// The reference is held in a final local so the anonymous thread can capture it;
				// the array itself is shared, not duplicated.
				final byte[] param = data;
				Thread currentThread = new Thread() {
					@Override
					public void run() {
						try {
							Log.i(LOG_TAG, "=== runThreadNative ===");
							runThreadNative(param);
							Log.i(LOG_TAG, "=== runThreadNative done ===");
						} catch (Throwable e) {
							Log.e(LOG_TAG, android.util.Log.getStackTraceString(e));
						} // catch
					} // run
				}; // Thread currentThread = new Thread()
				
				currentThread.start();
				
				// The id is read after start(), so the call returns while the new thread may still
				// be running.
				long id=currentThread.getId();
				return Long.toHexString(id).getBytes();
			} else
				return null;
		} // if (group.compareTo(threadGroup) == 0)
		
		return mDmeCallbackHandle.devCtl(group, cmd, data);
	} // public static byte[] devCtl(String group, String cmd, byte[] data)

	/**
	 * Extended form of devCtl, handled through the DevController singleton.
	 * 
	 * @param group
	 * @param cmd
	 * @param param
	 * @param returned_data_type
	 * @return the string result produced by DevController
	 */
	public static String devCtlEx(String group, String cmd, String param, String returned_data_type) {
		// In this log line the id label shows param and the param label shows returned_data_type.
		Log.i(LOG_TAG, "devCtlEx: "
				+ "prop=" + group + ", cmd=" + cmd
				+ ", id=" + param
				+ ", param=" + returned_data_type);
		return DevController.devCtlUsingSingleton(group, cmd, param, returned_data_type);
	}
	
	/**
	 * Forwards an alert to the registered callback.
	 * 
	 * @param alertType
	 * @param alertTitle
	 * @param alertButtons
	 * @param alertText
	 * @param timeoutSecs
	 * @param minButtonIdx
	 * @param maxButtonIdx
	 * @param maxTextLenOverride
	 * @param lang
	 * @return the user's response as returned by the callback
	 */
	public static byte[] displayAlert(
			short alertType,
			String alertTitle,
			String[] alertButtons,
			String alertText,
			int timeoutSecs,
			int minButtonIdx,
			int maxButtonIdx,
			short maxTextLenOverride,
			short lang) {
		
		assert (mDmeCallbackHandle != null);
		return mDmeCallbackHandle.displayAlert(
				alertType,
				alertTitle,
				alertButtons,
				alertText,
				timeoutSecs,
				minButtonIdx,
				maxButtonIdx,
				maxTextLenOverride,
				lang);
	}
	
	
	/**
	 * Forwards a FUMO alert to the registered callback.
	 * 
	 * @param alertType
	 * @param alertTitle
	 * @param alertButtons
	 * @param alertText
	 * @param timeoutSecs
	 * @param minButtonIdx
	 * @param maxButtonIdx
	 * @param maxTextLenOverride
	 * @param lang
	 * @param releaseNote
	 * @param mandatory
	 * @param url
	 * @param fumoAlertVersion
	 * @param currentVersion
	 * @param nextVersion
	 * @param updateDeviceHere
	 * @return the user's response as returned by the callback
	 */
	public static byte[] displayAlert_Fumo(
			short alertType,
			String alertTitle,
			String[] alertButtons,
			String alertText,
			int timeoutSecs,
			int minButtonIdx,
			int maxButtonIdx,
			short maxTextLenOverride,
			short lang,
			String releaseNote,
			String mandatory,
			String url,
			String fumoAlertVersion,
			int currentVersion,
			int nextVersion,
			int updateDeviceHere) {
		
		assert (mDmeCallbackHandle != null);
		return mDmeCallbackHandle.displayAlert_Fumo(
				alertType,
				alertTitle,
				alertButtons,
				alertText,
				timeoutSecs,
				minButtonIdx,
				maxButtonIdx,
				maxTextLenOverride,
				lang,
				releaseNote,
				mandatory,
				url,
				fumoAlertVersion,
				currentVersion,
				nextVersion,
				updateDeviceHere);
	}
	
	/**
	 * Call this before any forwarding method; they all dereference the stored handler.
	 */
	public static void registerDmeCallback(IDMECallback handle) {
		mDmeCallbackHandle = handle;
	}

	/**
	 * Plain holder that keeps the four initEngineNative arguments until startEngineNative uses
	 * them.
	 */
	private static class DMEngineInitParams {
		boolean mCoopMode;
		String mWorkingDir;
		String mTreeStorageId;
		String mRecoveryStorageId;

		DMEngineInitParams(boolean coopMode, String workingDir,
				String treeStorageId, String recoveryStorageId) {
			mCoopMode = coopMode;
			mWorkingDir = workingDir;
			mTreeStorageId = treeStorageId;
			mRecoveryStorageId = recoveryStorageId;
		}
	}

	// Only stores the parameters; the engine is started by startEngineNative()
	public static boolean initEngineNative(boolean coopMode,
			String workingDir, String treeStorageId, String recoveryStorageId
	) {
		mDmeInitParams = new DMEngineInitParams(coopMode, workingDir,
				treeStorageId, recoveryStorageId);
		
		return true;
	}

	/**
	 * Runs the native initializer at most once per initEngineNative call. If the engine is already
	 * running or nothing is pending, it just returns the current flag.
	 */
	public static synchronized boolean startEngineNative() {
		if (!mDmeRunning && mDmeInitParams != null) {
			mDmeRunning = doInitEngineNative(
				mDmeInitParams.mCoopMode,
				mDmeInitParams.mWorkingDir,
				mDmeInitParams.mTreeStorageId,
				mDmeInitParams.mRecoveryStorageId
			);
			
			// Cleared even when init fails, so a retry needs a new initEngineNative, and a
			// repeated start only reports the existing state.
			mDmeInitParams = null;
		}
		
		return mDmeRunning;
	}

	// Engine related APIs
	private static native boolean doInitEngineNative(boolean coopMode,
			String workingDir, String treeStorageId, String recoveryStorageId);

	/**
	 * Holds the same lock as startEngineNative, so start and shutdown cannot interleave;
	 * afterwards a new initEngineNative and startEngineNative can start the engine again.
	 */
	public static synchronized void exitEngineNative() {
		doExitEngineNative();
		mDmeRunning = false;
	}
	
	private static native void doExitEngineNative();

	public static String getFwVNative() {
		return doGetFwVNative();
	}
	private static native String doGetFwVNative();

	public static String getPkgPathNative() {
		return doGetPkgPathNative();
	}
	
	private static native String doGetPkgPathNative();

	public static boolean isPkgExisting() {
		return isPkgExistingNative();
	}
	private static native boolean isPkgExistingNative();

	// Communication with Engine related APIs
	public static int numberOfSessionsNative() {
		return doNumberOfSessionsNative();
	}
	private static native int doNumberOfSessionsNative();
	
	public static void startSessionNative(int index, byte[] data) {
		// The native side always gets a non-null array: a null argument becomes the bytes of
		// "skip" in the platform default charset.
		if (data == null) {
			Log.i(LOG_TAG, "param is null, set it to skip");
			data = "skip".getBytes();
		}
		doStartSessionNative(index, data);
	}
	private native static void doStartSessionNative(int index, byte[] data);

	public static void postEventNative(int type, byte[] data) {
		doPostEventNative(type, data);
	}
	private static native void doPostEventNative(int type, byte[] data);

	public static byte[] getCancelCallbackNative() {
		return doGetCancelCallbackNative();
	}
	private static native byte[] doGetCancelCallbackNative();

	/**
	 * Runs on the calling thread; devCtl's THREAD create command uses it as the body of each
	 * thread it spawns.
	 */
	public static void runThreadNative(byte[] data) {
		doRunThreadNative(data);
	}
	
	private static native void doRunThreadNative(byte[] data);

	public static boolean checkDeviceInitedFotaNative() {
		return doCheckDeviceInitedFotaNative();
	}
	private static native boolean doCheckDeviceInitedFotaNative();

	// MTREE related APIs
	public static String mtreeGetNative(String path) {
		return doMtreeGetNative(path);
	}
	private static native String doMtreeGetNative(String path);
	
	/**
	 * All four arguments, including the one named unused, go to native code unchanged.
	 */
	public static int mtreeSetNative(String path, String value, int unused, boolean isLeaf) {
		return doMtreeSetNative(path, value, unused, isLeaf);
	}
	private static native int doMtreeSetNative(String path, String value, int unused, boolean isLeaf);

	public static int mtreeExecNative(String path, String param) {
		return doMtreeExecNative(path, param);
	}
	private static native int doMtreeExecNative(String path, String param);

	public static int mtreeDeleteNative(String path) {
		return doMtreeDeleteNative(path);
	}
	private static native int doMtreeDeleteNative(String path);

	// Miscellaneous APIs
	public static String getBuildInfoNative() {
		return doGetBuildInfoNative();
	}
	private static native String doGetBuildInfoNative();
}
