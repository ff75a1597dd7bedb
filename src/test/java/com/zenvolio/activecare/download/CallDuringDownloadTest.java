package com.zenvolio.activecare.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.SessionInfo;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.DMEFacade;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A phone call and airplane mode during a device-initiated download, with the engine stand-in
 * downloading: each pauses the download and it resumes after.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDuringDownloadTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	private File pkg;

	@After
	public void endDownload() throws Exception {
		Sessions.end();
	}

	@Test
	public void callAndAirplaneModePauseTheDownloadAndItResumesAfter() throws Exception {
		File source = new File(app.getFilesDir(), "update.bin");
		Files.write(source.toPath(), new byte[2000000]);
		DMEFacade.startEngineNative();
		tree("./Ext/Server/Delay", "100");
		tree("./FwUpdate/Flash/PkgVersion", "2.0");
		tree("./FwUpdate/Flash/DownloadAndUpdate/PkgURL", source.getPath());
		// The engine writes the download to this path, so its length on disk shows how far the
		// download has got.
		pkg = new File(DMEFacade.getPkgPathNative());
		// the service listens to calls while it runs; a device-initiated session downloads unasked
		Robolectric.buildService(ActiveCareService.class).create();
		// The session is registered with the app before the engine starts it, so that
		// getActiveSession has a state to report in the asserts below.
		SessionInfo si = new SessionInfo();
		si.setSessionInfo(null, 7, 1, 2);
		app.addSession(si);
		DMENativeInterface.startSession(7, null);
		// Polls for up to 400 × 10 ms, about 4 s, until at least 3 % has arrived, so that each
		// interruption lands on a download already under way.
		for (int i = 0; i < 400 && DMENativeInterface.getFumoDownloadPercent() < 3; i++) {
			Thread.sleep(10);
		}
		// State 3 is the one assertGoesOn calls resumed, the state of a running download.
		assertEquals(3, app.getActiveSession().getState());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertPaused();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertGoesOn();
		assertFalse("the call is over", app.downloadManager().isPhoneCallActive());

		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		assertPaused();
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
		assertGoesOn();
	}

	private void assertPaused() throws Exception {
		// The call listener and the airplane-mode broadcast act on the main looper, so it is idled
		// before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("paused", 4, app.getActiveSession().getState());
		// The first wait lets any write already in flight finish, so the size taken next should
		// stay fixed for the following 200 ms.
		Thread.sleep(100);
		long size = pkg.length();
		Thread.sleep(200);
		assertEquals("nothing more arrives while paused", size, pkg.length());
	}

	private void assertGoesOn() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("resumed", 3, app.getActiveSession().getState());
		long size = pkg.length();
		Thread.sleep(200);
		assertTrue("the download goes on", pkg.length() > size);
	}

	private static void tree(String node, String value) {
		// A set that does not return 0 fails the test at once instead of letting the download run
		// against stale nodes.
		assertEquals(0, DMEFacade.mtreeSetNative(node, value, 4, false));
	}
}
