// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	// Nothing is reported.
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}

	/**
	 * The property id is ignored, unlike the real library's per-property tracker.
	 */
	public Tracker newTracker(String propertyId) {
		return new Tracker();
	}
}
