// Stand-in for Google Play services Maps (not servable here): a camera move for the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    /** The camera after this move, from the camera before it (null when never set). */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        // Only the zoom carries over, because this camera has no tilt or bearing; a map with no
        // camera yet gives zoom 0.
        CameraPosition.Builder builder = new CameraPosition.Builder().target(target);
        if (current != null) {
            builder.zoom(current.zoom);
        }
        return builder.build();
    }
}
