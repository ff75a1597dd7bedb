/*
 * Shows a status-bar notification with an animated icon and a progress bar while a download or a
 * package verification runs, redrawing it from a background thread. onCreate starts that thread.
 * onStartCommand writes the shared fields (percent, progress type, pause flag) from each incoming
 * intent, and the thread reads them on every redraw through showNotification. The loop ends when a
 * full animation cycle finishes at 100 percent, or when onDestroy opens the condition variable;
 * then the service calls stopSelf. The notification is posted and cancelled under the same id.
 */
package com.zenvolio.activecare.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.AppUncaughtExceptionHandler;
import com.zenvolio.innodme.util.Log;

/**
 * A NotifyingDownloadProgressBarService is started to show progress bar on
 * status bar while software is downloaded. When download progress
 * finished, the service will stop itself.
 */
public class NotifyingDownloadProgressBarService extends Service {
	private static final String LOG_TAG = "ProgressBarService";
	/**
	 * Values of the "progress_type" extra; showNotification treats any value other than
	 * ProgressTypeDownload like verification.
	 */
	public static final int ProgressTypeDownload   = 0;
	public static final int ProgressTypeVerifyPkg  = 1;
	/**
	 * A layout resource id reused as the notification id, so notify and cancel always refer to the
	 * same notification.
	 */
	private static int MOOD_NOTIFICATIONS = R.layout.status_bar_download_progressbar;
	private static int current_mood_id = -1;
	private NotificationManager mNM;
	private ConditionVariable mCondition;
	/**
	 * Any negative value means no percent is known yet: showNotification hides the bar and shows
	 * only a generic label.
	 */
	private int mProgress = -1;
	private int mProgressType = ProgressTypeDownload;
	/**
	 * Only takes effect for the download type, and is set only by intents that carry no progress
	 * bundle.
	 */
	private boolean mDownloadPaused = false;
	
	@Override
	public void onCreate() {
		Log.v(LOG_TAG, "onCreate()...");
		
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // mCondition is assigned before start(), so the thread never sees it as null.
        Thread notifyingThread = new Thread(null, mTask, "NotifyingDownloadProgressBarService");
        // Starts closed, so each block(1000) waits the full second; onDestroy opens it to end the
        // loop at once.
        mCondition = new ConditionVariable(false);
        notifyingThread.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		Log.i(LOG_TAG, "onStartCommand()...");
		
		// An intent with the bundle is a progress update and leaves the pause flag alone; one
		// without it is a pause command, and if the boolean is also missing the flag resets to
		// false, which resumes the animation.
		Bundle b = intent.getBundleExtra("com.zenvolio.activecare.PROGRESS_BAR");
		if ( b != null ) {
			mProgress = b.getInt("total");
			mProgressType = b.getInt("progress_type");
		} else {
			mDownloadPaused = intent.getBooleanExtra("com.zenvolio.activecare.PROGRESS_BAR_PAUSE_CMD", false);
		}
		
		// START_NOT_STICKY: if the service is killed we don't want to restart it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy()...");
		mNM.cancel(MOOD_NOTIFICATIONS);
		mCondition.open();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Runnable mTask = new Runnable() {
		public void run() {
			Thread currentThread = Thread.currentThread();
			currentThread.setUncaughtExceptionHandler (
					new AppUncaughtExceptionHandler()
			);
            
			while (true) {
				// While paused, the first frame is redrawn every second; if the condition opens,
				// block returns true and control falls through to the break.
				if (mDownloadPaused && mProgressType == ProgressTypeDownload) {
					current_mood_id = R.drawable.stat_sys_download_anim0;
					showNotification(R.drawable.stat_sys_download_anim0, mProgress);
					if (!mCondition.block(1000)) continue;
				} else {
					// Six frames, one second each; an opened condition at any step leaves the
					// loop.
					current_mood_id = R.drawable.stat_sys_download_anim0;
					showNotification(R.drawable.stat_sys_download_anim0, mProgress);
					if (mCondition.block(1000)) break;
					current_mood_id = R.drawable.stat_sys_download_anim1;
					showNotification(R.drawable.stat_sys_download_anim1, mProgress);
					if (mCondition.block(1000)) break;
					current_mood_id = R.drawable.stat_sys_download_anim2;
					showNotification(R.drawable.stat_sys_download_anim2, mProgress);
					if (mCondition.block(1000)) break;
					current_mood_id = R.drawable.stat_sys_download_anim3;
					showNotification(R.drawable.stat_sys_download_anim3, mProgress);
					if (mCondition.block(1000)) break;
					current_mood_id = R.drawable.stat_sys_download_anim4;
					showNotification(R.drawable.stat_sys_download_anim4, mProgress);
					if (mCondition.block(1000)) break;
					current_mood_id = R.drawable.stat_sys_download_anim5;
					showNotification(R.drawable.stat_sys_download_anim5, mProgress);
	
					// The 100 check is made only after the last frame and never in the paused
					// branch. For example, if 100 arrives while frame 2 is shown, frames 3 to 5
					// are still drawn before the loop exits.
					if (!mCondition.block(1000)) {
						// the condition timed out:
						// if mProgress is not 100%, run loop again,
						// otherwise, exit the loop.
						if (mProgress != 100) {
							continue;
						}
						Log.i(LOG_TAG, "mProgress = 100%, stop ProgressBarService...");
					}
				}
				
				// Reached only when the condition was opened or progress stood at 100.
				break;
			}
			Log.i(LOG_TAG, "ProgressBarService.stopSelf()");
			// Stopping the service runs onDestroy, which cancels the notification, so it
			// disappears once progress completes.
			stopSelf();
		}
	};
	
	/**
	 * Adds no transactions of its own and only delegates to Binder.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
	            int flags) throws RemoteException {
	        return super.onTransact(code, data, reply, flags);
	    }
	};

	
	/**
	 * Builds a fresh RemoteViews on every call, so no view state carries over between redraws.
	 */
	public void showNotification(int moodId, int progress_bar_percent) {
		String progressing_label = null;
		Notification notification;
		PendingIntent contentIntent;
				
		Log.i(LOG_TAG, "Show download progress bar notification in system notification tray.");
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_download_progressbar);
		// Only downloads get the animated frame in the layout's image view.
		if (mProgressType == ProgressTypeDownload) {
			contentView.setImageViewResource(R.id.image_progressbar, moodId);
		}
		if( progress_bar_percent < 0 ) {
			if (mProgressType == ProgressTypeDownload) {
				progressing_label = getResources().getString(R.string.fumo_progressing_label);	
			} else {
				progressing_label = getResources().getString(R.string.fumo_progressing_label_verifying_pkg);
			}
			contentView.setTextViewText(R.id.progress_title_text, progressing_label);
			contentView.setViewVisibility(R.id.progress_layout, View.INVISIBLE);
		} else {
			// The paused label replaces the downloading label, but the bar still shows the last
			// percent.
			if (mDownloadPaused == true && mProgressType == ProgressTypeDownload) {
				progressing_label = getResources().getString(R.string.fumo_progressing_label_downloading_paused);
				contentView.setTextViewText(R.id.progress_title_text, progressing_label);
			} else {
				if (mProgressType == ProgressTypeDownload) {
					progressing_label = getResources().getString(R.string.fumo_progressing_label_downloading);
				} else {
					progressing_label = getResources().getString(R.string.fumo_progressing_label_verifying_pkg);
				}
				contentView.setTextViewText(R.id.progress_title_text, progressing_label);
			}
			contentView.setViewVisibility(R.id.progress_layout, View.VISIBLE);
			contentView.setTextViewText(R.id.progress_percent_text, progress_bar_percent + "%");
			// Max 100, and the bar is determinate, so 42 fills 42 percent of it and is shown as
			// "42%".
			contentView.setProgressBar(R.id.progress_horizontal_status,100,progress_bar_percent,false);
		}

		Intent notificationIntent = null;
		// Downloads open DownloadProgressInfo when tapped; other types build the intent from this
		// service class.
		if (mProgressType == ProgressTypeDownload) {
			notificationIntent = new Intent(this, DownloadProgressInfo.class);
		} else {
			notificationIntent = new Intent(this, NotifyingDownloadProgressBarService.class);
		}
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		// Use full method if device is in GINGERBREAD_MR1 or lower versions, builder utility if running HONEYCOMB or newer one.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			Log.i(LOG_TAG, "Device is running GINGERBREAD_MR1 or older version.");
			notification = new Notification(moodId, null, System.currentTimeMillis());
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
		} else {
			Log.i(LOG_TAG, "Device is running HONEYCOMB or newer sersion.");
			NotificationCompat.Builder Nbuilder = new NotificationCompat.Builder(this);
			NotificationCompat.Builder notificationBuilder = Nbuilder.setContent(contentView)
					.setContentIntent(contentIntent)
					.setSmallIcon(moodId)
					.setWhen(0);
			notification = notificationBuilder.getNotification();
		}

		Log.i(LOG_TAG, "Updating progress bar...");
		// Passes the same label and percent to DownloadProgressInfo that the notification shows;
		// every branch above sets the label.
		DownloadProgressInfo.update(progressing_label, progress_bar_percent);
		// Posting under the same id replaces the previous frame rather than adding a new
		// notification.
		mNM.notify(MOOD_NOTIFICATIONS, notification);
	}
}
