/*
 * Declares the read-only queries a system-information provider answers about the device: battery,
 * software and firmware versions, manufacturer and model, carrier and signal strength, installed
 * applications and running processes, memory and storage, data network and roaming state,
 * Bluetooth and Wi-Fi status, and identifiers. Every query returns a String, so callers get
 * numbers and flags as text.
 */
package com.zenvolio.innodme.util;

public interface ISystemInfo {
	public String getIpthBearerType();
	public String getIpthBatteryLevelInPercent();
	public String getIpthBatteryLevelIn10_Percent();
	public String getIpthSoftwareVersion();
	public String getIpthDeviceManufacturer();
	public String getIpthDeviceModel();
	public String getIpthCurrentCarrier();
	public String getIpthVoiceSignalStrengthInPercent();
	public String getIpthDataSignalStrengthInPercent();
	public String getIpthInstalledApplications();
	public String getIpthRunningProcessList();
	public String getIpthMemoryCardCapacity();
	public String getIpthAvailableRAM();
	public String getIpthMemoryUsage();
	public String getIpthDataNetworkAvailable();
	public String getIpthIsDataEnabled();
	public String getIpthDataNetworkConnected();
	public String getIpthIsRoaming(); 
	public String getIpthFirmwareVersion();
	public String getIpthMSISDN1();
	public String getIpthBluetoothStatus();
	public String getIpthBluetoothDiscoveryMode();
	public String getIpthWiFiStatus();
	public String getIpthDevID();
	public String getIpthAvailableROM();
}
