/*
 * Abstract receiver that performs no checks of its own: each broadcast, whatever its action,
 * reaches onPowerIntentReceived in the same call with the same context and intent.
 */
package com.zenvolio.innodme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This abstract receiver hands every received broadcast
 * to the callback onPowerIntentReceived().
 * 
 * The customer can make a subclass to inherit this class 
 * and implement the method onPowerIntentReceived().
 * Then, the customer also can add the subclass in the
 * AndroidManifest.xml.
 * 
 * onReceive() is final, so subclasses cannot override it.
 */
public abstract class InnoPhoneChargerListener extends BroadcastReceiver {
	
	protected abstract void onPowerIntentReceived(Context context, Intent intent);

	@Override
	public final void onReceive(Context context, Intent intent) {
		onPowerIntentReceived(context, intent);
	}
	
}
