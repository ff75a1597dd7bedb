/*
 * Tests what BOOT_COMPLETED leads to: the boot helper sends the broadcast, checks that
 * BootReceiver started ActiveCareService with DEVICE_BOOTED_ACTION, runs that command by hand, and
 * waits until the service has armed the app's end timer. With a stored PkgInfo and alert id 102,
 * the boot must start BackgroundActivity with that id, and its dialog must show the
 * installation-success text. With nothing stored, no activity starts, defer_update is reset to 0
 * and the app records the boot as processed. Sessions.end runs after each test.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.util.PersistentStore;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * BOOT_COMPLETED through BootReceiver and ActiveCareService (DEVICE_BOOTED) against the engine
 * stand-in: a saved update result shows again; with nothing to do the app ends as the code says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootReceiverTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void disarm() throws Exception {
		Sessions.end();
	}

	@Test
	public void savedUpdateResultShowsAgainAfterBoot() throws Exception {
		PkgInfo result = new PkgInfo();
		result.setPackageInfo(null, 1, new Date(), 0, "Security fixes", 1048576);
		// Stored under PkgInfo.serialVersionUID as its key.
		PersistentStore.add(PkgInfo.serialVersionUID, result);
		BackgroundActivity.persistUserResponseUpdateAlertID(102);

		boot();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(BackgroundActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(102, shown.getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1));
		// Only create is run; that alone is enough for the dialog to be showing.
		Robolectric.buildActivity(BackgroundActivity.class, shown).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView msg = dialog.findViewById(R.id.TXT_UPDATE_MSG);
		assertEquals(app.getString(R.string.STR_INSTALLATION_SUCCESS_MSG), msg.getText().toString());
		Sessions.save(dialog, "boot_update_result_102");
	}

	@Test
	public void bootWithNothingSavedEndsTheApp() throws Exception {
		// Starts at 1, so reading 0 afterwards shows the boot reset it.
		app.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putInt("defer_update", 1).commit();
		boot();
		assertNull("no dialog", shadowOf(app).getNextStartedActivity());
		assertEquals(0, app.getSharedPreferences("status", Context.MODE_PRIVATE).getInt("defer_update", -1));
		assertTrue(app.getBootProcessed());
	}

	/** BOOT_COMPLETED as the system sends it; the service runs what BootReceiver started. */
	private void boot() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to BootReceiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActiveCareService.DEVICE_BOOTED_ACTION, started.getAction());
		// The started service is not run by Robolectric, so the test creates it and sends the
		// command itself.
		Robolectric.buildService(ActiveCareService.class, started).create().startCommand(0, 1);
		// with nothing left to do the service arms the app's end
		for (int i = 0; i < 300 && Sessions.appEndTimers().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// Exactly one timer must be armed; none would mean the boot path stopped early.
		assertEquals("the app's end is armed", 1, Sessions.appEndTimers().size());
	}

}
