/*
 * Switches Wi-Fi on or off and saves or restores a WiFiState.
 */
package com.zenvolio.activecare.defer;

public interface IWiFiController {
  WiFiState restorePreviousState();
  boolean enable();
  boolean disable();
  boolean wasEnabled();
  boolean isEnabled();
	void storeCurrentState(WiFiState aState);
}
