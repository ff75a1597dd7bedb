/*
 * Drives ApnPlugin only through DMEFacade.devCtlEx, against the stub telephony provider registered
 * under authority "telephony", a SIM operator of 310120 and a connected Wi-Fi network. It shows
 * that Add and Replace only stage leaf values: a Get still answers from the stored APN until Exec
 * on the APN node writes it. After that write, Mcc and Mnc read back as the operator's first and
 * last three digits. Delete on the node removes it, so the empty-path listing is empty again.
 */
package com.zenvolio.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.stubs.TelephonyCarriersProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApnPluginTest {

	@Test
	public void stageExecReadReplaceAndDeleteApn() {
		new ApnPlugin().resetInstance();
		Robolectric.setupContentProvider(TelephonyCarriersProvider.class, "telephony");
		Context ctx = RuntimeEnvironment.getApplication();
		// The Mcc and Mnc checked later come from this operator string: "310120" splits into 310
		// and 120.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310120");
		// with Wi-Fi up, the plugin does not wait for the mobile data connection to come back
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		String group = ApnPlugin.class.getName();
		// An empty path lists the APN nodes by name, and with none stored the answer is the empty
		// string.
		assertEquals("", DMEFacade.devCtlEx(group, "Get", "", null));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/APN-1/ProfileName", "Work"));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/APN-1/ApnValue", "work.example"));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/APN-1/Proxy", "proxy.example:8080"));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Add", "/APN-1/PreferredApn", "true"));
		// Exec on the node writes the four staged leaves, plus Mcc and Mnc taken from the
		// operator, as one APN.
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Exec", "/APN-1", null));

		// The listing gives node names without the leading slash.
		assertEquals("APN-1", DMEFacade.devCtlEx(group, "Get", "", null));
		assertEquals("Work", DMEFacade.devCtlEx(group, "Get", "/APN-1/ProfileName", null));
		assertEquals("proxy.example:8080", DMEFacade.devCtlEx(group, "Get", "/APN-1/Proxy", null));
		assertEquals("310", DMEFacade.devCtlEx(group, "Get", "/APN-1/Mcc", null));
		assertEquals("120", DMEFacade.devCtlEx(group, "Get", "/APN-1/Mnc", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Get", "/APN-1/PreferredApn", null));

		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Replace", "/APN-1/ApnValue", "other.example"));
		// Replace has only staged "other.example", so Get still returns the stored value until the
		// next Exec.
		assertEquals("work.example", DMEFacade.devCtlEx(group, "Get", "/APN-1/ApnValue", null));
		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Exec", "/APN-1", null));
		assertEquals("other.example", DMEFacade.devCtlEx(group, "Get", "/APN-1/ApnValue", null));

		assertEquals("IPTH_HAL_OK", DMEFacade.devCtlEx(group, "Delete", "/APN-1", null));
		assertEquals("", DMEFacade.devCtlEx(group, "Get", "", null));
	}
}
