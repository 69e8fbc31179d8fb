// Stand-in for Google Play services Maps (not servable here): there is no map renderer to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
