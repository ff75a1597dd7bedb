/*
 * Shows a postpone screen that can appear over the lock screen and lets the user put off an update
 * by one hour, by four hours or until the next 2 AM. onCreate runs init, which takes a CPU-only
 * hold through ScreenOn and sets the window flags, and then layoutUI, which wires the four buttons
 * to one shared click listener. The listener computes a target time in epoch seconds and saves it
 * to the "status" preferences. It then removes a current UpdateScreen, arms a one-shot alarm for
 * the remaining seconds and finishes; the cancel button finishes without saving anything or arming
 * an alarm.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.AlarmForUpdateDefer;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class DeferActivity_set extends Activity {
  private final static String LOG_TAG = "DeferActivity_set";

  public static final int DOWNLOAD_DEFER = 101;
  public static final int UPDATE_DEFER = 102;

  public static final String DEFER_ACTIVITY_WHICH_SCREEN="DEFER_ACTIVITY_WHICH_SCREEN";

  private final long ONE_HOUR = 3600;

  /**
   * Hour of day on the 24-hour clock used by the wait-until button; a value of 3 would aim at the
   * next 03:00 instead.
   */
  private int SPRINT_CERTAIN_TIME_OF_DAY = 2; // 2AM

  private ApplicationManager mAppMgr;
  private ScreenOn mScreenOn = null;
  private int mDeferScreenID = -1;

  private void init() {
    mAppMgr = (ApplicationManager) getApplicationContext();
    if (mAppMgr == null) {
      Log.e(LOG_TAG, "mAppMgr is NULL");
      finish();
    } else {
      accuireScreen();
      // These flags let the screen show over the lock screen, turn the display on and dismiss a
      // non-secure keyguard when it opens.
      int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
      getWindow().addFlags(flags);
    }
  }

  private void layoutUI() {
    setContentView(R.layout.defer_set);

    Button btnPostpone1Hour = (Button) findViewById(R.id.BTN_DEFER_1_HOUR);
    // Each button is wired only if the layout has its id, so a layout missing one of them still
    // works for the rest.
    if(null != btnPostpone1Hour){
      btnPostpone1Hour.setOnClickListener(buttonClickListener);
    }

    Button btnPostpone4Hours = (Button) findViewById(R.id.BTN_DEFER_4_HOURS);
    if (null != btnPostpone4Hours) {
      btnPostpone4Hours.setOnClickListener(buttonClickListener);
    }

    Button btnPostpone2AM = (Button) findViewById(R.id.BTN_DEFER_WAIT_UNTIL_2_AM);
    if (null != btnPostpone2AM) {
      btnPostpone2AM.setOnClickListener(buttonClickListener);
    }

    Button btnPostponeCancel = (Button) findViewById(R.id.BTN_UPDT_SCRN_BACK);
    if (null != btnPostponeCancel) {
      btnPostponeCancel.setOnClickListener(buttonClickListener);
    }
  }

  //
  // activity life-cycle
  //
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(LOG_TAG, "...onCreate...");

    mAppMgr = (ApplicationManager) getApplicationContext();
    if (mAppMgr == null) {
      finish();
    } else {
      init();
      layoutUI();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.v(LOG_TAG, "...onDestroy...");

    releaseScreen();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.v(LOG_TAG, "...onPause...");

    releaseScreen();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.v(LOG_TAG, "...onResume...");

    // The CPU hold is released on resume too, so the hold taken in init lasts only until the
    // activity first reaches the foreground.
    releaseScreen();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.v(LOG_TAG, "...onStop...");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    switch (keyCode) {
      // Search is consumed and ignored; every other key gets the default handling, so back behaves
      // normally.
      case KeyEvent.KEYCODE_SEARCH:
        // do-nothing
        result = true;
        break;

      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }

    return result;
  }

  @Override
  public void onBackPressed() {
    // called on KEYCODE_BACK
    super.onBackPressed();
    Log.d(LOG_TAG, "onBackPressed");
  }


  //
  // methods
  //

  private void accuireScreen() {
    // Releasing first keeps at most one ScreenOn held when this is called again.
    releaseScreen();

    mScreenOn = new ScreenOn();
    mScreenOn.accuireOnlyCPU();
  }

  private void releaseScreen() {
    if (mScreenOn != null) {
      mScreenOn.release();
      mScreenOn = null;
    }
  }
  
  /**
   * When POSTPONE button is clicked.
   * 1. Set target time
   * 2. store target time on shared-prefs
   * 3. Set defer alarm with target time.
   */
  final View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      TimeZone t = TimeZone.getDefault();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeZone(t);

      // This runs before the switch, so stopAlarm is called for every button, cancel included.
      AlarmForUpdateDefer.stopAlarm();

      Log.v(LOG_TAG, "OnClickListener - set button");
      // Times are whole epoch seconds; the one-hour and four-hour choices add 3600 and 14400 to
      // this value.
      long nCurrSec = calendar.getTimeInMillis() / 1000;
      long nTargetSec = 0;
      switch (v.getId()) {
        case R.id.BTN_DEFER_1_HOUR:
          Log.v(LOG_TAG, "set and checked 1hour button");
          nTargetSec = nCurrSec + 1 * 60 * 60;
          break;
        case R.id.BTN_DEFER_4_HOURS:
          Log.v(LOG_TAG, "set and checked 4hour button");
          nTargetSec = nCurrSec + 4 * 60 * 60;
          break;
        case R.id.BTN_DEFER_WAIT_UNTIL_2_AM:
          Log.v(LOG_TAG, "set - wait until 2AM");
          
          Calendar cal_now = Calendar.getInstance();          
          Calendar cal_CertainTime = Calendar.getInstance();
          
          cal_now.setTimeZone(t);
          cal_CertainTime.setTimeZone(t);
          cal_CertainTime.set(Calendar.HOUR_OF_DAY, SPRINT_CERTAIN_TIME_OF_DAY);
          cal_CertainTime.set(Calendar.MINUTE, 0);
          cal_CertainTime.set(Calendar.SECOND, 0);
          cal_CertainTime.set(Calendar.MILLISECOND, 0);
          
          // If 2 AM today is not later than now, the target moves to tomorrow. At 23:30 it becomes
          // 02:00 the next day, 9000 seconds ahead; at 01:00 it stays today, 3600 seconds ahead;
          // at exactly 02:00:00 the <= sends it to the next day.
          if(cal_CertainTime.compareTo(cal_now) <= 0)
          {
            cal_CertainTime.add(Calendar.DATE, 1);
          }

          nTargetSec = cal_CertainTime.getTimeInMillis() / 1000;
          break;
        case R.id.BTN_UPDT_SCRN_BACK:
          Log.v(LOG_TAG, "clicked cancel-back");          
          // Cancel returns here, so the preferences and the alarm below are left untouched.
          finish();
          return;
      }//switch

      // The alarm takes a delay relative to now, while the preferences keep the absolute target.
      long diffinSec = nTargetSec - nCurrSec;

      // set shared preference
      SharedPreferences prefs = getSharedPreferences("status", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("defer_targettime", nTargetSec);
      editor.putInt("defer_update", 1);
      // commit writes synchronously, so the target and the defer_update flag of 1 are stored
      // before the alarm is armed and the activity finishes.
      editor.commit();
      
      Activity activity = ApplicationManager.getInstance().getCurrentActivity();
      Log.e(LOG_TAG, ">>>>> activity=" + activity);
      // If ApplicationManager reports an UpdateScreen as its current activity, that screen is
      // removed so it does not stay up after postponing.
      if(null!=activity && activity instanceof UpdateScreen){
        UpdateScreen us = (UpdateScreen) activity;
        us.remove();
      }      

      // set alarm
      Log.e(LOG_TAG, ">>>>> diffinSec=" + diffinSec);
      AlarmForUpdateDefer.setOneShotAlarm(mAppMgr, diffinSec);

      finish();
    }//onClick
  };//OnClickListener
}
