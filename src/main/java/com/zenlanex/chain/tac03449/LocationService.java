/*
 * Started service: onStartCommand seeds lastLocation from each enabled provider's cached fix and
 * subscribes to their updates, onLocationChanged then overwrites it, and onDestroy unsubscribes.
 * The static field is shared with every reader in the process and is not cleared in onDestroy, so
 * it keeps the last value seen after the service stops.
 */
package com.zenlanex.chain.tac03449;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

/**
 * 位置情報サービス<br><br>
 * Started by UpApp while the app is in the foreground. It follows the device location and keeps
 * the last one for {@link CurrentLocation}.
 */
public class LocationService extends Service implements LocationListener {
	/** 最終取得位置 */
	private static Location lastLocation = null;

	public static Location getLastLocation() {
		return lastLocation;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without the permission nothing is requested; a later start asks again.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			// getProviders(true) lists only the enabled providers.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// The newest cached fix wins by timestamp: e.g. gps at time 1000 and network at
				// 2000 keep the network fix.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
				// Updates come at most about every 60000 ms, with no minimum distance; the same
				// listener serves every provider.
				lm.requestLocationUpdates(provider, 60000, 0, this);
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service on
		// its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix replaces the stored one, whatever its provider or accuracy.
		lastLocation = location;
	}

	// Required by LocationListener before Android 11.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
