/*
 * Entry point to the defer module that pairs a DeferPolicy60 with a DeferStrategy60 and forwards
 * calls to them. The start time lives in the policy; getStartTime stamps the current
 * time-zone-aware time into it only while it is zero, and validate reports whether one has been
 * set. handleDeviceReboot maps a reboot code to rescheduling, clearing the state, or doing
 * nothing.
 */
package com.zenvolio.activecare.defer;

import android.content.Context;

import com.zenvolio.activecare.util.Time;
import com.zenvolio.innodme.util.Log;

public class Deferrer {
  public static final int VERSION = 60;
  private IDeferPolicy mDeferPolicy;
  private IDeferStrategy mDeferStrategy;
  private long mStartTime;
  private Context mContext;
  private static String LOG_TAG = "Deferrer";

  public IDeferPolicy getDeferPolicy60() {
    return mDeferPolicy;
  }

  public Deferrer(Context aContext) {
    mContext = aContext;
    mDeferStrategy = new DeferStrategy60();
    mStartTime = 0;
    // Update type 20 is used only when the ApplicationManager holds no saved state; it is also the
    // type for which shouldDisableRemindMeLater can return true.
    mDeferPolicy = new DeferPolicy60(mContext, 20);
  }

  public boolean validate() {
    boolean ok = true;
    if (mDeferPolicy.getStartTime() == 0) {
      ok = false;
    }
    return ok;
  }

  public void setStartTime(long aStarTime) {
    mDeferPolicy.setStartTime(aStarTime);
  }

  /**
   * Reads the clock on every call, so calling it again would move the start time; getStartTime
   * calls it only while none is stored.
   */
  private long computeStartTime() {
    Log.v(LOG_TAG, "computeStartTime: MUST be called only once");
    return Time.getCurrentTime_TimeZoneAware();
  }

  /**
   * Returns the freshly stamped time on the call that sets it; when a start time is already stored
   * it returns 0 and leaves the stored value unchanged.
   */
  public long getStartTime() {
    long st = 0;
    if (mDeferPolicy.getStartTime() == 0) {
      Log.v(LOG_TAG, "getStartTime was ZERO so retrieving from persistent store");
      st = computeStartTime();
      mDeferPolicy.setStartTime(st);
    }
    return st;
  }

  public void defer() throws ACDeferException {
    mDeferStrategy.execute(mDeferPolicy);
  }
  
  public void deferReboot() {
    mDeferStrategy.executeReboot(mDeferPolicy);
  }

  public void release() {

  }

  public void deferCleanUp() throws ACDeferException {
    mDeferStrategy.cleanup(mDeferPolicy);
  }

  public void setUpdateType(int aUpdateType) {
    mDeferPolicy.setUpdateType(aUpdateType);
  }

  public int getUpdateType() {
    return mDeferPolicy.getUpdateType();
  }

  public boolean shouldDisableRemindMeLater() {
    return mDeferPolicy.shouldDisableRemindMeLater();
  }

  /**
   * Code 30 reschedules through a reboot run, 10 clears the defer state and logs any
   * ACDeferException, and 20 or any other value does nothing; the result is 0 in every case.
   */
  public int handleDeviceReboot(int handled) {
    Log.v(LOG_TAG, "Deferrer::handleDeviceReboot : handled== is" + handled ) ;
    // DO_SET_ALARM 30
    //  DONT_REMOVE_VARS_DONT_SET_ALARM 20
    // REMOVE_DEFER_VARS 10
    switch (handled) {
      case 30:
       	Log.v(LOG_TAG, "Deferrer::handleDeviceReboot : DO_SET_ALARM : deferReboot was called") ;
	deferReboot();
	break;
      case 10:
        try {
          Log.v(LOG_TAG, "Deferrer::handleDeviceReboot : UpdateModuleResult.REMOVE_DEFER_VARS : will call deferCleanUp" );
          deferCleanUp();
        } catch (ACDeferException e) {
          Log.v(LOG_TAG, "Deferrer::handleDeviceReboot : UpdateModuleResult.REMOVE_DEFER_VARS : will call deferCleanUp threw EXCEPTION" );
          e.printStackTrace();
        }
        break;
      case 20:
        Log.v(LOG_TAG, "Deferrer::handleDeviceReboot : DONT_REMOVE_VARS_DONT_SET_ALARM : nothing was done");
        break;
      default:
        break;
    }
    return 0;
  }

  public boolean isPackageExpired(boolean aIsReboot) {
    return mDeferPolicy.isPackageExpired(aIsReboot);
  }

}
