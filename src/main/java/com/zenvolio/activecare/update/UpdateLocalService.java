package com.zenvolio.activecare.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

//
//This class is a local service running in the ActiveCare process.
//Communication with the service can only occur in the ActiveCare process.
//
public class UpdateLocalService  extends Service {

	private static final String LOG_TAG = "UpdateLocalService";
	private String mAction;
	private UpdateScreenController mUpdateScreenController;        
	
	// Do processing in background thread.
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			handleCommand();
		}
	};
	
    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "Starting UpdateLocalService...");        
        mAction = null;
        mUpdateScreenController = null;
        Log.i(LOG_TAG, "Started UpdateLocalService!");    
    } // onCreate

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "Received start id " + startId + ": " + intent);
        // Each start overwrites mAction. The worker thread reads the field when it runs.
        mAction = intent.getAction();
        
        Log.i(LOG_TAG, "mAction: " + mAction);
        
        final int taskStartId = startId;
        Thread notifyingThread = new Thread(null, new Runnable() {
            @Override
            public void run() {
                mTask.run();
                stopSelf(taskStartId);
            }
        }, LOG_TAG);
        notifyingThread.start();
        // The service is not restarted after being killed, so the intent here is not a null
        // redelivery.
        return START_NOT_STICKY;
    } // onStartCommand
    
    /**
     * Runs on the worker thread. The controller is created once per service instance and reused by
     * later starts.
     */
    void handleCommand() {
        Log.d(LOG_TAG, "handleCommand");
        
        if (UpdateConstants.ACTION_ULS_SHOW_UPDATE_SCREEN.equals(mAction)) {
        	UpdateScreenController controller;
        	synchronized (this) {
        		if (mUpdateScreenController == null) {
                    mUpdateScreenController = new UpdateScreenController(this);
        		}
        		controller = mUpdateScreenController;
        	}
   
        	controller.showUpdateScreen();
        }
    } // handleCommand 
    
    /**
     * The service is no longer used and is being destroyed
     */
    @Override
    public void onDestroy() {
    	// Dropping the controller means a recreated service builds a new one.
    	synchronized (this) {
    		mUpdateScreenController = null;
    	}
        Log.i(LOG_TAG, "Destroyed UpdateLocalService!");
    } // onDestroy

    
    /**
     * Public service APIs
     */
    public class LocalBinder extends Binder{
        /**
         * Returns the service object itself, so binding only works within the same process.
         */
        UpdateLocalService getService() {
            // Return this instance of LocalService so clients can call public methods
            return UpdateLocalService.this;
        } // getService
    } // class LocalBinder
    
    
    /** --------------------------------------------------------------------
     *  Internal service APIs
     *  --------------------------------------------------------------------
     */
    protected Handler   mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Handling the received message.
        	Log.d(LOG_TAG, "UpdateLocalService::handleMessage");
            // Both what and arg1 must match. Every other message is ignored.
            if (msg.what == UpdateConstants.HANDLER_MESSAGE_WHAT) {
            	if (msg.arg1 == UpdateConstants.HANDLER_MESSAGE_ARG_INSERT_NOTIFICATION) {
            		/* Insert notification to ask for update installation. */
                	Log.i(LOG_TAG, "UpdateLocalService:: HANDLER_MESSAGE_ARG_INSERT_NOTIFICATION : show notification");
            		ApplicationManager appMgr = (ApplicationManager) UpdateLocalService.this.getApplicationContext();
                    if(appMgr != null)
                    {
                         UpdateManager updMgr = appMgr.updateManager();
                         updMgr.insertUpdateNotification();
                    }
            	}
            }
        }
    };
    
    /**
     * Messages sent here are handled by mHandler.
     */
    public Handler  getServiceHandler()
    {
        return mHandler;
    }
 
    private final IBinder mBinder = new LocalBinder();
    
    /** Called when a client calls bindService() */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }  
}
