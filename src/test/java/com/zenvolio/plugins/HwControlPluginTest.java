/*
 * Checks that HwControlPlugin's Exec operation nodes switch Wi-Fi and Bluetooth on and off, with
 * each Exec answering "true". Each Enabled node then reads the state set by the Exec just before
 * it. No shadow is prepared, so Robolectric's default managers hold the states. A Get under a
 * radio node the plugin does not know answers IPTH_HAL_INVALID_PARAMETER.
 */
package com.zenvolio.plugins;

import static org.junit.Assert.assertEquals;

import com.zenvolio.innodme.DMEFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwControlPluginTest {

	@Test
	public void execTurnsWifiAndBluetoothOnAndOff() {
		new HwControlPlugin().resetInstance();
		String group = HwControlPlugin.class.getName();
		assertEquals("true", DMEFacade.devCtlEx(group, "Exec", "/WLAN/Operations/Enable", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Get", "/WLAN/Enabled", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Exec", "/WLAN/Operations/Disable", null));
		assertEquals("false", DMEFacade.devCtlEx(group, "Get", "/WLAN/Enabled", null));

		assertEquals("true", DMEFacade.devCtlEx(group, "Exec", "/Bluetooth/Operations/Enable", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Get", "/Bluetooth/Enabled", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Exec", "/Bluetooth/Operations/Disable", null));
		assertEquals("false", DMEFacade.devCtlEx(group, "Get", "/Bluetooth/Enabled", null));
		// An unknown radio counts as a bad parameter, not as a missing node.
		assertEquals("IPTH_HAL_INVALID_PARAMETER", DMEFacade.devCtlEx(group, "Get", "/NFC/Enabled", null));
	}
}
