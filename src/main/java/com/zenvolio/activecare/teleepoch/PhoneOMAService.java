/*
 * Holds process-wide device-management state in static fields, such as the current session type,
 * retry counters and the NI and FUMO flags. It also wraps the ISprintMOPService binder behind a
 * lazily created singleton. The binder is looked up by reflection through
 * android.os.ServiceManager under "sprintmodmacc" when the singleton is first built. Every wrapper
 * then forwards one call and swallows any exception, returning 0, false or null instead, which is
 * also what callers get if the lookup failed. The HFA helpers chain these calls: a finished CI DC
 * checks the CM flag, then the FUMO flag, and broadcasts the next step.
 */
package com.zenvolio.activecare.teleepoch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class PhoneOMAService {

	
	public static final String Reboot_Action = "com.teleepoch.action.Reboot";   
	
	public static final String REJECT_FLAG_NAME = "reject_flag.txt";
	
	public static final int WAITTIMEMAX = 10 * 1000;
	

	public static final int MAX_CONNECT_TIME = 60 ;
	public static final int MAX_NETWORKERROR_RetryCount = 3 ;
	public static final int MAX_FUMO_NETWORKERROR_RetryCount = 3 ;
	
	public static final int HFAWAITCONNECTIONMAXCOUNT = 60 ;
	
	/**
	 * Session type values stored by setCurrentSessionType; the NI path in MessageReceiver stores 0
	 * directly, which is SESSION_DC.
	 */
	public static final int SESSION_DC = 0 ;
	public static final int SESSION_PRL = 1 ;
	public static final int SESSION_FUMO = 2 ;
	
	public static final int SESSION_LAWMO  = 3 ;	
	public static final int MAX_INITDMEERROR_RetryCount = 3 ;
	

	
	/**
	 * A plain static, neither volatile nor synchronized, shared by every caller in the process; it
	 * stays SESSION_DC until a broadcast sets it.
	 */
	private static int nCurrentSessionType  = SESSION_DC ;
	
	
	
	private static int nDC_and_PRL_NetworkRetryCounter = 0 ;
	public static int nInitDMERetryCounter = 0 ;
	
	private static int nFUMO_NetworkRetryCounter = 0 ;
	

	
	
	private static boolean is_fumo_upgrade_success = false ;
	


	private static final String LOG_TAG = "PhoneOMAService";

	private static final String MopServiceName = "sprintmodmacc";
	

	private static PhoneOMAService mInstance = null;

	/**
	 * Stays null if the lookup failed; every wrapper below then lands in its catch block on the
	 * resulting NullPointerException.
	 */
	private static ISprintMOPService mSprintMopService = null;
	

	public static void set_fumo_upgrade_success_flag(boolean bValue)
	{
		is_fumo_upgrade_success = bValue ;
	}
	
	public static boolean is_fumo_upgrade_success()
	{
		return is_fumo_upgrade_success ;
	}
	
	public static void setFUMONetworkRetryCounter(int retryTimes)
	{
		nFUMO_NetworkRetryCounter = retryTimes ;
	}
	
	public static int getFUMONetworkRetryCounter()
	{
		return nFUMO_NetworkRetryCounter ;
	}
	
	// Variable for NI session MainScreen.
	public static boolean isNIStartMainScreen = false;
	public static boolean isNISession = false;
	public static boolean bProvionedDevices = true;

	public static void setNetworkRetryCounter(int retryTimes)
	{
		nDC_and_PRL_NetworkRetryCounter = retryTimes ;
	}
	
	public static int getNetworkRetryCounter()
	{
		return nDC_and_PRL_NetworkRetryCounter ;
	}
	
	public static void setCurrentSessionType(int type) {
		nCurrentSessionType = type ;	
	}
	
	public static int getCurrentSessionType(){
		return nCurrentSessionType ;
	}
	
	private PhoneOMAService() {
		Initialize();
	}
	
	/**
	 * Synchronized so two threads cannot each build an instance; because the constructor runs only
	 * once, a failed service lookup is never retried for the life of the process.
	 */
	public static synchronized PhoneOMAService getInstance() {
		if (mInstance == null) {
			mInstance = new PhoneOMAService();
		}
		return mInstance;
	}
	
	private void Initialize() {
		if (mSprintMopService == null) {
	        try {
	            // Goes through reflection because android.os.ServiceManager is hidden from the
	            // public SDK; any failure, including a missing service, is printed and leaves the
	            // field null.
	            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
	            IBinder bs = (IBinder) getService.invoke(null, MopServiceName);
	            mSprintMopService = com.zenvolio.activecare.teleepoch.ISprintMOPService.Stub.asInterface(bs);
	        } catch (Exception e1) {
	        	e1.printStackTrace();
	        }
	        if (mSprintMopService == null) {
	        	Log.e(LOG_TAG, "MopService Service Failed");
	        }
	        else {
	        	Log.e(LOG_TAG, "MopService get OKAY");
	        }
	    }
	}
	
	///////////////////////////switchRadioToHybrid
	public void switchRadioToHybrid() {
		
		try {
			
			mSprintMopService.switchRadioToHybrid();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	///////////////////////////setDCCompleteFlag
	public void setDCCompleteFlag(int nFlag) {
		
		try {
			
			mSprintMopService.setDCCompleteFlag(nFlag);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	public void setCMCompleteFlag(int nFlag) {
		
		try {
			
			mSprintMopService.setCMCompleteFlag(nFlag);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	public void setFUMOCompleteFlag(int nFlag) {
		
		try {
			
			mSprintMopService.setFUMOCompleteFlag(nFlag);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}

	public  void setRadioReset() {
		
		try {
			
			mSprintMopService.setRadioReset();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}

	public  int getCMCompleteFlag() {
		
		// Returns 0 when the remote call throws or the binder is null, so a failure reads the same
		// as an unset flag.
		int nFlag = 0;
		
		try {
			
			nFlag = mSprintMopService.getCMCompleteFlag();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return nFlag;
	}
	
	public  int getFUMOCompleteFlag() {
		
		int nFlag = 0;
		
		try {
			
			nFlag = mSprintMopService.getFUMOCompleteFlag();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}		
		
		return nFlag;
	}

	public void clearZenvolioTempFiles() {
		
		try {
			
			mSprintMopService.clearZenvolioTempFiles();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}		

	}

	
	/**
	 * Returns null on any failure, so callers must handle a null description.
	 */
	public  String getErrorDescription(int nErrorId) {
	
		String strErrorDescription = null;
		
		try {
			
			strErrorDescription = mSprintMopService.getErrorDescription(nErrorId);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}		
		
		return strErrorDescription;
	}

	public boolean isPhoneDataEnabled() {
		
		boolean bret = false;
		
		try {
			
			bret = mSprintMopService.isPhoneDataEnabled();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}	
		
		return bret;
	}
	
	
	
	public void installPackage(final String strPath) {
	
		
		try {
			
			mSprintMopService.installPackage(strPath);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}	
	}

	 public void startHFANextStepFromCIDC(Context context){
		
		// A CM flag of 0, which includes a failed remote call, broadcasts the PRL intent; any
		// other value goes straight to the FUMO check with source 0.
		int nPRLComplteFlag = PhoneOMAService.getInstance().getCMCompleteFlag();
		Log.v(LOG_TAG,"From HFA CIDC success ,Check PRL flag is:" + nPRLComplteFlag);
		
		if(nPRLComplteFlag == 0){
			Intent intent = new Intent();
			intent.setAction("com.zenvolio.activecare.SPRINT_CI_PRL_DEV_INTENT");
			context.sendBroadcast(intent);
		}
		else{
		
			startHFACIFUMO(context,0);
				
		}
		
	 }

	 
	 /**
	  * nSource only changes the log text: 0 means the call came from CI DC, and anything else
	  * means CI PRL.
	  */
	 public void startHFACIFUMO(Context context,int nSource){
		 
		 int nFUMOComplteFlag = PhoneOMAService.getInstance().getFUMOCompleteFlag();
		 if(nSource == 0)
			Log.v(LOG_TAG,"From HFA CIDC success ,Check FUMO flag is:" + nFUMOComplteFlag);
		else
			Log.v(LOG_TAG,"From HFA CIPRL success ,Check FUMO flag is:" + nFUMOComplteFlag);
		// A FUMO flag of exactly 1 ends the HFA chain with only a log; any other value, including
		// 0 from a failed call, broadcasts RestartMUC.
		if(nFUMOComplteFlag == 1){
			if(nSource == 0)
				Log.v(LOG_TAG,"HFA task finish!--from CIDC");
			else
				Log.v(LOG_TAG,"HFA task finish!--from CIPRL");
		}
		else
		{
										
				Log.v(LOG_TAG,"com.paragonfmc.action.RestartMUC 11111111111111 ");
			Intent intent = new Intent("com.paragonfmc.action.RestartMUC") ;
			context.sendBroadcast(intent);
			Log.v(LOG_TAG,"com.paragonfmc.action.RestartMUC 22222222222222222 ");
			return ;							
		}
		 
	 }

	 

	/**
	 * Overwrites fileName with the bytes of content in the platform default charset; errors are
	 * printed, and the stream is closed in finally either way.
	 */
	public static void saveFile(String content, String fileName) {
		FileOutputStream fos = null;

		try {
			File fl = new File(fileName);

			fos = new FileOutputStream(fl);
			fos.write(content.getBytes());
			fos.flush();
			Log.v(LOG_TAG, "create file ok!,content:" + content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins every line with the line breaks removed, e.g. "a\nb\n" gives "ab". A missing file
	 * gives "", while an empty file gives "null" because the first null readLine is appended
	 * before the loop. Each line is also echoed to System.out.
	 */
	public static String readFile(String fileName) {
		String strReturn = "";

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(new File(fileName));
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);

			String cur = "";
			cur = br.readLine();
			strReturn += cur;
			while (cur != null) {
				System.out.println(cur);
				cur = br.readLine();
				if (cur != null) {
					strReturn += cur;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strReturn;

	}
	
	/**
	 * Waits 20 seconds and then opens MainScreen with IPTH_SESSION_TYPE 0xf; the sleep blocks
	 * whatever thread runs it.
	 */
	private static class WaitStartFumoThread implements Runnable
	{
		private Context mContext=null;
		public WaitStartFumoThread(Context context)
		{
			mContext = context;
		}
		private void startFUMO(Context context){
    		Intent intent = new Intent();
    		ComponentName compName = new ComponentName(
                "com.zenvolio.activecare",
                "com.zenvolio.activecare.ui.MainScreen");
    		 
    		intent.setComponent(compName);
    		// The extra is stored as a short, so the receiving side has to read it with
    		// getShortExtra rather than getIntExtra.
    		intent.putExtra("IPTH_SESSION_TYPE", (short)0xf);
    		context.startActivity(intent);
		
		}
		public void run() {
			// A null context is only logged; the sleep and the launch still go ahead.
			if(mContext==null)
				Log.v(LOG_TAG, "startFUMO ,context is null") ;
			
			SystemClock.sleep(20000);
			startFUMO(mContext) ;
				
		}
		
	}
	
}
