/*
 * Handles incoming WAP push messages and turns them into ActiveCareService starts.
 * onWAPPushReceived first records the intent for session recovery, then drops the message during
 * an emergency call, when there is no connectivity service, or while roaming. For notification
 * MIME types it either sends the payload to a SIM applet (when the header hex ends in 907a) or
 * checks byte 16. It then extracts the UI mode and a 16-bit session id, stores the id in shared
 * preferences and saves the Base64 payload to an XML file; bootstrap MIME types are instead
 * checked for integrity. In every accepted case, any check-in in progress is stopped and the
 * service is started with the chosen action, the raw data and the UI mode.
 */
package com.zenvolio.activecare.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zenvolio.activecare.cic.ClientInitiatedCheckIn;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.update.EmergencyCallModeListener;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.WapPushBean;
import com.zenvolio.activecare.util.WapPushXmlFile;
import com.zenvolio.innodme.InnoWAPPushReceiver;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.WAPPushParser;

public class WAPPushReceiver extends InnoWAPPushReceiver {
    private static final String LOG_TAG = "WapPushReceiver";
    /**
     * UI mode values are the two bits read from byte 17 of the payload: 0 is not specified, 1
     * background, 2 informative and 3 interactive.
     */
    public static final int PKG0_UI_MODE_BACKGROUND = 1;
    public static final String PKG0_SESS_ID_SHARED_PREF = "PKG0_SHARED_PREF";
    /**
     * The session id is read big-endian from bytes 21 and 22, so a payload needs at least 23
     * bytes.
     */
    private static final int PKG0_SESS_ID_UPPER_BYTE_OFFSET = 21;
    private static final int PKG0_SESS_ID_LOWER_BYTE_OFFSET = 22;
    private static final int PKG0_UI_MODE_OFFSET = 17;

    private static final int PKG0_UI_MODE_NOT_SPECIFIED = 0;
    private static final int PKG0_UI_MODE_INFORMATIVE = 2;
    private static final int PKG0_UI_MODE_INTERACTIVE = 3;
    
    /**
     * Stores the payload with its finish flag set to "0" through WapPushXmlFile, which decides
     * where and how it is written.
     */
    private void saveWapPushToFile(Context ctx,String base64Data,String mimeType){
    	
    	WapPushBean mWapPushBean = new WapPushBean();
    	mWapPushBean.setFinish("0");
    	mWapPushBean.setmBase64Data(base64Data);
    	mWapPushBean.setType(mimeType);
    	
    	WapPushXmlFile.createWapPushXmlFile(ctx, mWapPushBean);
    	
    }
    
    @Override
    public void onWAPPushReceived(Context ctx, Intent in){
        String act = null;
        Intent in1 = null;
        long pkg0SessionId = 0;
        long pkg0UiMode = PKG0_UI_MODE_NOT_SPECIFIED;
        Log.v(LOG_TAG,"WAP Push received by activeCare app");

        ApplicationManager appMgr =
            (ApplicationManager) ApplicationManager.getContext();

        // Runs before every filter below, so messages that are later discarded are still persisted
        // for recovery.
        appMgr.persistSessionInfoForDMSessionRecovery(1,in);
        
        // Static flag from EmergencyCallModeListener; while it is set, every push is dropped.
        if(EmergencyCallModeListener.state){
        	Log.v(LOG_TAG, "Emergency call is active. Discard this WAP push message.");
        	return;
        }
        
        if (in == null) {
            Log.w(LOG_TAG,"WapPushReceiver, intent == null");
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
        ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null){
            Log.i(LOG_TAG,"connectivityManager is null, no connection");
            return;
        }
        // Roaming suppresses all pushes, whatever their MIME type.
        if(NetworkStat.isRoaming())
        {
            Log.i(LOG_TAG,"Ignoring message, since device is in roaming state");
            return;
        }
        else
            Log.i(LOG_TAG,"Not in roaming state -> continuing to get the notification");

        act = in.getAction();
        if(act == null)
            Log.w(LOG_TAG,"action from broadcast intent is null");
        Log.d(LOG_TAG, "Action: " + act);
        
        try {
            // Only the WAP_PUSH_RECEIVED action is processed; any other action is logged and
            // ignored.
            if(act.equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
                String mimeType = in.getType();
                Log.i(LOG_TAG,"Received WAP push, mimetype=" + mimeType);
                
                byte[] data = in.getByteArrayExtra("data");
                byte[] wapheader = in.getByteArrayExtra("header");
                // Hex strings are lowercase with two digits per byte, and null for a missing or
                // empty array; header_str drives the applet check below.
                String header_str = bytesToHexString(wapheader);
                String data_str = bytesToHexString(data);
                if (data == null) {
                    Log.e(LOG_TAG, "Received empty WAP push");
                    return;
                }
                // Notification branch: the action becomes NOTIFICATION_RECEIVED and the payload is
                // parsed as a Pkg0 message at fixed byte offsets.
                if ("application/vnd.syncml.notification".equals(mimeType) || "x-application/vnd.zenvolio.notification".equals(mimeType)) {
                	act = "com.zenvolio.activecare.NOTIFICATION_RECEIVED";
                	
					Log.v(LOG_TAG, String.format("Pkg0 length %d", data.length));
					// Dumps every byte at verbose level, both as hex and as a character.
					for (int i = 0; i < data.length; i++) {
						Log.v(LOG_TAG, String.format(" %02x %c",
								(data[i]) & 0xFF, (data[i]) & 0xFF));
					}
					// A header whose hex form ends in 907a sends the whole payload to the SIM
					// applet, and processing then continues with the same payload below.
					if ((header_str != null) && (!header_str.equals(""))
							&& ((header_str.endsWith("907a")) || (header_str
							.endsWith("907A")))) {
						Log.v(LOG_TAG, "header endswith 907A");
						uiccUpdateApplet(ctx, data.length, data_str);
					} else {
						// Guards the read of byte 16 and the later reads of bytes 17, 21 and 22:
						// with the offset at 22, any payload of 22 bytes or fewer is rejected.
						if (data.length <= PKG0_SESS_ID_LOWER_BYTE_OFFSET) {
							Log.e(LOG_TAG, "Received Pkg0 too short, length " + data.length);
							return;
						}
						// When byte 16 is not 0x02, a profile update broadcast is sent instead and
						// no service is started; for example, byte 16 = 0x01 ends here.
						if (!(String.format("%02x", (data[16]) & 0xFF)).equals("02")) {
							Log.i(LOG_TAG, "data[16] = "
									+ String.format("%02x", (data[16]) & 0xFF));
							Intent it1 = new Intent(
									"PKG0_UI_MODE_INFORMATIVE_action_update_profile");
							ctx.sendBroadcast(it1);
							return;
						}
					}
					
					// Repeated so that the applet path, which skipped the check above, is also
					// guarded before the offsets are read.
					if (data.length <= PKG0_SESS_ID_LOWER_BYTE_OFFSET) {
						Log.e(LOG_TAG, "Received Pkg0 too short, length " + data.length);
						return;
					}
					// Bits 4 and 5 of byte 17 give the mode; for example, 0x2A & 0x30 = 0x20, and
					// shifting right by 4 gives 2, informative.
					pkg0UiMode |= (data[PKG0_UI_MODE_OFFSET] & 0x30) >> 4;
					Log.i(LOG_TAG, (String.format("Pkg0 UI-MODE is %x %d",
							pkg0UiMode, pkg0UiMode)));
					if(pkg0UiMode == PKG0_UI_MODE_BACKGROUND){
						Log.i(LOG_TAG, "Pkg0 UI-MODE is BACKGROUND");
					}else{
						if(pkg0UiMode == PKG0_UI_MODE_NOT_SPECIFIED){
							Log.i(LOG_TAG, "Pkg0 UI-MODE is NOT_SPECIFIED");					
	    	    		}else{
	    	    			if(pkg0UiMode == PKG0_UI_MODE_INFORMATIVE){
	    	    				Log.i(LOG_TAG, "Pkg0 UI-MODE is INFORMATIVE");		    	    					
	    	        		}else{
	    	        			if(pkg0UiMode == PKG0_UI_MODE_INTERACTIVE){
	    	        				Log.i(LOG_TAG, "Pkg0 UI-MODE is INTERACTIVE");
	    	        			}
	    	        		} 
	    	    		} 	    	    		
					}
					PowerManager powerManager= (PowerManager)appMgr.getSystemService(Context.POWER_SERVICE);
					
					// A screen that is on overrides whatever mode the payload carried, so the
					// service receives interactive.
					if(powerManager.isInteractive() == true){
						pkg0UiMode = PKG0_UI_MODE_INTERACTIVE;
						Log.i(LOG_TAG,"screen on, change pkg0 UI-MODE to INTERACTIVE");
					}
					
					// The upper byte is shifted up 8 bits before the lower byte is ORed in; for
					// example, bytes 0x01 and 0x2C give 0x012C = 300.
					pkg0SessionId |= (data[PKG0_SESS_ID_UPPER_BYTE_OFFSET] & 0xFF);
					pkg0SessionId <<= 8;
					pkg0SessionId |= (data[PKG0_SESS_ID_LOWER_BYTE_OFFSET] & 0xFF);
					Log.i(LOG_TAG, (String.format("Pkg0 Session Id is %x %d",
							pkg0SessionId, pkg0SessionId)));					
					
					SharedPreferences pkg_prefer = ctx.getSharedPreferences(PKG0_SESS_ID_SHARED_PREF, Context.MODE_PRIVATE);
					// The previous id is only read to be logged; the editor then clears the whole
					// preference file, so pkg0ssid is its only key afterwards.
					long getSessid = pkg_prefer.getLong("pkg0ssid", 0);
					Log.i(LOG_TAG, ("sharedPre Pkg0 id"+getSessid));
					
					SharedPreferences.Editor editor = pkg_prefer.edit();
					editor.clear();
		            editor.putLong("pkg0ssid",  pkg0SessionId);
		            // commit writes synchronously, so the new id is stored before the service is
		            // started.
		            editor.commit();
		            
		            // The saved copy is the full payload, Base64 encoded with DEFAULT flags, which
		            // insert line breaks.
		            String base64Data = Base64.encodeToString(data, android.util.Base64.DEFAULT);
		            saveWapPushToFile(ctx, base64Data, mimeType);
                } else if ("application/vnd.wap.connectivity-wbxml".equals(mimeType) || "application/vnd.syncml.dm+wbxml".equals(mimeType) || "x-application/vnd.zenvolio.dm+wbxml".equals(mimeType)) {
                    // Bootstrap branch: WAPPushParser checks the header and data, and the message
                    // is dropped if isIntegrity() is false.
                    act = "com.zenvolio.activecare.BOOTSTRAP_RECEIVED";
                    byte[] header = in.getByteArrayExtra("header");
                    WAPPushParser wp = new WAPPushParser(ctx, header, data);
                    if (wp.isIntegrity() == false) {
                        Log.e(LOG_TAG, "Bad bootstrap message, ignore...");
                        return;
                    }
                } else {
                    // Unknown MIME types are still forwarded to the service, with a generic
                    // action.
                    act = "com.zenvolio.activecare.WAP_PUSH_RECEIVED";
                    Log.e(LOG_TAG,"WAP push of unknown MIME type");
                }
                
                in1 = new Intent(ctx, ActiveCareService.class);
                in1.setAction(act);
                in1.putExtra("data", data);
                // ui_mode is stored as a long extra; it stays 0 for pushes that are not
                // notifications.
                in1.putExtra("ui_mode", pkg0UiMode);
                // Any client-initiated check-in in progress is stopped before the pushed session
                // is started.
                ClientInitiatedCheckIn.stopCheckInIfUnderway();				
				// For notifications, PhoneOMAService is given session type 0 and its isNISession
				// flag is set before startService runs.
				if(act == "com.zenvolio.activecare.NOTIFICATION_RECEIVED"){
					Log.v(LOG_TAG, "act is ActiveCareService.NOTIFICATION_RECEIVED_ACTION,Begin set isNISession==true");
					PhoneOMAService.getInstance();
					PhoneOMAService.setCurrentSessionType(0);
					PhoneOMAService.isNISession = true;
				} 
                ComponentName comp = ctx.startService(in1);
                if (comp == null) {
                    Log.e(LOG_TAG,"Failed to start ActiveCare service");
                } else {
                    Log.i(LOG_TAG,"Service started: " + comp.toString()+"with action: " + in1.getAction());
                }
            } else {
                Log.i(LOG_TAG,"give up since wrong action: " + act);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }


	/**
	 * Masks each byte to 0–255 and pads it to two lowercase hex digits; for example, {0x0A, 0xFF}
	 * gives "0aff". Returns null, not an empty string, for null or zero-length input.
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}

		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Opens a logical channel to the applet identified by aid, sends the hex payload in one APDU
	 * with instruction 0xA2 and P1 and P2 set to 0, and then closes the channel.
	 */
	public void uiccUpdateApplet(Context mContext, int length, String data) {
		String result;

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String aid = "A00000003044F115200201014E4941";
		final int channel = telephonyManager.iccOpenLogicalChannel(aid)
				.getChannel();
		result = telephonyManager.iccTransmitApduLogicalChannel(channel,
				channel, 0xA2, 0x00, 0x00, length, data);

		// The channel is closed before logging; the APDU response is only written to the log and
		// is not returned.
		telephonyManager.iccCloseLogicalChannel(channel);

		Log.v(LOG_TAG, "uiccUpdateApplet>>> length = " + length
				+ " , data = " + data);
		Log.v(LOG_TAG, "uiccUpdateApplet>>>(" + channel
				+ ", 0xA2, 0x00, 0x00, length, data" + "\n" + "result: "
				+ result);

	}
}
