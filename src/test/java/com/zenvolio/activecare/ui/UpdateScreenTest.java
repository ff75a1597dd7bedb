/*
 * Drives UpdateScreen and DeferActivity_set through Robolectric activity controllers and checks
 * the effects the app leaves behind. Those effects are the "status" preferences, the
 * OneShotAlarmForUpdateDefer alarm, the last UPDATE_SCREEN_EVENT broadcast, reject_flag.txt and
 * the activities started next. open records a session through Updates.session and then shows the
 * screen. Each click idles the main looper, so posted work finishes before the assertions run. The
 * install test writes the engine's package files and restarts it, then feeds battery and charger
 * broadcasts one at a time. Teardown deletes those files and restarts the engine, so later tests
 * find no package.
 */
package com.zenvolio.activecare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Screens;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.update.UpdateConstants;
import com.zenvolio.activecare.update.Updates;
import com.zenvolio.activecare.util.AlarmForUpdateDefer;
import com.zenvolio.activecare.util.OneShotAlarmForUpdateDefer;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * UpdateScreen's Install / Defer / Reject, DeferActivity_set's choices, the battery threshold
 * (STR_BATTERY_THRESHHOLD_VALUE 30) with LowBatt and the charger. Screens are written to
 * target/screens/update_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateScreenTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	/**
	 * These preferences hold defer_update and defer_targettime, which the defer paths write and
	 * the alarm path clears.
	 */
	private final SharedPreferences status = app.getSharedPreferences("status", Context.MODE_PRIVATE);

	@After
	public void closeStore() throws Exception {
		// The store is closed after every test, before the engine files are cleaned up.
		PersistentStore.closeDataBase();
		// Later tests find the engine with no package.
		if (new File(app.getDir("dme", 0), "fumo.txt").delete())
			Updates.restartEngine(app);
	}

	/** A downloaded optional package waiting for the person, as the engine reports it. */
	private ActivityController<UpdateScreen> open() throws Exception {
		// The session must be recorded before the screen is built, because the screen reads it as
		// it is created. setup drives create, start and resume.
		Updates.session(app, 101, 3, 3);
		return Robolectric.buildActivity(UpdateScreen.class, new Intent(app, UpdateScreen.class)).setup();
	}

	private void click(android.app.Activity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(Dialog d, int button) {
		d.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The option of the last UPDATE_SCREEN_EVENT sent, -1 if none. */
	private int lastChoice() {
		// The loop keeps the last matching broadcast, so a later UPDATE_SCREEN_EVENT overrides an
		// earlier one; the result is -1 when none was sent.
		int option = -1;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (UpdateConstants.UPDATE_SCREEN_EVENT.equals(i.getAction()))
				option = i.getIntExtra(UpdateConstants.UPDATE_SCREEN_USER_SELECTED_OPTION, -1);
		return option;
	}

	private String rejectFlag() throws Exception {
		// The file's bytes are read as text. The tests expect "1" after Reject and "0" after
		// Install.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "reject_flag.txt").toPath()));
	}

	@Test
	public void eachDeferChoiceStoresItsTargetAndArmsTheAlarmThatBringsTheScreenBack() throws Exception {
		ActivityController<UpdateScreen> shown = open();
		UpdateScreen screen = shown.get();
		Screens.save(screen, "update_screen");
		// Defer starts DeferActivity_set; Updates.started returns that intent, which is reused
		// below to build one activity per choice.
		click(screen, R.id.BTN_UPDT_SCRN_DEFER);
		Intent choose = Updates.started(app, DeferActivity_set.class);
		assertNotNull(choose);

		// Expected 02:00 target: today at 02:00:00.000, moved a day later if that is not after
		// now. At 14:00 it becomes tomorrow's 02:00; at 01:30 it stays today's.
		Calendar twoAm = Calendar.getInstance();
		twoAm.set(Calendar.HOUR_OF_DAY, 2);
		twoAm.set(Calendar.MINUTE, 0);
		twoAm.set(Calendar.SECOND, 0);
		twoAm.set(Calendar.MILLISECOND, 0);
		if (!twoAm.after(Calendar.getInstance()))
			twoAm.add(Calendar.DATE, 1);
		// Targets are in epoch seconds and are compared within 2 s, to absorb the time that passes
		// during the test.
		long nowSec = System.currentTimeMillis() / 1000;
		long[][] choices = {{R.id.BTN_DEFER_1_HOUR, nowSec + 3600}, {R.id.BTN_DEFER_4_HOURS, nowSec + 4 * 3600},
				{R.id.BTN_DEFER_WAIT_UNTIL_2_AM, twoAm.getTimeInMillis() / 1000}};
		for (long[] choice : choices) {
			// A new activity is built for each choice because every click finishes the one before
			// it.
			DeferActivity_set set = Robolectric.buildActivity(DeferActivity_set.class, choose).setup().get();
			if (choice == choices[0])
				Screens.save(set, "update_defer_set");
			click(set, (int) choice[0]);
			assertTrue(set.isFinishing());
			long target = status.getLong("defer_targettime", 0);
			assertEquals(1, status.getInt("defer_update", 0));
			// defer_targettime must lie within 2 s of the expected target, for example now + 3600
			// for one hour.
			assertTrue(target + " for " + choice[1], Math.abs(target - choice[1]) <= 2);
			// The alarm's trigger time, converted from ms to s, must match the stored target
			// within 2 s.
			assertEquals(target, Updates.alarm(app, OneShotAlarmForUpdateDefer.class).getTriggerAtMs() / 1000, 2.0);
		}
		assertTrue("the update screen gives way", screen.isFinishing());
		shown.pause().stop().destroy();

		// Firing the defer alarm must bring UpdateScreen back in the waiting-for-confirm
		// sub-action and reset defer_update to 0.
		Updates.fire(app, Updates.alarm(app, OneShotAlarmForUpdateDefer.class));
		Intent again = Updates.started(app, UpdateScreen.class);
		assertEquals(UpdateScreen.VALUE_INPUT_UPDATE_WAITING_FOR_CNFRM, again.getStringExtra(UpdateScreen.KEY_INPUT_UPDATE_SCREEN_SUB_ACTION));
		assertEquals(0, status.getInt("defer_update", -1));
	}

	@Test
	public void installGoesAheadAboveTheThresholdAndBelowItWaitsForTheCharger() throws Exception {
		// The engine's downloaded package: its state file and the package.
		File dir = app.getDir("dme", 0);
		// The state file and a 4-byte package are written into the dme directory, then the engine
		// is restarted so that it loads them.
		Files.write(new File(dir, "fumo.txt").toPath(), "state=downloaded\nsize=4\n".getBytes());
		Files.write(new File(dir, "ipth_package.bin").toPath(), new byte[4]);
		Updates.restartEngine(app);
		assertTrue(DMEFacade.isPkgExisting());

		// Robolectric hands a sticky broadcast to a receiver inside registerReceiver, where
		// UpdateManager's battery monitor would register itself over and over (a phone posts it
		// after). So no level is sticky while the monitor runs: when Install is tapped no reading
		// has come (level 0), and each plain broadcast below stands for a delivery the phone makes.
		UpdateScreen low = open().get();
		// With no level reading yet, Install shows LowBatt instead of sending a choice, and leaves
		// the apply pending.
		click(low, R.id.BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE);
		Dialog lowBatt = ShadowDialog.getLatestDialog();
		assertTrue(lowBatt instanceof LowBatt && lowBatt.isShowing());
		assertTrue(BackgroundActivityTest.shows(lowBatt.getWindow().getDecorView(), app.getString(R.string.STR_LOW_BATTERY_MSG)));
		Screens.save(lowBatt.getWindow().getDecorView(), "update_low_batt");
		assertEquals("nothing is sent", -1, lastChoice());
		assertTrue(app.updateManager().isApplyUpdatePending());
		click(lowBatt, R.id.BTN_OK_COMMON);
		assertTrue(low.isFinishing());

		Updates.home(app, true);
		// Level 20, then unplugging, then level 80: while the phone is unplugged, even 80% starts
		// no UpdateScreen.
		level(20);
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		level(80);
		assertNull("unplugged, nothing watches the level", Updates.started(app, UpdateScreen.class));
		// After the charger is connected, level readings of 80 must bring the prompt back and
		// clear the pending apply.
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		level(80);
		level(80);
		assertNotNull("plugged in at 80%, the prompt is back", Updates.started(app, UpdateScreen.class));
		assertFalse(app.updateManager().isApplyUpdatePending());

		// A level of 31 is one above the threshold of 30, so Install sends APPLY_UPDATE right away
		// and the reject flag reads "0".
		Updates.battery(app, 31);
		UpdateScreen enough = open().get();
		click(enough, R.id.BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE);
		assertTrue(enough.isFinishing());
		assertEquals(UpdateConstants.UPDATE_SCREEN_USER_SELECTED_APPLY_UPDATE, lastChoice());
		assertEquals("0", rejectFlag());
	}

	private void level(int percent) {
		// With a scale of 100, the level extra is the percentage itself.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	private void send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rejectSetsThePackageAsideAndLeavingWithoutAChoiceDefersAnHour() throws Exception {
		UpdateScreen screen = open().get();
		// Reject sends USER_REJECTED, writes "1" to the flag file and starts BackgroundActivity
		// with dialog 127 and the reject description.
		click(screen, R.id.BTN_UPDT_SCRN_REJECT);
		assertTrue(screen.isFinishing());
		assertEquals(UpdateConstants.UPDATE_SCREEN_USER_REJECTED, lastChoice());
		assertEquals("1", rejectFlag());
		Intent info = Updates.started(app, BackgroundActivity.class);
		assertEquals(127, info.getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1));
		assertEquals(app.getString(R.string.STR_REJECT_DESCRIPTION), info.getStringExtra("information_text"));

		long nowSec = System.currentTimeMillis() / 1000;
		UpdateScreen back = open().get();
		// Leaving with Back and no choice must defer by one hour: defer_targettime and the alarm
		// both fall at now + 3600 s, within 2 s.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(1, status.getInt("defer_update", 0));
		assertEquals(nowSec + 3600, status.getLong("defer_targettime", 0), 2.0);
		ScheduledAlarm alarm = Updates.alarm(app, OneShotAlarmForUpdateDefer.class);
		assertEquals(nowSec + 3600, alarm.getTriggerAtMs() / 1000, 2.0);

		// Home: the screen stops with no choice made.
		AlarmForUpdateDefer.stopAlarm();
		// The alarm is stopped and defer_update is reset first, so the assertions below can pass
		// only if the stop path arms them again.
		status.edit().putInt("defer_update", 0).commit();
		// The screen is built with no intent and then only paused and stopped, as when the Home
		// key is pressed.
		ActivityController<UpdateScreen> home = Robolectric.buildActivity(UpdateScreen.class).setup();
		home.pause().stop();
		assertTrue(home.get().isFinishing());
		assertEquals(1, status.getInt("defer_update", 0));
		assertNotNull(Updates.alarm(app, OneShotAlarmForUpdateDefer.class));
	}
}
