/*
 * Decides what to do when an update screen should be shown, based on emergency-call mode, whether
 * the home screen is in front, and whether a phone call is active. doShowUpdateScreen picks one
 * branch and dispatches it through mUpdateScreenShowPolicy, which the constructor sets to this
 * object, so the IUpdateScreenShowPolicy handle methods carry out each outcome. The outcomes are
 * deferring the update through the application's Deferrer, posting a message to the owning
 * service's handler, asking UpdateManager to delay the display, or launching the update screen
 * directly. The application context must be an ApplicationManager.
 */
package com.zenvolio.activecare.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.defer.ACDeferException;
import com.zenvolio.activecare.defer.Deferrer;
import com.zenvolio.activecare.util.ForegroundScreen;
import com.zenvolio.innodme.util.Log;

public class UpdateScreenController implements IUpdateScreenShowPolicy {
	private final String LOG_TAG = "UpdateScreenController";	
	private Context mContext;
	private ApplicationManager appMgr;
	private UpdateManager updateMgr;
	private IUpdateScreenShowPolicy mUpdateScreenShowPolicy;

	public UpdateScreenController(Context ctx) {
		Log.d(LOG_TAG, "UpdateScreenController::UpdateScreenController++");

		// Every branch below calls its handler through this field, so each outcome goes through
		// the policy interface rather than a direct method call.
		mUpdateScreenShowPolicy = this;
		mContext = ctx;
		// The cast throws ClassCastException if the application object is not an
		// ApplicationManager; updateMgr is left null only when the application context itself is
		// null.
		appMgr =  ((ApplicationManager)mContext.getApplicationContext());
		assert(appMgr!=null);
		if( appMgr!=null)
			updateMgr = appMgr.updateManager();
		
		Log.d(LOG_TAG, "UpdateScreenController::UpdateScreenController--");
	}

	public int doShowUpdateScreen() {
		Log.d(LOG_TAG, "UpdateScreenController::doShowUpdateScreen++");

		int rv = 0;


		// Emergency-call mode overrides both the screen check and the call check: the update is
		// deferred rather than shown or delayed.
		if (EmergencyCallModeListener.state) {
			mUpdateScreenShowPolicy.handleEmergencyCallMode();
		} else {			
			if (!ForegroundScreen.isHomeScreen(mContext)) {
				// check the status of phone call
				if (!isPhoneCallActive(mContext)) {
					mUpdateScreenShowPolicy.handleNoHomeNoPhone();
				}
				else {
					// a phone call is active: delay the update screen
					mUpdateScreenShowPolicy.handleIsActivePhoneCallUnderway();
				}
			} 
			else {
				if (!isPhoneCallActive(mContext)) {
					mUpdateScreenShowPolicy.handleIsHomeScreen();
				} 
				else {
					mUpdateScreenShowPolicy.handleIsActivePhoneCallUnderway();
				}
			}
			Log.d(LOG_TAG, "UpdateScreenController::doShowUpdateScreen--");
		}
		return rv;
	}

	private boolean isPhoneCallActive(Context ctx) {
		boolean isActive = false;
		assert(updateMgr!=null);
		// Without an UpdateManager no call is reported, so callers treat the phone as idle and may
		// show the screen.
		if (updateMgr!=null) {
			isActive = updateMgr.isPhoneCallActive();
		} else {
			Log.d(LOG_TAG, "UpdateScreenController::isPhoneCallActive : updateMgr was null, so returning false");
		}
		return isActive;
	}

	public int showUpdateScreen () {
		return doShowUpdateScreen();
	}

	@Override
	public int handleNoHomeNoPhone() {
		Log.d(LOG_TAG, "UpdateScreenController::handleNoHomeNoPhone++");

		if (updateMgr != null) {
			// Precondition: mContext must be an UpdateLocalService or the cast throws; if its
			// handler is null, nothing is sent.
			Handler hdl = ((UpdateLocalService)mContext).getServiceHandler();
			if (hdl != null) {
				Message msg1 = new Message();
				msg1.what = 201;
				msg1.arg1 = 202;
				hdl.sendMessage(msg1);
			}
		}

		Log.d(LOG_TAG, "UpdateScreenController::handleNoHomeNoPhone--");
		return 0;
	}

	@Override
	public void handlePhoneCallFinished() {
		Log.d(LOG_TAG, "UpdateScreenController::handlePhoneCallFinished++");

		UpdateScreenLauncher.showUpdateScreen(mContext);

		Log.d(LOG_TAG, "UpdateScreenController::handlePhoneCallFinished--");
	}

	@Override
	public void handleIsHomeScreen() {
		Log.d(LOG_TAG, "UpdateScreenController::handleIsHomeScreen++");

		UpdateScreenLauncher.showUpdateScreen(mContext);

		Log.d(LOG_TAG, "UpdateScreenController::handleIsHomeScreen--");		
	}

	@Override
	public void handleIsActivePhoneCallUnderway() {
		Log.d(LOG_TAG, "UpdateScreenController::handleIsActivePhoneCallUnderway++");

		assert(updateMgr != null);
		if( updateMgr != null )
			updateMgr.delayUpdateDisplay(10);

		Log.d(LOG_TAG, "UpdateScreenController::handleIsActivePhoneCallUnderway--");
	}

	@Override
	public void handleEmergencyCallMode() {
		Log.d(LOG_TAG, "UpdateScreenController::handleEmergencyCallMode++");

		assert(appMgr!=null);
		Deferrer deferMgr = appMgr.deferrer();
		assert(deferMgr!=null);

		// defer update
		if(deferMgr!=null) 
			try {
				deferMgr.setUpdateType(appMgr.getUpdateType());
				deferMgr.defer();
			} catch ( ACDeferException e ) {
				e.printStackTrace();
			}

		Log.d(LOG_TAG, "UpdateScreenController::handleEmergencyCallMode--");
	}
}
