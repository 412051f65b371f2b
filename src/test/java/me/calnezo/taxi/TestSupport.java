/*
 * Helpers shared by the Robolectric tests: each test's application and preferences, waiting for
 * the local server, pumping the main looper until a condition holds, and seeding city and taxi
 * data. Call application first in setUp, since the other helpers and the app read
 * TaxiApp.preferences.
 */
package me.calnezo.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests and the start example.
 */
public class TestSupport {
	/**
	 * Set once both ports answer and never cleared, so later calls in the same JVM return at once.
	 */
	private static boolean up;

	/**
	 * The replacement server of stubs/ starts in its own JVM beside the test run; this waits until
	 * its ports answer.
	 */
	public static synchronized void waitForServer() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!up && System.currentTimeMillis() < deadline) {
			// Both sockets must connect, and try-with-resources closes them at once; any failure
			// waits 250 ms and retries until the 60 s deadline.
			try (Socket https = new Socket("127.0.0.1", 443); Socket http = new Socket("127.0.0.1", 80)) {
				up = true;
			} catch (Exception e) {
				Thread.sleep(250);
			}
		}
		if (!up) {
			throw new IllegalStateException("the stub server of stubs/server did not start");
		}
	}

	/**
	 * TaxiApp.init keeps the first Preferences for the process, and Robolectric makes a new
	 * application for each test: point the preferences at this test's application.
	 */
	public static Context application() {
		Context context = RuntimeEnvironment.getApplication();
		TaxiApp.preferences = new Preferences(context);
		return context;
	}

	/**
	 * Runs the main looper, letting the app's worker threads post back, until the condition holds
	 * (10 s at most).
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idling comes before each check, so a condition that already holds returns without
		// sleeping; 200 rounds with 50 ms sleeps give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Stores the asset city and taxi files in database row 1, as an offline first start does.
	 */
	public static void storeAssetData(Context context) throws Exception {
		Functions functions = new Functions();
		DatabaseHandler db = new DatabaseHandler(context);
		// Row id 1 gets both JSON strings, each read whole from its asset file.
		db.addValues(new JsonValues(1, functions.jsonToStringFromAssetFolder("city.json", context),
				functions.jsonToStringFromAssetFolder("taxi.json", context)));
	}
}
