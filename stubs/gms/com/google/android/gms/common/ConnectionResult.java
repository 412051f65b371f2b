// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode, PendingIntent pendingIntent) {
		// The pending intent is dropped; the real class keeps it for hasResolution.
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
