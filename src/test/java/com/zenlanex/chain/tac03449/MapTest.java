/*
 * Checks MainActivity's map screens: the shop map reached from the favourites screen's map button,
 * and the single-shop map opened with marker arguments. MainActivity exposes the drawn map as its
 * map field. Markers are added after the shop data loads, so the tests wait for the expected
 * marker count before reading them. The first test injects a location and starts LocationService
 * so the map can centre on the nearest shop; the second runs without the permission.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25, J26: the map screens hosted in MainActivity, drawn on the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private MainActivity favorites() {
        // Clears the startup flag before the activity is built, as MainActivityTest does in its
        // setUp.
        SharedData.setStartUp(app, false);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.ACTION, MainActivity.ACTION_FAVORITE);
        // Assigns the field and returns it, so openShopMap and the tests act on the same activity.
        return activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The shop map from the shop search's (hidden) map button, once its shops are on the map. */
    private GoogleMap openShopMap() {
        favorites().findViewById(R.id.favo_hall_input_button).performClick();
        // Five markers means every shop the backend returns has been placed on the map.
        TestBackend.until(() -> activity.map.getMarkers().size() == 5);
        return activity.map;
    }

    /**
     * Searches by title and returns null when no marker matches, so a mistyped title would fail
     * later at the click.
     */
    private Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void shopMapCentresOnTheNearestShopSelectsByTapNavigatesAndOpensTheShop() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location yokohamaStation = new Location(LocationManager.GPS_PROVIDER);
        yokohamaStation.setLatitude(35.4660);
        yokohamaStation.setLongitude(139.6220);
        yokohamaStation.setTime(System.currentTimeMillis());
        // Injects a fix and starts LocationService before the map opens, so the map has a current
        // location to centre on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(yokohamaStation);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);

        GoogleMap map = openShopMap();
        // The shop nearest that point comes first, and the camera centres on its coordinates at
        // zoom 13.
        assertEquals("横浜店", map.getMarkers().get(0).getTitle());
        assertEquals(35.465798, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(13f, map.getCameraPosition().zoom, 0);

        Marker umeda = marker(map, "梅田店");
        // Tapping Umeda's marker selects it, so the navigation button targets its coordinates,
        // with the URI-encoded title in q, and sends the Intent to the Google Maps package.
        map.performMarkerClick(umeda);
        activity.findViewById(R.id.navi_button).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:///?ll=34.702485,135.495951&q=" + Uri.encode("梅田店"), navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getComponent().getPackageName());

        // Tapping the info window opens that shop's page in WebViewActivity with shop_id 504.
        map.performInfoWindowClick(umeda);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("504", shop.getStringExtra("shop_id"));
    }

    @Test
    public void shopMapWithoutLocationPermissionShowsTheShopsAndNavigatesToTheFirst() {
        GoogleMap map = openShopMap();
        Marker first = map.getMarkers().get(0);
        // Without location permission the camera centres on the first marker, and navigation
        // targets that shop.
        assertEquals(first.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);
        activity.findViewById(R.id.navi_button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("&q=" + Uri.encode(first.getTitle())));
    }

    @Test
    public void shopMarkerMapShowsTitleInfoWindowAndCamera() {
        favorites();
        Bundle args = new Bundle();
        // Coordinates travel as strings, with the same values the coupon detail's map shows for
        // this shop.
        args.putString("LAT", "35.690921");
        args.putString("LNG", "139.700258");
        args.putString("TITLE", "新宿店");
        args.putString("SNIPPET", "東京都新宿区新宿3-1-1新宿ビル2F");
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        // Replaces the content fragment and adds the change to the back stack, as in-app
        // navigation to the map does.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        TestBackend.until(() -> activity.map.getMarkers().size() == 1);

        assertEquals("新宿店", ((TextView) activity.getMapLayout().findViewById(R.id.title_textView)).getText().toString());
        assertEquals(139.700258, activity.map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(13f, activity.map.getCameraPosition().zoom, 0);
        // No info window appears until the marker is tapped; after the tap, the custom window
        // shows the title and snippet.
        assertNull(activity.map.getInfoWindow());
        activity.map.performMarkerClick(activity.map.getMarkers().get(0));
        assertEquals("新宿店", ((TextView) activity.map.getInfoWindow().findViewById(R.id.title)).getText().toString());
        assertEquals("東京都新宿区新宿3-1-1新宿ビル2F", ((TextView) activity.map.getInfoWindow().findViewById(R.id.snippet)).getText().toString());
    }
}
