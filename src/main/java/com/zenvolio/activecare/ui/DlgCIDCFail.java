/*
 * Shows a failure dialog for an error code, with text built from a string resource, the code and a
 * description looked up through PhoneOMAService. It closes on OK or back and records which one in
 * a static field that dismissReason exposes without needing an instance. The search key is
 * swallowed.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

public class DlgCIDCFail extends Dialog {

  private final String LOG_TAG = "DlgHfaPrlFail";

  private static int UNKNOWN = -1;
  /**
   * Static, so one value is shared by every instance and outlives the dialog: it holds whatever
   * any instance set last, or -1 if none has set it.
   */
  private static int mDismissReason = UNKNOWN;

  public static int DISSMISS_ON_OK = 0;
  public static int DISSMISS_ON_CANCEL = 1;
  public static int DISSMISS_ON_TIME_ELAPSED = 2;
  public static int DISSMISS_ON_BACK_KEY = 3;

  private Button mBtnOk = null;
  private Context ctx;

  public DlgCIDCFail(Context context, int errorCode) {
    super(context);

    ctx = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.hfa_cidc_fail_dialog);

    // Code 0 leaves the layout's default text. For code 7 the text has three lines: the resource
    // message, then "Error Code:7", then "Description:" followed by the text looked up for that
    // code.
    if (errorCode != 0) {
      String description = PhoneOMAService.getInstance().getErrorDescription(errorCode);
      String line1 = getContext().getResources().getString(R.string.STR_HFA_CIDC_FAIL_MSG);
      String totalText = line1 + "\nError Code:" + errorCode + "\nDescription:" + description;

      TextView view1 = (TextView) findViewById(R.id.CIDC_FAILED);
      view1.setText(totalText);
    }

    mBtnOk = (Button) findViewById(R.id.BTN_OK_COMMON);
    mBtnOk.setOnClickListener(buttonClickListener);

    setOnKeyListener(new MyKeyListener());
  }

  /**
   * 
   * Determine how this dialog closed.
   */
  public static int dismissReason() {
    return mDismissReason;
  }

  @Override
  public void onBackPressed() {
    // called on KEYCODE_BACK
    Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
    mDismissReason = DISSMISS_ON_BACK_KEY;
    dismiss();
  }

  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewID = v.getId();
      switch (viewID) {
        case R.id.BTN_OK_COMMON:
          Log.v(LOG_TAG, "clicked ok btn.");
          mDismissReason = DISSMISS_ON_OK;
          dismiss();
          mBtnOk = null;
          break;
      }
    }
  };

  private class MyKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean result = false;
      // Consumes only search; back and other keys fall through to the default handling.
      switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
          Log.i(LOG_TAG, "SEARCH key event is skipped for DlgHafStart...");
          // We block the SEARCH key event.
          result = true;
          break;
      }
      return result;
    }
  }
}
