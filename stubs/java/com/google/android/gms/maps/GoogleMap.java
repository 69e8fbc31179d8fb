// Stand-in for Google Play services Maps (not servable here): keeps what the code puts on the map.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing. It keeps its markers, camera, info-window adapter and listeners, and
 * runs a tap on a marker or an info window as the real map does.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    /**
     * Null until the first move, unlike the real map, whose getCameraPosition always gives a
     * camera.
     */
    private CameraPosition cameraPosition = null;
    private InfoWindowAdapter infoWindowAdapter = null;
    private OnMarkerClickListener onMarkerClickListener = null;
    private OnInfoWindowClickListener onInfoWindowClickListener = null;
    private Marker infoWindowMarker = null;
    private View infoWindow = null;

    public void setMyLocationEnabled(boolean enabled) {
        // No location layer is drawn.
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The view the info-window adapter gave for the marker whose window is open, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * A tap on the marker: the listener runs first; unless it consumes the tap, the camera
     * centres on the marker and its info window opens.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(new CameraUpdate(null, marker.getPosition()));
        marker.showInfoWindow();
    }

    /** A tap on the open info window of the marker. */
    public void performInfoWindowClick(Marker marker) {
        if (marker == infoWindowMarker && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Opens the marker's info window, made by the info-window adapter; called by {@link Marker#showInfoWindow}. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        // With no adapter, or when both adapter methods give null, no view is kept, whereas the
        // real map then draws its default window of title and snippet.
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }
}
