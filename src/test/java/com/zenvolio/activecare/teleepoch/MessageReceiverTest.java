/*
 * Each test starts a session by broadcasting SPRINT_CI_DC_HFA_INTENT and waits until dialog 113
 * shows. It then sends one of MessageReceiver's actions. assertSessionCancelled waits for all
 * sessions to end and checks that dcComplete stayed 0 and that neither dialog 115 nor dialog 122
 * appeared.
 */
package com.zenvolio.activecare.teleepoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.zenvolio.activecare.CarrierHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's DM broadcasts during a CI-DC session on the engine stand-in: the emergency call and
 * the cancel both end the session without an activation result.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private final CarrierHost host = new CarrierHost();

	@Before
	public void startLongSession() {
		// A large server delay keeps the session open long enough for the test's broadcast to
		// arrive while it runs.
		CarrierHost.setNode("./Ext/Server/Delay", "5000");
		CarrierHost.setNode("./Ext/Server/Result", "0");
		host.app.sendBroadcast(new Intent("com.zenvolio.activecare.SPRINT_CI_DC_HFA_INTENT"));
		host.waitForDialog(113);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Shared ending for both tests: the session must end without any completion being reported.
	 */
	private void assertSessionCancelled() {
		host.waitForSessionsEnd();
		assertEquals(0, host.phone.dcComplete);
		assertFalse(host.shown(115) || host.shown(122));
	}

	@Test
	public void emergencyCancelsTheSessionAndOpensTheDialerForTheDialog() {
		// As the start dialog's emergency button sends it.
		host.app.sendBroadcast(new Intent(MessageReceiver.Emergency_Action).putExtra("DialogID", host.dialogId(0)));
		// The dialer starts asynchronously, so waitFor polls until an activity intent has been
		// recorded before reading it.
		host.waitFor("the emergency dialer", () -> !host.activities.isEmpty());
		Intent dialer = host.activities.get(0);
		assertEquals("com.android.phone.EmergencyDialer", dialer.getComponent().getClassName());
		assertEquals("hfa", dialer.getStringExtra("type"));
		// Dialog 113 marks the dialer with hfavalue "1", the same value BackgroundActivityTest
		// expects for that dialog.
		assertEquals("1", dialer.getStringExtra("hfavalue"));
		assertSessionCancelled();
	}

	@Test
	public void cancelEndsTheSession() {
		host.app.sendBroadcast(new Intent(MessageReceiver.CancelSession_Action));
		assertSessionCancelled();
	}
}
