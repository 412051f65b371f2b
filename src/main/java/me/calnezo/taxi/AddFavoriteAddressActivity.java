/*
 * Lets the user create or edit a saved favourite address made of a title, an address text and a
 * city picked from a dialog list. onCreate fills the fields from the launching intent's extras and
 * starts a background thread that hands the stored city JSON to loadingHandler, which fills the
 * dialog list on the main thread. Saving with the confirm button appends to, or rewrites, the
 * delimited "addresses" preference string and asks home-screen widgets to reload their favourites
 * list. It then either returns to HomeScreenActivity or finishes with an "is_added" result. The
 * city chosen in the dialog lives in currentCityId, and saving requires it to be non-zero.
 */
package me.calnezo.taxi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFavoriteAddressActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message code that getCityList's worker thread posts once jsonFile has been set.
	 */
	protected static final int LOADING_FINISHED = 100;
	private RelativeLayout navigationBar;
	private TextView navigationBarTitleTextView;
	private ImageView navigationBarBackBtnImageView,
			navigationBarRightBtnImageView;
	/**
	 * Sent back from finish as "is_added"; it becomes true only after a successful save.
	 */
	private Boolean isAdded = false;
	/**
	 * True when the screen is opened with extras that name neither "selected_place" nor
	 * "history_place"; saving then edits the matching stored entry instead of appending a new one.
	 */
	private Boolean isExtrasSent = false;
	private TextView cityDialogTextView;
	private ListView cityChoosingDialogListView;
	private RelativeLayout cityDialogLayout;
	private AlertDialog cityDialogBuilder;
	private View cityChoosingDialogView;
	private ArrayList<CityItem> valuesCity;
	private AdapterForListOfCities cityListAdapter;
	private JsonValues json;
	private DatabaseHandler db;
	private String jsonFile;
	private boolean isHistoryPlace = false;

	/**
	 * City id from the launching extras; together with the initial title and address it identifies
	 * the stored entry that editAddress replaces.
	 */
	private int id = 0;
	/**
	 * City currently chosen; 0 means none, and saving is refused while it stays 0.
	 */
	private int currentCityId = 0;

	private EditText titleEditText, addressEditText;

	/**
	 * Initial values from the extras; editAddress relies on them still holding what the screen
	 * opened with, since the onClick locals of the same names only shadow them.
	 */
	private String title = "", address = "";

	/**
	 * Request codes checked in onActivityResult; a RESULT_OK under either one sends finish to the
	 * home screen.
	 */
	private int ADDRESS_SAVED_FROM_SELECTED_PLACE = 250;
	private int ADDRESS_SAVED_FROM_HISTORY_PLACE = 550;
	Boolean isAddressSavedFromSelectedPlace = false;
	Boolean isAddressSavedFromHistoryPlace = false;
	Functions functions = new Functions();
	
	private boolean selectedPlace;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views and the adapter.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				if (what == LOADING_FINISHED) {
					// Expects {"data":[{"id":..,"name":..,"taxis":..}]}, and only cities whose
					// "taxis" is 1 enter the list. A parse error falls into the empty catch, which
					// keeps whatever cities were already added.
					JSONArray data = new JSONObject(jsonFile)
							.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject city = data.getJSONObject(i);
						if (city.getInt("taxis") == 1) {
							CityItem item = new CityItem();
							item.id = city.getInt("id");
							item.name = city.getString("name");
							valuesCity.add(item);
						}
					}

					cityListAdapter.notifyDataSetChanged();

					// The preselected city's name is shown only once the list is filled. An id of
					// 0, or one that is not among the loaded cities, leaves the label as laid out.
					CityItem cityItem = findCityItemById(currentCityId, valuesCity);
					if (valuesCity.size() != 0 && currentCityId != 0 && cityItem != null) {
						cityDialogTextView.setText(cityItem.name);

					}

				}
			} catch (Exception e) {
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_favorite_address_layout);

		Bundle extras = getIntent().getExtras();

		// All three branches copy the same title, address and city id; which key is present only
		// decides what saving does afterwards: selected_place and history_place lead to the home
		// screen, and any other extras switch saving to edit mode.
		if (extras != null) {
			if (extras.containsKey("selected_place")) {
				selectedPlace = true;
				title = extras.getString("title");
				address = extras.getString("address");
				id = extras.getInt("city_id");
			} else if (extras.containsKey("history_place")) {
				
				/*
				 * Opened from the history place screen; after saving,
				 * onClick returns to the home screen instead of finishing
				 */
				isHistoryPlace = true;
				title = extras.getString("title");
				address = extras.getString("address");
				id = extras.getInt("city_id");
			} else {
				isExtrasSent = true;
				title = extras.getString("title");
				address = extras.getString("address");
				id = extras.getInt("city_id");
			}
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View navigationBarView = inflater.inflate(
				R.layout.navigation_bar_layout, null);
		// Inflated once here and reused as the content of the city dialog each time it is shown.
		cityChoosingDialogView = inflater.inflate(
				R.layout.city_choosing_dialog_layout, null);

		navigationBar = (RelativeLayout) findViewById(R.id.add_favorite_address_relative_layout_navigation_bar_container);
		navigationBar.addView(navigationBarView);

		navigationBarTitleTextView = (TextView) navigationBar
				.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBarBackBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		navigationBarRightBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_right_btn);

		cityDialogTextView = (TextView) findViewById(R.id.add_favorite_address_layout_city_text_view);
		cityDialogLayout = (RelativeLayout) findViewById(R.id.add_favorite_address_layout_parent_relative_layout_for_city);

		titleEditText = (EditText) findViewById(R.id.add_favorite_address_layout_edit_text_for_name);
		addressEditText = (EditText) findViewById(R.id.add_favorite_address_layout_edit_text_for_address);

		cityChoosingDialogListView = (ListView) cityChoosingDialogView
				.findViewById(R.id.city_choosing_list_view);

		navigationBarTitleTextView
				.setText(R.string.address_input_activity_navigation_bar_title);
		navigationBarBackBtnImageView.setOnClickListener(this);
		navigationBarRightBtnImageView
				.setImageResource(R.drawable.confirm);
		navigationBarRightBtnImageView.setVisibility(View.VISIBLE);
		navigationBarRightBtnImageView.setOnClickListener(this);

		titleEditText.setText(title);
		addressEditText.setText(address);

		// Preselects the launching city; its name appears on the label only after the list has
		// loaded.
		currentCityId = id;

		valuesCity = new ArrayList<CityItem>();
		db = new DatabaseHandler(getApplicationContext());
		json = db.getJsonValues(1);
		// Loading starts before the adapter below exists. This works because the LOADING_FINISHED
		// message is handled on the main thread, and only after onCreate returns.
		getCityList();

		cityListAdapter = new AdapterForListOfCities(
				AddFavoriteAddressActivity.this, valuesCity);
		cityChoosingDialogListView.setAdapter(cityListAdapter);
		// This single dialog is shown by the city row and dismissed by onItemClick.
		cityDialogBuilder = new AlertDialog.Builder(this).create();
		cityDialogBuilder.setView(cityChoosingDialogView, 0, 0, 0, 0);

		cityDialogLayout.setOnClickListener(this);
		cityChoosingDialogListView.setOnItemClickListener(this);

		((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_favorite_address_layout_parent_relative_layout_for_city:
			cityDialogBuilder.show();
			break;

		case R.id.navigation_bar_layout_image_view_back_btn:
			this.finish();
			break;

		case R.id.navigation_bar_layout_image_view_right_btn:
			String title = titleEditText.getText().toString();
			String address = addressEditText.getText().toString();

			// A save needs a non-empty title, a non-empty address and a chosen city; for example,
			// title "A", address "B" and city 0 fails here and shows the no-city toast.
			if (title != null && !title.equalsIgnoreCase("") && address != null && !address.equalsIgnoreCase("") && currentCityId != 0) {
				if (isExtrasSent) {
					editAddress();
					updateWidget(AddFavoriteAddressActivity.this);
				} else {
					addingNewFavourite();
					updateWidget(AddFavoriteAddressActivity.this);
				}

				isAdded = true;
				// Callers from a selected or history place are sent to the home screen, which
				// FLAG_ACTIVITY_CLEAR_TOP brings forward by clearing the activities above it. All
				// other callers go through finish and its result.
				if(selectedPlace || isHistoryPlace){
					Intent intent = new Intent(AddFavoriteAddressActivity.this, HomeScreenActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else {
					finish();
				}

				functions.showToastMessage(getString(R.string.address_input_activity_toast_text_for_new_address_is_added), getApplicationContext());
				break;
			}
			// When the check fails, a missing city is reported before empty fields.
			if (currentCityId == 0) {
				functions.showToastMessage(getString(R.string.address_input_activity_toast_text_for_no_city), getApplicationContext());
			}else {
				functions.showToastMessage(getString(R.string.address_input_activity_toast_text_for_empty_fields), getApplicationContext());
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Entries are joined by ":;:" and their three fields by ",:,", in the order title, address,
	 * city id. For example, adding title "A", address "B" and city 5 to "X,:,Y,:,3" gives
	 * "X,:,Y,:,3:;:A,:,B,:,5".
	 */
	private void addingNewFavourite() {
		String allInfo = TaxiApp.preferences.getString("addresses", "");
		if (allInfo.equalsIgnoreCase("") || allInfo == null) {
			allInfo = titleEditText.getText().toString() + ",:,"
					+ addressEditText.getText().toString() + ",:,"
					+ String.valueOf(currentCityId);
		} else {
			allInfo = allInfo + ":;:" + titleEditText.getText().toString()
					+ ",:," + addressEditText.getText().toString() + ",:,"
					+ String.valueOf(currentCityId);
		}

		TaxiApp.preferences.putString("addresses", allInfo);
	}

	/**
	 * Rebuilds the whole string, replacing every entry equal to the original title,:,address,:,id
	 * with the current field values while the other entries keep their order. With
	 * "X,:,Y,:,3:;:A,:,B,:,5", originals A/B/5 and new values C/D with city 7, the result is
	 * "X,:,Y,:,3:;:C,:,D,:,7". If nothing matches, the string is written back unchanged.
	 */
	private void editAddress() {
		String allInfo = TaxiApp.preferences.getString("addresses", "");
		String[] allInfoParts = allInfo.split(":;:");
		String newAllInfo = "";

		for (int i = 0; i < allInfoParts.length; i++) {
			if (allInfoParts[i].equals(title + ",:," + address + ",:," + id)) {
				allInfoParts[i] = titleEditText.getText().toString() + ",:,"
						+ addressEditText.getText().toString() + ",:,"
						+ String.valueOf(currentCityId);
			}

			// The first part starts the string so that no leading delimiter is added.
			if (i == 0) {
				newAllInfo = allInfoParts[0];
			} else {
				newAllInfo = newAllInfo + ":;:" + allInfoParts[i];
			}
		}

		TaxiApp.preferences.putString("addresses", newAllInfo);

	}

	/**
	 * Adds the slide-back animation to every close. It returns "is_added" to the caller unless
	 * onActivityResult has set a flag, in which case it opens the home screen instead of setting a
	 * result.
	 */
	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("is_added", isAdded);
		
		/*
		 * Here we check from where came the activity
		 * and if fails all conditions we set just result
		 */	
		if (isAddressSavedFromSelectedPlace) {
			Intent intent = new Intent(AddFavoriteAddressActivity.this, HomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (isAddressSavedFromHistoryPlace){
			Intent intent = new Intent(AddFavoriteAddressActivity.this, HomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			setResult(RESULT_OK, i);
		}

		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left_animation,
				R.anim.slide_out_from_left_animation);
	}

	/**
	 * Linear search by city id over the loaded list; null when no city has that id.
	 */
	private CityItem findCityItemById(int id, ArrayList<CityItem> values) {
		CityItem item;
		for (int i = 0; i < values.size(); i++) {
			item = values.get(i);
			if (item.id == id) {
				return item;
			}
		}

		return null;
	}

	/**
	 * The worker thread only copies the already loaded city JSON into jsonFile; all parsing and
	 * view updates wait for loadingHandler.
	 */
	private void getCityList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				jsonFile = json.cityJsonContent;
				loadingHandler.sendEmptyMessage(LOADING_FINISHED);
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database handler opened in onCreate.
		if (db != null) {
			db.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDRESS_SAVED_FROM_SELECTED_PLACE && resultCode == RESULT_OK) {
			isAddressSavedFromSelectedPlace = true;
			finish();
		}
		if (requestCode == ADDRESS_SAVED_FROM_HISTORY_PLACE && resultCode == RESULT_OK) {
			isAddressSavedFromHistoryPlace = true;
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes valuesCity directly, because that is the same list the adapter shows.
		CityItem item = valuesCity.get(position);
		cityDialogTextView.setText(item.name);
		currentCityId = item.id;
		cityDialogBuilder.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Tells each placed TaxiOrderWidgetProvider widget that its favourite places list view has new
	 * data, so the widget list is refreshed after a save.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateWidget(Context context) {

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(this,
						TaxiOrderWidgetProvider.class));

		appWidgetManager
				.notifyAppWidgetViewDataChanged(
						appWidgetIds,
						R.id.taxi_order_widget_layout_favorite_places_list_view);
	}

}
