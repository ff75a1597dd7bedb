/*
 * Abstract receiver whose final onReceive passes every broadcast to onBootReceived in the same
 * call; it checks no action itself, so any filtering is up to the subclass.
 */
package com.zenvolio.innodme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This abstract receiver hands every received broadcast
 * to the callback onBootReceived() implemented by the user.
 * 
 * The customer can inherit this class to
 * implement the callback onBootReceived()  
 * and add the subclass into the
 * AndroidManifest.xml
 */
public abstract class InnoBootReceiver extends BroadcastReceiver {
	protected abstract void onBootReceived(Context context, Intent intent);
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		onBootReceived(context, intent);
	}
}
