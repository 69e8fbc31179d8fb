/*
 * Checks that LocationService starts when an activity reaches the foreground and stops only when
 * the last started activity stops, and that CurrentLocation reports the latest fix. Fixes are
 * injected through the LocationManager shadow. Robolectric only records service starts, so the
 * test builds LocationService itself from the captured start Intent. The shadow application's
 * queues of started and stopped services are consumed in order, so each assertion reads the next
 * entry.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J27: the location service follows the app's foreground state; CurrentLocation reads its location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A current timestamp keeps the simulated fix from looking stale.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private String service(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void serviceRunsWhileAnActivityIsStartedAndKeepsTheLastLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This fix is injected before the service exists, and CurrentLocation already returns it
        // (35.68) right after the first start command.
        shadowOf(locationManager).simulateLocation(at(35.68, 139.76));

        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service(started));
        // Creates the service from the recorded Intent and delivers one start command, with flags
        // 0 and startId 1.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        CurrentLocation current = new CurrentLocation(menu.get());
        assertEquals(35.68, current.getLocation().getLatitude(), 1e-9);
        shadowOf(locationManager).simulateLocation(at(34.70, 135.49));
        // Runs queued main-looper work so the update to 34.70 is delivered before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(34.70, current.getLocation().getLatitude(), 1e-9);

        // A second screen keeps the app in the foreground when the first one stops.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.ACTION, MainActivity.ACTION_FAVORITE)).setup();
        menu.pause().stop();
        // No stop yet, because MainActivity is still started.
        assertNull(shadowOf(app).getNextStoppedService());
        main.pause().stop();
        assertEquals(LocationService.class.getName(), service(shadowOf(app).getNextStoppedService()));

        // Drains the started-service queue, including any start made by MainActivity, so the next
        // read sees only the restart caused by main.start().
        while (shadowOf(app).getNextStartedService() != null) {
        }
        main.start();
        assertEquals(LocationService.class.getName(), service(shadowOf(app).getNextStartedService()));
    }
}
