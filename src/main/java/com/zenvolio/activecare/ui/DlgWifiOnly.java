/*
 * Shows a full-screen notice with a single OK button, filled with the STR_WIFI_ONLY title and
 * message from resources. It closes on OK, on the back key or when an optional countdown ends. The
 * way it closed is kept in a static field that callers read through dismissReason().
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgWifiOnly extends Dialog {
    
    private static final String LOG_TAG = "DlgWifiOnly" ;
    public static final int UNKNOWN = -1 ;
    public static final int DISSMISS_ON_OK = 0;
    public static final int DISSMISS_ON_TIME_ELAPSED = 1;
    public static final int DISSMISS_ON_BACK_KEY = 2;
    public static final int DISSMISS_ON_NO = 3;
    private Button mBtnOK = null;
    /**
     * Static, so all instances write the same field and it reflects the last dialog that closed.
     */
    private static int mDismissReason = UNKNOWN;
    
    private TextView mWifiOnlyScreenTitle;
    private TextView mWifiOnlyScreenMsg;
    
    /**
     * A durationInSeconds of -1 means no timeout; for example 10 closes the dialog after 10000 ms
     * unless the user acts first.
     */
    public DlgWifiOnly(Context context, int durationInSeconds) {
	super(context, android.R.style.Theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common);
        setOnKeyListener(new MyKeyListener());
        mBtnOK = (Button)findViewById(R.id.BTN_OK_COMMON);
        mBtnOK.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());
        
        mWifiOnlyScreenTitle = (TextView)findViewById(R.id.TXT_COMMON_TITLE);
        mWifiOnlyScreenTitle.setText(context.getResources().getString(R.string.STR_WIFI_ONLY_TITLE));
        
        mWifiOnlyScreenMsg = (TextView)findViewById(R.id.TXT_COMMON_MSG);
        mWifiOnlyScreenMsg.setText(context.getResources().getString(R.string.STR_WIFI_ONLY_MSG));
        
        if (durationInSeconds != -1) {
            AlertDuration alertDuration = new AlertDuration(durationInSeconds, durationInSeconds);
            alertDuration.start();
    	}
	
    }
    
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    int viewID = v.getId();
	    switch (viewID) {
	    case R.id.BTN_OK_COMMON:
		 mDismissReason = DISSMISS_ON_OK ;
		 dismiss();
		 mBtnOK = null;
		 break;
	    }
	}
    };
    
    @Override
    public void onBackPressed () {
	mDismissReason = DISSMISS_ON_BACK_KEY ;
	dismiss () ;
    } 
    
    public static int dismissReason () {
        return mDismissReason ;
    }
    
    private class AlertDuration extends CountDownTimer {
	public AlertDuration(long millisInFuture, long countDownInterval) {
	    // Seconds become milliseconds, and the tick interval equals the full duration, so onFinish
	    // is the only callback that matters.
	    super(millisInFuture * 1000,countDownInterval * 1000);
	    }
	    
	@Override
	public void onTick(long millisUntilFinished) {
	}
	    
	@Override
	public void onFinish() {
	    // An exception from dismiss() is printed, and the timeout reason is still recorded
	    // afterwards.
	    try {
		dismiss();
            }
  	    catch (Exception ex) {
		ex.printStackTrace ();
	    }
	    mDismissReason = DISSMISS_ON_TIME_ELAPSED;    
        }
    }
    private class MyKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
    	boolean result = false;
    	// Returning true consumes SEARCH; other keys fall through, so the back key still reaches
    	// onBackPressed.
    	if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    	    Log.i(LOG_TAG, "SEARCH key event is skipped...");
    	    result = true;
    	}
    		
    	return result;
        } 
    }
}
