/*
 * Holds strength, SSID and an enabled flag as private fields with no accessors.
 */
package com.zenvolio.activecare.defer;

public class WiFiState {
	private int mStrength;
	private String mSSID;
	private boolean mIsEnabled;
}
