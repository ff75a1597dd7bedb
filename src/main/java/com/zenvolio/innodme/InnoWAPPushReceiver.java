/*
 * Filters WAP push and data SMS broadcasts before a subclass sees them. processIntent validates
 * each broadcast and passes notification pushes through. Bootstrap pushes go to processBootstrap,
 * which parses the client-provisioning body and stores its APNs. Data SMS payloads are rebuilt
 * into a WAP_PUSH_RECEIVED intent carrying the type, header and data. Only a non-null result
 * reaches onWAPPushReceived; any exception during processing drops the broadcast after its stack
 * trace is printed.
 */
package com.zenvolio.innodme;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.cp.ApnContent;
import com.zenvolio.innodme.cp.OmaCpApplication;
import com.zenvolio.innodme.cp.OmaCpDocument;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.WAPPushParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * This abstract class handles WAP push and data SMS broadcasts,
 * processes bootstrap messages and passes the resulting
 * WAP push intent to the onWAPPushReceived() callback.
 * 
 * The customer can inherit this class to implement the 
 * onWAPPushReceived() callback and add the subclass into the
 * AndroidManifest.xml.
 */
public abstract class InnoWAPPushReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "InnoWAPPushReceiver";

	protected abstract void onWAPPushReceived(Context context, Intent intent);
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			Intent processedIntent = processIntent(context, intent);
			
			if (processedIntent != null) {
				onWAPPushReceived(context, processedIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Validates the received broadcast and turns it into a WAP push intent.
	 * @param context
	 * @param intent
	 * @return the intent to hand to onWAPPushReceived(), or null to drop it
	 */
	private Intent processIntent(Context context, Intent intent) throws IOException {
		Intent wapPushedIntent;
		Log.i(LOG_TAG, "processIntent() invoked.");
		String action = intent.getAction();
		
		if (action == null) {
			wapPushedIntent = null;
			Log.e(LOG_TAG, "Received invalid WAP push");
		} else {
			// Defaults to the received intent, so any action not matched below, and any push that
			// passes its checks, goes on unchanged unless a branch clears this.
			wapPushedIntent = intent;
			
			Log.i(LOG_TAG, "act = " + action);
			
			if (action.equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
				String mimeType = intent.getType();
				byte[] header = intent.getByteArrayExtra("header");
				byte[] data = intent.getByteArrayExtra("data");
				if (mimeType == null || header == null || data == null) {
					Log.e(LOG_TAG, "Received invalid WAP push");
					wapPushedIntent = null;
				} else {
					Log.i(LOG_TAG, "Received WAP push, mimetype = " + mimeType);
					// Notification pushes need no further work and keep the original intent.
					if ("application/vnd.syncml.notification".equals(mimeType)
							|| "x-application/vnd.zenvolio.notification".equals(mimeType)) {
						Log.i(LOG_TAG, "Wap content type notification.");
					} else if ("application/vnd.syncml.dm+wbxml".equals(mimeType)
							|| "x-application/vnd.zenvolio.dm+wbxml".equals(mimeType)) {
						Log.i(LOG_TAG, "Wap content type bootstrap.");
						WAPPushParser parser = new WAPPushParser(context, header, data);
						// A corrupted or failed bootstrap drops the push; on success the original
						// intent still goes to the subclass.
						if (!processBootstrap(parser)) {
							wapPushedIntent = null;
						}
					} else {
						Log.w(LOG_TAG, "WAP push MIME-type not supported.");
						wapPushedIntent = null;
					}
				}
				
			} else if (action.equals("android.intent.action.DATA_SMS_RECEIVED")) {
				Object[] smspdus = (Object[]) intent.getSerializableExtra("pdus");
				byte[] rawData;
				
				if (smspdus == null) {
					Log.e(LOG_TAG, "Received empty WAP push");
					wapPushedIntent = null;
				} else {
					Log.i(LOG_TAG, "Received DATA SMS");
					// On CDMA only the first PDU is used, whole and as raw bytes. On other phones
					// each PDU's user data is decoded and joined in order, so parts of 120 and 40
					// bytes give 160 bytes.
					if (((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
						rawData = (byte[]) smspdus[0];
					} else {
						ByteArrayOutputStream temp = new ByteArrayOutputStream();
						
						for (int i = 0; i < smspdus.length; i++) {
							byte[] smsDataPortion = ((SmsMessage) SmsMessage.createFromPdu((byte[]) smspdus[i])).getUserData();
							temp.write(smsDataPortion);
						}
						
						rawData = temp.toByteArray();
					}
					
					WAPPushParser receivedPush = new WAPPushParser(context, rawData);
					
					if (receivedPush.isNotification()) {
						Log.v(LOG_TAG, "......It's a notification message........");
					} else if (receivedPush.isBootstrap()) {
						Log.i(LOG_TAG, "Calling processBootstrap().");
						// Returns at once, skipping the rebuild below; notification and
						// unrecognized messages fall through to it.
						if (!processBootstrap(receivedPush)) {
							return null;
						}
					} else {
						Log.v(LOG_TAG, "......Received message is not recognized as Notification or Bootstrap......!!!!!");
					}
					
					// The rebuilt intent has the same shape as a WAP push broadcast, so the
					// subclass handles both sources the same way; any missing part drops the
					// message.
					String mimetype = receivedPush.getContentType();
					byte[] header = receivedPush.getHeader();
					byte[] body = receivedPush.getBody();
					if (mimetype == null || header == null || body == null) {
						wapPushedIntent = null;
						Log.e(LOG_TAG, "Received invalid DATA SMS");
					} else {
						wapPushedIntent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
						wapPushedIntent.setType(mimetype);
						wapPushedIntent.putExtra("header", header);
						wapPushedIntent.putExtra("data", body);
						
					}
				}
			} else {
				Log.i(LOG_TAG, "unrecognized action:" + action);
			}
		}
		
		return wapPushedIntent;
	}
	
	/**
	 * Returns whether the push may go on to the subclass. A message that is not a bootstrap, or a
	 * body that cannot be parsed, gives false.
	 */
	private boolean processBootstrap(WAPPushParser parser) {
		byte[] body;
		
		if (!parser.isBootstrap()) {
			Log.e(LOG_TAG, "Bootstrap message is corrupted, has to ignore...");
			return false;
		}
		
		Log.v(LOG_TAG, "......It's a bootstrap message........");
		body = parser.getBody();
		OmaCpDocument cp = OmaCpDocument.createFromWbxml(body);
		
		if (cp == null) {
			Log.e(LOG_TAG, "Failed processing bootstrap message.");
			return false;
		} else {
			Collection<ContentValues> apns = cp.getApns();
			
			if (apns == null) {
				Log.i(LOG_TAG, "Bootstrap message contains no APNs.");
				// No APNs are written in this branch, so the result rests only on the parser's
				// integrity check.
				return parser.isIntegrity();
			} else {
				Log.i(LOG_TAG, "Bootstrap message contains APNs: " + apns.size());
				// Integrity is checked before any write, so APNs from a message that fails it are
				// never stored.
				if (parser.isIntegrity()) {
					ContentValues[] contentAPNs = apns.toArray(new ContentValues[apns.size()]);
					ContentResolver cr = parser.getContext().getContentResolver();
					// Logs the count bulkInsert returns, not the number of APNs parsed.
					int apnCount = cr.bulkInsert(ApnContent.APN_CONTENT_URI, contentAPNs);
					Log.i(LOG_TAG, String.format("Added %d APNs.", apnCount));
					
					// After a successful insert, the push is passed on only if some application
					// has id "w7" or getMisc() is non-null.
					for (OmaCpApplication app : cp.getApps()) {
						if ("w7".equals(app.id))
							return true;
					}
					return cp.getMisc() != null;
				} else {
					Log.e(LOG_TAG, "Bootstrap message integrity checking failed, has to discard...");
	                return false;
				} // if (parser.isIntegrity())
				
			} // if (apns == null)
		}
		
	}

}
