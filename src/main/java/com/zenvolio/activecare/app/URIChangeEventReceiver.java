/*
 * Broadcast receiver that forwards two kinds of requests to ActiveCareService: a change to a named
 * URI value (URI_CHANGE) and a read of a named URI (URI_GET). For each one it pulls parameters
 * from the bundle extra that matches the action and checks the required fields. It then builds a
 * new bundle with just those fields and starts the service with UPDATE_URI_ACTION or
 * GET_URI_ACTION. Other actions are ignored, and exceptions from malformed intents are caught and
 * printed.
 */
package com.zenvolio.activecare.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class URIChangeEventReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "URIChangeEventReceiver";
    public static final String URI_CHANGE = "com.zenvolio.activecare.uri.change";
    public static final String URI_CHANGE_RET = "com.zenvolio.activecare.uri.change.ret";
    public static final String RESULT = "RESULT";
    public static final String URI_GET = "com.zenvolio.activecare.uri.get";
    public static final String URI_GET_RET = "com.zenvolio.activecare.uri.get.ret";
    public static final String URI_NAME = "URI_NAME";
    public static final String URI_VALUE = "URI_VALUE";
    public static final int IPTH_FORMAT_CHR = 4;
    public static final String URI_TYPE = "URI_TYPE";

    public static final String IPTH_URI_CHANGE_PARAMS = "com.zenvolio.activecare.uri.change.data";
    public static final String IPTH_URI_GET_PARAMS = "com.zenvolio.activecare.uri.get.data";
    
    public URIChangeEventReceiver() {
    }
    
    @Override
    public void onReceive(Context ctx, Intent in) {
        
        String act = in.getAction();
        
        if (URI_CHANGE.equals(act)) {
            com.zenvolio.innodme.util.Log.i(LOG_TAG, "event received...");
            
            try {
                // If the extra is missing, m is null and the getString call throws, which lands in
                // the catch block.
                Bundle m = in.getBundleExtra(IPTH_URI_CHANGE_PARAMS);
                String uri_name = m.getString(URI_NAME);
                String uri_value = m.getString(URI_VALUE);
                // Bundle.getInt returns 0 when the key is missing, so a missing type passes the -1
                // check below; only an explicit -1 is rejected.
                int uri_type = m.getInt(URI_TYPE);
                
                // Example: name "a", value "b" and type 4 pass; a null name, a null value or type
                // -1 goes to the else branch and is only logged.
                if (URI_CHANGE.equals(act) &&  uri_name != null && uri_value !=null && uri_type != -1) {
                    com.zenvolio.innodme.util.Log.i(LOG_TAG, "valid URI change event received:" +
                                                    "uri_name=" + uri_name + ", uri_value=" + uri_value + ", uri_type=" + uri_type);  
                    // A fresh bundle carries only the three checked fields, under the same keys
                    // the receiver read them from.
                    Bundle b = new Bundle();
                    b.putString(URI_NAME, uri_name);
                    b.putString(URI_VALUE, uri_value);
                    b.putInt(URI_TYPE, uri_type);
                    
                    // Explicit intent to ActiveCareService; the action string tells the service
                    // which operation to run.
                    Intent in1 = new Intent(ctx, ActiveCareService.class);
                    in1.putExtra(IPTH_URI_CHANGE_PARAMS, b);
                    in1.setAction("com.zenvolio.activecare.UPDATE_URI_ACTION");
                    
                    // A null ComponentName means the service could not be started; the outcome is
                    // only logged.
                    ComponentName comp = ctx.startService(in1);
                    if (comp == null) {
                        com.zenvolio.innodme.util.Log.e(LOG_TAG,"Failed to start ActiveCare service");
                    } else {
                        com.zenvolio.innodme.util.Log.i(LOG_TAG, "Service started: " + comp.toString());
                    }
                } else {
                    com.zenvolio.innodme.util.Log.i(LOG_TAG, "invalid URI change event received:" +
                                                    "uri_name=" + uri_name + ", uri_value=" + uri_value + ", uri_type=" + uri_type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (URI_GET.equals(act)) {
            try {
                // Same failure mode as the change branch: a missing IPTH_URI_GET_PARAMS extra
                // makes the getString call throw into the catch below.
                Bundle m = in.getBundleExtra(IPTH_URI_GET_PARAMS);
                String uri_name = m.getString(URI_NAME);
                
                // Only the URI name is required here; no value or type is read or forwarded.
                if (uri_name != null) {
                    com.zenvolio.innodme.util.Log.i(LOG_TAG, "valid URI get event received:uri_name=" + uri_name);  
                    Bundle b = new Bundle();
                    b.putString(URI_NAME, uri_name);
                    
                    Intent in1 = new Intent(ctx, ActiveCareService.class); 
                    in1.putExtra(IPTH_URI_GET_PARAMS, b);
                    in1.setAction("com.zenvolio.activecare.GET_URI_ACTION");
                    
                    ComponentName comp = ctx.startService(in1);
                    if (comp == null) {
                        // Both outcomes of this branch are logged at warning level, unlike the
                        // change branch.
                        com.zenvolio.innodme.util.Log.w(LOG_TAG,"Failed to start ActiveCare service");
                    } else {
                        com.zenvolio.innodme.util.Log.w(LOG_TAG, "Service started: " + comp.toString());
                    }
                } else {
                    com.zenvolio.innodme.util.Log.i(LOG_TAG, "invalid URI get event received:uri_name=" + uri_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
    }
}
