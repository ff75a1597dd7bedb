/*
 * An IDeferPolicy in which every method does nothing: getters return 0 and both predicates return
 * false, so callers never see a package as expired or Remind Me Later as disabled.
 */
package com.zenvolio.activecare.defer;

public class DeferPolicy61 implements IDeferPolicy {

  @Override
  public void runAlogrithmReboot() {
  }

  @Override
  public void runAlogrithm(boolean aIsReboot) {
  }

  @Override
  public void setStartTime(long aStarTime) {
  }

  @Override
  public void setUpdateType(int aUpdateType) {
  }

  @Override
  public int getUpdateType() {
    return 0;
  }

  @Override
  public void cleanup() {
  }

  @Override
  public long getStartTime() {
    return 0;
  }

  @Override
  public boolean shouldDisableRemindMeLater() {
    return false;
  }

  @Override
  public void cancelAlarm() {
  }

  @Override
  public boolean isPackageExpired(boolean aIsReboot) {
    return false;
  }

}
