/*
 * Shows a blocking prompt when an HFA session starts, with its message chosen by dialog id, and
 * offers an emergency-call button and a cancel button. The constructor builds the views and wires
 * both buttons to one click listener. It then looks up the MOP binder service and sets its
 * replace-cancelled flag to 0, and onStop sets it to 0 again. Each click stores its outcome in a
 * static reason that dismissReason() returns and broadcasts intents for other components to act
 * on. Cancel either dismisses at once with a reboot request (id 114) or shows a cancel message
 * that a worker thread removes after 30 seconds.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.teleepoch.ISprintMOPService;
import com.zenvolio.innodme.util.Log;

import java.lang.reflect.Method;

public class DlgHfaStart extends Dialog {

    private final String LOG_TAG = "DlgHafStart";

    private Button mBtnEmergencyCall = null;
    private Button mBtnCancel = null;

    private static int UNKNOWN = -1;

    private int mDialogID;
    /**
     * Static, so every instance shares it: dismissReason() returns whatever the last button press
     * on any DlgHfaStart stored, and UNKNOWN (-1) until a button is pressed.
     */
    private static int mDismissReason = UNKNOWN;
    public static int DISSMISS_ON_OK = 0;
    public static int DISSMISS_ON_CANCEL = 1;
    public static int DISSMISS_ON_TIME_ELAPSED = 2;
    public static int DISSMISS_ON_BACK_KEY = 3;
    public static int DISSMISS_ON_CANCEL_EMERGENCY_CALL = 4;
    private static int HFA_CIDC_TYPE = 1;
    private static int HFA_PRL_TYPE = 2;
    private Context ctx;
    private int mType;

    private ISprintMOPService sprintMOPService;

    public DlgHfaStart(Context context, int type, int dialogID) {
        super(context);

        ctx = context;
        mType = type;
        mDialogID = dialogID;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hfa_start_dialog);

        TextView DlgHafStartMsg = (TextView)findViewById(R.id.TXT_HFA_START);
        // Ids 113 and 128 get the CIDC start text and 114 and 129 get the PRL text; any other id
        // keeps the layout's default text.
        if (mDialogID == 113 || mDialogID == 128) {

            DlgHafStartMsg.setText(ctx.getResources().getString(R.string.STR_HFA_CIDC_START_MSG));
        }
        else if (mDialogID == 114 || mDialogID == 129) {
            DlgHafStartMsg.setText(ctx.getResources().getString(R.string.STR_HFA_PRL_START_MSG));
        }

        mBtnEmergencyCall = (Button)findViewById(R.id.BTN_EMERGENCY_CALL);
        mBtnEmergencyCall.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());

        mBtnCancel = (Button)findViewById(R.id.BTN_CANCEL);
        mBtnCancel.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());

        // Look up the MOP service through the hidden ServiceManager
        try {
            // ServiceManager is not in the public SDK, so getService is reached by reflection. Any
            // failure is caught and leaves sprintMOPService null, and every later use of it checks
            // for null first.
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, new Object[] { "sprintmodmacc" });
            // asInterface returns null for a null binder, so a service that is not registered also
            // ends in the null branch below.
            sprintMOPService = ISprintMOPService.Stub.asInterface(binder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(sprintMOPService == null)
            Log.e(LOG_TAG, "MopService Service Failed");
        else{
            Log.e(LOG_TAG, "MopService get OKAY");

            try {
                // Resets the replace-cancelled flag each time the dialog is built, so a 1 left by
                // an earlier cancel does not carry into this session.
                sprintMOPService.setReplaceCancelled(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
        }
     }

    public void disableCancelBtn()
    {
        // Only the CIDC dialogs (113, 128) lose their cancel button; for any other id this call
        // does nothing.
        if(mDialogID == 113 || mDialogID == 128){
            mBtnCancel.setEnabled(false);
            Log.i(LOG_TAG, "disable cancel button");
        }
    }

    public static int dismissReason() {
        return mDismissReason;
    }

    @Override
    public void onBackPressed() {
    }


    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the dialog stops, including after a cancel has set the flag to 1, so the
        // flag is back at 0 once the dialog is gone.
        if (sprintMOPService != null) {
            try {
                sprintMOPService.setReplaceCancelled(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
            case R.id.BTN_EMERGENCY_CALL:
                Log.v(LOG_TAG, "clicked emergency btn.");
                mDismissReason = DISSMISS_ON_CANCEL_EMERGENCY_CALL;
                Intent intent = new Intent("com.teleepoch.action.DM.Emergency");
                // The receiver tells the HFA dialog (113) from the others by this id.
                intent.putExtra("DialogID", mDialogID);
                ctx.sendBroadcast(intent);
                DlgHfaStart.this.dismiss();
                break;
            case R.id.BTN_CANCEL:
                Log.v(LOG_TAG, "clicked cancle btn.");
                Log.v(LOG_TAG, "session will be cancled......");
                mDismissReason = DISSMISS_ON_CANCEL;
                // Only id 114 requests a reboot; its cancel broadcast goes out before the reboot
                // broadcast, and the dialog closes at once.
                if (mDialogID == 114) {
                    // Cancel the session and request a reboot
                    Intent intentCancel = new Intent("com.teleepoch.action.DM.Cancel");
                    ctx.sendBroadcast(intentCancel);
                    Intent intent1 = new Intent("com.teleepoch.action.Reboot");
                    ctx.sendBroadcast(intent1);
                    DlgHfaStart.this.dismiss();
                } else {
                    // Only ids 113 and 128 set replace-cancelled to 1; 129 and any other id take
                    // this branch without touching the flag.
                    if((mDialogID == 113 || mDialogID == 128) && sprintMOPService != null){
                        try {
                            sprintMOPService.setReplaceCancelled(1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent1 = new Intent("com.teleepoch.action.DM.Cancel");
                    ctx.sendBroadcast(intent1);

                    // Show the cancel message and hide the controls
                    TextView DlgHafStartMsg = (TextView)findViewById(R.id.TXT_HFA_START);
                    DlgHafStartMsg.setText(ctx.getResources().getString(R.string.STR_CANCEL_SESSION));
                    mBtnCancel.setVisibility(View.INVISIBLE);
                    mBtnEmergencyCall.setVisibility(View.INVISIBLE);

                    TextView title;
                    title = (TextView) findViewById(R.id.TXT_HFA_TITLE);
                    title.setVisibility(View.INVISIBLE);

                    // Dismiss the dialog later from a background thread
                    Runnable mTask = new WaitCancelUIExitThread();
                    Thread mThread = new Thread(mTask);
                    mThread.start();
                }
                break;
            }
        }
    };

    private class MyKeyListener implements OnKeyListener {
        /**
         * Returning true marks the key as handled, so the dialog applies none of its default
         * handling to these four keys; every other key passes through.
         */
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Consume menu, back, home and search keys on the HFA dialog
            if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode
                || KeyEvent.KEYCODE_HOME == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {
                    return true;
            }
            return false;
        }
    }

    private class WaitCancelUIExitThread implements Runnable {
        public void run() {
            Log.v(LOG_TAG, "WaitCancelUIExitThread r");
            // Keep the cancel UI shown for 30 seconds
            for (int iSeconds = 0; iSeconds < 30; iSeconds++) {
                SystemClock.sleep(1000);
            }

            DlgHfaStart.this.dismiss();
        }

    };
}
