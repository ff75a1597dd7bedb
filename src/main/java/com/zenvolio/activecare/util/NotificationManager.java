/*
 * Plays the device's default notification sound once; any failure looking up or playing the
 * ringtone is caught and logged as a warning, so callers never see an exception.
 */
package com.zenvolio.activecare.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zenvolio.innodme.util.Log;

public class NotificationManager
{
	private static final String LOG_TAG = "NotificationManager";

	public static void beep(Context context)
	{
		try {
			Uri mCurrentRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			Ringtone mRingtone = RingtoneManager.getRingtone(context, mCurrentRingtone);
			mRingtone.play();
		} catch (Exception ex) {
			Log.w(LOG_TAG, "failed to play the notification ringtone for the update screen");
		}
	}
}
