// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.maps.model;

public class Marker {

	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
