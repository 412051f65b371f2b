/*
 * Keeps one process-wide Preferences in a static field; init builds it from the given context on
 * its first call, and later calls do nothing.
 */
package me.calnezo.taxi;

import android.app.Application;
import android.content.Context;

public class TaxiApp extends Application {
	public static Preferences preferences;

	private static TaxiApp app;

	public static void init(Context context) {
		if (app == null) {
			app = new TaxiApp(context);
		}
	}

	public TaxiApp() {

	}

	public TaxiApp(Context context) {
		preferences = new Preferences(context);
	}
}
