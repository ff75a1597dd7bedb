/*
 * Handles an exception that escaped a thread by logging it and then running up to three cleanup
 * steps, each switched on by a boolean configuration resource. The steps are shutting down the
 * native engine and stopping two services, deleting the persistent database, and ending the
 * process. They run in that order, so engine shutdown and database removal finish before any exit.
 */
package com.zenvolio.activecare.app;

import android.content.Intent;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.util.Log;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "AppUncaughtExceptionHandler"; //$NON-NLS-1$
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        logException(t, e); 
        
        //clean up the resources and close if configured
        cleanUpApplication(t,e);
        
    }

    private void logException(Thread t, Throwable e) {
        // getMessage can return null, which String.format renders as the text null. The stack
        // trace itself is not logged.
        String msg = String.format("Unexpected problem on thread %s: %s", t.getName(), e.getMessage() ); 
        Log.e(LOG_TAG, msg);
    }
    
    private void cleanUpApplication(Thread t, Throwable e) {

        boolean fTerminateSession;
        boolean fCleanStates;
        boolean fCloseApplication;

        fTerminateSession = ConfigResourceUtil.getBoolean(
                ApplicationManager.getContext(), 
                R.string.STR_ON_UNCAUGHT_EXCEPTION_TERMINATE_SESSION);
        fCleanStates = ConfigResourceUtil.getBoolean(
                ApplicationManager.getContext(), 
                R.string.STR_ON_UNCAUGHT_EXCEPTION_CLEAN_STATES);
        fCloseApplication = ConfigResourceUtil.getBoolean(
                ApplicationManager.getContext(), 
                R.string.STR_ON_UNCAUGHT_EXCEPTION_CLOSE_APPLICATION);
        ApplicationManager appMgr = null;
        
        // The engine calls run only when the application object reports the engine initialized.
        // The two stopService calls run whenever this flag is set.
        if (fTerminateSession) {
            appMgr = (ApplicationManager) ApplicationManager.getContext();
            if (appMgr != null) {
                if (appMgr.isDMEInitialzed()) {
                    DMENativeInterface.postEvent(2, null);
                    DMENativeInterface.exitEngine();
                }
            }
            Intent intent = new Intent(ApplicationManager.getContext(), NotifyingDownloadProgressBarService.class);
            ApplicationManager.getContext().stopService(intent);
            Intent intent1 = new Intent(ApplicationManager.getContext(), ActiveCareService.class);
            ApplicationManager.getContext().stopService(intent1);
        }
        
        if (fCleanStates) {
            PersistentStore.removeDataBase();
        }
        
        // Runs pending finalizers and then exits with status 0. System.exit does not return, so
        // the process ends here.
        if (fCloseApplication) {
            System.runFinalization();
            System.exit(0);
        }

    }

}
