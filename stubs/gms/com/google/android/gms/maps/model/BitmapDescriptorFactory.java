// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// The resourceId is ignored and no image is loaded.
		return new BitmapDescriptor();
	}
}
