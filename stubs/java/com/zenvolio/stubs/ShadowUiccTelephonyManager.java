package com.zenvolio.stubs;

import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SIM card behind TelephonyManager's logical channels, which the phone's radio and
 * the card provide: a Robolectric shadow, which tests name in @Config(shadows = ...), that keeps
 * Robolectric's own TelephonyManager shadow for everything else. The card holds the carrier's OTA
 * applet: SELECT by its AID opens a channel; command 0xA2 with one data byte starts an update (01
 * profile, 02 PRL); command 0xA3 polls it and answers "ff" while the update runs, then the
 * update's outcome (01 done, 02 or 03 failed), each followed by status word 9000. How many polls
 * the update lasts and how it ends is the card's state, set by the test with setUpdate.
 */
@Implements(TelephonyManager.class)
public class ShadowUiccTelephonyManager extends ShadowTelephonyManager {

	public static final String OTA_APPLET_AID = "A00000003044F11566630101434931";

	private static final Set<Integer> openChannels = new HashSet<Integer>();
	private static int lastChannel = 0;
	private static String outcome = "01";
	private static int busyPolls = 0;
	private static String update = null;
	private static int polls = 0;

	/** How the next update ends, after how many polls answered "still running". */
	public static synchronized void setUpdate(String outcomeByte, int pollsWhileRunning) {
		outcome = outcomeByte;
		busyPolls = pollsWhileRunning;
	}

	/** The data byte of the update last started on the card, null when none was. */
	public static synchronized String startedUpdate() {
		return update;
	}

	/** A card with no channel open and no update started. */
	public static synchronized void resetCard() {
		openChannels.clear();
		lastChannel = 0;
		outcome = "01";
		busyPolls = 0;
		update = null;
		polls = 0;
	}

	/**
	 * No permission is checked here, unlike Android, where opening a logical channel needs
	 * MODIFY_PHONE_STATE or carrier privileges and a caller without them gets a SecurityException.
	 */
	@Implementation
	protected IccOpenLogicalChannelResponse iccOpenLogicalChannel(String aid) {
		synchronized (ShadowUiccTelephonyManager.class) {
			if (!OTA_APPLET_AID.equalsIgnoreCase(aid)) {
				return new IccOpenLogicalChannelResponse(IccOpenLogicalChannelResponse.INVALID_CHANNEL,
						IccOpenLogicalChannelResponse.STATUS_NO_SUCH_ELEMENT, null);
			}
			lastChannel = lastChannel % 19 + 1;
			openChannels.add(lastChannel);
			return new IccOpenLogicalChannelResponse(lastChannel, IccOpenLogicalChannelResponse.STATUS_NO_ERROR,
					new byte[] {(byte) 0x90, 0});
		}
	}

	@Implementation
	protected String iccTransmitApduLogicalChannel(int channel, int cla, int instruction, int p1, int p2, int p3,
			String data) {
		synchronized (ShadowUiccTelephonyManager.class) {
			if (!openChannels.contains(channel)) {
				return "";
			}
			if (instruction == 0xA2) {
				if (data == null || data.length() != p3 * 2) {
					return "6700";
				}
				update = data;
				polls = 0;
				return "9000";
			}
			if (instruction == 0xA3) {
				if (update == null) {
					return "6985";
				}
				return (polls++ < busyPolls ? "ff" : outcome) + "9000";
			}
			return "6D00";
		}
	}

	@Implementation
	protected boolean iccCloseLogicalChannel(int channel) {
		synchronized (ShadowUiccTelephonyManager.class) {
			return openChannels.remove(channel);
		}
	}
}
