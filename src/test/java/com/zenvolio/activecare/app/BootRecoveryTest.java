/*
 * Tests resuming a download that was cut off. CutOffDownload writes the disk state a power loss in
 * mid-download would leave, before ApplicationManager.onCreate runs: version preferences, a
 * 400000-byte random package, the engine tree copied from assets, the first half of the package as
 * the partial download, the engine's fumo.txt saying the download is under way, and a serialized
 * active session. The test checks that the app restored the session as type 5, delivers
 * BOOT_COMPLETED, runs the DEVICE_BOOTED command by hand, and polls the download percentage. The
 * first positive reading must be at least 50, and the partial file must have grown.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.DBObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BOOT_COMPLETED after a power loss cut a download off: the recovery session (type 5) restarts the
 * download where it stopped. Its own class: the engine stand-in loads its files once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootRecoveryTest.CutOffDownload.class)
public class BootRecoveryTest {
	/**
	 * Half of this, 200000 bytes, is written as the partial download, so resuming starts at 50%.
	 */
	private static final int SIZE = 400000;

	/** The device as the cut-off run left it: the app's stored session and the engine's files. */
	public static class CutOffDownload extends ApplicationManager {
		/** The download's state when the power went: 3 downloading. */
		protected int savedState() {
			// Passed as the state of the saved active session, which the test then expects the
			// resumed session to still have.
			return 3;
		}

		@Override
		public void onCreate() {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				// Stores the installed package's versionName and versionCode under the DME version
				// tags.
				getSharedPreferences("SharedPreferences", 0).edit().putString("DME_NAME_VERSION_TAG", pi.versionName)
						.putInt("DME_CODE_VERSION_TAG", pi.versionCode).commit();
				byte[] pkg = new byte[SIZE];
				// A fixed seed gives the same package bytes on every run.
				new Random(1).nextBytes(pkg);
				File source = new File(getFilesDir(), "update.bin");
				Files.write(source.toPath(), pkg);
				File wd = getDir("dme", 0);
				try (java.io.InputStream tree = getAssets().open("dme/dm_tree.txt")) {
					Files.copy(tree, new File(wd, "dm_tree.txt").toPath());
				}
				// Only the first half of the source is present, as the cut-off run left it.
				Files.write(new File(wd, "ipth_package.bin").toPath(), Arrays.copyOf(pkg, SIZE / 2));
				// The engine's record of the download: the state, the source path, and the
				// package's version, name, description and full size.
				Files.write(new File(wd, "fumo.txt").toPath(), ("state=downloading\nsource=" + source
						+ "\nversion=2.0\nname=Update 2.0\ndescription=Fixes\nsize=" + SIZE + "\n").getBytes());
				ActiveSessionInfo s = new ActiveSessionInfo();
				s.setActiveSessionInfo(null, 6, savedState(), 1, 3);
				// The full SIZE is recorded, not the half that was downloaded.
				s.setActiveSessionPkgInfo("Fixes", "Update 2.0", "Update 2.0", null, -1, SIZE);
				s.setAction(2);
				DBObject o = new DBObject();
				o.initDBObject(ActiveSessionInfo.serialVersionUID, s);
				// A single-entry Vector of DBObject, written with Java serialization to
				// ApplicationDataBase.db.
				Vector<DBObject> store = new Vector<DBObject>();
				store.add(o);
				try (ObjectOutputStream out = new ObjectOutputStream(
						new FileOutputStream(new File(getFilesDir(), "ApplicationDataBase.db")))) {
					out.writeObject(store);
				}
			} catch (Exception e) {
				// Any failure aborts the app's start rather than leaving it running on
				// half-written files.
				throw new RuntimeException(e);
			}
			// Called last, so every file above is already on disk when ApplicationManager starts;
			// the test expects the restored session as soon as the app exists.
			super.onCreate();
		}
	}

	@After
	public void disarm() throws Exception {
		Sessions.end();
	}

	@Test
	public void bootRestartsACutOffDownloadWhereItStopped() throws Exception {
		ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
		assertEquals("restored for recovery", 5, app.getActiveSession().getSessionType());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActiveCareService.DEVICE_BOOTED_ACTION, started.getAction());
		Robolectric.buildService(ActiveCareService.class, started).create().startCommand(0, 1);

		int first = 0;
		// Polls up to 2000 times with 5 ms sleeps for the first positive percentage. Since 200000
		// of 400000 bytes were already there, a resumed download reads 50 or more from its first
		// report.
		for (int i = 0; i < 2000 && first <= 0; i++) {
			Thread.sleep(5);
			first = DMENativeInterface.getFumoDownloadPercent();
		}
		assertTrue("the download goes on from half way, not from the start: " + first, first >= 50);
		assertEquals(2, app.getActiveSession().getAction());
		assertEquals(3, app.getActiveSession().getState());
		File pkg = new File(app.getDir("dme", 0), "ipth_package.bin");
		// Growth past SIZE / 2 shows the download appended to the partial file.
		assertTrue(pkg.length() > SIZE / 2);
	}
}
