/*
 * Builds an about dialog that lists the client version, the firmware version, the network operator
 * and the last update's status, date, error code, package size and description. The constructor
 * binds the TextViews in setView, reads a PkgInfo from the ApplicationManager and fills each field
 * through a show helper. Each helper hides its view with GONE when the value is null or out of
 * range, and the update status code decides which detail rows appear. OK, back or an optional
 * timer records mDismissReason, and the search key is swallowed.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.PkgInfo;
import com.zenvolio.activecare.util.DeviceInfo;
import com.zenvolio.innodme.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DlgAbout extends Dialog {
  private final String LOG_TAG = "DlgAbout";

  private Button mBtnOK = null;

  private TextView txtClientVer;
  private TextView txtFWVer;
  private TextView txtSource;
  private TextView txtUpdateStatus;
  private TextView txtUpdateDate;
  private TextView txtUpdateErrorCode;
  private TextView txtUpdatePkgSize;
  private TextView txtDescription;
  /**
   * Context passed in; the show helpers use it for string resources and the telephony service.
   */
  private Context ctx;

  private int UNKNOWN = -1;
  public static int DISSMISS_ON_OK = 0;
  public static int DISSMISS_ON_TIME_ELAPSED = 1;
  public static int DISSMISS_ON_BACK_KEY = 2;
  private static final int DD_MAX_DESCRIPTION_LENGTH = 1000;

  /**
   * Starts at -1 and keeps that value if the dialog closes by any route that does not set it, such
   * as a caller's cancel().
   */
  private int mDismissReason = UNKNOWN;

  public DlgAbout(Context context) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.about);

    mBtnOK = (Button) findViewById(R.id.BTN_OK_FOR_ABOUT);
    mBtnOK.setOnClickListener(buttonClickListener);

    ctx = context;

    // Package details come from the application-wide ApplicationManager context, not from the
    // context passed in.
    ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext();
    PkgInfo p = appMgr.getPackageInfo();

    Log.v(LOG_TAG, p.toString());

    setOnKeyListener(new MyKeyListener());

    // setView must run before any show helper, because the helpers write to the fields it assigns
    // and would hit null references otherwise.
    setView();

    showClientVersion(p.getClientVersion());
    showFirmwareVersion();
    showSource();
    
    // Statuses 1 and 3 hide the error code, 2 shows it, and 4 hides the date, error code, size and
    // description rows. Any other value leaves the status and detail views as they were inflated
    // from the layout.
    switch (p.getUpdateStatus()) {
      case 1: // success
        showUpdateStatus(context.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_SUCCESS));
        dismissView(txtUpdateErrorCode);
        showUpdatePkgSize(p.getUpdatePkgSize());
        showActivityDate(p.getUpdateDate());
        showPkgDescription(p.getPkgDescription());
        break;
      case 2: // fail
        showUpdateStatus(context.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_FAIL));
        showUpdateErrorCode(p.getUpdateFailureCode());
        showUpdatePkgSize(p.getUpdatePkgSize());
        showActivityDate(p.getUpdateDate());
        showPkgDescription(p.getPkgDescription());
        break;
      case 3: // pending
        showUpdateStatus(context.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_PENDING));
        dismissView(txtUpdateErrorCode);
        showUpdatePkgSize(p.getUpdatePkgSize());
        showActivityDate(p.getUpdateDate());
        showPkgDescription(p.getPkgDescription());
        break;
      case 4: // no history
        showUpdateStatus(context.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_NOHISTORY));
        dismissView(txtUpdateDate);
        dismissView(txtUpdateErrorCode);
        dismissView(txtUpdatePkgSize);
        dismissView(txtDescription);
        break;
      default:
        break;
    }
  }

  private void setView() {
    txtClientVer = (TextView) findViewById(R.id.TXT_ZENVOLIO_ACTIVECARE_VERSION);
    txtFWVer = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_FW_VERSION);
    txtSource = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_SOURCE);
    txtUpdateStatus = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_UPDATE_STATUS);
    txtUpdateDate = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_ACTIVITY_DATE);
    txtUpdateErrorCode = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_UPDATE_FAILURE_CODE);
    txtUpdatePkgSize = (TextView) findViewById(R.id.TXT_ABOUT_DIALOG_UPDATE_PKG_SIZE);
    txtDescription = (TextView) findViewById(R.id.TXT_ZENVOLIO_ACTIVECARE_DESCRIPTION);
  }

  /**
   * GONE rather than INVISIBLE, so a hidden row takes no space and the rows below it move up.
   */
  private void dismissView(TextView text) {
    text.setVisibility(View.GONE);
  }

  private void showSource() {
    // Uses the name of the registered network's operator; a null name hides the row.
    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    String operator = tm.getNetworkOperatorName();
    if (operator != null) {
      txtSource.setText(String.format(ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_SOURCE), operator));
    } else {
      Log.v(LOG_TAG, "Source is null.");
      dismissView(txtSource);
    }
  }

  private void showActivityDate(Date updateDate) {
    if (updateDate != null) {
      // The pattern gives the time, day, short month name, year and time-zone name, using
      // SimpleDateFormat's default locale and zone.
      SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy zzz");
      txtUpdateDate.setText(String.format(ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_ACTIVITY_DATE), formatter.format(updateDate)));
    } else {
      Log.v(LOG_TAG, "Update Date is null.");
      dismissView(txtUpdateDate);
    }
  }

  private void showPkgDescription(String description) {
    if (description != null) {
      // TextView.setText runs text through its filters, so descriptions longer than 1000
      // characters are cut before display; Linkify then makes web addresses in the remaining text
      // clickable.
      InputFilter[] FilterArray = new InputFilter[1];
      FilterArray[0] = new InputFilter.LengthFilter(DD_MAX_DESCRIPTION_LENGTH);
      txtDescription.setFilters(FilterArray);

      txtDescription.setText(description);
      Linkify.addLinks(txtDescription, Linkify.WEB_URLS);
      txtDescription = null;
    } else {
      Log.v(LOG_TAG, "Description is null.");
      dismissView(txtDescription);
    }
  }

  private void showClientVersion(String ver) {
    if (ver != null) {
      txtClientVer.setText(String.format(ctx.getResources().getString(R.string.STR_ZENVOLIO_ACTIVECARE_VERSION), ver));
    } else {
      Log.v(LOG_TAG, "Client version is null.");
      dismissView(txtClientVer);
    }
  }

  private void showFirmwareVersion() {
    String ver = DeviceInfo.getFirmwareVersion();
    if (ver != null) {
      txtFWVer.setText(String.format(ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_FW_VERSION), ver));
    } else {
      Log.v(LOG_TAG, "Firmware version is null.");
      dismissView(txtFWVer);
    }
  }

  private void showUpdateErrorCode(int err) {
    // Zero and positive codes are shown; only negative ones are treated as missing.
    if (err < 0) {
      Log.v(LOG_TAG, "Invalid Update Error code.");
      dismissView(txtUpdateErrorCode);
    } else {
      txtUpdateErrorCode.setText(String.format(
          ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_FAILURE_CODE), err));
    }
  }

  private void showUpdatePkgSize(double size) {
    if (size <= 0) {
      Log.v(LOG_TAG, "Invalid Update package size.");
      dismissView(txtUpdatePkgSize);
    } else {
      String unit = null;
      String strPkgFormat = ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_PKG_SIZE);
      // Scales the byte count to the largest fitting unit in steps of 1024: 512 stays 512 Bytes,
      // 2048 becomes 2 KB and 3145728 becomes 3 MB. The double and the unit are passed to the
      // STR_ABOUT_DIALOG_UPDATE_PKG_SIZE format, which decides how many decimals are shown.
      if (size > 0 && size < 1024) {
        unit = "Bytes";
      } else if (size >= 1024 && size < 1024 * 1024) {
        size = size / 1024;
        unit = "KB";
      } else if (size >= 1024 * 1024) {
        size = size / (1024 * 1024);
        unit = "MB";
      }
      txtUpdatePkgSize.setText(String.format(strPkgFormat, size, unit));
    }
  }

  private void showUpdateStatus(String str) {
    if (str != null) {
      txtUpdateStatus.setText(String.format(ctx.getResources().getString(R.string.STR_ABOUT_DIALOG_UPDATE_STATUS), str));
    } else {
      Log.v(LOG_TAG, "Update status is null.");
      dismissView(txtUpdateStatus);
    }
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
        case R.id.BTN_OK_FOR_ABOUT:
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
    // The value in seconds serves as both the total time and the tick interval; zero or less
    // starts nothing.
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
      // An exception from dismiss is printed, and TIME_ELAPSED is recorded afterwards in either
      // case.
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
      boolean result = false;
      // Only search is consumed; other keys continue to the default dialog handling, back
      // included.
      switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
          Log.i(LOG_TAG, "SEARCH key event is skipped for DlgAbout...");
          // We block the SEARCH key event.
          result = true;
          break;
      }
      return result;
    }
  }
}
