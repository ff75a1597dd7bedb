package com.zenvolio.activecare.util;

import android.os.Build;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.util.Log;

import java.lang.reflect.Method;

public class DeviceInfo
{

	private static final String LOG_TAG = "DeviceInfo";
    
    /**
     * To get the device firmware version
     * @return the firmware version in String
     */
    public static String getFirmwareVersion() {


		String firmwareVersion = null;


		 firmwareVersion = DMENativeInterface.getFwV();
		if (firmwareVersion != null ){
			// Strips only trailing newlines, so "1.0\n\n" becomes "1.0" and inner newlines are
			// kept.
			firmwareVersion = firmwareVersion.replaceAll("[\n]+$", "");
			Log.v(LOG_TAG, "firmwareVersion from DME : "+ firmwareVersion);
		}


		return firmwareVersion;
	}

    /**
     * To get the Android system image
     * @return Android system image in String
     */
    public static String getAndroidSystemImage(){
		String systemImage = Build.VERSION.RELEASE;
		
		if( systemImage == null ){
			systemImage = null;
		}
		
		return systemImage;
		
	}
    
    /**
     * To get the device radio image
     * @return radio image in String
     */
    public static String getRadioImage(){

		String radioImage = null;

		try {

		// SystemProperties is not public API, so it is reached by reflection. Any failure of the
		// lookup or the call returns null instead of throwing.
		Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
		Method getString = systemPropertiesClass.getDeclaredMethod("get", String.class);
		radioImage = (String) getString.invoke(systemPropertiesClass, new String("gsm.version.baseband"));

		// An empty property value is treated the same as a missing one.
		if( radioImage != null && radioImage.length() == 0 ){
			radioImage = null;
		}
			
		} catch (Exception e) {

			radioImage = null;

		}

		return radioImage;

	}
    
    /**
     * To get the formatted device information as firmware version, Android system image and Radio version
     * @return device information in String
     */
    public static String getFormattedVersionInfo(){
		
		// Each value that is present appends its label and formats the text built so far. Values
		// that are absent leave their label out entirely.
		String rtnString = null;
		
		String firmwareVersion = null;
		String systemImage = null;
		String radioImage = null;
		
		firmwareVersion = getFirmwareVersion();
		systemImage = getAndroidSystemImage();
		radioImage = getRadioImage();
		
		rtnString = (String) ApplicationManager.getContext().getText(R.string.STR_VERSION_INFO);
		
		if( firmwareVersion != null )
			rtnString = String.format(rtnString + ApplicationManager.getContext().getText(R.string.STR_FIRMWARE_VERSION), firmwareVersion);
		
		if( systemImage != null )
			rtnString = String.format(rtnString + ApplicationManager.getContext().getText(R.string.STR_SYSTEM_IMAGE), systemImage);
		
		if( radioImage != null )
			rtnString = String.format(rtnString + ApplicationManager.getContext().getText(R.string.STR_RADIO_IMAGE), radioImage);
		
		return rtnString;
		
	}
	
}
