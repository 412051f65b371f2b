// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	// The services are always present here.
	public static int isGooglePlayServicesAvailable(Context context) {
		// Unlike the real check, which can return SERVICE_MISSING and similar codes.
		return ConnectionResult.SUCCESS;
	}

	// No code ever needs resolving, so there is no dialog to show.
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
