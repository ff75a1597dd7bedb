package com.zenvolio.activecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.activecare.ui.DeviceUpToDate;
import com.zenvolio.activecare.ui.DlgFumoDownload;
import com.zenvolio.activecare.ui.DlgUpdateResult;
import com.zenvolio.activecare.ui.DlgWifiSwitch;
import com.zenvolio.activecare.ui.DownloadProgressInfo;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.ui.MainScreen;
import com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.ui.UserAlert;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.HiddenMenu;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.stubs.ShadowRecoverySystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The user's check for updates, from the launcher as a person does it, against the engine
 * stand-in with the tree values each test sets. The test plays the device: it starts the
 * activities and services the app asks for, keeps the front task, and destroys what finishes.
 * Screens go to target/screens/job_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRecoverySystem.class)
public class UserUpdateJobTest {

	private static final String FLASH = "./FwUpdate/Flash/";

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	private final ComponentName home = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final Map<Class<?>, Service> services = new HashMap<>();
	private long clock = System.nanoTime();

	@Before
	public void device() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		shadowOf(app).grantPermissions(Manifest.permission.REBOOT);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// The app tells networks apart by their type names, which Robolectric's leave out.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ReflectionHelpers.setField(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mTypeName", "MOBILE");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The engine starts as the app starts it before a session; the tree then takes the test's values.
		DMEFacade.startEngineNative();
		// Network intelligence on: the check runs over Wi-Fi without asking to turn it off.
		tree("./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence", "true");
		tree("./Ext/Server/Delay", "300");
	}

	@After
	public void cleanUp() throws Exception {
		// What the app still runs (a session, the check after an update) ends first.
		for (int quiet = 0, i = 0; quiet < 10 && i < 1500; i++) {
			settle();
			quiet = DMEFacade.numberOfSessionsNative() > 0 || running("ActiveCareService$ProcessSessionRequest",
					"DMEFacade$1", "MainScreen$CheckForUpdateInBackGround") != null ? 0 : quiet + 1;
			Thread.sleep(30);
		}
		destroyProgressService();
		// A cancelled download's mark lasts until the process ends, which the app does two minutes on.
		ReflectionHelpers.setStaticField(DMENativeInterface.class, "isUserCancelDownload", false);
		// ApplicationManager.checkAndTerminateApplication ends the process two minutes on; its own
		// guard (the hidden menu showing) keeps it from doing so when woken now.
		HiddenMenu.isActive = true;
		try {
			Thread t;
			for (int i = 0; i < 10 && (t = running("ApplicationManager$TerminateApplication", "DlgFumoDownload$DownloadServiceThread")) != null; i++) {
				t.interrupt();
				t.join(10000);
			}
		} finally {
			HiddenMenu.isActive = false;
		}
		PersistentStore.closeDataBase();
	}

	@Test
	public void noPackageOfferedShowsUpToDate() throws Exception {
		tree(FLASH + "PkgVersion", "");
		launch();
		Dialog upToDate = await(() -> shown(DeviceUpToDate.class));
		Screens.save(upToDate.getWindow().getDecorView(), "job_up_to_date");
		await(() -> !app.isActiveSession());
	}

	@Test
	public void withWifiOnYesTurnsItOffAndChecks() throws Exception {
		tree("./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence", "false");
		tree(FLASH + "PkgVersion", "");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		launch();
		Dialog ask = await(() -> shown(DlgWifiSwitch.class));
		Screens.save(ask.getWindow().getDecorView(), "job_wifi_switch");
		ask.findViewById(R.id.BTN_WIFI_YES).performClick();
		await(() -> shown(DeviceUpToDate.class));
		await(() -> !app.isActiveSession());
	}

	@Test
	public void packageThatCannotBeFetchedShowsTheDownloadError() throws Exception {
		offer(300 * 1024);
		tree(FLASH + "DownloadAndUpdate/PkgURL", new File(app.getCacheDir(), "missing.zip").getAbsolutePath());
		launch();
		await(() -> front(ConfirmDownloadScreen.class)).findViewById(R.id.BTN_DOWNLOAD_AND_INSTALL).performClick();
		// The alert's own timer may close it as soon as it came up.
		Dialog error = await(() -> ShadowDialog.getShownDialogs().stream().filter(UserAlert.class::isInstance).findFirst().orElse(null));
		Screens.save(error.getWindow().getDecorView(), "job_download_error");
		assertEquals(app.getStringForErrorCode(411), text(error.getWindow().getDecorView(), R.id.TXT_COMMON_MSG));
	}

	@Test
	public void failedInstallShowsTheEnginesErrorCode() throws Exception {
		install();
		// The device restarts on the old firmware.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Dialog result = await(() -> shown(DlgUpdateResult.class));
		Screens.save(result.getWindow().getDecorView(), "job_update_failed");
		assertTrue(text(result.getWindow().getDecorView(), R.id.TXT_FAILURE_TIMESTAMP).startsWith("Error 410 "));
		result.findViewById(R.id.BTN_OK_COMMON).performClick();
		await(() -> !app.isActiveSession() && BackgroundActivity.getUserResponseUpdateAlertID() == -1);
	}

	@Test
	public void packageOfferedIsDownloadedAndInstalled() throws Exception {
		install();

		// The device restarts on the new firmware; the boot starts the recovery session.
		ShadowBuild.setVersionRelease("2.0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Dialog result = await(() -> shown(DlgUpdateResult.class));
		Screens.save(result.getWindow().getDecorView(), "job_update_result");
		assertEquals("2.0", DMEFacade.getFwVNative());
		result.findViewById(R.id.BTN_OK_COMMON).performClick();
		await(() -> !app.isActiveSession() && BackgroundActivity.getUserResponseUpdateAlertID() == -1);
	}

	/** From the launcher to the restart into recovery: the offer confirmed, downloaded, installed. */
	private void install() throws Exception {
		offer(300 * 1024);
		launch();
		ConfirmDownloadScreen confirm = await(() -> front(ConfirmDownloadScreen.class));
		Screens.save(confirm, "job_confirm_download");
		assertTrue(text(confirm, R.id.UPDATE_AVAILABLE_UPDATE_INFO).contains("300 KB"));
		assertEquals("Fixes the camera.", text(confirm, R.id.UPDATE_PACKAGE_DESCRIPTION));
		confirm.findViewById(R.id.BTN_DOWNLOAD_AND_INSTALL).performClick();

		Dialog download = await(() -> shown(DlgFumoDownload.class));
		// The person taps the status bar's progress as it comes up: DownloadProgressInfo shows the
		// download. Tapped once the download has ended, it would open over the install prompt.
		await(() -> notification()).contentIntent.send();
		Activity info = await(() -> created(DownloadProgressInfo.class));
		View bar = await(() -> statusBarProgress());
		Screens.save(download.getWindow().getDecorView(), "job_download_dialog");
		Screens.save(bar, "job_status_bar_progress");
		assertTrue(text(bar, R.id.progress_percent_text).matches("\\d+%"));
		Screens.save(info, "job_download_info");

		// The install prompt comes up, or, when no screen of the app is current, its notification.
		Object prompt = await(() -> front(UpdateScreen.class) != null ? front(UpdateScreen.class) : updateNotification());
		if (prompt instanceof Notification) {
			((Notification) prompt).contentIntent.send();
		}
		UpdateScreen update = await(() -> front(UpdateScreen.class));
		Screens.save(update, "job_update_screen");
		update.findViewById(R.id.BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE).performClick();
		// The recovery command is kept just before the restart is asked for, on the engine's thread.
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		await(() -> !shadowOf(pm).getRebootReasons().isEmpty());
		assertEquals("--update_package=" + new File(DMEFacade.getPkgPathNative()).getCanonicalPath(), ShadowRecoverySystem.command);
		assertEquals(Collections.singletonList("recovery-update"), shadowOf(pm).getRebootReasons());
	}

	@Test
	public void cancelEndsTheCheckAndTheDownload() throws Exception {
		offer(300 * 1024);
		tree("./Ext/Server/Delay", "5000");
		MainScreen main = launch();
		// The check is under way: the server exchange has started.
		await(() -> app.isActiveSession() && app.getActiveSession().getAction() == 1);
		main.findViewById(R.id.BTN_MS_DM_CANCEL).performClick();
		await(() -> !app.isActiveSession() && DMEFacade.numberOfSessionsNative() == 0);
		settle();
		assertNull(front(ConfirmDownloadScreen.class));
		assertFalse(new File(DMEFacade.getPkgPathNative()).exists());
		Screens.save(main, "job_check_cancelled");
		main.onBackPressed();

		tree("./Ext/Server/Delay", "300");
		launch();
		await(() -> front(ConfirmDownloadScreen.class)).findViewById(R.id.BTN_DOWNLOAD_AND_INSTALL).performClick();
		await(() -> shown(DlgFumoDownload.class)).findViewById(R.id.BTN_DOWNLOAD_CANCEL).performClick();
		await(() -> !app.isActiveSession());
		assertFalse(DMEFacade.isPkgExisting());
		assertFalse(new File(DMEFacade.getPkgPathNative()).exists());
		// The closed dialog stops asking for the download's progress.
		await(() -> running("DlgFumoDownload$DownloadServiceThread") == null);
	}

	@Test
	public void offerClosedWithoutAChoiceDownloadsNothing() throws Exception {
		offer(300 * 1024);
		launch();
		ConfirmDownloadScreen confirm = await(() -> front(ConfirmDownloadScreen.class));
		// The system takes the screen back before the person chose.
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == confirm) {
				c.pause().stop().destroy();
			}
		}
		await(() -> !app.isActiveSession());
		assertNull(shown(DlgFumoDownload.class));
		assertFalse(DMEFacade.isPkgExisting());
	}

	// --- the update the server offers, through the engine stand-in's tree

	private void offer(int size) throws Exception {
		File pkg = new File(app.getCacheDir(), "update-2.0.zip");
		try (FileOutputStream out = new FileOutputStream(pkg)) {
			out.write(new byte[size]);
		}
		tree("./DevDetail/FwV", "1.0");
		tree(FLASH + "PkgName", "Update 2.0");
		tree(FLASH + "PkgVersion", "2.0");
		tree(FLASH + "Ext/Description", "Fixes the camera.");
		tree(FLASH + "DownloadAndUpdate/PkgURL", pkg.getAbsolutePath());
	}

	private static void tree(String node, String value) {
		assertEquals(0, DMEFacade.mtreeSetNative(node, value, 4, true));
	}

	// --- the device: what the system does for the app

	private MainScreen launch() throws Exception {
		show(new Intent(app, MainMenuActivity.class));
		return await(() -> front(MainScreen.class));
	}

	private void show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activities.add(Robolectric.buildActivity(cls, intent));
		setFront(intent.getComponent());
		activities.get(activities.size() - 1).setup();
	}

	/** Lets the device's time pass and starts, stops and destroys what the app asked for. */
	private void settle() throws Exception {
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
		clock = now;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			show(i);
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Class<?> cls = Class.forName(i.getComponent().getClassName());
			Service s = services.get(cls);
			if (s == null) {
				s = Robolectric.buildService(cls.asSubclass(Service.class), i).create().get();
				services.put(cls, s);
			}
			s.onStartCommand(i, 0, 1);
		}
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			if (NotifyingDownloadProgressBarService.class.getName().equals(i.getComponent().getClassName())) {
				destroyProgressService();
			}
		}
		Service progress = services.get(NotifyingDownloadProgressBarService.class);
		if (progress != null && shadowOf(progress).isStoppedBySelf()) {
			destroyProgressService();
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		ComponentName front = home;
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isFinishing()) {
				front = c.get().getComponentName();
			}
		}
		setFront(front);
	}

	/** ActiveCareService, whose end ends the process, runs on as the process does. */
	private void destroyProgressService() {
		Service s = services.remove(NotifyingDownloadProgressBarService.class);
		if (s != null) {
			s.onDestroy();
		}
	}

	private void setFront(ComponentName cn) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = cn;
		task.topActivity = cn;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private <T extends Activity> T front(Class<T> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing()) {
				return cls.isInstance(a) ? cls.cast(a) : null;
			}
		}
		return null;
	}

	/** The last activity of this class that came up, finished or not. */
	private <T extends Activity> T created(Class<T> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (cls.isInstance(activities.get(i).get())) {
				return cls.cast(activities.get(i).get());
			}
		}
		return null;
	}

	private static Dialog shown(Class<? extends Dialog> cls) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (cls.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(R.layout.status_bar_download_progressbar);
	}

	/** The download notification as the status bar shows it, once it shows a percentage. */
	private View statusBarProgress() {
		Notification n = notification();
		if (n == null) {
			return null;
		}
		FrameLayout bar = new FrameLayout(app);
		bar.addView(n.contentView.apply(app, bar));
		bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		bar.layout(0, 0, 320, bar.getMeasuredHeight());
		return bar.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE ? bar : null;
	}

	private Notification updateNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			if (i != null && UpdateScreen.class.getName().equals(i.getComponent().getClassName())) {
				return n;
			}
		}
		return null;
	}

	/** A thread running code of one of these classes, or null. */
	private static Thread running(String... classes) {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				for (String cls : classes) {
					if (frame.getClassName().endsWith(cls)) {
						return t.getKey();
					}
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private <T> T await(Callable<T> what) throws Exception {
		for (int i = 0; i < 1500; i++) {
			settle();
			T t = what.call();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
