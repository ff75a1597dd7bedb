/*
 * Reports battery level as a raw value, a scale and a percentage, either from a lazily created
 * singleton kept current by an ACTION_BATTERY_CHANGED receiver or from a one-time read of the
 * sticky broadcast. The singleton's fields start at -1 and are filled asynchronously, so its
 * getters return -1 until the first broadcast arrives.
 */
package com.zenvolio.activecare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.os.Looper;

/**
 *  This class reports current battery information.
 *  - getInValue(), getInPercent(), getScale()
 *  can be asynchronous
 *  
 */
public class BatteryLevel {
	private static BatteryLevel instance = null;

	private int rawLevel; 
	private int scale;
	private int percentLevel;

	private BatteryLevel(){
		this.rawLevel = -1;
		this.scale = -1;
		this.percentLevel = -1;
	}

	public static BatteryLevel getInstance(Context context) {

		// A thread without a Looper gets one prepared here before the receiver is registered.
		Looper lp = Looper.myLooper();
		if(lp==null)
			Looper.prepare();

		// The receiver is registered only when the singleton is first created, using the first
		// caller's context.
		if (instance == null) {

			instance = new BatteryLevel();

			BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					instance.rawLevel = intent.getIntExtra("level", -1);
					instance.scale = intent.getIntExtra("scale", -1);

					// The percentage is updated only for a valid level and a positive scale, which
					// avoids division by zero; level 45 with scale 50 gives 90.
					if(instance.rawLevel >= 0 && instance.scale > 0){
						instance.percentLevel = (instance.rawLevel * 100) / instance.scale;
					}
				}
			};

			IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);            
		}
		return instance;
	}

	public int getInPercent(){
		return this.percentLevel; 
	}

	public int getInValue(){
		return this.rawLevel; 
	}

	public int getScale(){
		return this.scale;
	}

	/**
	 * Reads the current battery level synchronously from the sticky battery broadcast.
	 */
	public static int getOneTimeBatteryValue(Context context){

		int mCurrentBatteryLevel = -1;

		int rawlevel = -1;
		int scale = -1;

		try {

			Intent batteryIntent = context.getApplicationContext().registerReceiver(null, 
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			rawlevel = batteryIntent.getIntExtra("level", -1);
			scale = batteryIntent.getIntExtra("scale", -1);

			// Integer division truncates, so level 7 of scale 9 gives 77.
			if (rawlevel >= 0 && scale > 0){
				mCurrentBatteryLevel = ( rawlevel * 100) / scale;
			}
		}
		catch (ReceiverCallNotAllowedException e) {
			e.printStackTrace();
		}

		return mCurrentBatteryLevel;
	}
}
