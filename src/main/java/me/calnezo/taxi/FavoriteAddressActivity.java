/*
 * Lists the saved favourite addresses and lets the user add one, toggle an edit mode, or open a
 * place. Addresses are parsed from the "addresses" preference string into the shared values list
 * that backs the adapter. Editability is fixed when the adapter is built, so each mode change
 * creates a new adapter over the same list. Returning with RESULT_OK from the add screen leaves
 * edit mode and reloads the list from preferences. This activity always finishes with RESULT_OK.
 */
package me.calnezo.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class FavoriteAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ArrayList<FavoritePlaceItem> values;
	private AdapterForFavoriteListOfPlaces adapter;
	String title, addressInstruction;
	ListView listOfFavoritePlacesListView;
	TextView noAddressesTextView;
	RelativeLayout navigationBar;
	TextView navigationBarTitleTextView;
	ImageView navigationBarBackBtnImageView;
	ImageView navigationBarRightBtnImageView;
	Button btnForInput;
	/**
	 * Starts in view mode. The right navigation button flips this value, and its icon switches
	 * between settings and confirm to match.
	 */
	Boolean isEditable = false;
	/**
	 * Request code used to recognise the result coming back from AddFavoriteAddressActivity.
	 */
	private final static int ADD_NEW_FAVOURITE = 200;
	int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_address_layout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The navigation bar is inflated without a parent and then added to the container, so its
		// child views are looked up through navigationBar.
		View navigationBarView = inflater.inflate(R.layout.navigation_bar_layout, null);
		btnForInput = (Button) findViewById(R.id.favorite_places_button_for_input);
		
		navigationBar = (RelativeLayout) findViewById(R.id.favorite_address_layout_relative_layout_navigation_bar_container);
		navigationBar.addView(navigationBarView);
		navigationBarTitleTextView = (TextView) navigationBar.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBarBackBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		listOfFavoritePlacesListView = (ListView) findViewById(R.id.favorite_places_layout_list_view);
		
		noAddressesTextView =( TextView) findViewById(R.id.favorite_places_layout_no_favorite_addresses_text_view);
		
		navigationBarRightBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_right_btn);

		btnForInput.setOnClickListener(this);
		navigationBarTitleTextView.setText(R.string.favorite_address_activity_navigation_bar_title);
		navigationBarBackBtnImageView.setOnClickListener(this);
		navigationBarRightBtnImageView.setImageResource(R.drawable.settings);
		navigationBarRightBtnImageView.setVisibility(View.VISIBLE);
		navigationBarRightBtnImageView.setOnClickListener(this);
		
		// The ListView shows noAddressesTextView by itself whenever the adapter has no items.
		listOfFavoritePlacesListView.setEmptyView(noAddressesTextView);
		
		values = new ArrayList<FavoritePlaceItem>();
		listOfFavoritePlacesListView.setDivider(null);
		
		adapter = new AdapterForFavoriteListOfPlaces(this, values, isEditable);
		listOfFavoritePlacesListView.setAdapter(adapter);
		listOfFavoritePlacesListView.setOnItemClickListener(this);
		// Loads the list before the visibility check below, so the right button reflects the saved
		// entries.
		loadFavoriteAddresses();
		
		listIsEmptyFunctionForRightBtnVisibility();

		((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		
	}
	/**
	 * Records are separated by ":;:" and fields by ",:,", in the order title, address, id. For
	 * example, "Home,:,Main 1,:,3:;:Work,:,Office 2,:,5" gives two items with ids 3 and 5. Each
	 * record needs three fields with an integer third field.
	 */
	public void loadFavoriteAddresses()
	{
		// The list is cleared first so that reloading never duplicates entries. An empty or
		// missing preference leaves the list empty.
		values.clear();
		String allInformation = TaxiApp.preferences.getString("addresses", "");
		if (allInformation != null && !allInformation.equalsIgnoreCase("")) {
			String[] tokens = allInformation.split(":;:");
			for (String token : tokens) {
				String[] fields = token.split(",:,");
				title = fields[0];
				addressInstruction = fields[1];
				id = Integer.parseInt(fields[2]);
				FavoritePlaceItem item = new FavoritePlaceItem();
				item.title = title;
				item.address = addressInstruction;
				item.id = id;
				values.add(item);
			}
			adapter.notifyDataSetChanged();
			listIsEmptyFunctionForRightBtnVisibility();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_places_button_for_input:
			Intent intent = new Intent(this, AddFavoriteAddressActivity.class);
			startActivityForResult(intent, ADD_NEW_FAVOURITE);
			overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
			break;
		case R.id.navigation_bar_layout_image_view_back_btn:
			this.finish();
			break;
		case R.id.navigation_bar_layout_image_view_right_btn:
			if (isEditable) {
				isEditable = false;
				navigationBarRightBtnImageView.setImageResource(R.drawable.settings);

			} else {
				isEditable = true;
				navigationBarRightBtnImageView.setImageResource(R.drawable.confirm);
			}
			// The adapter takes the edit flag in its constructor, so a fresh adapter over the same
			// values list is set to apply the new mode.
			adapter = new AdapterForFavoriteListOfPlaces(this, values, isEditable);
			listOfFavoritePlacesListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listIsEmptyFunctionForRightBtnVisibility();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_NEW_FAVOURITE) {
			if (resultCode == RESULT_OK) {
				// After a successful add, the screen returns to view mode and the list is rebuilt
				// from preferences, which include the new entry.
				isEditable = false;
				navigationBarRightBtnImageView.setImageResource(R.drawable.settings);
				adapter = new AdapterForFavoriteListOfPlaces(this, values, isEditable);
				listOfFavoritePlacesListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadFavoriteAddresses();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent i = new Intent(this, SelectedPlaceActivity.class);
		FavoritePlaceItem item = values.get(position);
		i.putExtra("address", item.address);
		i.putExtra("title", item.title);
		// The favourite's own id is sent under the extra key "city_id".
		i.putExtra("city_id", item.id);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
	}
	/**
	 * Hides the edit toggle while the list is empty and shows it otherwise. It is called after
	 * every reload and mode change.
	 */
	public void listIsEmptyFunctionForRightBtnVisibility() {
		if (values.size() == 0) {
			
			navigationBarRightBtnImageView.setVisibility(View.INVISIBLE);
		} else {

			navigationBarRightBtnImageView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Always reports RESULT_OK with an empty intent, including when the back button closes the
	 * screen.
	 */
	@Override
	public void finish() {
		// Prepare data intent
		Intent i = new Intent();
		// Activity finished ok, return the data
		setResult(RESULT_OK, i);
		super.finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
