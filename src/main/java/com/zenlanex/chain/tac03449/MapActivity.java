package com.zenlanex.chain.tac03449;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;

/**
 * 地図<br><br>
 * Not an activity: MainActivity creates one and shares its map between the map fragments.
 */
public class MapActivity {
	/** 地図 (created with this object, so it can be read right after construction) */
	public GoogleMap map = new GoogleMap();

	/**
	 * Lifecycle call from MainActivity.onCreate. The map keeps no saved state.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}
}
