/*
 * Tests the place screen from its intent extras to an SMS order. open waits until the city's taxi
 * rows are laid out, and tap picks one, which opens a confirm dialog. Accepting sends an SMS
 * through the shadow SmsManager, and sentSms fires that message's sent PendingIntent with a chosen
 * result code. That drives the app into its success path (stored drive, started service) or its
 * failure path. Further tests cover switching city, editing the address, the SMS text rules and
 * ordering again from history.
 */
package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SelectedPlaceActivityTest {
	Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.application();
		// City and taxi data come from the assets, and the local server must be up before any
		// screen opens.
		TestSupport.storeAssetData(ctx);
		TestSupport.waitForServer();
	}

	Intent place(String title, String address) {
		return new Intent(ctx, SelectedPlaceActivity.class).putExtra("lat", 44.8).putExtra("lng", 20.46)
				.putExtra("city", "Sample City").putExtra("title", title).putExtra("address", address);
	}

	SelectedPlaceActivity open(Intent i) throws Exception {
		SelectedPlaceActivity a = Robolectric.buildActivity(SelectedPlaceActivity.class, i).setup().get();
		// getChildCount counts laid-out rows, not adapter items, so this waits until tap has real
		// rows to use.
		assertTrue(TestSupport.waitFor(() -> taxis(a).getChildCount() > 0));
		return a;
	}

	static ListView taxis(Activity a) {
		return (ListView) a.findViewById(R.id.selected_place_relative_layout_taxi_services_list_view);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// taps a laid-out row, so onItemClick sees the row's own view id
	static void tap(ListView l, int pos) {
		// Idling first runs pending layout so getChildAt returns a row; getChildAt counts from the
		// first visible row, so pos equals the adapter position only while the list is unscrolled.
		shadowOf(Looper.getMainLooper()).idle();
		l.performItemClick(l.getChildAt(pos), pos, pos);
	}

	/**
	 * Reads from whichever dialog was shown last, so after a send it reads the result dialog, not
	 * the confirm one.
	 */
	static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	static void clickInDialog(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	ShadowSmsManager.TextSmsParams sentSms(int result) throws Exception {
		// Fires the sent PendingIntent of the last message with the given code, as the radio
		// would, then idles so the app's result receiver runs before the test continues.
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		p.getSentIntent().send(ctx, result, null);
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	@Test
	public void ordersTaxiBySmsAndStoresDrive() throws Exception {
		SelectedPlaceActivity a = open(place("Airport", "Main St 1"));
		assertEquals("Airport", text(a, R.id.selected_place_relative_layout_address_layout_title));
		assertEquals("Main St 1", text(a, R.id.selected_place_relative_layout_address_layout_address));
		assertEquals("Sample City", text(a, R.id.selected_places_layout_city_name_text_view));
		assertEquals(2, taxis(a).getCount());
		tap(taxis(a), 1);
		assertEquals("Example Cab", dialogText(R.id.send_message_dialog_chosen_taxi_name_text_view));
		// The location text is the title, a comma and a space, then the address.
		assertEquals("Airport, Main St 1", dialogText(R.id.send_message_dialog_chosen_location_text_view));
		clickInDialog(R.id.send_message_dialog_button_accept_text_view);
		ShadowSmsManager.TextSmsParams sms = sentSms(Activity.RESULT_OK);
		assertEquals("5550202", sms.getDestinationAddress());
		assertEquals("Airport, Main St 1", sms.getText());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_sent_successfully_button_save));
		DriveItem d = new DatabaseHandler(ctx).getLastDriveItem();
		// The fields in order are number, location, taxi name, city id 7, the reply numbers, then
		// an empty reply, which leaves the trailing space.
		assertEquals("5550202 Airport, Main St 1 Example Cab 7 5550202,5550203 ",
				d.taxiNumber + " " + d.location + " " + d.taxiName + " " + d.city_id + " " + d.responseNumbers + " " + d.responseSMS);
		// The stored time parses with the pattern dd.MM.yyyy HH:mm:ss and must lie within a minute
		// of now.
		long t = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(d.datetime).getTime();
		assertTrue(Math.abs(new Date().getTime() - t) < 60000);
		assertEquals(ReceiveSmsService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		ImageView map = (ImageView) a.findViewById(R.id.map_image_view);
		assertTrue(TestSupport.waitFor(() -> map.getDrawable() instanceof BitmapDrawable));
	}

	@Test
	public void cityDialogListsTaxiCitiesAndRefilters() throws Exception {
		SelectedPlaceActivity a = open(place("Airport", "Main St 1"));
		a.findViewById(R.id.selected_places_layout_relative_layout_for_city).performClick();
		ListView cities = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city_choosing_list_view);
		// Two cities are listed; picking the second renames the city and, once refiltered, leaves
		// a single taxi.
		assertEquals(2, cities.getCount());
		tap(cities, 1);
		assertEquals("Example Town", text(a, R.id.selected_places_layout_city_name_text_view));
		assertTrue(TestSupport.waitFor(() -> taxis(a).getCount() == 1));
		tap(taxis(a), 0);
		assertEquals("Test Taxi", dialogText(R.id.send_message_dialog_chosen_taxi_name_text_view));
	}

	@Test
	public void failedSendShowsFailureDialogAndStoresNothing() throws Exception {
		SelectedPlaceActivity a = open(place("Airport", "Main St 1"));
		tap(taxis(a), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		clickInDialog(R.id.send_message_dialog_button_accept_text_view);
		// Row 0 is the 5550101 taxi; a generic failure stores no drive, starts no service and
		// replaces the confirm dialog with the failure dialog.
		assertEquals("5550101", sentSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE).getDestinationAddress());
		assertNull(new DatabaseHandler(ctx).getLastDriveItem());
		assertNull(shadowOf(a.getApplication()).getNextStartedService());
		assertFalse(confirm.isShowing());
		clickInDialog(R.id.sms_sending_failed_button_yes);
		// Yes shows the same confirm dialog object again rather than a new one.
		assertTrue(confirm.isShowing());
		// the retry's result is taken once, by the retry's own receiver
		clickInDialog(R.id.send_message_dialog_button_accept_text_view);
		sentSms(Activity.RESULT_OK);
		// One row, not two, shows that the failed attempt stored nothing and that the OK result
		// was handled once.
		assertEquals(1, new DatabaseHandler(ctx).getAllDriveItems().size());
	}

	@Test
	public void typedAddressReplacesShownAddressAndSmsText() throws Exception {
		SelectedPlaceActivity a = open(place("Airport", "Main St 1"));
		a.findViewById(R.id.selected_place_relative_layout_address_layout).performClick();
		Intent input = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals("Main St 1", input.getStringExtra("address"));
		// receiveResult hands the typed text back as if the input screen had returned it.
		shadowOf(a).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("input", "Gate 5"));
		assertEquals("Gate 5", text(a, R.id.selected_place_relative_layout_address_layout_address));
		tap(taxis(a), 0);
		// Typed text replaces the whole SMS text, title included, whereas an input extra given at
		// start keeps the title, as in Cafe, Gate 5.
		assertEquals("Gate 5", dialogText(R.id.send_message_dialog_chosen_location_text_view));
	}

	@Test
	public void smsTextRules() throws Exception {
		// title, address, favourite's city id, typed input, expected SMS text
		String[][] cases = { { "", "Main St 1", null, null, "Main St 1" },
				{ "Home", "Elm St 3", "3", null, "Elm St 3" },
				{ "Cafe", "", null, null, "Cafe" },
				{ "Cafe", "Main St 1", null, "Gate 5", "Cafe, Gate 5" } };
		// Each case opens a new screen, so the latest dialog belongs to it: an empty title gives
		// the address alone, a favourite with a city id drops its title, and an empty address
		// gives the title alone.
		for (String[] c : cases) {
			Intent i = place(c[0], c[1]);
			if (c[2] != null)
				i.putExtra("city_id", Integer.parseInt(c[2]));
			if (c[3] != null)
				i.putExtra("input", c[3]);
			tap(taxis(open(i)), 0);
			assertEquals(c[4], dialogText(R.id.send_message_dialog_chosen_location_text_view));
		}
	}

	@Test
	public void orderAgainFromHistoryOpensConfirmDialog() throws Exception {
		Intent i = new Intent(ctx, SelectedPlaceActivity.class).putExtra("input", "Main St 1").putExtra("city_id", 7)
				.putExtra("taxi_name", "Example Cab").putExtra("taxi_number", "5550202").putExtra("title", "")
				.putExtra("response_numbers", "5550202,5550203").putExtra("from_history", "yes");
		// Built without open, so no taxi row is awaited or tapped; the from_history extra alone
		// must bring up the confirm dialog.
		SelectedPlaceActivity a = Robolectric.buildActivity(SelectedPlaceActivity.class, i).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Main St 1", dialogText(R.id.send_message_dialog_chosen_location_text_view));
		clickInDialog(R.id.send_message_dialog_button_accept_text_view);
		ShadowSmsManager.TextSmsParams sms = sentSms(Activity.RESULT_OK);
		// Number and text come from the taxi_number and input extras.
		assertEquals("5550202 Main St 1", sms.getDestinationAddress() + " " + sms.getText());
		a.finish();
		// After finish, the result for the caller reports that the message was sent.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_msg_sent", false));
	}
}
