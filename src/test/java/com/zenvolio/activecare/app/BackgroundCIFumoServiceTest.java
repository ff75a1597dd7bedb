/*
 * Tests BackgroundCIFumoService, the silent firmware check, by starting it through CarrierHost and
 * watching it stop on its own. Setup sets the engine tree's network-intelligence, server-delay and
 * result nodes, and each test changes only what it needs. The tests cover a result that succeeds,
 * a result that fails, and an engine that will not start. They check the service action sent, the
 * count in host.phone.fumoComplete, and that the service's screen wake lock is held while it runs
 * and released once the service is destroyed.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;

import com.zenvolio.activecare.CarrierHost;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The silent firmware check after a firmware update. MessageReceiver starts it on
 * BEGIN_SILENT_CIFUMO when the recovery system's /cache/recovery/last_install says the update
 * succeeded; that file is the recovery system's and the code has no setting for it, so the tests
 * start the service as MessageReceiver does.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCIFumoServiceTest {

	/**
	 * Shared by all the helpers; tearDown closes it after every test.
	 */
	private final CarrierHost host = new CarrierHost();

	@Before
	public void setUp() {
		// Network intelligence on: the check does not wait for Wi-Fi.
		CarrierHost.setNode("./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence", "true");
		CarrierHost.setNode("./Ext/Server/Delay", "200");
		CarrierHost.setNode("./Ext/Server/Result", "0");
		// ShadowPowerManager's wake-lock record is static, so locks left by earlier tests are
		// cleared.
		ShadowPowerManager.clearWakeLocks();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private BackgroundCIFumoService startSilentCheck() {
		return host.start(BackgroundCIFumoService.class, new Intent(host.app, BackgroundCIFumoService.class));
	}

	@Test
	public void silentCheckRunsTheFirmwareCheckAndStopsOnItsResult() throws Exception {
		BackgroundCIFumoService service = startSilentCheck();
		// The service's own screen lock, not one the session takes meanwhile.
		PowerManager.WakeLock screen = null;
		// Polls up to 500 times with 10 ms sleeps, because the mScreenOn field and its wakeLock
		// may be set only after start returns.
		for (int i = 0; i < 500 && screen == null; i++) {
			Object screenOn = ReflectionHelpers.getField(service, "mScreenOn");
			screen = screenOn == null ? null : ReflectionHelpers.getField(screenOn, "wakeLock");
			Thread.sleep(10);
		}
		assertTrue(screen.isHeld());
		// Stopping is how the service ends on the check's result.
		host.waitFor("the service to stop", () -> host.stopped(BackgroundCIFumoService.class));
		assertEquals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION, host.serviceActions.get(0));
		assertEquals(1, host.phone.fumoComplete);
		host.destroy(BackgroundCIFumoService.class);
		// Destroying the service must release the lock it took.
		assertFalse(screen.isHeld());
	}

	@Test
	public void failedCheckStopsTheSilentCheck() {
		CarrierHost.setNode("./Ext/Server/Result", "23"); // the server answers 407
		startSilentCheck();
		host.waitFor("the service to stop", () -> host.stopped(BackgroundCIFumoService.class));
		assertEquals(0, host.phone.fumoComplete);
	}

	@Test
	public void engineThatDoesNotStartStopsTheSilentCheck() {
		// Clearing both fields makes the engine look as if it was never started.
		ReflectionHelpers.setStaticField(DMEFacade.class, "mDmeRunning", false);
		ReflectionHelpers.setStaticField(DMEFacade.class, "mDmeInitParams", null);
		try {
			startSilentCheck();
			host.waitFor("the service to stop", () -> host.stopped(BackgroundCIFumoService.class));
		} finally {
			// mDmeRunning is set back even if the wait times out, so later tests see a running
			// engine.
			ReflectionHelpers.setStaticField(DMEFacade.class, "mDmeRunning", true);
		}
		// The action is still sent, but no completion is counted.
		assertEquals(ActiveCareService.SPRINT_CI_FUMO_DEV_ACTION, host.serviceActions.get(0));
		assertEquals(0, host.phone.fumoComplete);
	}
}
