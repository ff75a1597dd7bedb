/*
 * Implements ISystemInfo by answering each device query as a string read from Android system
 * services (telephony, connectivity, Wi-Fi, Bluetooth, activity and package managers, the battery
 * broadcast) or from Build constants. The only shared state is the Context given to the
 * constructor, which every service lookup goes through, so methods can be called in any order.
 * Many queries report failure as the "IPTH_HAL_ERR" string, while some return the platform value
 * as is. Private helpers do the conversions: battery percent with optional rounding to tens,
 * memory objects turned into strings, and signal strength read through SignalInfo.
 */
package com.zenvolio.innodme.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import java.util.List;

public final class SystemInfoImpl implements ISystemInfo
{
	private Context context = null;
	private String LOG_TAG = "DeviceInfoManager";

	public SystemInfoImpl(Context context)
	{
		this.context = context;
	}

	// Helper functions
	private TelephonyManager getTelephonyManager()
	{

		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// If memory is null, something goes wrong.
	// If memory is not null, return the memory usage.
	private String convertToIpthReturnString(MemoryObject memory, long returnValue)
	{
		String retStr;

		// The memory object only acts as a failure flag here; when it is null, returnValue is
		// ignored and the error string is returned.
		if (memory == null)
		{
			retStr = "IPTH_HAL_ERR";
		} else
		{
			retStr = Long.toString(returnValue);
		}

		return retStr;
	}

	private int getRFSignalStrengthVoice()
	{
		// SignalInfo reports -1 on failure, and the public getters turn that into the error
		// string.
		return new SignalInfo(context, SignalInfo.RSSI_TYPE.RSSI_VOICE).getSignalStrengthInPercent();
	}

	private int getRFSignalStrengthData()
	{
		return new SignalInfo(context, SignalInfo.RSSI_TYPE.RSSI_DATA).getSignalStrengthInPercent();
	}

	// A helper function to convert input to nearest 10.
	// E.g. Input = 23, output = 20.
	// Input = 36, output = 40.
	// Input = 45, output = 50.
	private int convertToNearestTen(int value)
	{
		int convertedToTen;

		// Integer division truncates, so adding 5 first rounds halves upward: 94 gives 99/10*10 =
		// 90 and 95 gives 100. With inputs held to 0..100 by the caller, the result stays within
		// 0..100.
		convertedToTen = ((value + 5) / 10) * 10;

		return convertedToTen;
	}

	private String helperGetBatteryLevel(boolean shouldConvertToNearestTen)
	{
		int rawBatteryValue = -1;
		String returnStr = "IPTH_HAL_ERR";

		rawBatteryValue = getOneTimeBatteryValue(context);
		// Any value outside 0..100, including the -1 that getOneTimeBatteryValue returns on
		// failure, becomes the error string before any rounding.
		if ((rawBatteryValue < 0) || (rawBatteryValue > 100))
		{
			// If can't retrieve battery value, output error message
			returnStr = "IPTH_HAL_ERR";
		} else
		{
			if (shouldConvertToNearestTen)
			{
				returnStr = Integer.toString(convertToNearestTen(rawBatteryValue));
			} else
			{
				returnStr = Integer.toString(rawBatteryValue);
			}
		}

		return returnStr;
	}

	@Override
	public String getIpthBearerType()
	{
		return null;
	}

	@Override
	public String getIpthBluetoothDiscoveryMode()
	{
		String discoveryModeStr = "IPTH_HAL_ERR";
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (btAdapter != null)
		{
			// Reports whether a discovery scan is running right now, not whether the device can be
			// found by others.
			if (btAdapter.isDiscovering())
				discoveryModeStr = "true";
			else
				discoveryModeStr = "false";
		} else
		{
			discoveryModeStr = "IPTH_HAL_ERR";
		}

		return discoveryModeStr;
	}

	@Override
	public String getIpthBluetoothStatus()
	{
		String bluetoothStatusStr;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (btAdapter == null)
		{
			// No Blutooth support.
			bluetoothStatusStr = "IPTH_HAL_ERR";
		} else
		{
			if (btAdapter.isEnabled())
			{
				bluetoothStatusStr = "on";
			} else
			{
				bluetoothStatusStr = "off";
			}
		}

		return bluetoothStatusStr;
	}

	private String getActiveProcessMemoryList()
	{
		StringBuilder retStr = new StringBuilder(1024);
		try
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			// A one-element pid array is reused so that each getProcessMemoryInfo call asks about
			// a single process and gets back one entry, which is why the inner loop runs only for
			// index 0.
			int[] pids = new int[1];
			int i = 0;

			for (ActivityManager.RunningAppProcessInfo p : procList)
			{
				if (retStr.length() > 0)
					retStr.append("; ");

				retStr.append(p.processName).append(":");

				pids[0] = p.pid;
				Debug.MemoryInfo[] meminfos = am.getProcessMemoryInfo(pids);

				// meminfos.length is for individual process
				int memSize = 0;
				for (i = 0; i < 1; ++i)
				{
					// Adds proportional set size and private dirty pages for the Dalvik, native
					// and other heaps, which Debug.MemoryInfo reports in kB; for example
					// 1000+200+3000+500+400+100 gives the entry "name:5200KB".
					memSize = meminfos[i].dalvikPss + meminfos[i].dalvikPrivateDirty + meminfos[i].nativePss + meminfos[i].nativePrivateDirty + meminfos[i].otherPss + meminfos[i].otherPrivateDirty;
					// proportional set size and private dirty
					retStr.append(memSize).append("KB");
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a null process list or service, returns the error string
			// instead of a partial list.
			e.printStackTrace();
			return "IPTH_HAL_ERR";
		}

		// Output is capped so that anything longer than 4096 characters comes back as its first
		// 4095 characters.
		if (retStr.length() > 4096)
		{
			Log.w(LOG_TAG, "the active processes memory info exceeds buffer size, truncated..");
			return retStr.substring(0, 4096 - 1);
		} else
		{
			return retStr.toString();
		}
	}

	@Override
	public String getIpthAvailableRAM()
	{
		ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(ram);

		// availMem is in bytes, so dividing by 1024 gives KB: 2147483648 bytes becomes "2097152".
		return Long.toString(ram.availMem / 1024);
	}

	@Override
	public String getIpthAvailableROM()
	{
		MemoryObject mem = MemoryInfo.getInternalMemoryInfo();

		// The null check avoids dereferencing a missing object; the 0 passed in that case is never
		// used because the helper returns the error string.
		return convertToIpthReturnString(mem, (mem == null) ? 0 : mem.getAvailableMemoryKB());
	}

	@Override
	public String getIpthBatteryLevelIn10_Percent()
	{
		return helperGetBatteryLevel(true);
	}

	@Override
	public String getIpthBatteryLevelInPercent()
	{
		return helperGetBatteryLevel(false);
	}

	@Override
	public String getIpthCurrentCarrier()
	{
		return getTelephonyManager().getNetworkOperatorName();
	}

	@Override
	public String getIpthDataNetworkConnected()
	{
		String dataNetworkConnectedStr;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null)
		{
			// Wi-Fi reports its type name, while other networks report their subtype name, such as
			// the mobile radio technology; "false" means there is no active network.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				dataNetworkConnectedStr = netInfo.getTypeName();
			else
				dataNetworkConnectedStr = netInfo.getSubtypeName();
		} else
		{
			dataNetworkConnectedStr = "false";
		}

		return dataNetworkConnectedStr;
	}

	@Override
	public String getIpthDataNetworkAvailable()
	{
		String dataNetworkAvailableStr = "false";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Mobile is checked before Wi-Fi, so when both are connected the mobile subtype name is
		// returned.
		if ((mobileNetwork != null) && (mobileNetwork.isAvailable() && mobileNetwork.isConnected()))
		{
			Log.i(LOG_TAG, "Network type: " + mobileNetwork.getTypeName());
			Log.i(LOG_TAG, "******* network is available (mobile)");
			dataNetworkAvailableStr = mobileNetwork.getSubtypeName();
		} else if ((wifiNetwork != null) && (wifiNetwork.isAvailable() && wifiNetwork.isConnected()))
		{
			Log.i(LOG_TAG, "Network type: " + wifiNetwork.getTypeName());
			Log.i(LOG_TAG, "******* network is available (wifi)");
			dataNetworkAvailableStr = wifiNetwork.getTypeName();
		}

		return dataNetworkAvailableStr;
	}

	// Returns the data signal strength in percent, or IPTH_HAL_ERR on failure.
	@Override
	public String getIpthDataSignalStrengthInPercent()
	{
		int result = getRFSignalStrengthData();
		// The -1 failure value from SignalInfo maps to the error string; any other value is
		// returned as a number.
		return ((result == -1) ? "IPTH_HAL_ERR" : Integer.toString(result));
	}

	@Override
	public String getIpthDeviceManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}

	@Override
	public String getIpthDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	/**
	 * Maps to TelephonyManager's getDeviceId().
	 */
	@Override
	public String getIpthDevID()
	{
		TelephonyManager mTelephonyMgr = getTelephonyManager();
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * Returns the Android release version.
	 */
	@Override
	public String getIpthFirmwareVersion()
	{
		// The user-visible release string, as opposed to the numeric API level that
		// getIpthSoftwareVersion returns.
		return Build.VERSION.RELEASE;
	}

	public String getIpthIMSI()
	{
		return getTelephonyManager().getSubscriberId();
	}

	@Override
	public String getIpthInstalledApplications()
	{
		return getInstalledApplications();
	}

	@Override
	public String getIpthIsDataEnabled()
	{
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null)
		{
			return String.valueOf(mNetworkInfo.isConnected());
		} else
		{
			return String.valueOf(false);
		}
	}

	@Override
	public String getIpthIsRoaming()
	{
		String isRoamingStr = null;

		// Reports roaming on the telephony network as "true" or "false"; there is no error string
		// here.
		if (getTelephonyManager().isNetworkRoaming() == true)
		{
			isRoamingStr = "true";
		} else
		{
			isRoamingStr = "false";
		}

		return isRoamingStr;
	}

	@Override
	public String getIpthMSISDN1()
	{
		return getTelephonyManager().getLine1Number();
	}

	@Override
	public String getIpthMemoryCardCapacity()
	{
		StringBuilder ret = new StringBuilder(32);
		MemoryObject mem = MemoryInfo.getExternalMemoryInfo();

		if (mem == null)
		{
			return "IPTH_HAL_ERR";
		} else
		{
			// Format is total and available joined by a colon, in the units MemoryObject supplies.
			ret.append(mem.getTotalMemoryKB()).append(":").append(mem.getAvailableMemoryKB());
			return ret.toString();
		}
	}

	@Override
	public String getIpthMemoryUsage()
	{
		StringBuilder ret = new StringBuilder(64);
		MemoryObject mem = MemoryInfo.getInternalMemoryInfo();

		if (mem == null)
		{
			return "IPTH_HAL_ERR";
		} else
		{
			// Format is "Total:<t> / Free:<a> / Used<u>", built from the internal memory object.
			ret.append("Total:").append(mem.getTotalMemoryKB()).append(" / Free:").append(mem.getAvailableMemoryKB()).append(" / Used").append(mem.getUsedMemoryKB());
			return ret.toString();
		}
	}

	@Override
	public String getIpthRunningProcessList()
	{
		return getActiveProcessMemoryList();
	}

	@Override
	public String getIpthSoftwareVersion()
	{
		// The numeric API level as a string, for example "30".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@Override
	public String getIpthVoiceSignalStrengthInPercent()
	{
		int result = getRFSignalStrengthVoice();
		return ((result == -1) ? "IPTH_HAL_ERR" : Integer.toString(result));
	}

	@Override
	public String getIpthWiFiStatus()
	{
		// A missing Wi-Fi service gives the error string instead of on/off.
		WifiManager wiffyMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wiffyMan == null)
		{
			return "IPTH_HAL_ERR";
		} else
		{
			if (wiffyMan.isWifiEnabled() == true)
			{
				return "on";
			} else
			{
				return "off";
			}
		}
	}

	// Comma-separated list of application labels; the process name is used
	// when an application has no label.
	private String getInstalledApplications()
	{
		StringBuilder retStr = new StringBuilder(512);
		StringBuilder appName = new StringBuilder(48);
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages)
		{
			if (retStr.length() > 0)
				retStr.append(", ");

			// The label is appended into a reusable builder and checked by length; the builder is
			// cleared only after a non-empty label has been copied into the result.
			if (appName.append(packageInfo.loadLabel(pm)).length() > 0)
			{
				retStr.append(appName);
				appName.setLength(0);
			} else
			{
				retStr.append(packageInfo.processName);
			}
		}

		return retStr.toString();
	}

	// Reads the sticky battery-changed broadcast and returns the level in percent, or -1.
	private static int getOneTimeBatteryValue(Context cntx)
	{
		int batterymag = -1;

		try
		{
			// A null receiver makes registerReceiver return the current sticky battery intent
			// without registering anything, so no unregister call is needed.
			Intent batteryIntent = cntx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int rawlevel = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);

			if (rawlevel >= 0 && scale > 0)
			{
				// Scales the level to percent with integer division, for example level 150 at
				// scale 200 gives 75; a missing level or a non-positive scale leaves -1.
				batterymag = (rawlevel * 100) / scale;
			}
		}
		catch (ReceiverCallNotAllowedException ex)
		{
			// On ReceiverCallNotAllowedException the stack trace is printed and the -1 failure
			// value is kept.
			ex.printStackTrace();
		}

		return batterymag;
	}

}
