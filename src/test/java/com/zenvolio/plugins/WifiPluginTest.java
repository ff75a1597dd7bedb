/*
 * Walks WifiPlugin's WLAN-n nodes through devCtlEx. An Add with no value creates a node whose SSID
 * reads SSID_OPEN, Replace changes that SSID, and an empty path lists the nodes joined by slashes.
 * Delete then removes one node.
 */
package com.zenvolio.plugins;

import static org.junit.Assert.assertEquals;

import com.zenvolio.innodme.DMEFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiPluginTest {

	@Test
	public void addReplaceListAndDeleteNetworks() {
		new WifiPlugin().resetInstance();
		String group = WifiPlugin.class.getName();
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/WLAN-1", null));
		assertEquals("SSID_OPEN", DMEFacade.devCtlEx(group, "Get", "/WLAN-1/SSID", null));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Replace", "/WLAN-1/SSID", "home"));
		assertEquals("home", DMEFacade.devCtlEx(group, "Get", "/WLAN-1/SSID", null));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/WLAN-2", null));
		assertEquals("WLAN-1/WLAN-2", DMEFacade.devCtlEx(group, "Get", "", null));

		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Delete", "/WLAN-1", null));
		// Right after the Delete, WLAN-1's SSID is not found. The listing and Get that follow
		// expect a WLAN-1 with the default SSID again, so these three assertions depend on their
		// order.
		assertEquals("IPTH_HAL_NOT_EXIST", DMEFacade.devCtlEx(group, "Get", "/WLAN-1/SSID", null));
		assertEquals("WLAN-1", DMEFacade.devCtlEx(group, "Get", "", null));
		assertEquals("SSID_OPEN", DMEFacade.devCtlEx(group, "Get", "/WLAN-1/SSID", null));
	}
}
