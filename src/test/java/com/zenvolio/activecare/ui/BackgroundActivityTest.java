/*
 * Exercises BackgroundActivity and its subclass UnLockerActivity by building them with a dialog id
 * under KEY, then reading ShadowDialog.getLatestDialog for text, buttons and the effects of
 * answering. open, answer and click form a chain: open sets the activity up and drains the main
 * looper, answer clicks a button in the newest dialog, and click drains again so the click's
 * handlers have run. Ids 102 and 103 show a stored update result, so storeUpdateResult must run
 * before the activity is built. Sessions.checkInTaskDone runs before each test and the persistent
 * store is closed after it.
 */
package com.zenvolio.activecare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.Screens;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.PkgInfo;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.PersistentStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * BackgroundActivity shows the dialog its callers ask for by id, and closes once it is answered.
 * The dialogs are written to target/screens/dialog_ID.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest {

	/**
	 * Intent extra key that tells BackgroundActivity which dialog to show.
	 */
	private static final String KEY = "BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY";

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@Before
	public void checkInTaskDone() throws InterruptedException {
		Sessions.checkInTaskDone();
	}

	@After
	public void closeStore() throws ApplicationException {
		PersistentStore.closeDataBase();
	}

	@Test
	public void eachIdShowsItsDialogWithItsText() throws Exception {
		// Each row is {dialog id, string resource}; a resource of 0 marks the ids whose text is
		// formatted separately below.
		int[][] texts = {
			{101, R.string.STR_DOWNLOAD_ERROR_504}, {102, R.string.STR_INSTALLATION_SUCCESS_MSG},
			{103, R.string.STR_INSTALLATION_FAIL_MSG}, {104, R.string.STR_PREVIOUS_SESSION_ALREADY_RUNNING_TOAST},
			{105, 0}, {106, R.string.STR_WIFI_INTERRUPT}, {107, R.string.STR_VERIFY_ERROR_402},
			{108, R.string.STR_ERROR_DURING_CHECK_FOR_UPDATE}, {109, R.string.STR_ZENVOLIO_DEVICE_UPTO_DATE_WITHOUT_NEWLINE},
			{111, R.string.STR_FEE_NOTICE_MSG}, {112, R.string.STR_DOWNLOADING_MSG},
			{113, R.string.STR_HFA_CIDC_START_MSG}, {114, R.string.STR_HFA_PRL_START_MSG},
			{115, R.string.STR_HFA_CIDC_SUCCESS_MSG}, {116, R.string.STR_HFA_PRL_SUCCESS_MSG},
			{117, R.string.STR_HFA_PRL_FAIL_MSG}, {118, R.string.STR_HFA_CIDC_SUCCESS_MSG},
			{119, R.string.STR_HFA_PRL_SUCCESS_MSG}, {120, R.string.STR_HFA_PRL_FAIL_MSG}, {121, 0},
			{122, R.string.STR_HFA_CIDC_FAIL_MSG}, {125, R.string.STR_NI_START_MSG},
			{126, R.string.STR_NI_NOPROFILE_MSG}, {127, R.string.STR_AIR_PLANE_MODE},
			{128, R.string.STR_HFA_CIDC_START_MSG}, {129, R.string.STR_HFA_PRL_START_MSG},
			{130, R.string.STR_NOPRL_UPDATE_AVALIABLE_MSG}, {131, R.string.STR_NOPRL_UPDATE_AVALIABLE_MSG},
			{132, R.string.STR_DOWNLOADING_MSG}, {133, R.string.uicc_unlock_start_msg},
			{134, R.string.uicc_locked_msg}, {135, R.string.uicc_unlocked_for_int_msg},
			{136, R.string.uicc_unlocked_for_all_msg}, {137, R.string.uicc_unlock_fail_msg}};
		// Static retry count; dialog 121's text is expected to be formatted with this same 2.
		ApplicationManager.nHFACIDCRetryCnt = 2;
		// The download dialog's progress thread ends once the engine has reported 100%.
		Field percent = DMENativeInterface.class.getDeclaredField("lastPercentage");
		percent.setAccessible(true);
		percent.setInt(null, 100);
		for (int[] t : texts) {
			int id = t[0];
			// These two show the stored update result, so one is stored first: status 1 for 102,
			// status 2 for 103.
			if (id == 102 || id == 103)
				storeUpdateResult(id == 102 ? 1 : 2);
			// Only created: under Robolectric the dialogs' own timers (SystemClock.sleep) elapse at
			// once, and those that close themselves would be gone after the main looper runs.
			ActivityController<BackgroundActivity> c = Robolectric.buildActivity(BackgroundActivity.class, intent(BackgroundActivity.class, id)).create();
			// create() shows the dialog at once, so the newest dialog is this activity's.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue("dialog " + id, dialog != null && dialog.isShowing());
			// Ids 105 and 121 show formatted strings, so their expected text is built with the
			// same format arguments.
			String expected = id == 105 ? String.format(app.getString(R.string.STR_WIFI_SWITCH), 2, 59)
					: id == 121 ? String.format(app.getString(R.string.STR_HFA_CIDC_RETRY_CNT), 2)
					: app.getString(t[1]);
			assertTrue("text of dialog " + id, shows(dialog.getWindow().getDecorView(), expected));
			// While its dialog shows, the activity flags itself active and is registered as the
			// app's current activity.
			assertTrue(BackgroundActivity.isActive);
			assertEquals(c.get(), app.getCurrentActivity());
			// The window is not laid out before the main looper runs: draw the dialog's content.
			View content = dialog.findViewById(android.R.id.content);
			// Gives the saved image a solid background behind the dialog's views.
			content.setBackgroundColor(Color.DKGRAY);
			// Laid out 320 pixels wide exactly and at most 470 high, so every dialog image has the
			// same width.
			content.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.AT_MOST));
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			Screens.save(content, "dialog_" + id);
			// Destroying the activity must also dismiss its dialog.
			c.destroy();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void answeringClosesTheActivityAndUnknownIdShowsNothing() throws Exception {
		// 110 is not among the known ids: no dialog appears and the activity finishes by itself.
		ActivityController<BackgroundActivity> unknown = open(BackgroundActivity.class, 110);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(unknown.get().isFinishing());

		assertTrue(answer(BackgroundActivity.class, 107, R.id.BTN_OK_COMMON).isFinishing());
		assertTrue(answer(BackgroundActivity.class, 109, R.id.BTN_OK_FOR_DEVICE_UPTO_DATE).isFinishing());
		assertTrue(answer(UnLockerActivity.class, 127, R.id.BTN_OK).isFinishing());

		// Declining the fee notice records the cancel reason and stores userack = 1 in the
		// fee_notice preferences.
		assertTrue(answer(BackgroundActivity.class, 111, R.id.BTN_NO_FOR_FEE_NOTICE).isFinishing());
		assertEquals(DlgFeeNotice.DISSMISS_ON_CANCEL, DlgFeeNotice.dismissReason());
		assertEquals(1, app.getSharedPreferences("fee_notice", Context.MODE_PRIVATE).getInt("userack", 0));

		assertTrue(answer(BackgroundActivity.class, 105, R.id.BTN_WIFI_NO).isFinishing());
		assertEquals(DlgWifiSwitch.DISSMISS_ON_NO, DlgWifiSwitch.dismissReason());

		// Accepting dialog 106 sets the persisted flag that Wi-Fi was disabled for the update.
		assertTrue(answer(BackgroundActivity.class, 106, R.id.BTN_WIFI_YES).isFinishing());
		assertEquals(Boolean.TRUE, PersistentStore.get(CheckWifi.WIFI_DISABLED_FOR_FOTA_FLAG));
	}

	@Test
	public void cancelAndEmergencyButtonsReachTheSession() {
		// Cancelling dialog 125 finishes the activity and sends the DM cancel broadcast, which the
		// broadcast helper scans for.
		Activity ni = answer(BackgroundActivity.class, 125, R.id.BTN_CANCEL);
		assertTrue(ni.isFinishing());
		assertTrue(broadcast("com.teleepoch.action.DM.Cancel"));

		// The emergency dialer learns which activation dialog sent the user.
		answer(BackgroundActivity.class, 113, R.id.BTN_EMERGENCY_CALL);
		// nextStarted consumes started intents up to its match, so the second lookup sees only the
		// dialer started for dialog 114.
		assertEquals("1", nextStarted("com.android.phone.EmergencyDialer").getStringExtra("hfavalue"));
		answer(BackgroundActivity.class, 114, R.id.BTN_EMERGENCY_CALL);
		assertEquals("2", nextStarted("com.android.phone.EmergencyDialer").getStringExtra("hfavalue"));
	}

	@Test
	public void updateResultIsShownAgainAfterRestartUntilAnswered() throws Exception {
		storeUpdateResult(1);
		BackgroundActivity.persistUserResponseUpdateAlertID(102);
		// Closing the store forces the next read to come from its file, as after a process
		// restart.
		PersistentStore.closeDataBase(); // the process ends; the store is read back from its file

		int id = BackgroundActivity.getUserResponseUpdateAlertID();
		assertEquals(102, id);
		// showBlurActivity only records a start request; the recorded intent is then used to build
		// the activity for real.
		app.showBlurActivity(id); // as ActiveCareService does after boot
		Intent shown = nextStarted(BackgroundActivity.class.getName());
		Activity a = Robolectric.buildActivity(BackgroundActivity.class, shown).setup().get();
		// The id stays persisted while the dialog is shown and is cleared to -1 only once OK is
		// pressed.
		assertEquals(102, BackgroundActivity.getUserResponseUpdateAlertID());

		click(R.id.BTN_OK_COMMON);
		assertTrue(a.isFinishing());
		assertEquals(-1, BackgroundActivity.getUserResponseUpdateAlertID());
	}

	@Test
	public void removeFromAWorkerThreadClosesWithoutAnAnswer() throws Exception {
		BackgroundActivity.persistUserResponseUpdateAlertID(103);
		storeUpdateResult(2);
		BackgroundActivity a = open(BackgroundActivity.class, 103).get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// remove runs on a separate thread and join waits for it; idling the main looper
		// afterwards lets any main-thread work it queued run.
		Thread worker = new Thread(a::remove);
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertFalse(dialog.isShowing());
		// Closing without an answer keeps the persisted id, so the result would be shown again
		// later.
		assertEquals(103, BackgroundActivity.getUserResponseUpdateAlertID());
	}

	private Intent intent(Class<? extends BackgroundActivity> cls, int id) {
		// Every dialog id gets the same Wi-Fi bundle with session type 7 and the airplane-mode
		// information text.
		Bundle wifi = new Bundle();
		wifi.putShort(CheckWifi.WIFI_DLG_SESSION_TYPE, (short) 7);
		return new Intent(app, cls).putExtra(KEY, id).putExtra(CheckWifi.WIFI_DLG_EXTRA_PARAMS, wifi)
				.putExtra("information_text", app.getString(R.string.STR_AIR_PLANE_MODE));
	}

	private <T extends BackgroundActivity> ActivityController<T> open(Class<T> cls, int id) {
		// setup() drives the activity through resume, unlike create() in the table test, so
		// dialogs that close themselves can act.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent(cls, id)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private Activity answer(Class<? extends BackgroundActivity> cls, int id, int button) {
		Activity a = open(cls, id).get();
		click(button);
		return a;
	}

	private static void click(int button) {
		// Assumes a dialog is showing and holds the button; otherwise this throws a
		// NullPointerException.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean broadcast(String action) {
		// Scans every broadcast recorded so far, so the order and number of other broadcasts do
		// not matter.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	private Intent nextStarted(String className) {
		Intent in;
		// Drains the started-activity queue, discarding non-matching intents on the way, and fails
		// once the queue is empty.
		while ((in = shadowOf(app).getNextStartedActivity()) != null)
			if (in.getComponent() != null && className.equals(in.getComponent().getClassName()))
				return in;
		throw new AssertionError(className + " not started");
	}

	private static void storeUpdateResult(int status) throws ApplicationException {
		// The stored PkgInfo's status decides which update result the dialog reports; it is kept
		// under PkgInfo's serialVersionUID key.
		PkgInfo p = new PkgInfo();
		p.setPackageInfo(null, status, new Date(), 5, "Security fixes", 1048576);
		PersistentStore.add(PkgInfo.serialVersionUID, p);
	}

	/** True when a visible text view in the tree shows exactly the text. */
	static boolean shows(View v, String text) {
		// An invisible or gone view hides its whole subtree, even a TextView inside it that is
		// itself visible.
		if (v.getVisibility() != View.VISIBLE)
			return false;
		// Only an exact match on the full text counts; the search goes depth-first and stops at
		// the first hit.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
