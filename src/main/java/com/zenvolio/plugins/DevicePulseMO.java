/*
 * Answers device status reads by node name: ipthGet compares the name against a fixed set of
 * relative names and either returns a constant, formats the device time itself, or asks a fresh
 * SystemInfoImpl for the value. Unknown names give null, and any exception raised while answering
 * gives IPTH_HAL_ERR. Add, delete and exec report not supported, and replace returns null. One
 * static instance is registered through getInstanceWithContext and cleared by resetInstance.
 */
package com.zenvolio.plugins;

import android.content.Context;
import android.text.format.DateFormat;

import com.zenvolio.innodme.dev.InnoIdevHandler;
import com.zenvolio.innodme.util.ISystemInfo;
import com.zenvolio.innodme.util.PseudoSingleton;
import com.zenvolio.innodme.util.SystemInfoImpl;

import java.util.Calendar;
import java.util.Date;

public class DevicePulseMO extends InnoIdevHandler implements PseudoSingleton
{
	private static String LOG_TAG = "DevicePulse"; 
	
	/**
	 * Set by the first getInstanceWithContext call with a non-null context; envCtx is filled in
	 * only on that instance.
	 */
	private static DevicePulseMO thisObj = null;
	private Context envCtx;
	
	
	@Override
	public PseudoSingleton getInstance()
	{
		return null;
	}

	@Override
	public PseudoSingleton getInstanceWithContext(Context context)
	{
		if(thisObj == null && context != null)
		{
			envCtx = context;
			thisObj = this;
		}
		return thisObj;
	}

	@Override
	public String ipthAdd(String nodeName, String nodeValue) 
	{
		// Node creation, deletion and execution each return the not-supported code, unlike
		// ipthReplace, which returns null.
		return "IPTH_HAL_NOT_SUPPORTED";
	}

	@Override
	public String ipthDelete(String nodeName) 
	{
		return "IPTH_HAL_NOT_SUPPORTED";
	}

	@Override
	public String ipthExec(String nodeName, String correlator) 
	{
		return "IPTH_HAL_NOT_SUPPORTED";
	}

	/**
	 * Helper method to generate device time string
	 * 
	 * @return Device time string
	 */
	private String getIpthDeviceTime() 
	{
        // Get current time
        Date now = new Date();
        StringBuilder sb = new StringBuilder(40);
        // Local date and time of now, followed by a GMT offset suffix built below.
        sb.append(DateFormat.format("yyyy-MM-dd kk:mm:ss", now.getTime()));
        sb.append(" (GMT ");
        // Calculate time zone offset        
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // Raw zone offset plus daylight saving offset, converted from milliseconds to seconds;
        // e.g. a zone 5:30 ahead with no DST gives 19800000 + 0 ms, so 19800 s.
        int tzOffset = (zoneOffset + dstOffset) / 1000;

        boolean dstChk = false;

        // The sign is remembered and the value made positive so the hour and minute division works
        // on a magnitude; e.g. -18000 s becomes 18000 with dstChk true.
        if (tzOffset < 0)
        {
          dstChk = true;
          tzOffset = 0 - tzOffset;
        }

        // Whole hours and leftover minutes: 19800 s gives 5 and 30, so the suffix reads (GMT
        // +5:30); 18000 s with the negative flag gives (GMT -5).
        int dstHr = tzOffset / 3600;
        int dstMin = (tzOffset % 3600) / 60;

        // Only the hour part is tested, so any offset under one hour, including zero, is written
        // as plain 0.
        if (dstHr == 0) // it's GMT
        {
          sb.append("0");
        }
        else
        {
          sb.append(dstChk ? "-" : "+");
          sb.append(Integer.toString(dstHr));
          if (dstMin != 0)
          {
            // Minutes appear only when non-zero and without zero padding, as in +5:30.
            sb.append(":").append(dstMin);
          }
        }
        sb.append(")");

        return sb.toString();
	}
	
	@Override
	public String ipthGet(String nodeName) 
	{
		String ret;
		try 
		{
			// A new SystemInfoImpl is built from the stored context on every call; if construction
			// throws, the catch returns IPTH_HAL_ERR.
			ISystemInfo sysinfo = new SystemInfoImpl(envCtx);
			
			// Names are matched exactly and without a leading slash; a null nodeName throws here
			// and is reported as IPTH_HAL_ERR.
			if(nodeName.compareTo("BatteryLevel") == 0)
			{
				ret = sysinfo.getIpthBatteryLevelInPercent();
			}
			else
				if(nodeName.compareTo("DeviceTime") == 0)
				{
					ret = getIpthDeviceTime();
				}
				else
					if(nodeName.compareTo("AvailableRAM") == 0)
					{
						ret = sysinfo.getIpthAvailableRAM();
					}
					else
						if(nodeName.compareTo("AvailableROM") == 0)
						{
							ret = sysinfo.getIpthAvailableROM();
						}
						else
							if(nodeName.compareTo("DialableNumbers") == 0)
							{
								// Fixed count of dialable numbers; the single entry is named by
								// DialableNumbers/1 and its value comes from getIpthMSISDN1.
								ret = "1";
							}
							else
								if(nodeName.compareTo("DialableNumbers/1") == 0)
								{
									ret = "DialableNumber";
								}
								else
									if(nodeName.compareTo("DialableNumbers/1/DialableNumber") == 0)
									{
										ret = sysinfo.getIpthMSISDN1();
									}
									else
										if(nodeName.compareTo("Bearers") == 0)
										{
											ret = "1";
										}
										else
											if(nodeName.compareTo("Bearers/1") == 0)
											{
												// Lists the child node names of the only bearer
												// separated by slashes, each readable as Bearers/1/
												// followed by that name.
												ret = "BearerType/SignalStrength/isDataEnabled/isRoaming";
											}
											else
												if(nodeName.compareTo("Bearers/1/BearerType") == 0)
												{
													ret = sysinfo.getIpthBearerType();
												}
												else
													if(nodeName.compareTo("Bearers/1/SignalStrength") == 0)
													{
														ret = sysinfo.getIpthVoiceSignalStrengthInPercent();
													}
													else
														if(nodeName.compareTo("Bearers/1/isRoaming") == 0)
														{
															ret = sysinfo.getIpthIsRoaming();
														}
														else
															if(nodeName.compareTo("Bearers/1/isDataEnabled") == 0)
															{
																ret = sysinfo.getIpthIsDataEnabled();
															}
															else
																if(nodeName.compareTo("DevID") == 0)
																{
																	ret = sysinfo.getIpthDevID();
																}
																else
																	if(nodeName.compareTo("DeviceManufacturer") == 0)
																	{
																		ret = sysinfo.getIpthDeviceManufacturer();
																	}
																	else
																		if(nodeName.compareTo("DeviceModel") == 0)
																		{
																			ret = sysinfo.getIpthDeviceModel();
																		}
																		else
																			if(nodeName.compareTo("FirmwareVersion") == 0)
																			{
																				ret = sysinfo.getIpthFirmwareVersion();
																			}
																			else
																				if(nodeName.compareTo("RunningProcessList") == 0)
																				{
																					ret = sysinfo.getIpthRunningProcessList();
																				}
																				else
																					if(nodeName.compareTo("SoftwareVersion") == 0)
																					{
																						ret = sysinfo.getIpthSoftwareVersion();
																					}
																					else
																						if (nodeName.compareTo("InstalledApplications") == 0)
																						{
																							ret = sysinfo.getIpthInstalledApplications();
																						}
																						else
																							if( nodeName.compareTo("BluetoothStatus") == 0)
																							{
																								ret = sysinfo.getIpthBluetoothStatus();	
																							}
																							else
																								if(nodeName.compareTo("WiFiStatus") == 0)
																								{
																									ret = sysinfo.getIpthWiFiStatus();
																								}
																								else
																									if(nodeName.compareTo("CurrentCarrier") == 0)
																									{
																										ret = sysinfo.getIpthCurrentCarrier();
																									}
																									else
																										if(nodeName.compareTo("DataNetworkAvailable") == 0)
																										{
																											ret = sysinfo.getIpthDataNetworkAvailable();
																									
																										}
																										else
																											if(nodeName.compareTo("DataNetworkConnected") == 0)
																											{
																												ret = sysinfo.getIpthDataNetworkConnected();
																											}
																											else
																												if( nodeName.compareTo("MemoryUsage") == 0)
																												{
																													ret = sysinfo.getIpthMemoryUsage();
																												}
																												else
																													if( nodeName.compareTo("MemoryCardCapacity") == 0)
																													{
																														ret = sysinfo.getIpthMemoryCardCapacity();
																													}
																													else
																														if((nodeName.compareTo("BluetoothDiscoveryMode")) == 0)
																														{
																															ret = sysinfo.getIpthBluetoothDiscoveryMode();
																														}
																														else
																														{
																															// Unmatched names return null rather than an error
																															// code.
																															ret = null;
																														}
		} 
		catch (Exception e) 
		{
			// Every exception from SystemInfoImpl or the time formatting is collapsed into this
			// one code, with the stack trace printed.
			ret = "IPTH_HAL_ERR";
			e.printStackTrace();
		}

		

		return ret;
	}

	@Override
	public String ipthReplace(String nodeName, String nodeValue) 
	{
		return null;
	}	
	
	@Override
	public void resetInstance(){
		thisObj = null;
	}
}
