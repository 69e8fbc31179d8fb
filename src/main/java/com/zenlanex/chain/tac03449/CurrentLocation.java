/*
 * Thin front for the location: construction starts the app's location service through UpApp, and
 * getLocation reads the static value that LocationService keeps, so a reading may still be missing
 * right after construction.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.location.Location;

import com.zenlanex.chain.tac03449.common.UpApp;

/**
 * 現在地<br><br>
 * Created once the location permission is granted. It (re)starts the LocationService so that
 * updates are requested with the permission, and reads the location that service keeps.
 */
public class CurrentLocation {

	public CurrentLocation(Activity activity) {
		((UpApp) activity.getApplication()).startLocationService();
	}

	/**
	 * The last known location, or null while there is none.
	 */
	public Location getLocation() {
		return LocationService.getLastLocation();
	}
}
