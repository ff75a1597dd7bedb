/*
 * Handles broadcasts that start a UICC profile or PRL update: most actions are forwarded to
 * ActiveCareService, and the update actions also send an update command to a card applet over a
 * logical channel and then poll it. Polling runs on a Timer every 2 s after a 0.5 s delay. Each
 * tick only posts the message named by the static checkInt to the handler, which sends a status
 * command and decides from the reply whether to stop. Profile outcomes are written to the global
 * setting user_update_profile, while PRL outcomes are shown as BackgroundActivity dialogs.
 */
package com.zenvolio.activecare.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.innodme.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CIDcPrlListener extends BroadcastReceiver{
	private static final String LOG_TAG = "CIDcPrlListener";
	 private Context mContext;
	 private Timer timer;
	 private TimerTask timerTask;
	 /**
	  * Static, so the counts outlive a single receiver instance. Both are cleared on reaching 75
	  * and when a new check starts.
	  */
	 private static int count_1 = 0;
	private static int count_2 = 0;
	 private static final int CHECK_PROFILE=1;
		private static final int CHECK_PRL=2;
		/**
		 * Which check the timer ticks request: CHECK_PROFILE, CHECK_PRL, or 0 once an outcome is
		 * reached, so a tick that fires before the timer is cancelled posts nothing.
		 */
		private static int checkInt = 0;
		/**
		 * Reset from the application context on every broadcast and read by removeBackgroudDialog
		 * to find the current activity.
		 */
		private static ApplicationManager appMgr = null;
		private PhoneOMAService phoneInstance;
		/**
		 * True for the device PRL intent and false for the user one; on a successful PRL reply it
		 * picks dialog 116 or 119.
		 */
		private boolean prlHfa;
	 @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        Log.i(LOG_TAG, "onReceive() action=" + action);
	        // Kept because the helpers and the handler use it after onReceive has returned.
	        mContext = context;
	      
	        phoneInstance = PhoneOMAService.getInstance();
	        appMgr = (ApplicationManager) context.getApplicationContext();
	        // compareTo(...) == 0 matches only the identical string, the same as equals.
	        if(action.compareTo("com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT") == 0)
	        {
	        	 Log.v("UP_ql", "flag_1_HFA == 0");
	        	Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_DC_HFA_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        	 
	        }else if(action.compareTo("com.zenvolio.activecare.SPRINT_CI_DC_USER_INTENT") == 0){
	        	 Log.v("UP_ql", "flag_1_USER == 0");
	        	 
	        	 // Reset to 0 before the command is sent; polling then sets it to 1, and the final
	        	 // reply sets it to 3 for "01" or to 2 for any other ending.
	        	 Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 0);
	        
	        	 uiccUpdateProfile();
	        	 // checkInt is set before the timer starts, so the first tick 500 ms later already
	        	 // posts the right check.
	        	 checkInt = CHECK_PROFILE;
	        	 startCheckTimer();
	        	 Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_DC_USER_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        	 
	        }else if(action.compareTo("com.zenvolio.activecare.SPRINT_CI_DC_DEV_INTENT") == 0){
	        	 Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_DC_DEV_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        }else if(action.compareTo("com.zenvolio.activecare.SPRINT_CI_PRL_USER_INTENT") == 0){
	        	prlHfa = false;
	        	 // The PRL flows show dialog 129 (user) or 114 (device) before the command, and it
	        	 // stays up while polling until the first reply that is not an ff reply.
	        	 showBlurActivity(129);
	        	 Log.v("UP_ql", "flag_2_USER == 0 flag");
	        	
	        	 uiccUpdatePRL();
	        	 checkInt = CHECK_PRL;
	        	 startCheckTimer();
	        	 Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_PRL_USER_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        	
	        }else if(action.compareTo("com.zenvolio.activecare.SPRINT_CI_PRL_DEV_INTENT") == 0){
	        	prlHfa = true;
	        	showBlurActivity(114);
	        	 Log.v("UP_ql", "flag_2_DEV == 0");
	        	
	        	 uiccUpdatePRL();
	        	 checkInt = CHECK_PRL;
	        	 startCheckTimer();
	        	 Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_PRL_DEV_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        }else if(action.equals("PKG0_UI_MODE_INFORMATIVE_action_update_profile")){
	        	 Log.v("UP_ql", "flag_1_WAP_PROFILE == 0");
	        	 uiccUpdateProfile();
	        	 checkInt = CHECK_PROFILE;
	        	 startCheckTimer();
	     }else if(action.compareTo("com.zenvolio.activecare.SPRINT_UICC_UNLOCK_INTENT") == 0){
	        	 Intent pIntent;
	        	 pIntent = new Intent("com.zenvolio.activecare.SPRINT_UICC_UNLOCK_ACTION", null, ApplicationManager.getContext(), 
	                     ActiveCareService.class);
	           ApplicationManager.getContext().startService(pIntent);
	        }
	    }
	    
   public void showBlurActivity(int dialogID)
	   {
	   Intent launchErrorAlert = new Intent( mContext, BackgroundActivity.class );
	   // NEW_TASK is required because mContext is the receiver's context, not an Activity.
	   launchErrorAlert.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	   launchErrorAlert.putExtra( "BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", dialogID );
	   Log.v("UP_ql", "showBlurActivity BEGIN START BackgroundActivity class ,dialogID:"+dialogID);
	   mContext.startActivity( launchErrorAlert );
	   }
   
   /**
    * Walks up to 100 running tasks. For each task whose top or base activity belongs to this
    * package, it closes the current BackgroundActivity if there is one and then sleeps 3 s, so two
    * matching tasks block the caller for 6 s.
    */
   public void removeBackgroudDialog(){
	   final ActivityManager activityManager =
		        (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		    final List<ActivityManager.RunningTaskInfo> recentTaskInfos =
		        activityManager.getRunningTasks(100);

		    for (ActivityManager.RunningTaskInfo task : recentTaskInfos) {
		        if (task.topActivity.getPackageName().equals("com.zenvolio.activecare") || task.baseActivity.getPackageName().equals("com.zenvolio.activecare")) {
		        	BackgroundActivity backgroundActivity = appMgr.getCurrentActivity() instanceof BackgroundActivity ? (BackgroundActivity)appMgr.getCurrentActivity() : null;
		    		if(backgroundActivity != null){
		    			Log.d("UP_ql", "backgroundActivity = " + backgroundActivity);
		    			backgroundActivity.remove();
		    		}
		    		SystemClock.sleep(3000);
		        }
		        
		    }
	   
   }
    /**
     * Opens a logical channel to the applet with the fixed AID, sends one command with INS 0xA2
     * and the single data byte "01", then closes the channel. The channel number is passed both as
     * the channel and as the class byte, and the reply is only logged.
     */
    private void uiccUpdateProfile(){
    	TelephonyManager m_manager;
        m_manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        IccOpenLogicalChannelResponse response = m_manager.iccOpenLogicalChannel("A00000003044F11566630101434931");
       
        
        int sessionId = response.getChannel();
        String strResult = m_manager.iccTransmitApduLogicalChannel(sessionId, sessionId, 0xA2, 0, 0, 1, "01");
        m_manager.iccCloseLogicalChannel(sessionId);
        Log.v("UP_ql", "uiccUpdateProfile>>>("+sessionId+", 0xA2, 0x00, 0x00, 0x01, \"01\")"+"\nresult: " + strResult);
    }
    /**
     * Same exchange as uiccUpdateProfile, with data "02" instead of "01".
     */
    private void uiccUpdatePRL(){
    	TelephonyManager m_manager;
        m_manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        IccOpenLogicalChannelResponse response = m_manager.iccOpenLogicalChannel("A00000003044F11566630101434931");
       
        
        int sessionId = response.getChannel();
        String strResult = m_manager.iccTransmitApduLogicalChannel(sessionId, sessionId, 0xA2, 0, 0, 1, "02");
        m_manager.iccCloseLogicalChannel(sessionId);
        Log.v("UP_ql", "uiccUpdatePRL>>>("+sessionId+", 0xA2, 0x00, 0x00, 0x01, \"02\")"+"\nresult: " + strResult);
    }
    /**
     * Status query with INS 0xA3 and no data. It sets user_update_profile to 1 on every poll,
     * before the handler may overwrite it with a final value.
     */
    private String checkUpdateProfile(){
    	TelephonyManager m_manager;
        m_manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 1);
        IccOpenLogicalChannelResponse response = m_manager.iccOpenLogicalChannel("A00000003044F11566630101434931");
       
        
        int sessionId = response.getChannel();
        String strResult = m_manager.iccTransmitApduLogicalChannel(sessionId, sessionId, 0xA3, 0, 0, 0, "");
        m_manager.iccCloseLogicalChannel(sessionId);
        Log.v("UP_ql", "checkUpdateProfile>>>("+sessionId+", 0xA3, 0x00, 0x00, 0x00, \"\")"+"\nresult: " + strResult);
        return strResult;
    }
    /**
     * Same query as checkUpdateProfile, but it leaves the setting untouched.
     */
    private String checkUpdatePRL(){
    	TelephonyManager m_manager;
        m_manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        IccOpenLogicalChannelResponse response = m_manager.iccOpenLogicalChannel("A00000003044F11566630101434931");
       
        
        int sessionId = response.getChannel();
        String strResult = m_manager.iccTransmitApduLogicalChannel(sessionId, sessionId, 0xA3, 0, 0, 0, "");
        m_manager.iccCloseLogicalChannel(sessionId);
        Log.v("UP_ql", "checkUpdatePRL>>>("+sessionId+", 0xA3, 0x00, 0x00, 0x00, \"\")"+"\nresult: " + strResult);
        return strResult;
    }
    /**
     * Clearing both counters gives each new check its full 75 polls. With a 500 ms delay and a
     * 2000 ms period, poll n runs at 0.5 + 2(n−1) s, so the 75th poll comes at about 148.5 s.
     */
    private void startCheckTimer(){
    	 count_1 = 0;
    	 count_2 = 0;
    	 timer = new Timer();
         // This runs on the Timer's own thread and does no card I/O; it only posts to handler, so
         // each check runs on the handler's thread.
         timerTask = new TimerTask()
         {
             @Override
             public void run()
             {
            	 Log.v("UP_ql", "startCheckTimer>>>checkInt = " + checkInt);
            	 if(checkInt == CHECK_PROFILE){
            		 sendMessage(CHECK_PROFILE);
            	 }else if(checkInt == CHECK_PRL){
            		 sendMessage(CHECK_PRL);
            	 }
             }
             
         };
         timer.schedule(timerTask, 500, 2000);
    }
    /**
     * After this both fields are null, so a second call does nothing.
     */
    private void stopTimer(){
    	 if (timer != null)
         {
             timer.cancel();
             timer = null;
         }
         if (timerTask != null)
         {
        	 timerTask.cancel();
        	 timerTask = null;
         }
   
    }
    public void sendMessage(int what) 
	{
	    if (handler != null) {
	        Message message = Message.obtain(handler, what);
	        handler.sendMessage(message);
	    }
	}
    
   /**
    * Handler() without a Looper binds to the thread that constructs the receiver, so the card
    * checks, the dialogs and the 3 s sleeps in removeBackgroudDialog all run there.
    */
   Handler handler = new Handler(){
	   public void handleMessage(android.os.Message msg) {
	       
	       if(msg.what == CHECK_PROFILE){
	    	   String strResult = checkUpdateProfile();
	    	    if(strResult != null && !strResult.equals("")){
		    		   // Each reply is matched by its first two characters, and the last four must
		    		   // be 9000 or begin with 91 in a six-character string. "019000" sets 3,
		    		   // while "02", "03" and any unrecognised reply set 2.
		    		   if(strResult.equals("019000") || (strResult.startsWith("0191") && strResult.length() == 6)){
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_profile_1>>>");
		    			   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 3);
		    			   stopTimer();
		    		   }else if(strResult.equals("029000") || (strResult.startsWith("0291") && strResult.length() == 6)){
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_profile_2>>>");
		    			   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 2);
		    			   stopTimer();
		    		   }else if(strResult.equals("039000") || (strResult.startsWith("0391") && strResult.length() == 6)){
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_profile_3>>>");
		    			   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 2);
		    			   stopTimer();
		    		   }else if(strResult.equals("ff9000") || (strResult.startsWith("ff91") && strResult.length() == 6)){
		    			   Log.v("UP_ql", "continue check profile count_1 = " + count_1);
		    			   count_1++;
		    			   // On the 75th ff reply the check gives up and records 2.
		    			   if(count_1 == 75){
		    				   checkInt = 0;
		    				   count_1 = 0;
		    				   Log.v("UP_ql", "stopTimer_profile_timeout_1>>>");
		    				   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 2);
		    				   stopTimer();
		    			   }
		    		   }else{
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_profile_4>>>");
		    			   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 2);
		    			   stopTimer();
		    		   }
	    		   }else{
	    			   // A null or empty reply also counts toward the same 75-poll limit through
	    			   // count_1.
	    			   count_1++;
	    			   if(count_1 == 75){
	    				   checkInt = 0;
	    				   count_1 = 0;
	    				   Log.v("UP_ql", "stopTimer_profile_timeout_3>>>");
	    				   Settings.Global.putInt(mContext.getContentResolver(), "user_update_profile", 2);
	    				   stopTimer();
	    			   }
	    		   }
	       }
	       if(msg.what == CHECK_PRL){
	    	   String strResult =checkUpdatePRL();
	    	   if(strResult != null && !strResult.equals("")){
	    		   // Skipped for ff replies that keep polling, so the dialog stays up until the
	    		   // check ends.
	    		   if(!(strResult.equals("ff9000") || (strResult.startsWith("ff91") && strResult.length() == 6))){
	    			   removeBackgroudDialog();
	    		   }
		    		   if(strResult.equals("019000") || (strResult.startsWith("0191") && strResult.length() == 6)){
		    			   // Success shows 116 for the device flow or 119 for the user flow, and
		    			   // only this outcome sets the CM complete flag to 1.
		    			   if(prlHfa == true){
		    				   showBlurActivity(116);
		    			   }else{
		    				   showBlurActivity(119);
		    			   }
		    			 
		    			   phoneInstance.setCMCompleteFlag(1);
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_prl_1>>>");
		    			   stopTimer();
		    		   }else if(strResult.equals("029000") || (strResult.startsWith("0291") && strResult.length() == 6)){
		    			   // Replies "02", "03" and any unrecognised reply all show dialog 120.
		    			   showBlurActivity(120);
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_prl_2>>>");
		    			   stopTimer();
		    		   }else if(strResult.equals("039000") || (strResult.startsWith("0391") && strResult.length() == 6)){
		    			   showBlurActivity(120);
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_prl_3>>>");
		    			   stopTimer();
		    		   }else if(strResult.equals("ff9000") || (strResult.startsWith("ff91") && strResult.length() == 6)){
		    			   Log.v("UP_ql", "continue check prl count_2 = " + count_2);
		    			   count_2++;
		    			   // After 75 ff replies the dialog is removed here, because the check
		    			   // above skipped removal for ff replies.
		    			   if(count_2 == 75){
		    				   checkInt = 0;
		    				   count_2 = 0;
		    				   Log.v("UP_ql", "stopTimer_profile_timeout_2>>>");
		    				   removeBackgroudDialog();
		    				   stopTimer();
		    			   }
		    		   }else{
		    			   
		    			   showBlurActivity(120);
		    			   checkInt = 0;
		    			   Log.v("UP_ql", "stopTimer_prl_4>>>");
		    			   stopTimer();
		    		   }
	    		   }else{
	    			   // A null or empty reply neither removes the dialog nor shows an outcome, so
	    			   // at the limit the timer just stops.
	    			   count_2++;
	    			   if(count_2 == 75){
	    				   checkInt = 0;
	    				   count_2 = 0;
	    				   Log.v("UP_ql", "stopTimer_profile_timeout_4>>>");
	    				   stopTimer();
	    			   }
	    		   }
	       }
		 };
	 };
}
