// Stand-in for Google Play services Maps (not servable here): a point on the stand-in map.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, with no clamping of latitude or wrapping of longitude as the real class
        // does.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
