package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressInputActivityTest {
	Context ctx;

	@Before
	public void setUp() {
		ctx = TestSupport.application();
	}

	AddressInputActivity open(Intent i) {
		return Robolectric.buildActivity(AddressInputActivity.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// types the text and taps confirm
	static void confirm(Activity a, String s) {
		((EditText) a.findViewById(R.id.address_input_screen_edit_text)).setText(s);
		a.findViewById(R.id.navigation_bar_layout_image_view_right_btn).performClick();
	}

	@Test
	public void typedAddressOpensSelectedPlace() throws Exception {
		TestSupport.storeAssetData(ctx);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AddressInputActivity a = open(new Intent(ctx, AddressInputActivity.class));
		confirm(a, "Main Street 5");
		assertEquals("13", text(a, R.id.address_input_screen_textview_din));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectedPlaceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(ctx.getString(R.string.manual_address), i.getStringExtra("title"));
		assertEquals("Main Street 5", i.getStringExtra("input"));

		SelectedPlaceActivity s = Robolectric.buildActivity(SelectedPlaceActivity.class, i).setup().get();
		assertEquals(ctx.getString(R.string.manual_address), text(s, R.id.selected_place_relative_layout_address_layout_title));
		assertEquals("Main Street 5", text(s, R.id.selected_place_relative_layout_address_layout_address));
	}

	@Test
	public void lengthRuleAndCounterLimit() {
		AddressInputActivity a = open(new Intent(ctx, AddressInputActivity.class));
		confirm(a, "abc");
		assertEquals(ctx.getString(R.string.address_input_activity_toast_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("/140", text(a, R.id.address_input_screen_textview_sta));
		// one non-ASCII character lowers the limit; four characters are enough
		confirm(a, "abcé");
		assertEquals("/70", text(a, R.id.address_input_screen_textview_sta));
		assertEquals("4", text(a, R.id.address_input_screen_textview_din));
		assertNotNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.address_input_screen_edit_text)).setText("abce");
		assertEquals("/140", text(a, R.id.address_input_screen_textview_sta));
	}

	@Test
	public void addressExtraReturnsInput() {
		AddressInputActivity a = open(new Intent(ctx, AddressInputActivity.class)
				.putExtra("address", "Main St 1").putExtra("title", "Airport"));
		assertEquals("Airport, Main St 1", text(a, R.id.address_input_screen_edit_text));
		confirm(a, "Airport gate 2");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Airport gate 2", shadowOf(a).getResultIntent().getStringExtra("input"));
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void disabledBannerOpensLocationSettings() {
		AddressInputActivity a = open(new Intent(ctx, AddressInputActivity.class).putExtra("locationSettingsDisabled", true));
		View banner = a.findViewById(R.id.relative_layout_location_services_disabled);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
