// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

// Draws nothing; keeps the markers and the last camera move so a run can read them.
public class GoogleMap {

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public boolean myLocationEnabled;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		// The marker keeps only the position; the icon and any other options are dropped.
		Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
