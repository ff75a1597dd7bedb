/*
 * Fakes the device's state with a sticky battery broadcast, roaming, storage stats and memory
 * info, then queries DevicePulseMO through DMEFacade.devCtlEx by its class name and checks each
 * derived value.
 */
package com.zenvolio.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.DMEFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DevicePulseMOTest {

	@Test
	public void getAnswersDeviceState() {
		new DevicePulseMO().resetInstance();
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 40);
		ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
		ram.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);

		String group = DevicePulseMO.class.getName();
		// A battery level of 45 out of a scale of 50 gives 45 * 100 / 50 = 90.
		assertEquals("90", DMEFacade.devCtlEx(group, "Get", "BatteryLevel", null));
		assertEquals("true", DMEFacade.devCtlEx(group, "Get", "Bearers/1/isRoaming", null));
		// Asking for an interior node returns its child names joined by "/".
		assertEquals("BearerType/SignalStrength/isDataEnabled/isRoaming", DMEFacade.devCtlEx(group, "Get", "Bearers/1", null));
		// With ShadowStatFs's 4096-byte blocks, 100 blocks come to 409600 bytes, or 400 KB, and 40
		// free blocks to 160 KB.
		assertEquals("400:160", DMEFacade.devCtlEx(group, "Get", "MemoryCardCapacity", null));
		// 512 MB is 536870912 bytes, which divided by 1024 gives 524288 KB.
		assertEquals("524288", DMEFacade.devCtlEx(group, "Get", "AvailableRAM", null));
		assertTrue(DMEFacade.devCtlEx(group, "Get", "DeviceTime", null)
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\(GMT .+\\)"));
		// An operation the group does not handle returns this status string instead of a value.
		assertEquals("IPTH_HAL_NOT_SUPPORTED", DMEFacade.devCtlEx(group, "Delete", "BatteryLevel", null));
	}
}
