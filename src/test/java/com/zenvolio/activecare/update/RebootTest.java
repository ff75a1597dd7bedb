package com.zenvolio.activecare.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.OneShotAlarm;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * DEVICE_BOOTED with a deferred update: ActiveCareService's boot path runs
 * updateModuleRebootHandler, which re-arms the reminder, or cleans up when the install had been
 * agreed to. A device-initiated check is pending too, so the service queues it behind the update
 * session and starts no engine session here.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {

	private static final String CHECK_PENDING = "./FwUpdate/Flash/Ext/CheckPending";

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void closeStore() throws ApplicationException {
		DMEFacade.mtreeSetNative(CHECK_PENDING, "false", 4, true);
		PersistentStore.closeDataBase();
	}

	private void boot(ServiceController<ActiveCareService> service, int queued) throws InterruptedException {
		service.startCommand(0, queued);
		for (int i = 0; i < 200 && app.getQueuedSessionsCount() < queued; i++)
			Thread.sleep(50);
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().contains("ProcessSessionRequest"))
					t.join(10000);
		assertEquals(queued, app.getQueuedSessionsCount());
	}

	@Test
	public void bootReArmsThePendingReminderOrCleansUpAfterAnAgreedInstall() throws Exception {
		Updates.restartEngine(app);
		DMEFacade.mtreeSetNative(CHECK_PENDING, "true", 4, true);
		Updates.session(app, 201, 3, 4);
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - 25 * 3600 * 1000L);
		ServiceController<ActiveCareService> service = Robolectric.buildService(ActiveCareService.class,
				new Intent(ActiveCareService.DEVICE_BOOTED_ACTION)).create();

		boot(service, 1);
		long delay = Updates.alarm(app, OneShotAlarm.class).getTriggerAtMs() - System.currentTimeMillis();
		assertEquals("the mandatory package's hourly reminder", 3600, delay / 1000.0, 2);
		assertNotNull(app.getPersistentDeferPolicy60());

		app.updateManager().setApplyUpdateTag(true);
		boot(service, 2);
		assertNull(app.getPersistentDeferPolicy60());
		assertNull(app.getPersistableUpdateInfo());
	}
}
