/*
 * Shows a success message after an HFA step and then runs that step's follow-up work exactly once,
 * either when the user taps OK or after a 10-second timeout. The constructor starts a timer thread
 * at once. The OK click and the timer both test and set mClicked under the dialog's monitor, and
 * only the first of them calls processHFANextStep, which runs off the UI thread in both cases.
 * Chosen by type and id, that method either resets the radio and rewrites APN values in the
 * telephony carriers table, or clears temp files and starts CIFUMO. In every case it then
 * dismisses the dialog.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

public class DlgHfaSuccess extends Dialog {

    private final String LOG_TAG = "DlgHafSuccess";

    /**
     * Timer thread started by the constructor; the OK click interrupts it and then sets this field
     * to null.
     */
    Thread mThread;

    private Button mBtnOk = null;

    /**
     * Id that selects the follow-up work: 115 or 118 for CIDC, 116 for PRL; any other id only
     * dismisses.
     */
    private int mID = 0;
    /**
     * Set, under the dialog's lock, by whichever of the OK click and the timer runs the next step
     * first; the other then skips it.
     */
    private boolean mClicked = false;

    private static int UNKNOWN = -1;

    /**
     * Static and shared by every instance; only the OK click and the back key set it, so the
     * timeout path leaves it unchanged.
     */
    private static int mDismissReason = UNKNOWN;
    public static int DISSMISS_ON_OK = 0;
    public static int DISSMISS_ON_CANCEL = 1;
    public static int DISSMISS_ON_TIME_ELAPSED = 2;
    public static int DISSMISS_ON_BACK_KEY = 3;
    private static int HFA_CIDC_TYPE = 1;
    private static int HFA_PRL_TYPE = 2;
    private Context ctx;
    private int mType = HFA_CIDC_TYPE;

    public DlgHfaSuccess(Context context, int type, int id) {
        super(context);

        mClicked = false;

        ctx = context;
        mType = type;
        mID = id;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hfa_success_dialog);

        TextView DlgHafSuccessMsg = (TextView)findViewById(R.id.TXT_HFA_SUCCESS);
        // Types other than 1 and 2 keep the layout's default text.
        if (type == HFA_CIDC_TYPE) {
            DlgHafSuccessMsg.setText(ctx.getResources().getString(R.string.STR_HFA_CIDC_SUCCESS_MSG));
        }
        else if (type == HFA_PRL_TYPE) {
            DlgHafSuccessMsg.setText(ctx.getResources().getString(R.string.STR_HFA_PRL_SUCCESS_MSG));
        }

        mBtnOk = (Button)findViewById(R.id.BTN_OK_COMMON);

        mBtnOk.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());

        // Started inside the constructor, so the 10 seconds count from construction rather than
        // from when the dialog is shown.
        Runnable waitRunnable = new WaitButtonClickTimer();
        mThread = new Thread(waitRunnable);

        mThread.start();
    }

    /**
     * Runs on a background thread after a click and on the timer thread otherwise; isClicked only
     * changes the log text. Every path ends in dismiss.
     */
    private void processHFANextStep(boolean isClicked) {
        if (HFA_CIDC_TYPE == mType) {
            // Ids 115 and 118 run the same radio reset and APN rewrite; only 115 also logs whether
            // a click or the timeout triggered it.
            if (mID == 115) {
                PhoneOMAService.getInstance().setRadioReset();
                Uri uri = Uri.parse("content://telephony/carriers");
                ContentResolver cr = ctx.getContentResolver();
                ContentValues values = new ContentValues();
                // Each APN value comes from a Settings.Global key. A null or empty value falls
                // back to "otasn", so every row updated below gets a non-empty apn.
                String ota_apn = Settings.Global.getString(ctx.getContentResolver(),
                "ota_apn");
                String pam_apn = Settings.Global.getString(ctx.getContentResolver(),
                "pam_apn");
                String internet_apn = Settings.Global.getString(
                ctx.getContentResolver(), "internet_apn");
                Log.v("UP_ql", "updateApn>>>ota_apn = " + ota_apn + " ,pam_apn = " + pam_apn
                + " ,internet_apn = " + internet_apn);
                if (ota_apn==null || ota_apn.equals("")) {
                    ota_apn = "otasn";
                }
                if (pam_apn==null || pam_apn.equals("")) {
                    pam_apn = "otasn";
                }
                if (internet_apn==null || internet_apn.equals("")) {
                    internet_apn = "otasn";
                }
                //update ota apn
                values.put("apn", ota_apn);
                // Each update touches only rows whose name matches exactly, one LTE row and one
                // EHRPD row for each APN kind. For example, with ota_apn unset, both "LTE ota" and
                // "EHRPD ota" get apn "otasn". A name that matches no row updates nothing.
                cr.update(uri, values," name=? " ,new String[]{"LTE ota"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD ota"});
                // Emptied before the next put so each update carries only the single apn column.
                values.clear();

                //update pam apn
                values.put("apn", pam_apn);
                cr.update(uri, values," name=? " ,new String[]{"LTE pam"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD pam"});
                values.clear();

                //update internet apn
                values.put("apn", internet_apn);
                cr.update(uri, values," name=? " ,new String[]{"LTE internet"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD internet"});
                values.clear();

                if (isClicked) {
                    Log.v(LOG_TAG, "HFA CIDC Success,will begin next step...");
                }
                else {
                    Log.v(LOG_TAG, "HFA CIDC Success,after 10 seconds user not click OK button yet,will begin next step...");
                }
            }
            else if (mID == 118) {
                PhoneOMAService.getInstance().setRadioReset();
                Uri uri = Uri.parse("content://telephony/carriers");
                ContentResolver cr = ctx.getContentResolver();
                ContentValues values = new ContentValues();
                String ota_apn = Settings.Global.getString(ctx.getContentResolver(),
                "ota_apn");
                String pam_apn = Settings.Global.getString(ctx.getContentResolver(),
                "pam_apn");
                String internet_apn = Settings.Global.getString(
                        ctx.getContentResolver(), "internet_apn");
                if (ota_apn==null || ota_apn.equals("")) {
                    ota_apn = "otasn";
                }
                if (pam_apn==null || pam_apn.equals("")) {
                    pam_apn = "otasn";
                }
                if (internet_apn==null || internet_apn.equals("")) {
                    internet_apn = "otasn";
                }
                //update ota apn
                values.put("apn", ota_apn);
                cr.update(uri, values," name=? " ,new String[]{"LTE ota"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD ota"});
                values.clear();

                //update pam apn
                values.put("apn", pam_apn);
                cr.update(uri, values," name=? " ,new String[]{"LTE pam"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD pam"});
                values.clear();

                //update internet apn
                values.put("apn", internet_apn);
                cr.update(uri, values," name=? " ,new String[]{"LTE internet"});
                cr.update(uri, values," name=? " ,new String[]{"EHRPD internet"});
                values.clear();
            }
        }
        else if (mType == HFA_PRL_TYPE) {
            // Only id 116 does PRL work; any other PRL id goes straight to dismiss.
            if(mID == 116) {
                if (isClicked) {
                    Log.v(LOG_TAG, "HFA PRL Success ,will CIFUMO now...");
                }
                else {
                    Log.v(LOG_TAG, "HFA PRL Success after 10 seconds user not click OK button yet,will CIFUMO now...");
                }
                Log.v(LOG_TAG, "Clear cache file first...");
                PhoneOMAService.getInstance().clearZenvolioTempFiles();
                Log.v(LOG_TAG, "End clear cache file ");
                // Fixed 4-second pause between clearing temp files and starting CIFUMO. On the
                // click path this sleep also runs off the UI thread.
                SystemClock.sleep(4 * 1000);
                PhoneOMAService.getInstance().startHFACIFUMO(ctx, 1);
            }
        }
        // Reached on every path, so the dialog closes only after the follow-up work returns; for
        // 116 that is at least 4 seconds after the trigger.
        this.dismiss();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.BTN_OK_COMMON:
                Log.v(LOG_TAG, "clicked ok btn.");
                // Check-and-set under the same lock the timer uses, so only one of the two paths
                // goes on; a second tap also stops here.
                synchronized (DlgHfaSuccess.this) {
                    if (mClicked) {
                        break;
                    }
                    mClicked = true;
                }

                if(mThread != null)
                {
                    // SystemClock.sleep does not end on interrupt, so the timer thread still wakes
                    // after its full 10 seconds; it then finds mClicked set and returns.
                    mThread.interrupt();
                    mThread = null;
                }

                mDismissReason = DISSMISS_ON_OK;
                // A new thread keeps the provider writes and, for 116, the 4-second sleep off the
                // UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        processHFANextStep(true);
                    }
                }).start();
                mBtnOk = null;
                break;
            }
        }
    };


    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public static int dismissReason() {
        return mDismissReason;
    }

    @Override
    public void onBackPressed() {
        Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
        mDismissReason = DISSMISS_ON_BACK_KEY;
    }

    private class MyKeyListener implements OnKeyListener {
        /**
         * Returning true for these four keys stops the dialog's default handling of them; every
         * other key passes through.
         */
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Consume menu, back, home and search keys on the HFA success dialog
            if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode
                || KeyEvent.KEYCODE_HOME == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {

                return true;
            }
            return false;
        }
    }

    private class WaitButtonClickTimer implements Runnable {
        public void run() {

            SystemClock.sleep(10 * 1000); // wait 10 second

            // mClicked is checked only after the sleep, so a click at any time during the wait
            // runs the step instead of the timer.
            synchronized (DlgHfaSuccess.this) {
                if (mClicked) {
                    return;
                }
                mClicked = true;
            }
            // Called outside the lock; because the flag is already set, the click path cannot also
            // run the step.
            processHFANextStep(false);
        }

    };
}
