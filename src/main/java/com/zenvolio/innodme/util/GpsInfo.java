/*
 * Listens for GPS fixes, keeps the latest latitude, longitude, accuracy and fix time, and answers
 * location queries through the Android LocationManager. The constructor registers this object for
 * GPS updates at once; getLatLong separately picks the best enabled provider and returns its last
 * known location as text. The static criteria, provider and location fields are shared by all
 * instances, and onLocationChanged also writes the shared location. Messages go through this
 * package's Log class.
 */
package com.zenvolio.innodme.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GpsInfo implements LocationListener {
	private static String LOG_TAG = "GpsInfo";
	private LocationManager mLocationManager;
	private Context ctx;
	private String mLatitude, mLongitude;
	private float iAccuracy;
	 private long mTimeOfLocChanged;
	
	public GpsInfo(Context ctx) {
		createLooperIfNeeded();
		this.ctx = ctx;
		
		if(this.ctx != null)
			mLocationManager = (LocationManager) this.ctx.getSystemService(Context.LOCATION_SERVICE);
				
		startListening();
		
		mLatitude = "unknown";
		mLongitude = "unknown";		
	}
	
    /**
     * Zero minimum time and distance ask for every update the GPS provider produces; the unbraced
     * if guards only the request call.
     */
    private void startListening() {
        if(mLocationManager != null)
        	
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    private void stopListening() {
    	if(mLocationManager != null)
    		mLocationManager.removeUpdates(this);
    }
    
	public void createLooperIfNeeded() {
		if (Looper.myLooper() == null)
			Looper.prepare();
	}
	
	/**
	 * Both enable and disable always return false and change nothing.
	 */
	public boolean disable() {
		return false;		
	}

	public boolean enable() {
		return false;
	}
	
    private static Criteria criteria;
    private static String provider;
    private static Location location;
	/**
	 * Re-reads the location service from ctx and selects a provider with fine accuracy, low power
	 * and cost allowed, ignoring altitude and bearing; passing true limits the choice to enabled
	 * providers. It returns null when no provider matches or the provider has no last known
	 * location, and otherwise also registers for updates at most every 60 s or 100 m.
	 */
	public String getLatLong() {
		if (Looper.myLooper() == null)
			Looper.prepare();

		
		mLocationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE); 
      
		criteria = new Criteria(); // default values
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// get provider description which fits our criteria
		provider = mLocationManager.getBestProvider(criteria, true);

		if (provider != null) {
			// try to read current location from this provider 

			location = mLocationManager.getLastKnownLocation(provider);
			
			 Log.i(LOG_TAG, "LastKnownLocation:"+location);

			 Log.i(LOG_TAG, "getLatitutdeAndLongitutde:"+provider);

			// and register for location updates, so the code gets notified about changes.
			mLocationManager.requestLocationUpdates(provider, 60000, 100, this);

		 
			if (location != null) {
				return location.toString();
			}			
				

		} else {
			 Log.e(LOG_TAG, "getLatitutdeAndLongitutde failed");

		}
		return null;
	}
	

	public boolean isAttached() {
		if (mLocationManager != null)
			return true;
		
		return false;
	}

	/**
	 * Reports only the GPS provider's state, not that of the provider getLatLong may choose.
	 */
	public boolean isEnabled() {
		
		if (mLocationManager == null)
		        return false;
				   
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Stores the fix as strings; latitude and longitude stay "unknown" until the first fix
	 * arrives.
	 */
	public void onLocationChanged(Location location) {
		 GpsInfo.location = location;
		 iAccuracy = location.getAccuracy();
		 
	        Log.i(this.getClass().getSimpleName(), "accuracy: " + iAccuracy);
	        
	        mTimeOfLocChanged = location.getTime();
	    	mLatitude = String.valueOf(location.getLatitude());	
	    	mLongitude = String.valueOf(location.getLongitude());
	    		    	
	        String updateLocStatus = 
	        		"Time: " + location.getTime() + "\n";
	        		
	        		updateLocStatus += "\tLatitude:  " + location.getLatitude() + "\n";
	        		updateLocStatus += "\tLongitude: " + location.getLongitude() + "\n";
	        		updateLocStatus += "\tAccuracy:  " + location.getAccuracy() + "\n";
	}

	public void onProviderDisabled(String provider) {
        Log.d(LOG_TAG, "THIS PROVIDER:"+provider+" is DISABLED");
		
	}

	public void onProviderEnabled(String provider) {
        Log.d(LOG_TAG, "~~~~~~~~~~~~~~~~~~~> onProviderEnabled THIS PROVIDER:"+provider+" is ENABLED");
        
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(LOG_TAG, "~~~~~~~~~~~~~~~~~~~> onStatusChanged THIS PROVIDER:"+provider+" has NOW its status CHANGED to "+status + "buwahwahhhh");
		
	}

	

}
