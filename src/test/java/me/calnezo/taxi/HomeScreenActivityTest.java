package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
	Context ctx;
	DatabaseHandler db;

	@Before
	public void setUp() {
		ctx = TestSupport.application();
		db = new DatabaseHandler(ctx);
	}

	// starts the home screen and waits for its buttons
	HomeScreenActivity home() throws Exception {
		HomeScreenActivity a = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> a.historyButton.getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, a.favoriteButton.getVisibility());
		return a;
	}

	void offline() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String city() {
		return db.getJsonValues(1).cityJsonContent;
	}

	String asset(String name) throws Exception {
		return new Functions().jsonToStringFromAssetFolder(name, ctx);
	}

	@Test
	public void onlineLoadsServedFilesAndOrderOpensPlaces() throws Exception {
		TestSupport.waitForServer();
		HomeScreenActivity a = home();
		assertTrue(city().contains("Sample Harbour"));
		assertTrue(db.getJsonValues(1).taxiJsonContent.contains("Sample Taxi"));
		assertEquals("2", TaxiApp.preferences.getString("version", null));
		a.orderButton.performClick();
		assertEquals(ListOfPlacesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineLoadsAssetsAndOrderAsksForAddress() throws Exception {
		offline();
		HomeScreenActivity a = home();
		assertEquals(asset("city.json"), city());
		assertEquals(asset("taxi.json"), db.getJsonValues(1).taxiJsonContent);
		a.orderButton.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressInputActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Manual address", next.getStringExtra("title"));
		assertEquals("No internet connection. Please type the address.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedRowReplacedOnlyByHigherVersion() throws Exception {
		// web: compared with the saved preference
		TestSupport.waitForServer();
		db.addValues(new JsonValues(1, "{\"version\": 1}", "t"));
		TaxiApp.preferences.putString("version", "2");
		home();
		assertEquals("{\"version\": 1}", city());
		TaxiApp.preferences.putString("version", "1");
		home();
		assertTrue(city().contains("Sample Harbour"));
		assertEquals("2", TaxiApp.preferences.getString("version", null));
		// assets: compared with the version inside the stored city JSON
		offline();
		db.updateJsonValues(new JsonValues(1, "{\"version\": 1}", "t"));
		home();
		assertEquals("t", db.getJsonValues(1).taxiJsonContent);
		db.updateJsonValues(new JsonValues(1, "{\"version\": 0}", "t"));
		home();
		assertEquals(asset("city.json"), city());
		assertEquals(asset("taxi.json"), db.getJsonValues(1).taxiJsonContent);
	}
}
