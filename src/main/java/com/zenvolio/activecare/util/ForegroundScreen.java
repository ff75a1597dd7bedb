/*
 * Inspects the most recent running task from ActivityManager. isHomeScreen compares that task's
 * base activity with the activity the home intent resolves to, and isApplicationScreenInFront
 * checks the task's package prefix. checkForHomeScreenOnly blocks its calling thread until
 * isHomeScreen reports true.
 */
package com.zenvolio.activecare.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.innodme.util.Log;

import java.util.List;

public class ForegroundScreen {

 private static String LOG_TAG = "HomeScreen";

 public static boolean isHomeScreen(Context c) {

     Intent in = new Intent("android.intent.action.MAIN", null);
     in.addCategory("android.intent.category.HOME");

     // The component that the MAIN/HOME intent resolves to, which is what the base activity of the
     // front task is compared against.
     final ComponentName cn = in.resolveActivity(c.getPackageManager());

     ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
     final List<RunningTaskInfo> tasks = am.getRunningTasks(1);
     // A front task based in a package starting with com.android.settings also counts as the home
     // screen.
     if(cn.equals(tasks.get(0).baseActivity) || tasks.get(0).baseActivity.getPackageName().startsWith("com.android.settings")) {
         Log.i(LOG_TAG,"Found home screen");
         return true; 
     }

     Log.i(LOG_TAG,"Not Homescreen");

     return false;
 }
 
 public static boolean isApplicationScreenInFront(Context ctxt) {
	 ActivityManager activityManager = (ActivityManager) ctxt.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
	    // Any package starting with com.zenvolio counts, not just this one.
	    if(tasks.get(0).baseActivity.getPackageName().startsWith("com.zenvolio")) {
	        Log.i(LOG_TAG,"Found Application Screen in front." );
	        return true; 
	    }
	    Log.i(LOG_TAG,"Not application screen in front." );

	    return false;
	}
 
 public static boolean checkForHomeScreenOnly( Context c )
 {
     // Polls every 30 s with no upper bound, so the method returns only after home is seen and
     // always returns true. An interrupt is printed and polling continues.
     while ( isHomeScreen( c ) == false )
     {
         try
         {
             Log.d( LOG_TAG, "checkForHomeScreenAndPhoneCall...Sleeping...." );
             Thread.sleep(30000);
         }
         catch (InterruptedException e)
         {
             e.printStackTrace();
         }
     }
     
     Log.d(LOG_TAG, "checkForHomeScreenAndPhoneCall...Home Screen detected...next breakpoint should be in UpdateScreen::onCreate()....");

     return true;
 }
	
}
