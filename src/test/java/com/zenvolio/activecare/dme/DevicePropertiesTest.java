/*
 * Checks that each name read through DMEFacade.devCtl reports the value placed in Robolectric's
 * telephony, build, connectivity and battery shadows. An unknown name must answer "undefined". A
 * Config entry named "test" plus a property name must override the phone's value. All the shadows
 * are primed before the first read, and prop is the only way values are read back.
 */
package com.zenvolio.activecare.dme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.innodme.DMEFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Property reads as the engine makes them: DMEFacade.devCtl(NAME, ...) to DMENativeInterface. */
@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesTest {

	/**
	 * Turns devCtl's byte answer into a string with the platform default charset; a null answer
	 * stays null rather than failing.
	 */
	private static String prop(String name) {
		byte[] r = DMEFacade.devCtl(name, "", null);
		return r == null ? null : new String(r);
	}

	@Test
	public void propertiesComeFromThePhoneAndConfigTestValuesWin() {
		Context ctx = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("990000862471854");
		shadowOf(tm).setSubscriberId("310120123456789");
		shadowOf(tm).setLine1Number("9135550123");
		shadowOf(tm).setNetworkOperatorName("Example Mobile");
		ShadowBuild.setManufacturer("ExampleMaker");
		ShadowBuild.setModel("EX-100");
		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		// The subtype name is written by reflection because the DATANETWORKAVAILABLE assertion
		// below expects exactly this text.
		ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
		// Level 30 on a scale of 50 is what yields the expected BATTERYLEVEL of "60" (30 × 100 /
		// 50).
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));

		assertEquals("990000862471854", prop("IMEI"));
		assertEquals("310120123456789", prop("IMSI"));
		assertEquals("9135550123", prop("MSISDN"));
		assertEquals("Example Mobile", prop("OPERATORNAME"));
		assertEquals("ExampleMaker", prop("MANUFACTURER"));
		assertEquals("EX-100", prop("MODEL"));
		assertEquals("35", prop("SWVERSION"));
		assertEquals("60", prop("BATTERYLEVEL"));
		// Only a mobile network is registered with the connectivity shadow, so Wi-Fi must read as
		// unavailable.
		assertEquals("false", prop("IS_WIFI_AVAILABLE"));
		assertEquals("LTE", prop("DATANETWORKAVAILABLE"));
		assertEquals("dme", prop("WorkingDirectory"));
		assertEquals("undefined", prop("NO_SUCH_PROPERTY"));

		// Config is the table initial_config loads into; a test<NAME> entry answers for NAME
		Config.getInstance().put("testMODEL", "QA-MODEL");
		// Config is a shared singleton, so the override is removed in finally even when the
		// assertion fails; otherwise it would leak into later tests.
		try {
			assertEquals("QA-MODEL", prop("MODEL"));
		} finally {
			Config.getInstance().remove("testMODEL");
		}
	}
}
