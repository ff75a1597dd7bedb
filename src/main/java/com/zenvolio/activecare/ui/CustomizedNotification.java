package com.zenvolio.activecare.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.innodme.util.Log;

/**
 * Class to handle notification window.
 *
 */

public class CustomizedNotification {

	private static final String LOG_TAG = "CustomizedNotification";
	
	/**
	 * Static and never changed here, so every instance posts under id 1, and a new create()
	 * replaces any notification already shown.
	 */
	private static int notificationRefCount = 1;
	
	/**
	 * 
	 * Notification alert type. Value will not be set if its not
	 * one of these value
	 * 
	 */
	/** No notification alert.*/
	public static final int NONE = 0;
	/** Notify with only sound.*/
	public static final int SOUND = 1;
	/** Notify with only vibration.*/
	public static final int VIBRATE = 2;
	/** Notify with sound and vibration.*/
	public static final int SOUND_AND_VIBRATE = 3;
	
	public static final int INTENT_FOR_ACTIVITY = 1;
	public static final int INTENT_FOR_SERVICE = 2;
	public static final int INTENT_FOR_BROADCAST = 3;

	private RemoteViews mRemoteViews = null;
	private PendingIntent mPendingIntent = null;
	private Notification mNotification = null;
	
	/**
	 * -1 until create() runs. update() needs create() first, because it uses mNotification and
	 * mRemoteViews.
	 */
	private int notificationRef = -1;

	
    /**
     * Constructor, currently without any purpose.
     *
     */
    public CustomizedNotification() {
    }
    /**
     * Create the notification on top bar.
     * 
     * @param flashLightcolor
     *                      LED color
     * @param drawableIconID
     *                      Notification icon resource ID
     * @param tickerText
     *                     Specifies a string to show on top bar
     * @param notificationTitle
     *                Title of the notification
     * @param notificationText
     * 				  Text of the notification, truncated if too long
     * @param alertType
     *               One of NONE, SOUND, VIBRATE or SOUND_AND_VIBRATE
     * @param intent
     *               Intent to be sent when the user selects the
     *               notification; the pending intent is created with
     *               FLAG_UPDATE_CURRENT so that intents are updated.
     * @param intentFor
     *                One of INTENT_FOR_ACTIVITY, INTENT_FOR_SERVICE or
     *                INTENT_FOR_BROADCAST
     * 
     * @throws ApplicationException
     * 
     */

    public void create(int flashLightcolor, int drawableIconID,
			CharSequence tickerText, String notificationTitle,
			String notificationText, int alertType, Intent intent, int intentFor)
			throws ApplicationException {

    	 
		// The title and LED colour are not checked. Any rejected argument throws error code 201
		// before anything is posted.
		if (drawableIconID < 0 || tickerText == null || tickerText.length() <= 0
				|| alertType < NONE || alertType > SOUND_AND_VIBRATE || intent == null
				|| notificationText == null || notificationText.length() <= 0
				|| intentFor < INTENT_FOR_ACTIVITY || intentFor > INTENT_FOR_BROADCAST) {
			Log.v(LOG_TAG, "Invalid parameters.");
			throw new ApplicationException("Invalid Parameters",
					201);
		} 
			
		
		Context applicatonContext = ApplicationManager.getContext();
		String notificationSrevice = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) applicatonContext
				.getSystemService(notificationSrevice);
	
		mNotification = new Notification(drawableIconID, tickerText, System.currentTimeMillis());			
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
		// its extras with those of the latest intent.
		if( intentFor == INTENT_FOR_ACTIVITY )
			mPendingIntent = PendingIntent.getActivity(applicatonContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);		
		else if( intentFor == INTENT_FOR_BROADCAST )
			mPendingIntent = PendingIntent.getBroadcast(applicatonContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		else if( intentFor == INTENT_FOR_SERVICE )
			mPendingIntent = PendingIntent.getService(applicatonContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		mRemoteViews = new RemoteViews(applicatonContext.getPackageName(), R.layout.notification);

		mRemoteViews.setImageViewResource(R.id.IMG_NOTIFICATION_ICON, drawableIconID);

		mRemoteViews.setTextViewText(R.id.TXT_THE_TITLE_TXT, notificationTitle);

		/* Truncate the notification message */
		String choppedText = chop(ApplicationManager.getContext(), notificationText);
		mRemoteViews.setTextViewText(R.id.TXT_NOTIFICATION_TXT, choppedText);

		mNotification.contentView = mRemoteViews;

		if (alertType == SOUND) {
			Uri ringUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mNotification.sound = ringUri;
		} else if (alertType == VIBRATE) {
			// The first value is the delay before vibrating and the rest alternate on and off.
			// This is a 1 s wait, then two 1 s pulses separated by 1 s pauses.
			mNotification.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
		} else if (alertType == SOUND_AND_VIBRATE) {
			Uri ringUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mNotification.sound = ringUri;
			// Starts at once: 100 ms on, 200 ms off, 300 ms on.
			mNotification.vibrate = new long[] { 0, 100, 200, 300 };
		}

		mNotification.ledARGB = flashLightcolor;
		// Plain assignment replaces all flags, so it must stay before the |= below or those flags
		// would be lost.
		mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
		// The LED blinks 100 ms on and 100 ms off.
		mNotification.ledOnMS = 100;
		mNotification.ledOffMS = 100;
	
		mNotification.contentIntent = mPendingIntent;
		
		notificationRef = CustomizedNotification.notificationRefCount;
						
		// NO_CLEAR keeps the entry through "clear all". AUTO_CANCEL removes it when tapped.
		mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(notificationRef, mNotification);
	} /* create */

    /**
     * Update the existing notification.
     * 
     * @param tickerText --
     *            Ticker text
     * @param notificationText --
     *            Notification text
     * 
     */
    public void update( CharSequence tickerText, String notificationText) {
      
        // Null or empty arguments leave the current ticker or text unchanged.
        if (tickerText != null && tickerText.length() > 0)
            mNotification.tickerText = tickerText;      

        if (notificationText != null && notificationText.length() > 0) {
            /* Truncate the notification message */
            String choppedText = chop(ApplicationManager.getContext(), notificationText);
            mRemoteViews.setTextViewText(R.id.TXT_NOTIFICATION_TXT,
                    choppedText);
        }      

        String notificationSrevice = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) ApplicationManager
                .getContext().getSystemService(notificationSrevice);

        if (null != mNotificationManager) {
            // Re-posts the same id with the changed notification objects.
            mNotificationManager.cancel(notificationRef);
            mNotificationManager.notify(notificationRef, mNotification);
        }
    } /* update */

    /**
     * Removes a notification
     * 
     */
    public void remove() {

        Log.i(LOG_TAG, "Remove() invoked.");
        
        String notificationSrevice = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) ApplicationManager
                .getContext().getSystemService(notificationSrevice);
        
        if( null != mNotificationManager)
        	mNotificationManager.cancel(notificationRef);
        
        // After this, update() cannot be used until create() runs again.
        mRemoteViews = null;
        mPendingIntent = null;
        mNotification = null;
    }
    
    /**
     * Truncates the text to the configured notification bar item length,
     * appending "..." when it is cut.
     * 
     * @param context context used to read the configured length
     * @param s text to truncate
     * @return the possibly truncated text
     */
    private String chop(Context context, String s) {
        String truncatedString = s;
        int allowedNotificationItemLeng = ConfigResourceUtil.getInt(
                context, R.string.STR_NOTIFICATION_BAR_ITEM_LENGTH);

        int len = s.length();
        // The result can be 3 characters longer than the limit, e.g. a limit of 40 and 50
        // characters of text gives 40 characters plus "...", 43 in total. s must be non-null.
        if (len > allowedNotificationItemLeng) {
            truncatedString = s.substring(0, allowedNotificationItemLeng) + "...";
        }
        return truncatedString;
    } /* chop */
	
}
