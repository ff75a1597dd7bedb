/*
 * Runs two periodic background jobs on the Android AlarmManager. The check-in job downloads an
 * update descriptor, then either starts a device-initiated update or asks the application to
 * terminate. The policy job downloads a descriptor whose CheckinFreq can change or turn off the
 * check-in interval. Alarm receivers and application start-up call the public callMeOn methods,
 * each of which starts a CICTask or PolicyTask thread; those callers, the tasks and
 * stopCheckInIfUnderway share the static thread fields, progress flags and interrupt flags. Each
 * alarm-triggered run reschedules its next alarm before it contacts the server, and one AlarmInfo
 * record in PersistentStore keeps the schedule across restarts.
 */
package com.zenvolio.activecare.cic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.CustomizedNotification;
import com.zenvolio.activecare.update.EmergencyCallModeListener;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientInitiatedCheckIn {

	/**
	 * Everything here is static, so the private constructor leaves no reason to create an
	 * instance.
	 */
	private ClientInitiatedCheckIn() {
	}

	/**
	 * 365 × 86400 seconds; together with SECONDS_IN_30_DAYS (30 × 86400) it sets the range that
	 * checkIfFrequencyChanged accepts.
	 */
	private static final int SECONDS_IN_A_YEAR = 31536000;
	private static final int SECONDS_IN_30_DAYS = 2592000;
	private static final int TWENTY_FOUR_HRS_IN_SECONDS = 86400;
	/**
	 * Upper bound of the random delay added to non-QA alarms, so a scheduled alarm lands up to one
	 * extra day after its interval.
	 */
	private static final int RANDOM_INTEGER_RANGE_END_POINT = 86400;
	private static final String LOG_TAG = "ClientInitiatedCheckIn";
	private static final String VERSION_1_0 = "1.0";
	/**
	 * Set by stopCheckInIfUnderway and read by the tasks at fixed checkpoints; each task resets
	 * its flag to false in its finally block, so a stop request only affects the run in progress.
	 */
	private static AtomicBoolean cicTaskInterrupted = new AtomicBoolean(false);
	private static AtomicBoolean policyTaskInterrupted = new AtomicBoolean(false);

	/**
	 * Non-null while a task thread exists; each task nulls its field in its finally block, and
	 * volatile lets the callMeOn methods and the other task see that change.
	 */
	private static volatile Thread threadForCICTask = null;
	private static volatile Thread threadForPolicyTask = null;

	/**
	 * Tags for cicTaskCreatedBy and return codes of the alarm checks; the values only need to
	 * differ from one another.
	 */
	private static final short UNKNOWN = -1;
	private static final short CIC_TASK_CREATED_BY_ALARM_TRIGGER = 111;
	private static final short CIC_TASK_CREATED_BY_APPLICATION_ON_CREATE = 222;
	private static final short CIC_ALARM_GOT_SKIPPED = 333;
	private static final short CIC_ALARM_NOT_SKIPPED = 444;

	/**
	 * Written just before a CICTask thread starts and read once in its run to pick the start-up
	 * branch or the alarm-trigger branch.
	 */
	private static short cicTaskCreatedBy = UNKNOWN;
	/**
	 * Selectors for scheduleAlarm: 0 sends the broadcast to AlarmReceiver, 1 sends it to
	 * PolicyAlarmReceiver.
	 */
	private static short CIC_ALARM = 0;
	private static short POLICY_ALARM = 1;
	private static ScreenOn mScreenOnForCICTask = null;
	private static ScreenOn mScreenOnForPolicyTask = null;
	/**
	 * Each flag is true from the start of its task's run until its finally blocks.
	 */
	private static boolean cicInProgress = false;
	private static boolean policyCheckInProgress = false;

	public static void callMeOnPolicyAlarmTriggered() {
		try {
			Log.v(LOG_TAG, "callMeOnPolicyAlarmTriggered Invoked.");

			// While a PolicyTask thread exists this trigger is dropped, so at most one policy run
			// happens at a time.
			if (threadForPolicyTask != null) {
				// It should not be the case.
				Log.i(LOG_TAG, "callMeOnPolicyAlarmTriggered, threadForPolicyTask != null.");
			} else {
				threadForPolicyTask = new Thread(new PolicyTask(), "PolicyTask");

				Log.v(LOG_TAG, "callMeOnPolicyAlarmTriggered,  CIC_POLICY_TASK_CREATED_BY_ALARM_TRIGGER.");
				threadForPolicyTask.start();
			}

		} catch (OutOfMemoryError e) {
			// It's hard to correct this error so there's nothing to do here but
			// make a note of
			// it and get out.
			Log.w(LOG_TAG, "callMeOnCreateOfApplication,Memory Allocation failure : " + e.toString());
		}
	}

	public static boolean isCICTaskInProgress() {
		// Reports true while either the check-in task or the policy task is between its start and
		// its finally block.
		if (cicInProgress == true || policyCheckInProgress == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies a server interval in seconds to the stored AlarmInfo. An equal value changes
	 * nothing. A value of 0 cancels the pending check-in alarm and stores 0, which later
	 * rescheduling reads as "check-in off". Any other value sets a new check-in alarm, which
	 * replaces the pending one because it reuses the same PendingIntent. Without stored AlarmInfo
	 * the value is ignored.
	 */
	private static void doPolicyChange(long policyValue) throws ApplicationException {
		Log.v(LOG_TAG, "doPolicyChange Invoked.");
		AlarmInfo alarmInfo = retrieveAlarmInfoFromPersistentStore();
		if (alarmInfo == null) {
			Log.w(LOG_TAG, "doPolicyChange, Alarm Info does not exist in persistent store.");
		} else {
			long policyValueFromStore = alarmInfo.getCheckInFrequencyInterval();
			Log.v(LOG_TAG, String.format("doPolicyChange,Client Value : %s, Server Value : %s", policyValueFromStore, policyValue));

			if (policyValue == policyValueFromStore) {
				Log.v(LOG_TAG, "doPolicyChange, No need to change, values from server and client are same.");
			} else {
				if (policyValue == 0) {
					Log.w(LOG_TAG, "doPolicyChange, Disable CIC.");
					cancelCICTaskAlarm();
					alarmInfo.setCheckInFrequencyInterval(policyValue);
					persistAlarmInfo(alarmInfo);
				} else {
					long currentTime = System.currentTimeMillis();
					int randomInteger;
					int alarmTimeInSecForCIC;
					if (ConfigurationValues.isQATestEnabled()) {
						Log.e(LOG_TAG, "QA TEST ONLY. Policy value in seconds : " + policyValue);
						 // In QA mode the random delay is only 0 to 30 seconds, so test alarms
						 // fire close to the interval.
						 randomInteger = RandomIntegerInRange.get(0, 30);

						alarmTimeInSecForCIC = (int) policyValue + randomInteger;
						Log.v(LOG_TAG, "Random value for CIC alarm : " + randomInteger);
					} else {
						Log.v(LOG_TAG, "Policy value in seconds : " + policyValue);
						 randomInteger = RandomIntegerInRange.get(0,
								RANDOM_INTEGER_RANGE_END_POINT);
						// Example outside QA: a policy of 2592000 seconds plus a random 4000 gives
						// an alarm 2596000 seconds from now.
						alarmTimeInSecForCIC = (int) policyValue + randomInteger;
						Log.v(LOG_TAG, "Random value for CIC alarm : " + randomInteger);
					}
					
					long alarmSetTimeForCIC = scheduleAlarm(currentTime, alarmTimeInSecForCIC, CIC_ALARM);
	
					// This scheduled time is shared with the policy alarm: after a restart
					// getNewTimeForAlarm measures both alarms' periods from it.
					alarmInfo.setTimeWhenAlarmWasScheduled(currentTime);
					alarmInfo.setTimewhenCICAlarmShouldGoOff(alarmSetTimeForCIC);
					alarmInfo.setCheckInFrequencyInterval(policyValue);
	
					persistAlarmInfo(alarmInfo);
				}
			}
		}
	}

	/**
	 * Fetches and parses the policy descriptor. It first throws ApplicationException when
	 * areConditionsMetForDownload fails; PolicyTask catches that and ends the run without changes.
	 */
	private static DescriptorParser doCICFrequencyCheck() throws ApplicationException {
		Log.v(LOG_TAG, "doCICFrequencyCheck Invoked.");
		boolean isConditionMeet = areConditionsMetForDownload();
		if (isConditionMeet == false) {
			Log.w(LOG_TAG, "PolicyTask, Conditions before CIC Policy download does not meet.Skip this task.");
			throw new ApplicationException("PolicyTask, Conditions before CIC Policy download does not meet.Skip this task.", 0);
		}

		String cicCheckInPolicyURL = PrepareURL.ForCheckInPolicy();
		if (ConfigurationValues.isQATestEnabled()) {
			// In QA mode a millisecond timestamp query parameter makes each request URL different.
			cicCheckInPolicyURL += "?t=" + System.currentTimeMillis();
		}

		Log.v(LOG_TAG, "PolicyTask, encoded string for URL : " + cicCheckInPolicyURL);
		String policyDescriptorContents = UpgradeDescriptor.get(cicCheckInPolicyURL);

		DescriptorParser policyDecriptorParsedObject = UpgradeDescriptor.parse(policyDescriptorContents);

		return policyDecriptorParsedObject;
	}

	public static void callMeOnCICAlarmTriggered() {
		try {
			Log.v(LOG_TAG, "callMeOnAlarmTriggered Invoked.");

			// Unlike the start-up path, a trigger that finds an earlier CICTask still alive blocks
			// the calling thread in join until that task ends, then always starts a new
			// alarm-triggered task.
			if (threadForCICTask != null) {
				try {
					Log.v(LOG_TAG, "callMeOnAlarmTriggered waiting for CICTask to complete...");
					// Checked again because the running task nulls this field in its finally
					// block.
					if (threadForCICTask != null) {
						threadForCICTask.join();
					}
					Log.v(LOG_TAG, "callMeOnAlarmTriggered waiting for CICTask to complete..done.");
				} catch (Exception e) {
					Log.v(LOG_TAG, "CIC exception" + e.toString());
				}
				Log.i(LOG_TAG, "callMeOnAlarmTriggered, threadForCICTask != null.");
			}

			threadForCICTask = new Thread(new CICTask(), "CICTask");
			// Set before start so the new thread's run reads the alarm-trigger tag.
			cicTaskCreatedBy = CIC_TASK_CREATED_BY_ALARM_TRIGGER;
			Log.v(LOG_TAG, "callMeOnAlarmTriggered,  CIC_TASK_CREATED_BY_ALARM_TRIGGER.");
			threadForCICTask.start();
		} catch (OutOfMemoryError e) {
			// It's hard to correct this error so there's nothing to do here but
			// make a note of
			// it and get out.
			Log.w(LOG_TAG, "callMeOnCreateOfApplication,Memory Allocation failure : " + e.toString());
		}
	}

	public static void callMeOnCreateOfApplication() {
		try {
			Log.v(LOG_TAG, "callMeOnCreateOfApplication Invoked.");
			// The start-up task only realigns alarms from stored AlarmInfo; if any CICTask thread
			// already exists, nothing is started.
			if (threadForCICTask != null) {
				// It should not be the case.
				Log.i(LOG_TAG, "callMeOnCreateOfApplication, threadForCICTask != null.");
			} else {
				threadForCICTask = new Thread(new CICTask(), "CICTask");
				cicTaskCreatedBy = CIC_TASK_CREATED_BY_APPLICATION_ON_CREATE;
				Log.v(LOG_TAG, "callMeOnCreateOfApplication,  CIC_TASK_CREATED_BY_APPLICATION_ON_CREATE.");
				threadForCICTask.start();
			}
		} catch (OutOfMemoryError e) {
			// It's hard to correct this error so there's nothing to do here but
			// make a note of
			// it and get out.
			Log.w(LOG_TAG, "callMeOnCreateOfApplication,Memory Allocation failure : " + e.toString());
		}
	}

	/**
	 * Reads CheckinFreq as days and converts it to seconds. It only writes a log line when the
	 * version is not "1.0" or the seconds are negative, above a year, or between 0 and 30 days;
	 * nothing is stored or returned. Example: "20" gives 20 × 86400 = 1728000, which is inside
	 * that gap and is logged; "0" and "30" are not. Non-numeric text is logged through the
	 * NumberFormatException catch.
	 */
	private static void checkIfFrequencyChanged(DescriptorParser parsedObject) throws ApplicationException {
		try {
			Log.v(LOG_TAG, "checkIfFrequencyChanged Invoked.");
			if (parsedObject == null) {
				Log.w(LOG_TAG, "checkIfFrequencyChanged, parsedObject is null.");
				throw new ApplicationException("checkIfFrequencyChanged, parsedObject is null.", 201);
			}
			String checkInVersion = parsedObject.getValue("CheckInVer");
			String checkInFrequency = parsedObject.getValue("CheckinFreq");
			Log.w(LOG_TAG, "checkIfFrequency received from Policy descriptor : " + checkInFrequency);

			int checkInFrequencyInSeconds = ((Integer.parseInt(checkInFrequency.trim())) * TWENTY_FOUR_HRS_IN_SECONDS);
			if (checkInVersion.equalsIgnoreCase(VERSION_1_0) == false
					|| (checkInFrequencyInSeconds < 0
					|| checkInFrequencyInSeconds > SECONDS_IN_A_YEAR
					|| checkInFrequencyInSeconds > 0 && checkInFrequencyInSeconds < SECONDS_IN_30_DAYS
					|| checkInFrequencyInSeconds > SECONDS_IN_A_YEAR)) {
				Log.w(LOG_TAG, "checkIfFrequencyChanged Invalid .Will not make any change for frequency change.");
			}
		} catch (NumberFormatException e) {
			Log.w(LOG_TAG, "checkIfFrequencyChanged, NumberFormatException : " + e.toString());
		}
	}

	/**
	 * Returns true only when CheckInVer equals "1.0", ignoring case. A null descriptor throws
	 * ApplicationException with code 201 instead of returning false.
	 */
	private static boolean isUpgradeAvailable(DescriptorParser parsedObject) throws ApplicationException {
		Log.v(LOG_TAG, "isUpgradeAvailable Invoked.");
		boolean fUpgradeAvailable = false;
		if (parsedObject == null) {
			Log.w(LOG_TAG, "isUpgradeAvailable, parsedObject is null.");
			throw new ApplicationException("isUpgradeAvailable, parsedObject is null.", 201);
		}

		String checkInVersion = parsedObject.getValue("CheckInVer");
		if (checkInVersion.equalsIgnoreCase(VERSION_1_0) == true) {
			fUpgradeAvailable = true;
		}

		return fUpgradeAvailable;

	}

	private static class CICTask implements Runnable {

		@Override
		public void run() {
			try {
				// Gives the new worker thread a Looper, which Android requires before a Handler
				// can be created on that thread; only prepare is called here.
				Looper.prepare();
				try {
					Log.v(LOG_TAG, "===============Starting CICTask===================");
					Log.v(LOG_TAG, "CICTask run method Invoked.");
					cicInProgress = true;
					// Holds a CPU-only ScreenOn for the whole run; the finally block releases it.
					accuireForCICTaskCPU();
					if (cicTaskCreatedBy == CIC_TASK_CREATED_BY_APPLICATION_ON_CREATE) {
						Log.v(LOG_TAG, "CICTask, run invoked for CIC_TASK_CREATED_BY_APPLICATION_ON_CREATE.");
						// The start-up branch does no network work. A skipped result means a
						// computed delay came out as 0 seconds and no alarm was set here.
						if (CIC_ALARM_GOT_SKIPPED == alarmCheckOnCreateOfApplication()) {
							Log.v(LOG_TAG, "CIC_ALARM_GOT_SKIPPED, it'll be rescheduled by alarm receiver");
						}
					} else if (cicTaskCreatedBy == CIC_TASK_CREATED_BY_ALARM_TRIGGER) {
						// The first of the interrupt checkpoints; the others come after the
						// condition check and inside doDeviceInitiatedFOTA.
						if (cicTaskInterrupted.get() == true) {
							Log.v(LOG_TAG, "CIC Task interrupted.");
							cicInProgress = false;
						} else {
							Log.v(LOG_TAG, "CICTask, run invoked for CIC_TASK_CREATED_BY_ALARM_TRIGGER.");
							// Reschedules the next check-in before any network work, so a failure
							// later in this run leaves the next alarm in place.
							cicAlarmCheckOnAlarmTrigger();
							boolean isConditionMeet = areConditionsMetForDownload();
							if (isConditionMeet == false) {
								Log.w(LOG_TAG, "CICTask, Conditions before CIC CheckIn download does not meet.Skip this task.");
								cicInProgress = false;
							} else if (cicTaskInterrupted.get() == true) {
								Log.v(LOG_TAG, "CIC Task interrupted.");
								cicInProgress = false;
							} else {
								// Now perform the CIC procedure...Client Initiated Check.
								String cicCheckInURL = PrepareURL.ForCheckIn();
								if (ConfigurationValues.isQATestEnabled()) {
									cicCheckInURL += "?t=" + System.currentTimeMillis();
								}

								Log.v(LOG_TAG, "CICTask, encoded string for URL : " + cicCheckInURL);
								// An ApplicationException from fetching or parsing skips the
								// remaining steps; the finally block runs and the outer catch logs
								// it.
								String upgradeDescriptorContents = UpgradeDescriptor.get(cicCheckInURL);
								DescriptorParser upgradeDecriptorParsedObject = UpgradeDescriptor.parse(upgradeDescriptorContents);

								Log.v(LOG_TAG, "CICTask parsed descriptor : \n " + upgradeDecriptorParsedObject.toString());
								boolean fUpgradeAvailable = isUpgradeAvailable(upgradeDecriptorParsedObject);
								// Only a CheckInVer of "1.0" counts as an update and starts the
								// device-initiated update. Any other version leads to
								// checkAndTerminateApplication.
								if (!fUpgradeAvailable) {
									Log.v(LOG_TAG, "No update available, CICTask calls checkAndTerminateApplication");
									ApplicationManager.getInstance().checkAndTerminateApplication();
								} else {
									// false starts ActiveCareService directly instead of posting a
									// notification.
									doDeviceInitiatedFOTA(false);
								}
							}
						}
					} else {
						Log.e(LOG_TAG, "CICTask, run invoked for UNKOWN.");
						cicInProgress = false;
					}
				} finally {
					// Runs whether the task finished, skipped or threw. It releases the CPU hold
					// taken at start and clears the thread reference so the next trigger can
					// create a new task; resetting the interrupt flag keeps a stop request from
					// carrying over to that task.
					releaseCPUForCICTask();
					threadForCICTask = null;
					cicTaskInterrupted.set(false);
					cicInProgress = false;
					Log.v(LOG_TAG, "===============Completed CICTask===================");
					
				}
			} catch (ApplicationException e) {
				Log.w(LOG_TAG, "CICTask,run method exception : " + e.toString());
			}
			finally {
				// Also clears the flag when leaving by an exception thrown before the inner try is
				// entered.
				cicInProgress = false;
			}

		}

	}

	private static class PolicyTask implements Runnable {
		@Override
		public void run() {
			try {
				Looper.prepare();
				try {
					Log.v(LOG_TAG, "===============Starting PolicyTask===================");
					policyCheckInProgress = true;
					accuireForPolicyTaskCPU();
					// Reschedules the next policy alarm from the stored interval before the wait
					// and the download.
					policyAlarmCheckOnAlarmTrigger();

					/*
					 * At this point the policy alarm has been rescheduled. Now start the policy check.
					 */

					// Check if the CIC Task is underway, if it is then wait
					// for the CIC Task to complete.
					if (threadForCICTask != null) {
						try {
							Log.w(LOG_TAG, "doPolicychange,threadForCICTask is executing let him finish first.");

							// Let the thread finish

							if (threadForCICTask != null) {
								// Waits with no timeout for the running check-in task to end
								// before the policy download.
								threadForCICTask.join();
							}
						} catch (InterruptedException e) {
							// An interrupted wait still goes on to the interrupt check and the
							// download.
							policyCheckInProgress = false;
							Log.w(LOG_TAG, "doPolicychange,threadForCICTask interrupted.");
						}
					}

					// The only point where this task reads policyTaskInterrupted; return still
					// runs the finally block below.
					if (policyTaskInterrupted.get() == true) {
						Log.v(LOG_TAG, "Policy Task interrupted.");
						policyCheckInProgress = false;
						return;
					}

					DescriptorParser policyDecriptorParsedObject = doCICFrequencyCheck();
					// Now parse the data received from Server.
					Log.v(LOG_TAG, "Policy Decriptor is : " + policyDecriptorParsedObject.toString());

					String policyVersion = policyDecriptorParsedObject.getValue("CheckInVer");
					// Descriptors with any other version are logged and ignored.
					if (policyVersion.equalsIgnoreCase(VERSION_1_0) == true) {
						/*
						 * Version is in proper format, Now do policy change If
						 * required.
						 */
						Log.v(LOG_TAG, "policyVersion is : " + policyVersion);

						String policyValue = policyDecriptorParsedObject.getValue("CheckinFreq");
						Log.v(LOG_TAG, "policyValue is : " + policyValue);

						// Non-numeric text throws NumberFormatException, which the outer catch
						// logs after the finally block has run.
						int policyValueFromDescriptor = Integer.parseInt(policyValue.trim());
						boolean fQATestEnabled = ConfigurationValues.isQATestEnabled();

						// Validity is judged in seconds. QA values are already seconds; other
						// values are days, so "30" is checked as 2592000.
						boolean fValidPolicyValue = ConfigurationValues
								.isPolicyValueValidForCIC(fQATestEnabled ? policyValueFromDescriptor : policyValueFromDescriptor
										* TWENTY_FOUR_HRS_IN_SECONDS);
						if (fValidPolicyValue == false) {
							Log.w(LOG_TAG, "policyValue is not valid : " + policyValue);
						} else {
							/*
							 * Do policy change.
							 */
							if (fQATestEnabled) {
								doPolicyChange(policyValueFromDescriptor);
							} else {
								// Same conversion: 30 days × 24 × 60 × 60 gives 2592000 seconds
								// for doPolicyChange.
								policyValueFromDescriptor = policyValueFromDescriptor * 24 * 60 * 60;
								doPolicyChange(policyValueFromDescriptor);
							}
						}

					} else {
						Log.w(LOG_TAG, "policyVersion is : " + policyVersion);
					}
					
				} finally {
					releaseCPUForPolicyTask();
					threadForPolicyTask = null;
					policyTaskInterrupted.set(false);
					policyCheckInProgress = false;
					Log.v(LOG_TAG, "===============Completed PolicyTask===================");
				}

			} catch (NumberFormatException e) {
				Log.w(LOG_TAG, "PolicyTask exception : " + e.toString());
			} catch (ApplicationException e) {
				Log.w(LOG_TAG, "PolicyTask exception : " + e.toString());
			}
			finally {
				policyCheckInProgress = false;
			}
		}
	}

	/**
	 * Builds a fresh schedule from configuration when no AlarmInfo is stored. Each alarm gets its
	 * interval in seconds plus its own random delay. Example outside QA: a check-in interval of
	 * 2592000 plus a random 500 sets the check-in alarm 2592500 seconds from now.
	 */
	private static void setAlarm() throws ApplicationException {
		Log.v(LOG_TAG, "setAlarm, Invoked.");
		long currentTime = System.currentTimeMillis();
		int alarmTimeInSecForCIC;
		int randomInteger;

		int randomIntegerForPolicy;
		int alarmTimeInSecForPolicy;

		int checkInFrequencyInterval = ConfigurationValues.getCheckInFrequency();
		int policyFrequencyInterval = ConfigurationValues.getPolicyFrequency();

		if (ConfigurationValues.isQATestEnabled()) {
			randomInteger = RandomIntegerInRange.get(0, 30);
			randomIntegerForPolicy = RandomIntegerInRange.get(0, 30);

			alarmTimeInSecForCIC = checkInFrequencyInterval + randomInteger;
			alarmTimeInSecForPolicy = policyFrequencyInterval + randomIntegerForPolicy;
		} else {
			randomInteger = RandomIntegerInRange.get(0, RANDOM_INTEGER_RANGE_END_POINT);
			randomIntegerForPolicy = RandomIntegerInRange.get(0, RANDOM_INTEGER_RANGE_END_POINT);

			alarmTimeInSecForCIC = checkInFrequencyInterval + randomInteger;
			alarmTimeInSecForPolicy = policyFrequencyInterval + randomIntegerForPolicy;
		}

		Log.v(LOG_TAG, String.format("Random value for CIC alarm : %d.\nRandom value for policy alarm : %d", randomInteger, randomIntegerForPolicy));
		Log.v(LOG_TAG, "setAlarm, set alarm for CIC to go off in : " + alarmTimeInSecForCIC + " Seconds");
		Log.v(LOG_TAG, "setAlarm, set alarm for POLICY to go off in : " + alarmTimeInSecForPolicy + " Seconds");

		long alarmSetTimeForCIC = -1;

		// A configured check-in interval of 0 means check-in is off; only the policy alarm is set.
		if (checkInFrequencyInterval != 0) {
			alarmSetTimeForCIC = scheduleAlarm(currentTime, alarmTimeInSecForCIC, CIC_ALARM);
		} else {
			Log.w(LOG_TAG, "setAlarm, CIC disabled will not schedule alarm.");
		}  

		long alarmSetTimeForPolicy = scheduleAlarm(currentTime, alarmTimeInSecForPolicy, POLICY_ALARM);

		// When check-in is off, -1 is stored as the check-in due time; the check-in random delay
		// is stored as well.
		AlarmInfo alarmInfo = new AlarmInfo(currentTime, alarmSetTimeForCIC, alarmSetTimeForPolicy, randomInteger, checkInFrequencyInterval,
				policyFrequencyInterval);
		persistAlarmInfo(alarmInfo);
		Log.v(LOG_TAG, "setAlarm, Alarm is set.");
	}

	/**
	 * On start-up, restores both alarms from stored AlarmInfo, or builds them with setAlarm when
	 * none exists. It returns CIC_ALARM_GOT_SKIPPED when either computed delay is 0, and in that
	 * case it sets no alarm and stores nothing.
	 */
	private static short alarmCheckOnCreateOfApplication() throws ApplicationException {
		Log.v(LOG_TAG, "alarmCheckOnCreateOfApplication, invoked.");

		AlarmInfo alarmInfo = retrieveAlarmInfoFromPersistentStore();
		long newTimeForCICAlarm = -1;
		long currentTime = System.currentTimeMillis();
		if (alarmInfo == null) {
			// Alarm info does not exist
			// set it using the configurations: Method setAlarm.
			Log.v(LOG_TAG, "alarmCheckOnCreateOfApplication, Alarm Info not available from persistent store.Do from configurations.");
			setAlarm();
		} else {
			Log.v(LOG_TAG, "alarmCheckOnCreateOfApplication, Alarm Info available from persistent store.");
			long whenAlarmWasScheduled = alarmInfo.getTimeWhenAlarmWasScheduled();
			long whenCICAlarmShouldGoOff = alarmInfo.getTimewhenCICAlarmShouldGoOff();
			long whenPolicyAlarmShouldGoOff = alarmInfo.getTimewhenPolicyAlarmShouldGoOff();
			long checkInFrequencyInterval = alarmInfo.getCheckInFrequencyInterval();
			long policyFrequencyInterval = alarmInfo.getPolicyInFrequencyInterval();

			if (checkInFrequencyInterval != 0) {
				newTimeForCICAlarm = getNewTimeForAlarm(currentTime, whenAlarmWasScheduled, whenCICAlarmShouldGoOff, checkInFrequencyInterval);
			} else {
				Log.w(LOG_TAG, "alarmCheckOnCreateOfApplication, CIC disabled.");
			}

			long newTimeForPolicyAlarm = getNewTimeForAlarm(currentTime, whenAlarmWasScheduled, whenPolicyAlarmShouldGoOff, policyFrequencyInterval);

			// A delay of 0 comes from rounding down. For example, 600 ms remaining gives 600 /
			// 1000 = 0. When check-in is off, newTimeForCICAlarm keeps -1, which does not count as
			// skipped.
			if (newTimeForCICAlarm == 0 || newTimeForPolicyAlarm == 0) {
				return CIC_ALARM_GOT_SKIPPED;
			}

			long alarmSetTime;
			if (checkInFrequencyInterval != 0) {
				alarmSetTime = scheduleAlarm(currentTime, newTimeForCICAlarm, CIC_ALARM);
				alarmInfo.setTimewhenCICAlarmShouldGoOff(alarmSetTime);
			} else {
				Log.w(LOG_TAG, "alarmCheckOnCreateOfApplication, CIC disabled will not schedule alarm.");
			}

			// The policy alarm is always set, with its new due time stored next to the check-in
			// time.
			alarmSetTime = scheduleAlarm(currentTime, newTimeForPolicyAlarm, POLICY_ALARM);
			alarmInfo.setTimewhenPolicyAlarmShouldGoOff(alarmSetTime);

			persistAlarmInfo(alarmInfo);
		}
		return CIC_ALARM_NOT_SKIPPED;
	}

	/**
	 * Builds the same broadcast PendingIntent as scheduleAlarm's check-in case (AlarmReceiver,
	 * request code 0, flags 0). That match is what lets AlarmManager.cancel remove the pending
	 * check-in alarm. The policy alarm targets a different receiver, so it stays set.
	 */
	private static void cancelCICTaskAlarm() throws ApplicationException {
		Log.v(LOG_TAG, "cancelCICTaskAlarm, invoked.");

		Context applicationContext = ApplicationManager.getContext();
		// Create an Intent to broadcast to the AlarmReceiver
		Intent broadCastReceiver = new Intent(applicationContext, AlarmReceiver.class);
		// Create the PendingIntent object

		PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, broadCastReceiver, 0);

		AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			Log.e(LOG_TAG, "cancelCICTaskAlarm,Failed to get AlarmManager object from service.");
			throw new ApplicationException("cancelCICTaskAlarm, Failed to get AlarmManager object from service.", 0);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * @param currentTime
	 * @param alarmTimeInSec
	 * @param cicORpolicy
	 * @return The time at which the alarm is scheduled to go off.
	 * @throws ApplicationException
	 */
	private static long scheduleAlarm(long currentTime, long alarmTimeInSec, short cicORpolicy) throws ApplicationException {
		// Turns a delay in seconds into an absolute wall-clock time with Calendar and sets a
		// one-shot RTC_WAKEUP alarm, which also fires while the device sleeps. Each alarm type
		// reuses one PendingIntent, so setting it again replaces that type's pending alarm.
		// Example: currentTime 1000000 ms plus 120 seconds returns 1120000 ms.
		Log.v(LOG_TAG, "scheduleAlarm, invoked.");

		Context applicationContext = ApplicationManager.getContext();
		// Create an Intent to broadcast to the AlarmReceiver
		Intent broadCastReceiver = null;

		// Create an Calendar object to be used with the AlarmManager
		Calendar calendar = Calendar.getInstance();
		// Specify the alarm start time from the current time
		calendar.setTimeInMillis(currentTime);
		// Set the alarm for alarmTimeInSec seconds after the current time
		calendar.add(Calendar.SECOND, (int) alarmTimeInSec);
		if (CIC_ALARM == cicORpolicy) {
			broadCastReceiver = new Intent(applicationContext, AlarmReceiver.class);
		} else if (POLICY_ALARM == cicORpolicy) {
			broadCastReceiver = new Intent(applicationContext, PolicyAlarmReceiver.class);
		}

		// Create the PendingIntent object
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(applicationContext, 0 /* requestIdentity */, broadCastReceiver, 0 /* flags */);

		// Identify the Calendar time at which the broadcast should first be sent.

		long alarmSetTime = calendar.getTimeInMillis();

		// Get the AlarmManager service
		AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			Log.w(LOG_TAG, "scheduleAlarm,Failed to get AlarmManager object from service.");
			throw new ApplicationException("scheduleAlarm, Failed to get AlarmManager object from service.", 0);
		} else {

			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmSetTime, pendingIntent);

		}

		return alarmSetTime;
	}

	/**
	 * @param currentTime
	 * @param whenAlarmWasScheduled
	 * @param whenAlarmShouldGoOff
	 * @param frequencyInterval
	 *            in seconds
	 * @return the time for alarm (in seconds) to schedule
	 */
	private static long getNewTimeForAlarm(long currentTime, long whenAlarmWasScheduled, long whenAlarmShouldGoOff, long frequencyInterval) {
		// Returns a delay in seconds. A due time still in the future keeps its remaining time. A
		// past due time moves to the next whole period counted from the scheduled time. Example:
		// scheduled at 1000 s with a 100 s interval; at 1250 s the result is 50, because 1300 is
		// the first 1000 + count × 100 not before 1250.
		Log.v(LOG_TAG, "getNewTimeForAlarm, invoked.");
		long newTimeForAlarm = 0;
		if (currentTime < whenAlarmShouldGoOff) {
			// The alarm has not gone off yet, keep the remaining time.
			newTimeForAlarm = (whenAlarmShouldGoOff - currentTime) / 1000;
			Log.v(LOG_TAG, "New Time for Alarm :" + newTimeForAlarm);
		} else {
			// Alarm went off, So schedule next check-in at the next
			// frequency.

			long count = 1;
			// For that example, count goes 1 (1100 < 1250), then 2 (1200 < 1250), then stops at 3
			// (1300).
			while (((whenAlarmWasScheduled / 1000) + (count * frequencyInterval)) < (currentTime / 1000)) {
				count++;
			}
			// Ok, now when I have found the divisor, Let's schedule the next CIC check-in to be on next periodic interval.
			Log.v(LOG_TAG, "getNewTimeForAlarm, New alarm will be scheduled for next periodic interval. Devisor : " + count);
			Log.v(LOG_TAG, "whenAlarmWasScheduled : " + whenAlarmWasScheduled + "count : " + count + "frequencyInterval : " + frequencyInterval
					+ "currentTime :" + currentTime);
			// Exactly on a period boundary, such as current 1300 s, the loop stops at 1300 and the
			// result is 0, which the caller reports as skipped.
			newTimeForAlarm = ((whenAlarmWasScheduled / 1000) + (count * frequencyInterval) - (currentTime / 1000));
			Log.v(LOG_TAG, "New Time for Alarm :" + newTimeForAlarm);
		}

		return newTimeForAlarm;
	}

	private static void policyAlarmCheckOnAlarmTrigger() throws ApplicationException {
		Log.v(LOG_TAG, "policyAlarmCheckOnAlarmTrigger, invoked.");
		AlarmInfo alarmInfo = retrieveAlarmInfoFromPersistentStore();
		// Without stored alarm info the request is ignored.
		if (alarmInfo != null) {
			// So, Alarm is either being scheduled for first time or rescheduled.
			long currentTime = System.currentTimeMillis();
			long policyFrequencyInterval = alarmInfo.getPolicyInFrequencyInterval();

			// Measured from now rather than from the previous due time, and with no random delay,
			// so each period restarts when the trigger fires.
			long alarmSetTime = scheduleAlarm(currentTime, (int) policyFrequencyInterval, POLICY_ALARM);
			alarmInfo.setTimewhenPolicyAlarmShouldGoOff(alarmSetTime);
			persistAlarmInfo(alarmInfo);
		}
	}

	/**
	 * Without stored info, schedules both alarms afresh through setAlarm. Otherwise it sets the
	 * next check-in one full interval from now, with no random delay, unless the interval is 0.
	 * The return value is the same in every case.
	 */
	private static short cicAlarmCheckOnAlarmTrigger() throws ApplicationException {
		Log.v(LOG_TAG, "cicAlarmCheckOnAlarmTrigger, invoked.");

		AlarmInfo alarmInfo = retrieveAlarmInfoFromPersistentStore();
		if (alarmInfo == null) {
			// Alarm info does not exist
			// set it using the configurations: Method setAlarm.
			setAlarm();
		} else {
			// So, Alarm is either being scheduled for first time or rescheduled.
			long currentTime = System.currentTimeMillis();

			long checkInFrequencyInterval = alarmInfo.getCheckInFrequencyInterval();

			long alarmSetTime;

			if (checkInFrequencyInterval != 0) {
				alarmSetTime = scheduleAlarm(currentTime, (int) checkInFrequencyInterval, CIC_ALARM);
				alarmInfo.setTimewhenCICAlarmShouldGoOff(alarmSetTime);
			} else {
				Log.w(LOG_TAG, "cicAlarmCheckOnAlarmTrigger, CIC disabled will not schedule alarm.");
			}

			persistAlarmInfo(alarmInfo);
		}
		return CIC_ALARM_NOT_SKIPPED;
	}

	/**
	 * Returns false both when nothing is stored and when the store throws.
	 */
	private static boolean isAlarmInfoExistsInPersistentStore() {
		boolean fIsAvailable = false;
		try {
			Object alarmInfo = PersistentStore.get(AlarmInfo.serialVersionUID);
			if (alarmInfo != null) {
				fIsAvailable = true;
			}
		} catch (ApplicationException e) {
			fIsAvailable = false;
			Log.w(LOG_TAG, "persistAlarmInfo exception : " + e.toString());
		}
		return fIsAvailable;
	}

	/**
	 * Stores the record under AlarmInfo.serialVersionUID, adding it the first time and replacing
	 * it afterwards. Store errors are only logged, so callers are not told when a write fails.
	 */
	private static void persistAlarmInfo(AlarmInfo alarmInfo) {
		try {
			Log.v(LOG_TAG, "persistAlarmInfo, invoked.");
			synchronized (alarmInfo) {
				Object savedAlarmInfo = PersistentStore.get(AlarmInfo.serialVersionUID);
				if (savedAlarmInfo == null) {
					PersistentStore.add(AlarmInfo.serialVersionUID, alarmInfo);
				} else {
					PersistentStore.replace(AlarmInfo.serialVersionUID, alarmInfo);
				}
			}
		} catch (ApplicationException e) {
			Log.w(LOG_TAG, "persistAlarmInfo exception : " + e.toString());
		}

	}

	private static AlarmInfo retrieveAlarmInfoFromPersistentStore() {
		AlarmInfo alarmInfo = null;
		try {
			Log.v(LOG_TAG, "retrieveAlarmInfoFromPersistentStore, invoked.");
			// Yields null when nothing is stored or the store throws; callers treat null as "no
			// schedule yet".
			alarmInfo = (AlarmInfo) PersistentStore.get(AlarmInfo.serialVersionUID);
		} catch (ApplicationException e) {
			Log.w(LOG_TAG, "retrieveAlarmInfoFromPersistentStore exception : " + e.toString());
		}

		return alarmInfo;
	}

	private static void removePersistedAlarmInfo() {
		try {
			// Store errors are logged and not passed to the caller.
			PersistentStore.remove(AlarmInfo.serialVersionUID);
		} catch (ApplicationException e) {
			Log.w(LOG_TAG, "removePersistedAlarmInfo exception : " + e.toString());
		}
	}

	/**
	 * 
	 * Method to stop the check in if it is underway.
	 */
	public static void stopCheckInIfUnderway() {
		// Asks running tasks to stop and gives each a chance to notice. It does not wait for the
		// threads to end; a task only stops at its next interrupt checkpoint.
		Log.v(LOG_TAG, "stopCheckInIfUnderway invoked.");
		if (threadForCICTask == null && threadForPolicyTask == null) {
			Log.v(LOG_TAG, "stopCheckInIfUnderway, No task underway.");
		} else {
			if (threadForCICTask != null) {
				try {
					Log.v(LOG_TAG, "stopCheckInIfUnderway, CIC Task is underway.");
					cicTaskInterrupted.set(true);
					// Joining the calling thread on itself cannot complete, so this waits the full
					// 2000 ms. Afterwards the flag reads false only if the task's finally block
					// has reset it in that time.
					Thread.currentThread().join(2000);

					if (cicTaskInterrupted.get() == false) {
						Log.v(LOG_TAG, "Interrupt processed.");
					}
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, "stopCheckInIfUnderway, exception : " + e.toString());
					e.printStackTrace();
				}
			}

			if (threadForPolicyTask != null) {
				try {
					Log.v(LOG_TAG, "stopCheckInIfUnderway, Policy Task is underway.");
					policyTaskInterrupted.set(true);
					// Same 2000 ms wait for the policy task; it only notices the flag after its
					// wait for the check-in task.
					Thread.currentThread().join(2000);
					if (policyTaskInterrupted.get() == false) {
						Log.v(LOG_TAG, "Interrupt processed.");
					}

				} catch (InterruptedException e) {
					Log.w(LOG_TAG, "stopCheckInIfUnderway, exception : " + e.toString());
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 
	 * Method to determine whether a check-in process is underway or not.
	 * 
	 * 
	 * @return always <b>true</b>.
	 */
	public boolean isCheckInUnderway() {
		return true;
	}

	/**
	 * Returns false when any blocker holds: an active phone call, emergency call mode, roaming
	 * without Wi-Fi, an active session, or no available data network.
	 */
	private static boolean areConditionsMetForDownload() {
		Log.v(LOG_TAG, "areConditionsMetForDownload, invoked.");
		boolean fMeetRequirement = true;

		ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext().getApplicationContext();
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		if (activeSessionInfo != null) {
			activeSessionInfo.activeSessionDescription();
		}

		// && binds tighter than ||, so roaming only blocks when Wi-Fi is not ready.
		if (ApplicationManager.isPhoneCallActive() || EmergencyCallModeListener.state || !NetworkStat.isWifiConnectionReady() && NetworkStat.isRoaming()
				|| activeSessionInfo != null || !NetworkStat.isDataNetworkAvail(ApplicationManager.getContext(), true, 60)) {
			fMeetRequirement = false;
		}
		return fMeetRequirement;
	}

	private static void doDeviceInitiatedFOTA(boolean useNotification) {
		Log.v(LOG_TAG, "doDeviceInitiatedFOTA, invoked.");

		ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext().getApplicationContext();
		Log.v(LOG_TAG, "doDeviceInitiatedFOTA,Request FOTA session to active care service.");
		Intent intent = new Intent("com.zenvolio.activecare.DEVICE_INITIATED_FOTA", null, ApplicationManager.getContext(), ActiveCareService.class);

		// Last interrupt checkpoint; after this the update request goes out.
		if (cicTaskInterrupted.get() == true) {
			Log.v(LOG_TAG, "CIC Task interrupted.Skip FOTA session for CIC.");
		} else {

			// An active session skips the update request; the session's description is logged
			// instead.
			ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
			if (activeSessionInfo != null) {
				Log.v(LOG_TAG, "Application has active session.Skip FOTA session for CIC.");
				activeSessionInfo.activeSessionDescription();
			} else {
				// With a notification the intent is handed to CustomizedNotification.create
				// instead of being started here.
				if (useNotification == true) {
					CustomizedNotification updateNotification = new CustomizedNotification();
					Context applicationContext = ApplicationManager.getContext();
					Resources resources = applicationContext.getResources();
					int flashLightcolor = resources.getColor(com.zenvolio.activecare.R.color.Red1);
					try {
						updateNotification.create(flashLightcolor, com.zenvolio.activecare.R.drawable.icon,
								resources.getString(com.zenvolio.activecare.R.string.STR_CIC_UPDATE_AVAILABLE_TITLE),
								resources.getString(com.zenvolio.activecare.R.string.STR_CIC_UPDATE_AVAILABLE_TITLE),
								resources.getString(com.zenvolio.activecare.R.string.STR_CIC_UPDATE_DESC), 1,
								intent, 2);

					} catch (ApplicationException e) {
						Log.e(LOG_TAG, "doDeviceInitiatedFOTA,failed to create notification : " + e.toString());
					}
				} else {
					// Without a notification the ActiveCareService request starts at once.
					ApplicationManager.getContext().startService(intent);
				}
			}
		}
	}

	private static void accuireForCICTaskCPU() {
		Log.v(LOG_TAG, "Accquire CPU CIC Task.");
		// A new ScreenOn is made for each run and kept in the static field until
		// releaseCPUForCICTask.
		mScreenOnForCICTask = new ScreenOn();
		mScreenOnForCICTask.accuireOnlyCPU();
	}

	private static void releaseCPUForCICTask() {
		// The null check and reset make a second release do nothing.
		if (null != mScreenOnForCICTask) {
			Log.v(LOG_TAG, "Release CPU CIC Task.");
			mScreenOnForCICTask.release();
			mScreenOnForCICTask = null;
		}
	}

	private static void accuireForPolicyTaskCPU() {
		Log.v(LOG_TAG, "Accquire CPU for PolicyTask.");
		// Same pattern as the check-in task, with a separate field so the two tasks hold and
		// release their CPU independently.
		mScreenOnForPolicyTask = new ScreenOn();
		mScreenOnForPolicyTask.accuireOnlyCPU();
	}

	private static void releaseCPUForPolicyTask() {
		if (null != mScreenOnForPolicyTask) {
			Log.v(LOG_TAG, "Release CPU for PolicyTask.");
			mScreenOnForPolicyTask.release();
			mScreenOnForPolicyTask = null;
		}
	}
}
