// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given, whereas Play services clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
