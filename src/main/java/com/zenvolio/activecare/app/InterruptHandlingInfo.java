package com.zenvolio.activecare.app;

/**
 * This class stores information used for Interrupt Handling in DM Session.
 */
public class InterruptHandlingInfo {
	/**
	 * Both fields start at 0 and accept any value without checks.
	 */
	private int phoneCallStatus = 0;
	private int reserved = 0;

	public void setPhoneCallStatus(int phoneCallStatus) {
		this.phoneCallStatus = phoneCallStatus;
	}

	public int getPhoneCallStatus() {
		return phoneCallStatus;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public int getReserved() {
		return reserved;
	}
}
