/*
 * Lists venues near the device, fetched as JSON and sorted with DistanceComparator, and lets the
 * user pick one. onCreate splits on provider state: GPS alone prompts for location settings, no
 * provider jumps to AddressInputActivity, and otherwise getLocation connects the LocationClient so
 * that onConnected calls getLatAndLng. That resolves a position, and getPlaces fetches the venues
 * on a worker thread, which hands off through jsonFile and loadingHandler to the main thread for
 * parsing into values, the list the adapter shows. Pull-to-refresh reruns the same chain with
 * currentLocation cleared, and the result from SelectedPlaceActivity decides what this activity
 * returns through finish.
 */
package me.calnezo.taxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfPlacesActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, SwipeRefreshLayout.OnRefreshListener {
	Button listOfPlacesAddressInputButton;
	ListView listOfPlacesListView;
	RelativeLayout navigationBar;
	/**
	 * Backing list shared with the adapter: only the main-thread handler changes it, then notifies
	 * the adapter, and onItemClick indexes it by list position, which matches because the only
	 * footer sits after the items and is not selectable.
	 */
	ArrayList<PlaceItem> values;
	private AdapterForListOfPlaces adapter;
	LinearLayout loadingLayout;
	/**
	 * Raw response text written by the worker thread in getPlaces and read by loadingHandler only
	 * after the finished message arrives.
	 */
	String jsonFile;
	LocationClient locationClient;
	ConnectionResult connectionResult;
	/**
	 * Null means no position yet; getLatAndLng does its work only while this is null, so onRefresh
	 * clears it to force a new lookup.
	 */
	Location currentLocation;
	double lat, lng;
	boolean hasGooglePlaceServices;
	LocationManager locationManager;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Request code for SelectedPlaceActivity, matched in onActivityResult.
	 */
	int ADDRESS_SAVED_FROM_SELECTED_PLACE = 250;
	/**
	 * Set once SelectedPlaceActivity returns RESULT_CANCELED; finish then passes RESULT_CANCELED
	 * on instead of RESULT_OK.
	 */
	boolean isAddressSavedFromSelectedPlace = false;
	Functions functions = new Functions();
	/**
	 * Message code the worker thread sends to loadingHandler when the request returns, whatever
	 * its outcome.
	 */
	public int LOADING_PLACES_FINISHED = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_places_layout);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.navigation_bar_layout, null);
		View viewFooter = inflater.inflate(R.layout.fsq_footer_view, null);

		TextView navigationBarTextView = (TextView) view.findViewById(R.id.navigation_bar_layout_text_view_title);
		View navigationBarImageviewBackBtn = view
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		listOfPlacesAddressInputButton = (Button) findViewById(R.id.list_of_places_layout_address_input_button);
		Button loadingLayoutButton = (Button) findViewById(R.id.cancel_loading);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listOfPlacesListView = (ListView) findViewById(R.id.listOfPlacesListView);
		navigationBar = (RelativeLayout) findViewById(R.id.list_of_places_relative_layout_navigation_bar);
		navigationBar.addView(view);

		listOfPlacesAddressInputButton.setOnClickListener(this);
		navigationBarImageviewBackBtn.setOnClickListener(this);
		navigationBarTextView.setText(R.string.navigation_bar_list_of_places);
		values = new ArrayList<PlaceItem>();
		locationClient = new LocationClient(this, this, this);
		// The footer is passed as not selectable, so tapping it fires no onItemClick; it is added
		// before setAdapter, which older platform versions require for header and footer views.
		listOfPlacesListView.addFooterView(viewFooter, null, false);
		adapter = new AdapterForListOfPlaces(this, values);
		listOfPlacesListView.setAdapter(adapter);
		listOfPlacesListView.setOnItemClickListener(this);
		loadingLayoutButton.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.custom_first_color, R.color.custom_color_for_text,
				R.color.custom_first_color, R.color.custom_color_for_text);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_places_layout_fsq_places);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// If a check throws, any flag not yet assigned keeps its value, false here, so a failure
		// on the first check falls into the no-provider path.
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// With GPS alone only the settings dialog appears and no places load until a refresh; the
		// network provider must be on for the location request to start here.
		if (gps_enabled && !network_enabled) {
			gpsProblem();
		} else if (!gps_enabled && !network_enabled) {
			// intent to address input activity
			Intent intent = new Intent(this, AddressInputActivity.class);
			// The locationSettingsDisabled extra marks why manual input was opened; this activity
			// is not finished here.
			intent.putExtra("title", getString(R.string.manual_address));
			intent.putExtra("locationSettingsDisabled", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			getLocation();
		}

		// ga
		((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	/**
	 * Offers the system location settings when both providers are off; either answer hides the
	 * loading layout, and only the positive one opens the settings screen. onRefresh uses it,
	 * whereas onCreate goes straight to manual input in that case.
	 */
	public void locationAlertDialog() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.location_disabled))

		.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingLayout.setVisibility(View.GONE);
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingLayout.setVisibility(View.GONE);
			}
		}).show();
	}

	boolean gps_enabled = false;
	boolean network_enabled = false;

	/**
	 * Same dialog shape as locationAlertDialog with the GPS-only message, shown from onCreate and
	 * onRefresh when the network provider is off.
	 */
	public void gpsProblem() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.gps_problem))

		.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingLayout.setVisibility(View.GONE);
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingLayout.setVisibility(View.GONE);
			}
		}).show();
	}

	/**
	 * Connects only when Play services report success; otherwise servicesConnected has already
	 * shown its error dialog and nothing loads. On success the flow continues asynchronously in
	 * onConnected.
	 */
	public void getLocation() {
		hasGooglePlaceServices = servicesConnected();
		if (hasGooglePlaceServices)
			locationClient.connect();
	}

	/**
	 * Falls back from the client's last location to Functions.getLastKnownLocation; with neither,
	 * it shows a toast and opens manual address input with fromLocationDisabled. It disconnects
	 * the client each time it runs, so the next getLocation call reconnects and triggers
	 * onConnected again.
	 */
	private void getLatAndLng() {
		if (currentLocation == null) {
			currentLocation = locationClient.getLastLocation();

			if (currentLocation == null) {
				currentLocation = functions.getLastKnownLocation(this);
			}

			if (currentLocation != null) {
				lat = currentLocation.getLatitude();
				lng = currentLocation.getLongitude();

				getPlaces(lat, lng);

			} else {
				functions.showToastMessage(getResources().getString(R.string.empty_current_location),
						ListOfPlacesActivity.this);

				Intent intent = new Intent(this, AddressInputActivity.class);
				intent.putExtra("title", getString(R.string.manual_address));
				intent.putExtra("fromLocationDisabled", true);
				startActivity(intent);
			}
			locationClient.disconnect();
		}
	}

	/**
	 * Runs the WebTask request off the main thread; the response is handed over through the
	 * jsonFile field, and the message tells loadingHandler to read it. The parameters are final so
	 * the anonymous Runnable can capture them.
	 */
	public void getPlaces(final double lat, final double lng) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				WebTask webTask = new WebTask();
				jsonFile = webTask.getListOfPlaces(lat, lng);
				loadingHandler.sendEmptyMessage(LOADING_PLACES_FINISHED);
			}
		});
		thread.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there, where the views
	 * and the adapter may be touched.
	 */
	Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == LOADING_PLACES_FINISHED) {
				swipeLayout.setRefreshing(false);
				// The list is emptied before parsing. If the request failed or the response fails
				// to parse, the list stays as far as it got, and the catch tells the adapter,
				// hides the loading layout and tells the user.
				values.clear();
				try {
					// Expects {"response":{"venues":[...]}}, each venue holding name and a
					// location with lat, lng and distance; a missing address or city becomes an
					// empty string, but any other missing key or unreadable text throws into the
					// catch.
					JSONObject loadingObj = new JSONObject(jsonFile);
					loadingObj = loadingObj.getJSONObject("response");
					JSONArray arrayObj = loadingObj.getJSONArray("venues");
					for (int i = 0; i < arrayObj.length(); i++) {
						JSONObject objItem = arrayObj.getJSONObject(i);
						JSONObject location = objItem.getJSONObject("location");
						String address = "";
						String city = "";
						if (location.has("address")) {
							address = location.getString("address");
						}
						if (location.has("city")) {
							city = location.getString("city");
						}

						PlaceItem item = new PlaceItem();
						item.title = objItem.getString("name");
						item.address = address;
						// A distance of 350 gives the label "350 m" and distanceInt 350.
						item.distance = String.valueOf(location.getInt("distance")) + " m";
						item.latitude = location.getDouble("lat");
						item.longitude = location.getDouble("lng");
						item.city = city;
						item.distanceInt = location.getInt("distance");

						values.add(item);
					}
					// Sorting runs once after every venue is added, so the adapter is notified
					// with the final order.
					Comparator<PlaceItem> comparator = new DistanceComparator();
					Collections.sort(values, comparator);
					adapter.notifyDataSetChanged();

					loadingLayout.setVisibility(View.GONE);
				} catch (Exception ex) {
					adapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					functions.showToastMessage(getResources().getString(R.string.places_not_loaded),
							ListOfPlacesActivity.this);
				}

			}
		}
	};

	/**
	 * Both the cancel-loading and back buttons go through the overridden finish, so they report
	 * RESULT_OK unless an address was already saved.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_of_places_layout_address_input_button:
			Intent i = new Intent(ListOfPlacesActivity.this, AddressInputActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
			break;
		case R.id.cancel_loading:
			finish();
			break;
		case R.id.navigation_bar_layout_image_view_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The extras carry the chosen venue to SelectedPlaceActivity, started for a result under
		// request code 250 so onActivityResult can tell it apart.
		Intent i = new Intent(this, SelectedPlaceActivity.class);
		PlaceItem item = values.get(position);

		i.putExtra("lat", item.latitude);
		i.putExtra("lng", item.longitude);
		i.putExtra("city", item.city);
		i.putExtra("address", item.address);
		i.putExtra("title", item.title);
		startActivityForResult(i, ADDRESS_SAVED_FROM_SELECTED_PLACE);
		overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Reached after locationClient.connect() succeeds; this is the only path into getLatAndLng.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		getLatAndLng();
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Disconnecting here is not undone by onStart; a new lookup needs getLocation, which
		// onRefresh calls.
		locationClient.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Wraps the availability code in a ConnectionResult kept in connectionResult; on any code
	 * other than SUCCESS it shows the platform error dialog when one exists, under request code
	 * 101, and returns false.
	 */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		connectionResult = new ConnectionResult(resultCode, null);

		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this,
					CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if (errorDialog != null) {
				errorDialog.show();
			}
			return false;
		}
	}

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED from SelectedPlaceActivity is taken as an address saved there, so this
		// list closes too and passes RESULT_CANCELED back; any other result keeps the list open.
		if (requestCode == ADDRESS_SAVED_FROM_SELECTED_PLACE && resultCode == RESULT_CANCELED) {
			isAddressSavedFromSelectedPlace = true;
			finish();
		}
	}

	@Override
	public void finish() {
		// Every exit sets a result with an empty intent: RESULT_CANCELED after a saved address,
		// RESULT_OK otherwise.
		Intent i = new Intent();
		if (isAddressSavedFromSelectedPlace) {
			setResult(RESULT_CANCELED, i);
		} else {
			setResult(RESULT_OK, i);
		}
		super.finish();
	}

	@Override
	public void onRefresh() {
		// Network is checked before the providers; each branch that starts no load stops the
		// spinner itself, while the loading branch leaves that to loadingHandler. Unlike onCreate,
		// the no-provider case shows a dialog instead of opening manual input.
		if (functions.checkNetworkStatus(this)) {
			
			try {
				gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}

			if (gps_enabled && !network_enabled) {
				gpsProblem();
				swipeLayout.setRefreshing(false);
			} else if (!gps_enabled && !network_enabled) {
				// Show an error dialog that location providers are disabled
				locationAlertDialog();
				swipeLayout.setRefreshing(false);
			} else {
				currentLocation = null;
				getLocation();
			}
		} else {
			swipeLayout.setRefreshing(false);
			functions.showToastMessage(getResources().getString(R.string.no_internet_conn_msg),
					ListOfPlacesActivity.this);
		}
	}
}
