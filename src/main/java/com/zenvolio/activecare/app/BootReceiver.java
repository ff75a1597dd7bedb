/*
 * Handles boot completion by starting ActiveCareService with the DEVICE_BOOTED action, guarded by
 * ApplicationManager's boot-processed flag. The flag is set only when startService returns a
 * component, so a failed start lets a later delivery try again. Other intents are logged and
 * ignored.
 */
package com.zenvolio.activecare.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.innodme.InnoBootReceiver;
import com.zenvolio.innodme.util.Log;

// Receives the BOOT_COMPLETED intent
public class BootReceiver extends InnoBootReceiver {

    private static final String LOG_TAG = "Recovery";

    @Override
    public void onBootReceived(Context context, Intent intent) {

        ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext();

        if (appMgr.getBootProcessed()) {
            Log.v(LOG_TAG, "appMgr.getBootProcessed() == true, return from here.");
            return;
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            Log.d(LOG_TAG, "BOOT_COMPLETED intent recieved");
            Intent in = new Intent("com.zenvolio.activecare.DEVICE_BOOTED", null,
                    context, ActiveCareService.class);

            // startService returns null when the service component cannot be found, and the flag
            // is then left unset.
            ComponentName n = context.startService(in);

            Log.v(LOG_TAG, "ActiveCareService start result : " + n);

            if(n != null) {
                appMgr.setBootProcessed(true);
            }
        } else {
            Log.e(getClass().getSimpleName(), "Received unexpected intent "
                    + intent.toString());
        }
    }
}
