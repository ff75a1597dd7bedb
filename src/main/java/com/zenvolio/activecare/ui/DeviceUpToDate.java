/*
 * A full-screen, untitled dialog that tells the user the device is up to date and closes through
 * its OK button, the back key or an optional timer set with setDuration. Each of these paths
 * records the cause in mDismissReason, which dismissReason returns to the caller; it stays -1
 * until one of them runs. The search key is swallowed.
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
import com.zenvolio.activecare.util.DeviceInfo;
import com.zenvolio.innodme.util.Log;

public class DeviceUpToDate extends Dialog {
  private final String LOG_TAG = "DeviceUpToDate";

  private Button mBtnOK = null;

  private int UNKNOWN = -1;
  public static int DISSMISS_ON_OK = 0;
  public static int DISSMISS_ON_TIME_ELAPSED = 1;
  public static int DISSMISS_ON_BACK_KEY = 2;

  private int mDismissReason = UNKNOWN;

  public DeviceUpToDate(Context context) {
    super(context, android.R.style.Theme);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.device_up_to_date);

    mBtnOK = (Button) findViewById(R.id.BTN_OK_FOR_DEVICE_UPTO_DATE);
    mBtnOK.setOnClickListener(buttonClickListener);

    setOnKeyListener(new MyKeyListener());
  }

  private void setInfo(){
    TextView txtView = (TextView)findViewById(R.id.TXT_INFORMATION);
    txtView.setText(DeviceInfo.getFormattedVersionInfo());
  }

  @Override
  public void onBackPressed() {
    // called on KEYCODE_BACK
    mDismissReason = DISSMISS_ON_BACK_KEY;
    dismiss();
  }


  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewID = v.getId();
      switch (viewID) {
        case R.id.BTN_OK_FOR_DEVICE_UPTO_DATE:
          mDismissReason = DISSMISS_ON_OK;
          dismiss();
          mBtnOK = null;
          break;
      }
    }
  };

  public int dismissReason() {
    return mDismissReason;
  }

  // Let the dialog close after the given number of seconds.
  public void setDuration(int durationInSeconds) {
    // Zero or less starts no timer. The same value is used as both the total time and the tick
    // interval, and AlertDuration turns each into milliseconds: setDuration(5) counts 5000 ms and
    // finishes after a single 5000 ms interval.
    if (durationInSeconds > 0) {
      AlertDuration alertDuration = new AlertDuration(durationInSeconds, durationInSeconds);
      alertDuration.start();
    }
  }

  private class AlertDuration extends CountDownTimer {
    public AlertDuration(long millisInFuture, long countDownInterval) {
      super(millisInFuture * 1000, countDownInterval * 1000);
    }

    @Override
    public void onFinish() {
      // An exception from dismiss is printed rather than thrown out of the timer callback, and
      // TIME_ELAPSED is recorded either way.
      try {
        dismiss();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      mDismissReason = DISSMISS_ON_TIME_ELAPSED;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // TODO: count down UI.
    }
  }// CountDownTimer

  private class MyKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Only search is consumed; returning false for other keys lets back reach onBackPressed.
      boolean result = false;
      switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
          Log.i(LOG_TAG, "SEARCH key event is skipped for DeviceUpToDate...");
          // We block the SEARCH key event.
          result = true;
          break;
      }
      return result;
    }
  }
}
