/*
 * Asks the user to turn off Wi-Fi before a session starts. The constructor stores the session type
 * and payload in static fields. For types 6 and 15 it shows a FOTA text; for other types it runs a
 * three-minute countdown that rewrites the text each second. YES, or the countdown running out,
 * starts a worker thread that disables Wi-Fi and waits on mobile data. That thread then calls
 * checkNew() on the MainScreen context or starts a native session with the stored type and data.
 * NO and the back key close the dialog and cancel the countdown.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.AppUncaughtExceptionHandler;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.util.Log;

public class DlgWifiSwitch extends Dialog
{

	private static final String LOG_TAG = "DlgWifiSwitch";
	public static final int DISSMISS_ON_YES = 0;
	public static final int DISSMISS_ON_TIME_ELAPSED = 1;
	public static final int DISSMISS_ON_BACK_KEY = 2;
	public static final int DISSMISS_ON_NO = 3;
	public static final int UNKNOWN = -1;

	private Button mBtnYES = null;
	private Button mBtnNO = null;
	private static int mDismissReason = UNKNOWN;
	private Context ctx = null;
	/**
	 * Static like mByteData, so a newer dialog overwrites the values that an earlier instance's
	 * thread would read.
	 */
	private static short mSessionType=0;
	private static byte[] mByteData=null;
	private TextView description;
	private CountDownTimer turnOffWifiTimer = null;
    private static final long COUNTDOWN_INTERVAL = 1000L;
    /**
     * Holds the milliseconds left at the last tick so startTurnOffWifiTimer can resume from there;
     * -1 means no tick has happened yet.
     */
    private long timerValue = -1L;

	public DlgWifiSwitch(Context context, short sessionType, byte data[])
	{
		super(context);
		
		mSessionType = sessionType;
		mByteData = data;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_switch);
		setOnKeyListener(new MyKeyListener());
    	mBtnYES = (Button) findViewById(R.id.BTN_WIFI_YES);
		mBtnYES.setOnClickListener(buttonClickListener);
    	mBtnNO = (Button) findViewById(R.id.BTN_WIFI_NO);
		mBtnNO.setOnClickListener(buttonClickListener);
		ctx = (Context)context;
		description = (TextView)findViewById(R.id.TXT_WIFI_DESCRIPTION);
		
		if (sessionType == 6 || sessionType == 15) {			

		    description.setText(ctx.getResources().getString(R.string.STR_WIFI_SWITCH_UI_FOTA));

		}
		else {

		    // The first text reads 2 minutes 59 seconds, which is also what the first tick of the
		    // 180000 ms timer shows: 179999 ms gives 2 minutes and 59 seconds.
		    description.setText(String.format(ctx.getResources().getString(R.string.STR_WIFI_SWITCH),2,59));
			
	    	startTurnOffWifiTimer();
		}
	}
 
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
                case R.id.BTN_WIFI_YES:
                    Log.i(LOG_TAG, "YES button clicked for wifi switch screen...");
                    mDismissReason = DISSMISS_ON_YES;
                    dismiss();
                    if(mSessionType == 6) {              	    
                    }
                    try {
                		// Set the flag to persistent store indicating that Wi-Fi has been disabled.
                	        PersistentStore.add (CheckWifi.WIFI_DISABLED_FOR_FOTA_FLAG, true) ;
                	    }
                    catch (Exception ex) {
                		ex.printStackTrace () ;
                    }
                    // Cancelling before mThread.start() keeps the timer's onFinish from starting
                    // the same Thread object a second time, which Java does not allow.
                    if(turnOffWifiTimer != null){
                    	Log.i(LOG_TAG, "turnOffWifiTimer canceled...");
                    	turnOffWifiTimer.cancel();
                    	turnOffWifiTimer = null;
                    }

                    mThread.start();
                    
                    break;
                case R.id.BTN_WIFI_NO:
                	Log.i(LOG_TAG, "NO button clicked for wifi switch screen...");
                	if(turnOffWifiTimer != null){
                		Log.i(LOG_TAG, "turnOffWifiTimer canceled...");
                		turnOffWifiTimer.cancel();
                		turnOffWifiTimer = null;
                	}
                	// NO clears this flag and neither saves WIFI_DISABLED_FOR_FOTA_FLAG nor starts
                	// a session.
                	CheckWifi.isWifiDisabledForFota = false;
                	mDismissReason = DISSMISS_ON_NO;
                	dismiss();
                    break;
            }
        }
    };
    
    Thread mThread = new Thread(new Runnable() {
	   	    public void run () {
                AppUncaughtExceptionHandler h = new AppUncaughtExceptionHandler () ;
                Thread t = Thread.currentThread () ;
                // Routes any exception thrown on this worker thread to
                // AppUncaughtExceptionHandler.
                t.setUncaughtExceptionHandler (h) ;

		//Checking for Wi-Fi status and enabling mobile data
		Looper.prepare();
		CheckWifi.disableWifi(ctx);
		CheckWifi.isWifiDisabledForFota = true;
	    	NetworkStat.isMobileDataNetworkAvail(ctx, true,60);

		//starting fota session
	    	if (mSessionType == 6 || mSessionType ==15)
            	    ((MainScreen)ctx).checkNew();		    
	    	else
	    	    DMENativeInterface.startSession(mSessionType, mByteData);
	    }
	});
    
    @Override
    public void onBackPressed () {
    	dismissAndCleanup(DISSMISS_ON_BACK_KEY) ;
    } 
    
    /**
     * Public so callers can close the dialog with their own reason; cancelling the timer stops its
     * onFinish from later starting the worker thread.
     */
    public void dismissAndCleanup(int dismissReason) {
        mDismissReason = dismissReason ;
        dismiss();
        if(turnOffWifiTimer != null){
            Log.i(LOG_TAG, "turnOffWifiTimer canceled...");
            turnOffWifiTimer.cancel();
            turnOffWifiTimer = null;
        }
    }
    
    public static int dismissReason () {
    	return mDismissReason ;
    }
    
    public void startTurnOffWifiTimer() {
	// Only one countdown runs at a time; a call while one is active does nothing.
	if(turnOffWifiTimer == null){
	    long timerStartValue = 180000;
	    // Resumes from the last recorded remaining time; otherwise it starts at 180000 ms, that is
	    // three minutes.
	    if (timerValue > 0L)
		timerStartValue = (long) timerValue;
	    turnOffWifiTimer = new CountDownTimer(timerStartValue, COUNTDOWN_INTERVAL) {
    	    public void onTick(long millisUntilFinished) {
    	    	timerValue = (long) millisUntilFinished;
    	    	// Splits the remaining time into minutes and seconds; for example 125400 ms gives
    	    	// 2 minutes and 5 seconds.
    	    	long mins = millisUntilFinished / 60000;
				long secs = (millisUntilFinished % 60000) / 1000;
				description.setText(String.format(ctx.getResources().getString(R.string.STR_WIFI_SWITCH),mins,secs));
    	    }
    	    public void onFinish() {
			// Running out of time starts the session as YES does, but it neither sets
			// mDismissReason nor saves the Wi-Fi flag.
			mThread.start();
    	    dismiss();
    	    turnOffWifiTimer = null;
    	    }
    	}.start();
	}
    }
	
    private class MyKeyListener implements DialogInterface.OnKeyListener
    {
        @Override
        public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event)
        {
            boolean result = false ;
            // SEARCH is consumed; other keys return false and keep default handling, so back
            // reaches onBackPressed and its cleanup.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
            {
                Log.i (LOG_TAG, "SEARCH key event is skipped...");
                result = true ;
            }

            return result ;
        }
    }
}
