/*
 * Routes broadcast intents by action to session cancel, emergency dialing, delayed retry
 * rebroadcasts, network-initiated session start and a service start after a system update. The
 * cancel and emergency actions both post message 1 to the handler that ActiveCareService exposes,
 * when one exists. The two retry branches keep the broadcast open with goAsync and finish it from
 * a Runnable delayed on a Handler. Session type state is held in PhoneOMAService and set from
 * several branches.
 */
package com.zenvolio.activecare.teleepoch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.BackgroundCIFumoService;
import com.zenvolio.activecare.util.WapPushBean;
import com.zenvolio.activecare.util.WapPushXmlFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class MessageReceiver extends BroadcastReceiver{
		
	private static final String TAG = "MessageReceiver";
	public static final String Emergency_Action = "com.teleepoch.action.DM.Emergency";
	public static final String CancelSession_Action = "com.teleepoch.action.DM.Cancel" ;
	public static final String NISessionConnection_Action = "com.teleepoch.action.DM.NIConnection";
	public static final String NISessionType_Action = "com.teleepoch.action.DM.NISessionType";
	public static final String SYSTEM_FOTA_UPDATE_ACTION = "com.fota.wirelessupdate.UPGRADE";
	public static final String RetryNetworkErrorEvent = "com.zenvolio.activecare.RetryNetworkEvent";
	public static final String FinishRetryEvent = "com.zenvolio.activecare.FinishRetryEvent" ;
	public static final String Set_Current_Session_Type = "com.teleepoch.action.DM.SetCurrentSessionType" ;
	/**
	 * Number of RetryNetworkEvent receptions counted before the chain stops rebroadcasting and
	 * fires the stored DM action instead.
	 */
	private static final int MaxNetworkRetryCount = 4 ;
	private static final int nEveryTimeWaitTime = 5; //unit is second
	/**
	 * Static so the count carries across onReceive calls; it is reset to zero only when the limit
	 * is reached.
	 */
	private static int nRetryCounter = 0 ;
	

	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Emergency_Action))
		{
			
			Log.v(TAG, "Receive Emergency_Action") ;
		
			// Same message code 1 as the cancel branch. If no handler is registered the message is
			// dropped, and the dialer still opens.
			Message msg = new Message();
			msg.what = 1 ;
			Handler ServiceHandler = ActiveCareService.getServiceHandler() ;
			if(null!=ServiceHandler)
				ServiceHandler.sendMessage(msg);
			
			Log.v(TAG, "session is canceled,begin call emergency UI");
			// A missing DialogID extra defaults to 113, which maps to hfavalue "1". Any other id,
			// such as 114, gives "2".
			int DialID = intent.getIntExtra("DialogID", 113) ;
	        Intent em_intent = new Intent();
	    	ComponentName compName = new ComponentName(
	                "com.android.phone",
	                "com.android.phone.EmergencyDialer");
	    	// NEW_TASK is required because a receiver context has no activity task to launch into.
	    	em_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			em_intent.setComponent(compName);
			em_intent.putExtra("type", "hfa"); 
			if(DialID==113){
				em_intent.putExtra("hfavalue", "1");
			}else{
				em_intent.putExtra("hfavalue", "2");
			}
			context.startActivity(em_intent);
			
		}
else if(intent.getAction().equals(CancelSession_Action))
{
			
			Message msg = new Message();
			msg.what = 1 ;
			Handler ServiceHandler = ActiveCareService.getServiceHandler() ;
			if(null!= ServiceHandler)
				ServiceHandler.sendMessage(msg);
			
			Log.v(TAG, "Receive CancelSession_Action,session is canceled");
			
}
else if(intent.getAction().equals(NISessionType_Action))
{
	// A missing SESSION_TYPE extra sets type 0.
	int sessionType = intent.getIntExtra("SESSION_TYPE", 0) ;
	PhoneOMAService.setCurrentSessionType(sessionType) ;
}
else if(intent.getAction().equals(FinishRetryEvent))
{
	// Types 10 and 12 send the HFA broadcast after 4000 ms, and type 11 sends the user broadcast.
	// Any other value, including the default 0, sends nothing but still finishes the pending
	// result.
	int sessionType = intent.getIntExtra("IPTH_SESSION_TYPE", 0) ;
	// The wait runs on the main looper's queue, not in onReceive, so the main thread stays free.
	PendingResult pending = goAsync();
	new Handler().postDelayed(new Runnable() {
		public void run() {
			Intent retryIntent = null ;
			if(sessionType==10 || sessionType==12)
			{
				retryIntent = new Intent();
				retryIntent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT");
				context.sendBroadcast(retryIntent);
		
			}
			else if(11==sessionType)
			{
				retryIntent = new Intent();
				retryIntent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_USER_INTENT");
				context.sendBroadcast(retryIntent);
			}
			// finish must run on every path, or the broadcast stays pending until the system times
			// it out.
			pending.finish();
		}
	}, 4000);
}	
else if(intent.getAction().equals(NISessionConnection_Action))
{
			Log.v(TAG, "Received NISessionConnection_Action");	
		
			ApplicationManager tempManager =  (ApplicationManager)ApplicationManager.getContext();
			WapPushBean wbean = WapPushXmlFile.getWapPushFromFile(context);
		    
		    // A finish value of "-1" or "1" starts no session and only shows an information
		    // dialog. Any other value goes on to decode the stored payload.
		    if (wbean.getFinish().equalsIgnoreCase("-1") || wbean.getFinish().equalsIgnoreCase("1")) {
		    	tempManager.lunchInformationDialog("No NI session need to start.");
		    } 
		    else
		    {
		        String type = wbean.getType();
		        long modeType = 0;
		        
		        // Byte 17 is read below for both notification types, so the decoded payload must
		        // be at least 18 bytes long.
		        byte[] data = Base64.decode(wbean.getmBase64Data(), Base64.DEFAULT);
		        if ("application/vnd.syncml.notification".equals(type)
		        		|| "x-application/vnd.zenvolio.notification".equals(type))
			    {
			    	// UI mode is held in bits 4-5 of byte 17 of the package 0 notification
			    	int mode = 16 + 1;    
				    String action = "com.zenvolio.activecare.NOTIFICATION_RECEIVED";
				    // Mask 48 keeps bits 4 and 5. For example, byte 0x35 gives 0x30, which shifts
				    // right by four to 3, so ui_mode ranges from 0 to 3.
				    modeType  |= ((long)data[mode]&48)>>4;
				    Log.i(TAG, String.format("Pkg0 UI-MODE is %x %d",modeType,modeType));
				    // The session type and NI flag are set before the service is started, so they
				    // are already in place when the start intent is delivered.
				    PhoneOMAService.getInstance().setCurrentSessionType(0) ;
				    PhoneOMAService.isNISession= true;
				    Intent serviceintent = new Intent(context, ActiveCareService.class);
				    serviceintent.setAction(action);
				    serviceintent.putExtra("data", data);
				    serviceintent.putExtra("ui_mode", modeType);
					
					// startService returns null when the service component cannot be found. Either
					// way the result is only logged.
					ComponentName name = context.startService(serviceintent);
					if (name == null)
					{
						Log.e(TAG, "Failed to start ActiveCare service");
					}
					else
					{
						Log.i(TAG, "Service started: "+name.toString()+ "with action: " + serviceintent.getAction());
					}
			    }
		    }
		    

}

else if(intent.getAction().equals(RetryNetworkErrorEvent))
{
	String action = intent.getStringExtra("DM_Action") ;
	Log.v(TAG, "com.zenvolio.activecare.RetryNetworkEvent\n" +
					"action:"+action) ;
	
	// A missing or empty DM_Action ends the chain without counting or waiting.
	if(null==action || action.length()==0)
		return ;
	

	// Trace: the first event makes the count 1 and rebroadcasts after 5 seconds, and counts 2 and
	// 3 do the same. The fourth event fails the below-4 test, resets the count and broadcasts
	// DM_Action itself, about 20 seconds after the first.
	nRetryCounter++ ;
	PendingResult pending = goAsync();
	new Handler().postDelayed(new Runnable() {
		public void run() {
			if(nRetryCounter<MaxNetworkRetryCount)
			{
				Intent retryIntent = new Intent(RetryNetworkErrorEvent);
				// The rebroadcast carries the same DM_Action, so the next reception can continue
				// the chain.
				retryIntent.putExtra("DM_Action", action) ;
				Log.v(TAG, "111111111111,nRetryCounter:"+nRetryCounter) ;
				context.sendBroadcast(retryIntent) ;
		
			}
			else
			{
				nRetryCounter = 0 ;
				//send a intent of Emergency or Retry send data
				Intent retryIntent = new Intent();
				retryIntent.setAction(action);
				context.sendBroadcast(retryIntent) ;
		
			}
			pending.finish();
		}
	}, nEveryTimeWaitTime*1000);
	
}
else if(intent.getAction().equals("com.teleepoch.action.BEGIN_SILENT_CIFUMO")){
	
	Log.d(TAG,"Receive BEGIN_SILENT_CIFUMO action");

	// The first line of this file is read and ignored. Only a second line equal to "1" starts
	// BackgroundCIFumoService; a missing file or one with fewer than two lines does nothing.
	File  file = new File("/cache/recovery/last_install") ;
	
	if(file.exists())
	{
		try {
			FileInputStream fis = new FileInputStream(file);
			
		    BufferedReader in=new BufferedReader(new InputStreamReader(fis));
		    
			
		    if(null!=in.readLine())
		    {
		    	
		    	String upgradeSucess = in.readLine();
		        
		        	Log.d(TAG,"system FOTA update success ? " + upgradeSucess);

		        if(null!=upgradeSucess && upgradeSucess.equals("1"))
		        {
		        	Intent intent1 = new Intent(ApplicationManager.getContext(),BackgroundCIFumoService.class);
					context.startService(intent1);
		        }

		    }			    
		    
		 	    
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
	}

	
}
else if(intent.getAction().equals(Set_Current_Session_Type))
{

	Log.d(TAG,"Receive Set_Current_Session_Type action");

	PhoneOMAService.getInstance() ;
	// Always sets SESSION_PRL; no extra is read from the intent.
	PhoneOMAService.setCurrentSessionType(PhoneOMAService.SESSION_PRL) ;
	
}

	}
}
