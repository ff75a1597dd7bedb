/*
 * Broadcast receiver that relays operation status reports to ActiveCareService. It reads a
 * correlator and a status string from the bundle under IPTH_STATUS_OF_OPERATION_PARAMS. Only when
 * the action is STATUS_REPORT_ACTION and both strings are present does it copy them into a fresh
 * bundle and start the service with the REPORT_OP_STATUS action. Any exception, including one from
 * a missing bundle, is caught and printed, so the broadcast is dropped with no other effect.
 */
package com.zenvolio.activecare.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StatusReportEventReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "StatusReportEventReceiver";
    public static final String STATUS_REPORT_ACTION = "com.zenvolio.activecare.op.status.REPORT";
    public static final String BLOB_INC_CORRELATOR = "BLOB_INC_CORRELATOR";
    public static final String STATUS_OF_OPERATION = "STATUS_OF_OPERATION";

    public static final String IPTH_STATUS_OF_OPERATION_PARAMS = "com.zenvolio.activecare.op.status.data";
    
    public StatusReportEventReceiver() {
    }
    
    @Override
    public void onReceive(Context ctx, Intent in) {
        String act = in.getAction();
        com.zenvolio.innodme.util.Log.i(LOG_TAG, "event received...");
        
        try {
            // Read before the action is checked; if the extra is absent, m is null and the next
            // line throws into the catch block.
            Bundle m = in.getBundleExtra(IPTH_STATUS_OF_OPERATION_PARAMS);
            String dm_corr = m.getString(BLOB_INC_CORRELATOR);
            String op_status = m.getString(STATUS_OF_OPERATION);
            
            if (STATUS_REPORT_ACTION.equals(act) &&  dm_corr != null && op_status !=null) {
                Intent in1 = null;
                
                com.zenvolio.innodme.util.Log.i(LOG_TAG, "valid status report event received: dm_corr=" + dm_corr + ", op_status=" + op_status);
                
                // Only the two validated strings are forwarded; any other keys in the incoming
                // bundle are dropped.
                Bundle b = new Bundle();
                b.putString(BLOB_INC_CORRELATOR, dm_corr);
                b.putString(STATUS_OF_OPERATION, op_status);
                
                in1 = new Intent(ctx, ActiveCareService.class);
                in1.putExtra(IPTH_STATUS_OF_OPERATION_PARAMS, b);
                in1.setAction("com.zenvolio.activecare.REPORT_OP_STATUS_ACTION");
                
                // startService returns null when the service cannot be found; the result is only
                // logged and never retried.
                ComponentName comp = ctx.startService(in1);
                if (comp == null) {
                    com.zenvolio.innodme.util.Log.e(LOG_TAG,"Failed to start ActiveCare service");
                } else {
                    com.zenvolio.innodme.util.Log.i(LOG_TAG, "Service started: " + comp.toString());
                }
            } else {
                com.zenvolio.innodme.util.Log.i(LOG_TAG, "invalid status report event received: dm_corr=" + dm_corr + ", op_status=" + op_status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }   
    }
}
