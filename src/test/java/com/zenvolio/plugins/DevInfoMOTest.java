/*
 * Sets build and telephony values through Robolectric shadows, then checks that DevInfoMO, reached
 * through devCtlEx, returns each value unchanged for its node path. The line number and subscriber
 * ID sit under the Ext/ZenvoLio subtree. Exec on a read-only node answers IPTH_HAL_NOT_SUPPORTED
 * instead of a value.
 */
package com.zenvolio.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.DMEFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DevInfoMOTest {

	@Test
	public void getAnswersBuildAndPhoneValues() {
		new DevInfoMO().resetInstance();
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Rocket 2");
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("990000862471854");
		tm.setLine1Number("9135551234");
		tm.setSubscriberId("310120123456789");

		// Every devCtlEx call names the plugin by its fully qualified class name.
		String group = DevInfoMO.class.getName();
		assertEquals("Acme", DMEFacade.devCtlEx(group, "Get", "/Man", null));
		assertEquals("Rocket 2", DMEFacade.devCtlEx(group, "Get", "/Mod", null));
		assertEquals("990000862471854", DMEFacade.devCtlEx(group, "Get", "/DevId", null));
		assertEquals("9135551234", DMEFacade.devCtlEx(group, "Get", "/Ext/ZenvoLio/DialingNumber", null));
		assertEquals("310120123456789", DMEFacade.devCtlEx(group, "Get", "/Ext/ZenvoLio/IMSI", null));
		// Exec is refused even though an argument is supplied.
		assertEquals("IPTH_HAL_NOT_SUPPORTED", DMEFacade.devCtlEx(group, "Exec", "/Man", "c1"));
	}
}
