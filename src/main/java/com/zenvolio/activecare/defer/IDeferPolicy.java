/*
 * Operations a deferral policy provides: running its scheduling algorithm, cleanup, alarm
 * cancelling, and queries for start time, update type and expiry.
 */
package com.zenvolio.activecare.defer;

public interface IDeferPolicy {
	void runAlogrithm(boolean aIsReboot);
	void runAlogrithmReboot();
	void setStartTime(long aStarTime);
	void cleanup();
	long getStartTime();
	void setUpdateType(int aUpdateType);
	int getUpdateType();
	boolean shouldDisableRemindMeLater();
	void cancelAlarm();
	boolean isPackageExpired(boolean aIsReboot);
}
