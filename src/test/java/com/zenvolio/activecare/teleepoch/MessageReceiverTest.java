package com.zenvolio.activecare.teleepoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.CarrierHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's DM broadcasts during a CI-DC session on the engine stand-in: the emergency call and
 * the cancel both end the session without an activation result, as a network retry's last round does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private final CarrierHost host = new CarrierHost();

	@Before
	public void startLongSession() {
		CarrierHost.setNode("./Ext/Server/Delay", "5000");
		CarrierHost.setNode("./Ext/Server/Result", "0");
		host.app.sendBroadcast(new Intent("com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT"));
		host.waitForDialog(113);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private void assertSessionCancelled() {
		host.waitForSessionsEnd();
		assertEquals(0, host.phone.dcComplete);
		assertFalse(host.shown(115) || host.shown(122));
	}

	@Test
	public void emergencyCancelsTheSessionAndOpensTheDialerForTheDialog() {
		// As the start dialog's emergency button sends it.
		host.app.sendBroadcast(new Intent(MessageReceiver.Emergency_Action).putExtra("DialogID", host.dialogId(0)));
		host.waitFor("the emergency dialer", () -> !host.activities.isEmpty());
		Intent dialer = host.activities.get(0);
		assertEquals("com.android.phone.EmergencyDialer", dialer.getComponent().getClassName());
		assertEquals("hfa", dialer.getStringExtra("type"));
		assertEquals("1", dialer.getStringExtra("hfavalue"));
		assertSessionCancelled();
	}

	@Test
	public void cancelEndsTheSession() {
		host.app.sendBroadcast(new Intent(MessageReceiver.CancelSession_Action));
		assertSessionCancelled();
	}

	/**
	 * A network retry sends itself again every five seconds, four rounds in all, then its action;
	 * a finished retry starts the activation again four seconds on. The waits leave the main
	 * thread free.
	 */
	@Test
	public void retriesWaitWithoutHoldingTheMainThread() {
		host.app.sendBroadcast(new Intent(MessageReceiver.RetryNetworkErrorEvent)
				.putExtra("DM_Action", MessageReceiver.CancelSession_Action));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the next round waits", 1, sent(MessageReceiver.RetryNetworkErrorEvent));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(4, sent(MessageReceiver.RetryNetworkErrorEvent));
		assertSessionCancelled();

		host.dialogs.clear();
		host.app.sendBroadcast(new Intent(MessageReceiver.FinishRetryEvent).putExtra("IPTH_SESSION_TYPE", 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only the first start so far", 1, sent("com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		host.waitForDialog(113);
	}

	private long sent(String action) {
		return shadowOf(host.app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}
}
