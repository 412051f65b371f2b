// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class LocationClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		// The failure listener is dropped, so onConnectionFailed is never called, unlike Play
		// services, which reports failed connections.
		this.context = context;
		this.callbacks = callbacks;
	}

	// Calls back later on the main looper, unless disconnected by then.
	public void connect() {
		if (connected)
			return;
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	// The newest of the platform's last "fused", GPS and network fixes, or null.
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : new String[] { "fused", LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime()))
					newest = fix;
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return newest;
	}
}
