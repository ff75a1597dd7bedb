/*
 * Asks whether to turn off Wi-Fi during the session in progress. YES dismisses the dialog, saves
 * WIFI_DISABLED_FOR_FOTA_FLAG in PersistentStore and starts a worker thread. When the active
 * session's action is 2, that thread disables Wi-Fi, waits on mobile data and posts event 5 to the
 * native engine. NO dismisses the dialog and posts event 3. The dismiss reason lives in a static
 * field shared by every instance and is read through the static dismissReason().
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.util.Log;

public class DlgWifiInterrupt extends Dialog {

    private static final String LOG_TAG = "DlgWifiInterrupt";
    public static final int UNKNOWN = -1;
    public static final int DISSMISS_ON_YES = 0;
    public static final int DISSMISS_ON_TIME_ELAPSED = 1;
    public static final int DISSMISS_ON_BACK_KEY = 2;
    public static final int DISSMISS_ON_NO = 3;
    private Button mBtnYES = null;
    private Button mBtnNO = null;
    /**
     * Static, so it holds the outcome of the most recently closed instance rather than of this
     * one.
     */
    private static int mDismissReason = UNKNOWN;
    private Context ctx = null;
    private TextView description;

    public DlgWifiInterrupt(Context context) {
	super(context);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.wifi_switch);
	setOnKeyListener(new MyKeyListener());
	mBtnYES = (Button)findViewById(R.id.BTN_WIFI_YES);
	mBtnYES.setOnClickListener(buttonClickListener);
	mBtnNO = (Button)findViewById(R.id.BTN_WIFI_NO);
	mBtnNO.setOnClickListener(buttonClickListener);
	ctx = (Context)context;

	description = (TextView)findViewById(R.id.TXT_WIFI_DESCRIPTION);
	description.setText(ctx.getResources().getString(
		R.string.STR_WIFI_INTERRUPT));

    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    int viewID = v.getId();
	    switch (viewID) {
	    case R.id.BTN_WIFI_YES:
		Log.i(LOG_TAG, "YES button clicked for wifi interrupt screen...");

		mDismissReason = DISSMISS_ON_YES;

		dismiss();

		try {
		    // A failure to save the flag is printed and does not stop the worker thread from
		    // starting.
		    PersistentStore.add(CheckWifi.WIFI_DISABLED_FOR_FOTA_FLAG,
			    true);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		// The thread object belongs to this dialog instance and, like any Java Thread, can be
		// started only once.
		mThread.start();
		break;
	    case R.id.BTN_WIFI_NO:
		Log.i(LOG_TAG, "NO button clicked for wifi switch screen...");

		mDismissReason = DISSMISS_ON_NO;

		dismiss();

		Log.i(LOG_TAG,
			"DlgWifiInterrupt post event:IPTH_EVENT_PROGRESSBAR_CANCEL");
		// The NO path posts only this event with aCancelFumoCallback; it changes neither Wi-Fi nor
		// the persistent store.
		DMENativeInterface.postEvent(3,
			DMENativeInterface.aCancelFumoCallback);

		break;
	    }
	}
    };

    Thread mThread = new Thread(new Runnable() {
	public void run() {

	    ApplicationManager mAppMgr = null;
	    ActiveSessionInfo activeSession = null;
	    int sessionType = -1;

	    // Each lookup is null-checked, so without an application manager or active session
	    // sessionType stays -1 and the thread ends having done nothing.
	    mAppMgr = (ApplicationManager)(ctx.getApplicationContext());
	    if(mAppMgr != null)
		activeSession = mAppMgr.getActiveSession();
	    if(activeSession != null)
		sessionType = activeSession.getAction();
	    // Gives this background thread a Looper, so code run here that needs one, such as creating
	    // a Handler, can do so.
	    Looper.prepare();
	    if (sessionType == 2) {
		CheckWifi.disableWifi(ctx);
		CheckWifi.isWifiDisabledForFota = true;

		// Called with true and 60; its result is not checked, so event 5 is posted whether or not
		// mobile data becomes available.
		NetworkStat.isMobileDataNetworkAvail(ctx, true, 60);

		Log.i(LOG_TAG,
			"DlgwifiInterrupt post event:IPTH_EVENT_PROGRESSBAR_RESUME");
		DMENativeInterface.postEvent(5,
			DMENativeInterface.aCancelFumoCallback);
	    } 

	}
    });

    @Override
    public void onBackPressed() {
	mDismissReason = DISSMISS_ON_BACK_KEY;
	dismiss();
    }

    public static int dismissReason() {
	return mDismissReason;
    }

    private class MyKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    boolean result = false;
	    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		Log.i(LOG_TAG, "SEARCH key event is skipped...");
		result = true;
	    }

	    return result;
	}
    }
}
