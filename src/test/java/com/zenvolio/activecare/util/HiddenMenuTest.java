/*
 * Robolectric tests that open the hidden menu the way the dialer's secret-code broadcast would,
 * then drive its fields and buttons and check the results in the engine's tree, in the reply
 * broadcasts and in shared preferences. Each test starts with open(), which checks that the
 * receiver started HiddenMenu and builds that activity from the captured intent. Node reads and
 * writes go through a broadcast that the menu sends and ActiveCareService handles. runService
 * delivers that broadcast, starts the service with the intent it captured and polls until the
 * test's own condition holds.
 */
package com.zenvolio.activecare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Screens;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.cic.PrepareURL;
import com.zenvolio.innodme.DMEFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hidden menu, opened by its secret code: tree nodes read and written through the uri.get /
 * uri.change broadcasts, ActiveCareService and the engine stand-in's tree; check-in settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiddenMenuTest {
	/**
	 * One application instance serves as the context for receivers, the package-manager shadow,
	 * started intents and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void writeFromTheMenuSetsTheNodeAndTheReplySaysSo() {
		// The receiver is registered before the click, so a reply sent while the service runs is
		// not missed.
		final List<Bundle> replies = new ArrayList<Bundle>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.add(intent.getBundleExtra(HiddenMenu.IPTH_URI_CHANGE_PARAMS));
			}
		}, new IntentFilter(HiddenMenu.URI_CHANGE_RET));
		HiddenMenu menu = open();
		type(menu, R.id.EDIT_URI, "./DMAcc/ServerID");
		type(menu, R.id.EDIT_VALUE, "lab-server");
		menu.findViewById(R.id.BTN_WRITE).performClick();
		// The wait ends as soon as at least one change reply has arrived.
		runService(() -> !replies.isEmpty());

		// The node is checked in the tree itself as well as in the reply's result, name and value.
		assertEquals("lab-server", DMEFacade.mtreeGetNative("./DMAcc/ServerID"));
		assertTrue(replies.get(0).getBoolean(HiddenMenu.RESULT));
		assertEquals("./DMAcc/ServerID", replies.get(0).getString(HiddenMenu.URI_NAME));
		assertEquals("lab-server", replies.get(0).getString(HiddenMenu.URI_VALUE));
	}

	@Test
	public void readFromTheMenuShowsTheNodesValueToThisAppAlone() throws Exception {
		assertTrue(DMEFacade.startEngineNative());
		// The node is seeded directly in the started engine, and a return of 0 is taken as
		// success, so the menu has a known value to read.
		assertEquals(0, DMEFacade.mtreeSetNative("./DMAcc/AppAddr/Addr", "https://dm.example.test/dm", 4, true));
		// Another app listens for the reply.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing the package lets createPackageContext resolve it instead of failing.
		shadowOf(app.getPackageManager()).installPackage(other);
		final List<Intent> overheard = new ArrayList<Intent>();
		app.createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				overheard.add(intent);
			}
		}, new IntentFilter(HiddenMenu.URI_GET_RET));
		HiddenMenu menu = open();
		type(menu, R.id.EDIT_URI, "./DMAcc/AppAddr/Addr");
		menu.findViewById(R.id.BTN_READ).performClick();
		EditText value = (EditText) menu.findViewById(R.id.EDIT_VALUE);
		// The read is done once the reply has put text into the value field.
		runService(() -> value.getText().length() > 0);

		assertEquals("https://dm.example.test/dm", value.getText().toString());
		// No reply reached the other package's receiver.
		assertTrue(overheard.isEmpty());
		Screens.save(menu, "hidden_menu_read");
	}

	@Test
	public void checkInSettingWrittenInTheMenuIsUsedByTheCheckIn() throws Exception {
		HiddenMenu menu = open();
		RadioGroup group = (RadioGroup) menu.findViewById(R.id.RadioGroupServerurl);
		EditText cic = (EditText) menu.findViewById(R.id.EDIT_CIC_VALUE);
		group.check(R.id.BTN_CIC_DEVICE_MODEL);
		menu.findViewById(R.id.BTN_CIC_READ).performClick();
		// Before anything is written, reading the device-model setting shows the text of
		// STR_CIC_CHECK_IN_DEVICE_MODEL.
		assertEquals(app.getString(R.string.STR_CIC_CHECK_IN_DEVICE_MODEL), cic.getText().toString());

		group.check(R.id.BTN_CIC_HOST_NAME);
		cic.setText("http://127.0.0.1:18080");
		menu.findViewById(R.id.BTN_CIC_WRITE).performClick();
		// Writing the host name stores it under CIC_HOST_NAME in the preferences file named
		// "SharedPreferences".
		assertEquals("http://127.0.0.1:18080", app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
				.getString("CIC_HOST_NAME", null));
		assertTrue(DMEFacade.startEngineNative()); // the check-in's URL carries the engine's firmware version
		// The URL is passed as the failure message, so a mismatch shows what ForCheckIn built.
		assertTrue(PrepareURL.ForCheckIn(), PrepareURL.ForCheckIn().startsWith("http://127.0.0.1:18080/cic/"));

		// Clearing the field first proves that the next read restores the value from storage, not
		// from the field.
		cic.setText("");
		menu.findViewById(R.id.BTN_CIC_READ).performClick();
		assertEquals("http://127.0.0.1:18080", cic.getText().toString());
		// Cancel finishes the menu activity.
		menu.findViewById(R.id.BTN_CIC_CANCEL).performClick();
		assertTrue(menu.isFinishing());
	}

	/**
	 * The dialer's secret code broadcast opens the menu. Robolectric registers manifest receivers by
	 * their actions alone, so the broadcast, which carries its code as data, is handed to the
	 * receiver the manifest names.
	 */
	private HiddenMenu open() {
		new HiddenMenuReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE",
				Uri.parse("android_secret_code://3282")));
		// The menu is built from the same intent the receiver started, so whatever that intent
		// carries reaches the activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HiddenMenu.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(HiddenMenu.class, started).setup().get();
	}

	private static void type(HiddenMenu menu, int id, String text) {
		((EditText) menu.findViewById(id)).setText(text);
	}

	/** Delivers the menu's broadcast, runs the service it starts and waits for the reply. */
	private void runService(BooleanSupplier done) {
		// This first idle delivers the menu's pending broadcast, whose handling starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActiveCareService.class.getName(), started.getComponent().getClassName());
		// The service is started by hand with flags 0 and start id 1, because Robolectric does not
		// run started services on its own.
		Robolectric.buildService(ActiveCareService.class, started).create().startCommand(0, 1);
		// The loop polls at most 200 times with 25 ms sleeps, about 5 seconds in all. Idling on
		// each pass delivers replies posted back to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("the reply came back", done.getAsBoolean());
	}
}
