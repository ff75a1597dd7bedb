/*
 * A Throwable that holds the IWiFiController passed to its constructor.
 */
package com.zenvolio.activecare.defer;

public class ACDeferException extends Throwable {
	
	private IWiFiController mWiFiController;

	public ACDeferException(IWiFiController aWifiController) {
		mWiFiController = aWifiController;
	}
}
