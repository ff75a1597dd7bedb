/*
 * Boots the app with a saved download session in state 4, runs the service that the boot broadcast
 * starts, and checks that the download waits on the fee notice and resumes once its yes button is
 * clicked. The boot broadcast has to be delivered on the main looper before the started service
 * can be fetched. The package file's length is sampled around a short pause twice: it must not
 * grow while the notice is open and must grow after it is accepted.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.ui.BackgroundActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A download paused when the power went goes on after boot over mobile data once the user accepts
 * the fee notice (DlgFeeNotice, 111). Its own class: the engine stand-in loads its files once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeeNoticeTest.PausedDownload.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeeNoticeTest {

	/**
	 * Reuses the cut-off download setup but reports saved state 4, so the session restored at boot
	 * starts paused instead of running.
	 */
	public static class PausedDownload extends BootRecoveryTest.CutOffDownload {
		@Override
		protected int savedState() {
			return 4;
		}
	}

	@After
	public void end() throws Exception {
		// Runs after every test, whether it passed or failed, so the session the test started is
		// ended before the next one.
		Sessions.end();
	}

	@Test
	public void pausedDownloadGoesOnOverMobileDataOnceTheFeeIsAccepted() throws Exception {
		ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records started services, so the intent the boot receiver queued is
		// taken and run by hand with start id 1.
		Robolectric.buildService(ActiveCareService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		Intent shown = Sessions.awaitDialog(app, 111);
		assertEquals("paused until accepted", 4, app.getActiveSession().getState());
		File pkg = new File(app.getDir("dme", 0), "ipth_package.bin");
		long size = pkg.length();
		// A 200 ms pause gives a running download time to grow the file; an unchanged length shows
		// nothing was written while the notice was open.
		Thread.sleep(200);
		assertEquals(size, pkg.length());

		// Opening the background activity with the intent that asked for dialog 111 is what shows
		// the notice in the test.
		Robolectric.buildActivity(BackgroundActivity.class, shown).create();
		Dialog notice = ShadowDialog.getLatestDialog();
		Sessions.save(notice, "fee_notice_111");
		notice.findViewById(R.id.BTN_YES_FOR_FEE_NOTICE).performClick();
		// The click posts its work to the main looper; idling runs that work before the session
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("accepted: the download goes on", 3, app.getActiveSession().getState());
		Thread.sleep(200);
		assertTrue(pkg.length() > size);
	}
}
