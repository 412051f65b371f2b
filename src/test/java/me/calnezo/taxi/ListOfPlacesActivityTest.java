/*
 * Tests the place-list screen under Robolectric. Each test sets which location providers are on
 * and what last fixes they hold through the shadow LocationManager, then starts the activity. It
 * then pumps the main looper until the venue answer from the local server is shown. Call fix
 * before open or onRefresh, because the screen reads the newest last fix when it starts or
 * refreshes. rows turns the shown list into one string, so order and distances are checked in one
 * assertion.
 */
package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListOfPlacesActivityTest {
	Context ctx;
	LocationManager lm;

	@Before
	public void setUp() {
		ctx = TestSupport.application();
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Providers are set before the build because setup() runs onCreate through onResume, where the
	 * screen already checks them; with both off, the address input starts at once.
	 */
	ListOfPlacesActivity open(boolean gps, boolean network) {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		return Robolectric.buildActivity(ListOfPlacesActivity.class).setup().get();
	}

	/**
	 * Longitude stays 20.46, so only latitude and time vary; when several providers hold a fix,
	 * the time decides which one is newest.
	 */
	void fix(String provider, double lat, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(20.46);
		l.setTime(time);
		shadowOf(lm).setLastKnownLocation(provider, l);
	}

	// name and distance text of each row, the footer left out
	static String rows(ListOfPlacesActivity a) {
		ListView lv = a.findViewById(R.id.listOfPlacesListView);
		StringBuilder sb = new StringBuilder();
		// The footer is the adapter's last item, so only getCount() - 1 rows are read; a failed
		// answer leaves count 1 and reads nothing.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			// Passing null as convertView asks for a new row instead of a recycled one, so no
			// laid-out child is needed.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.list_of_places_row_layout_text_view_place_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.list_of_places_row_layout_text_view_place_distance)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void nearbyPlacesListedNearestFirst() throws Exception {
		TestSupport.waitForServer();
		fix("fused", 44.8, 1);
		ListOfPlacesActivity a = open(true, true);
		View loading = a.findViewById(R.id.loading_places_layout_fsq_places);
		// The loading view turning GONE is the sign that the server's answer has been handled.
		assertTrue(TestSupport.waitFor(() -> loading.getVisibility() == View.GONE));
		// distances as the server computes them from ll=44.8,20.46; it sends them unsorted
		assertEquals("Sample Station 136 m;Demo Library 205 m;Sample Bakery 556 m;Example Park 1363 m;", rows(a));

		ListView lv = a.findViewById(R.id.listOfPlacesListView);
		// Position 1 is the second row in sorted order, Demo Library; its extras carry the venue's
		// own coordinates, not the 44.8 device fix.
		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectedPlaceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(44.7985, i.getDoubleExtra("lat", 0), 0);
		assertEquals(20.4585, i.getDoubleExtra("lng", 0), 0);
		assertEquals("Demo Library", i.getStringExtra("title"));
		assertEquals("Book Lane 3", i.getStringExtra("address"));
	}

	@Test
	public void lastKnownFixUsedWhenFusedHasNone() throws Exception {
		TestSupport.waitForServer();
		// the newer of the gps and network fixes counts; the older one is 11 km off
		fix(LocationManager.GPS_PROVIDER, 44.8, 2000);
		fix(LocationManager.NETWORK_PROVIDER, 44.9, 1000);
		ListOfPlacesActivity a = open(true, true);
		// The first row matches the 44.8 result of the first test, so the gps fix with time 2000
		// won over the network fix with time 1000.
		assertTrue(TestSupport.waitFor(() -> rows(a).startsWith("Sample Station 136 m;")));
	}

	@Test
	public void refreshAsksAgainAtTheNewLocationOrToastsOffline() throws Exception {
		TestSupport.waitForServer();
		fix("fused", 44.8, 1);
		ListOfPlacesActivity a = open(true, true);
		assertTrue(TestSupport.waitFor(() -> rows(a).startsWith("Sample Station")));
		// A new fused fix replaces the old one; from 44.9 the server returns a single venue, shown
		// at 0 m.
		fix("fused", 44.9, 2);
		a.onRefresh();
		assertTrue(TestSupport.waitFor(() -> rows(a).equals("Far Away Hotel 0 m;")));
		// With no active network the refresh only toasts, and the rows from the previous answer
		// stay.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.onRefresh();
		assertEquals(ctx.getString(R.string.no_internet_conn_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("Far Away Hotel 0 m;", rows(a));
	}

	@Test
	public void failedAnswerHidesLoadingEmptiesListAndTells() throws Exception {
		TestSupport.waitForServer();
		// the venue search answers 400 to a position it cannot read
		fix("fused", Double.NaN, 1);
		ListOfPlacesActivity a = open(true, true);
		View loading = a.findViewById(R.id.loading_places_layout_fsq_places);
		assertTrue(TestSupport.waitFor(() -> loading.getVisibility() == View.GONE));
		assertEquals(ctx.getString(R.string.places_not_loaded), ShadowToast.getTextOfLatestToast());
		fix("fused", 44.9, 2);
		a.onRefresh();
		ListView lv = a.findViewById(R.id.listOfPlacesListView);
		// lv.getCount() includes the footer: one venue plus the footer is 2, and after the failed
		// answer only the footer is left, 1.
		assertTrue(TestSupport.waitFor(() -> lv.getCount() == 2));
		fix("fused", Double.NaN, 3);
		a.onRefresh();
		assertTrue(TestSupport.waitFor(() -> lv.getCount() == 1));
	}

	@Test
	public void providersOffLeadToDialogOrManualInput() {
		ListOfPlacesActivity a = open(false, false);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressInputActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("locationSettingsDisabled", false));

		// One provider off is enough for the dialog instead of the manual-input screen, and no
		// activity is started.
		a = open(true, false);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(ctx.getString(R.string.gps_problem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the address button opens manual input
		a.findViewById(R.id.list_of_places_layout_address_input_button).performClick();
		assertEquals(AddressInputActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLocationLeadsToManualInputWithToast() throws Exception {
		// No fix is set and no server is needed; the toast appears only after looper idling, since
		// the connection callback is posted, not called directly.
		ListOfPlacesActivity a = open(true, true);
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(ctx.getString(R.string.empty_current_location), ShadowToast.getTextOfLatestToast());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressInputActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("fromLocationDisabled", false));
	}
}
