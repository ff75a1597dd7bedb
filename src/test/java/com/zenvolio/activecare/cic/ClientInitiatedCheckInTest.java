/*
 * Runs the client-initiated check-in against a CheckInServer serving files from a temporary
 * folder, with the app's host preference pointed at it. Setup removes the stored alarm info and
 * reruns the app-start hook so both alarms are armed afresh, recording the clock around that
 * start. Tests write descriptors with serve, fire an armed alarm with fire, then join the task
 * threads with waitForTasks before checking the scheduled alarms, the stored AlarmInfo and the
 * service intents the task started. Where a raw reply is needed, a one-shot ServerSocket on
 * loopback replaces the server as host.
 */
package com.zenvolio.activecare.cic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.stubs.CheckInServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The check-in from its alarms against the stubs/ check-in server on 127.0.0.1, which the
 * CIC_HOST_NAME preference points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientInitiatedCheckInTest {

	/**
	 * One day in ms: the app-start alarms may be spread by up to a day, and policy frequencies
	 * count in days.
	 */
	private static final long DAY_MS = 86400000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context ctx;
	private CheckInServer server;
	/**
	 * Clock readings before and after the app start in setup; alarms it armed must fall inside
	 * this window plus their offset.
	 */
	private long startBefore;
	private long startAfter;

	@Before
	public void startFromConfiguration() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// A new process: the app's start only initialises the engine; the check-in starts it.
		waitForTasks();
		// The app start's check-in task arms the alarms from the configuration when none are stored.
		PersistentStore.remove(AlarmInfo.serialVersionUID);
		startBefore = System.currentTimeMillis();
		ClientInitiatedCheckIn.callMeOnCreateOfApplication();
		waitForTasks();
		startAfter = System.currentTimeMillis();
		// Port 0 picks a free port, which is read back for the host URL; descriptors are served
		// from the temporary folder at their URL path, where serve writes them.
		server = new CheckInServer(folder.getRoot(), 0);
		setHost("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() throws Exception {
		waitForTasks();
		server.stop();
		// Removed again so the next test's setup starts with no stored alarm info.
		PersistentStore.remove(AlarmInfo.serialVersionUID);
	}

	@Test
	public void appStartArmsBothAlarmsWithConfiguredFrequencyPlusSpread() {
		// The configured frequencies are in seconds; the upper bound adds a day for the random
		// spread the start's task adds.
		long checkIn = Long.parseLong(ctx.getString(R.string.STR_CIC_CHECK_IN_FREQUENCY)) * 1000;
		long policy = Long.parseLong(ctx.getString(R.string.STR_CIC_POLICY_FREQUENCY)) * 1000;
		assertArmedWithin(AlarmReceiver.class, startBefore + checkIn, startAfter + checkIn + DAY_MS);
		assertArmedWithin(PolicyAlarmReceiver.class, startBefore + policy, startAfter + policy + DAY_MS);
	}

	/** The alarm alone: nothing has read the engine before its task asks for the descriptor. */
	@Test
	public void updateAvailableStartsDeviceInitiatedUpdate() throws Exception {
		// A raw socket with backlog 1 lets the test read the exact request line and write a
		// hand-made reply; the 20 s timeout fails the test if no request arrives.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			peer.setSoTimeout(20000);
			setHost("http://127.0.0.1:" + peer.getLocalPort());
			fire(AlarmReceiver.class);
			try (Socket request = peer.accept()) {
				String asked = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8")).readLine();
				assertEquals("GET " + new URL(PrepareURL.ForCheckIn()).getPath() + " HTTP/1.1", asked);
				// Content-Length 15 matches the 15 bytes of "CheckInVer=1.0\n"; this reply is what
				// leads the task to start the device-initiated FOTA action.
				request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 15\r\n"
						+ "Connection: close\r\n\r\nCheckInVer=1.0\n").getBytes("UTF-8"));
			}
		}
		waitForTasks();
		assertTrue(startedServiceActions().contains(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION));
	}

	@Test
	public void noUpdateStartsTheTerminationTimer() throws Exception {
		// Termination timers already running, so the check below counts only the timer this
		// check-in adds.
		List<Thread> timersBefore = Sessions.appEndTimers();
		serve(PrepareURL.ForCheckIn(), "CheckInVer=0\n");
		fire(AlarmReceiver.class);
		waitForTasks();
		List<Thread> timers = Sessions.appEndTimers();
		// The timer can appear after the task thread has ended, so up to 50 polls of 100 ms wait
		// for the list to grow.
		for (int i = 0; i < 50 && timers.size() <= timersBefore.size(); i++) {
			Thread.sleep(100);
			timers = Sessions.appEndTimers();
		}
		// Disarmed before asserting, so a failing assertion does not leave a timer that would end
		// the process.
		Sessions.disarmAppEnd();
		assertEquals(timersBefore.size() + 1, timers.size());
		assertFalse(startedServiceActions().contains(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION));
	}

	@Test
	public void policyAlarmAppliesCheckinFreqToTheCheckInAlarm() throws Exception {
		String policy = PrepareURL.ForCheckInPolicy();
		serve(policy, "CheckInVer=1.0\nCheckinFreq=60\n");
		long before = System.currentTimeMillis();
		fire(PolicyAlarmReceiver.class);
		waitForTasks();
		long after = System.currentTimeMillis();
		// CheckinFreq counts days: 60 days from the policy run, with a day of slack on the upper
		// bound.
		ScheduledAlarm rescheduled = assertArmedWithin(AlarmReceiver.class, before + 60 * DAY_MS, after + 61 * DAY_MS);
		assertEquals(60 * 86400L, storedAlarmInfo().getCheckInFrequencyInterval());

		// Lowering the frequency to 10 days must not move the alarm already armed for 60.
		serve(policy, "CheckInVer=1.0\nCheckinFreq=10\n");
		fire(PolicyAlarmReceiver.class);
		waitForTasks();
		assertEquals(rescheduled.getTriggerAtMs(), alarm(AlarmReceiver.class).getTriggerAtMs());

		// A frequency of 0 cancels the check-in alarm and stores a zero interval.
		serve(policy, "CheckInVer=1.0\nCheckinFreq=0\n");
		fire(PolicyAlarmReceiver.class);
		waitForTasks();
		assertNull(alarm(AlarmReceiver.class));
		assertEquals(0, storedAlarmInfo().getCheckInFrequencyInterval());
	}

	@Test
	public void missingDescriptorOrUnreachableServerSkipsTheCheckInAndKeepsTheAlarm() throws Exception {
		// The stored interval in ms; each skipped check-in must re-arm at exactly now plus this,
		// with no spread.
		long interval = storedAlarmInfo().getCheckInFrequencyInterval() * 1000;
		for (int attempt = 0; attempt < 2; attempt++) {
			// The first attempt finds the server up but no descriptor served; the second finds the
			// server stopped, so the connection fails.
			if (attempt == 1) {
				server.stop();
			}
			long before = System.currentTimeMillis();
			fire(AlarmReceiver.class);
			waitForTasks();
			long after = System.currentTimeMillis();
			assertArmedWithin(AlarmReceiver.class, before + interval, after + interval);
		}
		assertFalse(startedServiceActions().contains(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION));
	}

	@Test
	public void checkInStoppedWhileUnderwayLeavesTheNextCheckInRunning() throws Exception {
		serve(PrepareURL.ForCheckIn(), "CheckInVer=1.0\n");
		// A socket that accepts but never answers keeps the check-in waiting on its request while
		// it is stopped.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			stalled.setSoTimeout(20000);
			setHost("http://127.0.0.1:" + stalled.getLocalPort());
			fire(AlarmReceiver.class);
			try (Socket request = stalled.accept()) {
				// Stopped while the task waits on the unanswered request; closing the socket
				// afterwards releases it.
				ClientInitiatedCheckIn.stopCheckInIfUnderway();
			}
		}
		waitForTasks();
		// Back to the real server, which still holds the descriptor served at the start, so the
		// next alarm must run a full check-in.
		setHost("http://127.0.0.1:" + server.getPort());
		fire(AlarmReceiver.class);
		waitForTasks();
		assertTrue(startedServiceActions().contains(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION));
	}

	private void setHost(String host) {
		// commit writes synchronously, so the host is stored before any alarm's task reads it.
		ctx.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putString("CIC_HOST_NAME", host).commit();
	}

	private void serve(String url, String descriptor) throws Exception {
		// The descriptor goes at the URL's path inside the served folder, so serving a URL creates
		// exactly the file that request fetches.
		File file = new File(folder.getRoot(), new URL(url).getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), descriptor.getBytes("UTF-8"));
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Returns the first alarm whose pending intent names the receiver class, or null when none is
	 * armed.
	 */
	private ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	private ScheduledAlarm assertArmedWithin(Class<?> receiver, long from, long to) {
		ScheduledAlarm alarm = alarm(receiver);
		assertNotNull(receiver.getSimpleName() + " armed", alarm);
		assertTrue(alarm.getTriggerAtMs() + " not in " + from + ".." + to, alarm.getTriggerAtMs() >= from && alarm.getTriggerAtMs() <= to);
		return alarm;
	}

	private void fire(Class<?> receiver) {
		ScheduledAlarm alarm = alarm(receiver);
		assertNotNull(receiver.getSimpleName() + " armed", alarm);
		// Fires the pending intent, then idles the main looper so the receiver runs and starts its
		// task.
		shadowOf(alarmManager()).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlarmInfo storedAlarmInfo() throws Exception {
		return (AlarmInfo) PersistentStore.get(AlarmInfo.serialVersionUID);
	}

	private List<String> startedServiceActions() {
		List<String> actions = new ArrayList<String>();
		// Drains the queue of started services, so a later call only sees services started since.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private static void waitForTasks() throws InterruptedException {
		// Joins every thread named CICTask or PolicyTask, up to 30 s each; a task that starts
		// after this snapshot of threads is not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("CICTask".equals(thread.getName()) || "PolicyTask".equals(thread.getName())) {
				thread.join(30000);
			}
		}
	}
}
