/*
 * Asks the user whether to cancel an update with yes and no buttons, and can close itself after a
 * given number of seconds. Each exit path (yes, no, back or the AlertDuration countdown) stores
 * its cause in mDismissReason before dismissing, and callers read it through dismissReason(). Yes
 * also calls userRejectUpdate() on the context, which therefore must be an UpdateScreen.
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

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgUpdateDialog extends Dialog {

  private final String LOG_TAG = "DlgUpdateDialog";

  public static int DISSMISS_ON_OK = 0;
  public static int DISSMISS_ON_CANCEL = 1;
  public static int DISSMISS_ON_TIME_ELAPSED = 2;
  public static int DISSMISS_ON_BACK_KEY = 3;

  private int UNKNOWN = -1;
  private Button mBtnYes = null;
  private Button mBtnNo = null;
  private Context ctx;
  /**
   * Holds UNKNOWN (-1) until the dialog is dismissed. The field is per instance, unlike the static
   * fields of the UICC dialogs.
   */
  private int mDismissReason = UNKNOWN;

  private DlgUpdateDialog() {
    super(null);
    setOnKeyListener(new MyKeyListener());
  }

  public DlgUpdateDialog(Context context, int durationInSeconds) {
    super(context);
    ctx = context;
    setOnKeyListener(new MyKeyListener());

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.updatedialog);
    mBtnYes = (Button) findViewById(R.id.BTN_YES_FOR_CANCEL_UPDATE);
    mBtnYes.setOnClickListener(buttonClickListener);

    mBtnNo = (Button) findViewById(R.id.BTN_NO_FOR_CANCEL_UPDATE);
    mBtnNo.setOnClickListener(buttonClickListener);

    setOnKeyListener(new MyKeyListener());

    // A value of -1 means no countdown. Any other value is taken as seconds, so 30 gives onFinish
    // after 30000 ms.
    if (durationInSeconds != -1) {
      // Duration and interval are equal, so no tick is reached before onFinish.
      AlertDuration alertDuration = new AlertDuration(durationInSeconds, durationInSeconds);
      alertDuration.start();
    }
  }

  private class MyKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean isKeySkipped = false;

      // Only the search key is consumed by returning true; every other key returns false and gets
      // the default handling.
      switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
          Log.i(LOG_TAG, "SEARCH key event is skipped for DlgUpdateDialog...");
          isKeySkipped = true;
          break;
      }
      return isKeySkipped;
    }
  }

  @Override
  public void onBackPressed() {
    Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
    mDismissReason = DISSMISS_ON_BACK_KEY;
    dismiss();
  }

  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      int viewID = v.getId();
      switch (viewID) {
        case R.id.BTN_YES_FOR_CANCEL_UPDATE:
          // Yes records DISSMISS_ON_OK and dismisses, then hands control to
          // UpdateScreen.userRejectUpdate(); a context of any other type throws ClassCastException
          // at that cast.
          mDismissReason = DISSMISS_ON_OK;
          DlgUpdateDialog.this.dismiss();
          mBtnYes = null;
          mBtnNo = null;
          ((UpdateScreen) ctx).userRejectUpdate();
          break;
        case R.id.BTN_NO_FOR_CANCEL_UPDATE:
          // No only records DISSMISS_ON_CANCEL and dismisses; nothing is called on the context.
          mDismissReason = DISSMISS_ON_CANCEL;
          DlgUpdateDialog.this.dismiss();
          mBtnYes = null;
          mBtnNo = null;
          break;
      }
    }
  };

  public int dismissReason() {
    return mDismissReason;
  }

  private class AlertDuration extends CountDownTimer {

    /**
     * @param millisInFuture The number of seconds from the call to {@link #start()}
     *        until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval in seconds along the way to receive {@link #onTick(long)}
     *        callbacks.
     */
    public AlertDuration(long millisInFuture, long countDownInterval) {
      // Both values arrive in seconds and are turned into milliseconds, so 15 becomes 15000 ms for
      // the total and the interval.
      super(millisInFuture * 1000, 1000 * countDownInterval);
    }

    public void onFinish() {
      mDismissReason = DISSMISS_ON_TIME_ELAPSED;
      // Any exception from dismiss is printed and swallowed, so the countdown callback does not
      // throw.
      try {
        dismiss();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void onTick(long millisUntilFinished) {
    }
  }
}
