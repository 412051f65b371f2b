package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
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
public class FavoriteAddressActivityTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.application();
		TestSupport.storeAssetData(ctx);
	}

	private static String stored() {
		return TaxiApp.preferences.getString("addresses", "");
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.favorite_places_layout_list_view);
	}

	// The row view the app's adapter makes for this position.
	private static View row(Activity a, int position) {
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static String rowTitle(Activity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.favorite_list_of_places_text_view_title)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	// Picks a city in the form's city dialog once the loader thread has filled it.
	private static void chooseCity(Activity add, int position) throws Exception {
		click(add, R.id.add_favorite_address_layout_parent_relative_layout_for_city);
		ListView cities = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city_choosing_list_view);
		assertTrue(TestSupport.waitFor(() -> cities.getAdapter().getCount() == 2));
		cities.performItemClick(cities.getAdapter().getView(position, null, cities), position, position);
	}

	@Test
	public void addsFavourite() throws Exception {
		TaxiApp.preferences.putString("addresses", "Work,:,Elm 5,:,7");
		Activity fav = Robolectric.buildActivity(FavoriteAddressActivity.class).setup().get();
		assertEquals(1, list(fav).getAdapter().getCount());
		click(fav, R.id.favorite_places_button_for_input);
		Activity add = next(fav, AddFavoriteAddressActivity.class);
		type(add, R.id.add_favorite_address_layout_edit_text_for_name, "Home");
		type(add, R.id.add_favorite_address_layout_edit_text_for_address, "Main St 1");
		chooseCity(add, 1);
		click(add, R.id.navigation_bar_layout_image_view_right_btn);
		assertEquals("Work,:,Elm 5,:,7:;:Home,:,Main St 1,:,3", stored());
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(ctx.getString(R.string.address_input_activity_toast_text_for_new_address_is_added), ShadowToast.getTextOfLatestToast());
		shadowOf(fav).receiveResult(new Intent(fav, AddFavoriteAddressActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(2, list(fav).getAdapter().getCount());
		assertEquals("Home", rowTitle(fav, 1));
	}

	@Test
	public void missingCityToastComesBeforeEmptyFields() throws Exception {
		Activity add = Robolectric.buildActivity(AddFavoriteAddressActivity.class).setup().get();
		String noCity = ctx.getString(R.string.address_input_activity_toast_text_for_no_city);
		click(add, R.id.navigation_bar_layout_image_view_right_btn);
		assertEquals(noCity, ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_favorite_address_layout_edit_text_for_name, "Home");
		type(add, R.id.add_favorite_address_layout_edit_text_for_address, "Main St 1");
		click(add, R.id.navigation_bar_layout_image_view_right_btn);
		assertEquals(noCity, ShadowToast.getTextOfLatestToast());
		chooseCity(add, 0);
		type(add, R.id.add_favorite_address_layout_edit_text_for_address, "");
		click(add, R.id.navigation_bar_layout_image_view_right_btn);
		assertEquals(ctx.getString(R.string.address_input_activity_toast_text_for_empty_fields), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored());
		assertFalse(add.isFinishing());
	}

	@Test
	public void cityIdNotAmongLoadedCitiesLeavesCityUnnamed() throws Exception {
		StringBuilder cities = new StringBuilder("{\"version\": 1, \"data\": [");
		for (int id = 1; id <= 9; id++)
			cities.append(id > 1 ? "," : "").append("{\"id\": ").append(id).append(", \"name\": \"City ").append(id).append("\", \"taxis\": 1}");
		new DatabaseHandler(ctx).updateJsonValues(new JsonValues(1, cities.append("]}").toString(), ""));
		Activity add = Robolectric.buildActivity(AddFavoriteAddressActivity.class,
				new Intent(ctx, AddFavoriteAddressActivity.class).putExtra("history_place", true).putExtra("city_id", 12)).setup().get();
		click(add, R.id.add_favorite_address_layout_parent_relative_layout_for_city);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city_choosing_list_view);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 9));
		assertEquals("", ((TextView) add.findViewById(R.id.add_favorite_address_layout_city_text_view)).getText().toString());
	}

	@Test
	public void editModeDeletesAndEdits() throws Exception {
		TaxiApp.preferences.putString("addresses", "A,:,a,:,7:;:B,:,b,:,3:;:C,:,c,:,7");
		Activity fav = Robolectric.buildActivity(FavoriteAddressActivity.class).setup().get();
		assertEquals(View.INVISIBLE, row(fav, 0).findViewById(R.id.favorite_list_of_places_list_item_right_image).getVisibility());
		click(fav, R.id.navigation_bar_layout_image_view_right_btn);
		assertFalse(list(fav).getAdapter().isEnabled(0));
		row(fav, 1).findViewById(R.id.favorite_list_of_places_list_item_frame_layout).performClick();
		assertEquals("A,:,a,:,7:;:C,:,c,:,7", stored());
		assertEquals(2, list(fav).getAdapter().getCount());
		row(fav, 1).findViewById(R.id.favorite_list_of_places_list_item_right_image).performClick();
		Activity add = next(fav, AddFavoriteAddressActivity.class);
		assertEquals("c", ((EditText) add.findViewById(R.id.add_favorite_address_layout_edit_text_for_address)).getText().toString());
		type(add, R.id.add_favorite_address_layout_edit_text_for_name, "D");
		click(add, R.id.navigation_bar_layout_image_view_right_btn);
		assertEquals("A,:,a,:,7:;:D,:,c,:,7", stored());
		shadowOf(fav).receiveResult(new Intent(fav, AddFavoriteAddressActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(list(fav).getAdapter().isEnabled(0));
		assertEquals("D", rowTitle(fav, 1));
		// Deleting every entry empties the preference and hides the edit toggle.
		click(fav, R.id.navigation_bar_layout_image_view_right_btn);
		row(fav, 0).findViewById(R.id.favorite_list_of_places_list_item_frame_layout).performClick();
		row(fav, 0).findViewById(R.id.favorite_list_of_places_list_item_frame_layout).performClick();
		assertEquals("", stored());
		assertEquals(View.INVISIBLE, fav.findViewById(R.id.navigation_bar_layout_image_view_right_btn).getVisibility());
	}

	@Test
	public void tapOrdersFromStoredAddress() throws Exception {
		TaxiApp.preferences.putString("addresses", "Home,:,Main St 1,:,7");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity fav = Robolectric.buildActivity(FavoriteAddressActivity.class).setup().get();
		list(fav).performItemClick(row(fav, 0), 0, 0);
		Activity place = next(fav, SelectedPlaceActivity.class);
		assertEquals(ctx.getString(R.string.from_address_book), ((TextView) place.findViewById(R.id.selected_place_relative_layout_address_layout_title)).getText().toString());
		assertEquals("Main St 1", ((TextView) place.findViewById(R.id.selected_place_relative_layout_address_layout_address)).getText().toString());
		ListView taxis = place.findViewById(R.id.selected_place_relative_layout_taxi_services_list_view);
		assertTrue(TestSupport.waitFor(() -> taxis.getAdapter().getCount() == 2));
		taxis.performItemClick(taxis.getAdapter().getView(0, null, taxis), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.send_message_dialog_button_accept_text_view).performClick();
		assertEquals("Main St 1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
