/*
 * Shows a map centered at zoom 15 either on a place passed in the lat and lng extras, marked with
 * a pin, or, when the noAddressLatLng extra is present, on the device's last known location
 * without a pin. The LocationClient is built in onCreate, connected in each onStart and
 * disconnected in onStop. Each connection calls getLatAndLng through onConnected, which moves the
 * camera. The device location layer is enabled in both modes.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SelectedPlaceMapActivity extends FragmentActivity implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Place coordinates from the extras, used only when noAddressLatLng is false.
	 */
	private double lat, lng;
	private RelativeLayout navigationBar;
	private TextView navigationBarTitleTextView;
	private ImageView navigationBarBackBtnImageView;
	private GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get lat and lng from the intent extras
		Bundle extras = getIntent().getExtras();
		// The activity must be started with extras; a missing lat or lng reads as 0.0.
		lat = extras.getDouble("lat");
		lng = extras.getDouble("lng");

		// Only the key's presence counts, so an extra set to false still selects the
		// device-location mode.
		if (extras.containsKey("noAddressLatLng")) {
			noAddressLatLng = true;
		}
		setContentView(R.layout.selected_place_map_layout);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.navigation_bar_layout, null);

		navigationBar = (RelativeLayout) findViewById(R.id.selected_place_map_layout_relative_layout_navigation_bar_container);
		navigationBar.addView(view);
		navigationBarTitleTextView = (TextView) navigationBar
				.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBarBackBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.selected_place_map_layout_map_fragment);
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);
		// Built here but connected only in onStart, whose onConnected callback drives
		// getLatAndLng.
		locationClient = new LocationClient(this, this, this);
		navigationBarBackBtnImageView.setOnClickListener(this);
		navigationBarTitleTextView.setText(R.string.selected_place_map_navigation_bar_text);

		// ga
		((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	SupportMapFragment mapFragment;
	LocationClient locationClient;
	Location location;
	boolean hasGooglePlaceServices;
	/**
	 * Set from the presence of the noAddressLatLng extra; chooses between device-location and
	 * pinned-place mode in getLatAndLng.
	 */
	boolean noAddressLatLng;

	/**
	 * Runs once per activity instance. After location is set, later connections do nothing. The
	 * client is disconnected once the camera has moved, or, with no known device location, once
	 * it has been asked; the next start then asks again.
	 */
	private void getLatAndLng() {

		if (location == null) {
			location = locationClient.getLastLocation();
			if (noAddressLatLng) {
				if (location != null) {
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 15);
					map.animateCamera(zoom);
				}
				locationClient.disconnect();
			} else {
				// Here the camera uses the coordinates from the extras; the device location
				// fetched above only serves as the mark that this already ran.
				LatLng latLng = new LatLng(lat, lng);
				CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 15);
				map.addMarker(new MarkerOptions().position(latLng).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
				map.animateCamera(zoom);
				locationClient.disconnect();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_bar_layout_image_view_back_btn:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_animation, R.anim.slide_out_from_left_animation);
			break;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getLatAndLng();
	}

	@Override
	public void onDisconnected() {
	}

	public void getLocation() {
		// Connects the client directly, as onStart does.
		locationClient.connect();
	}

	@Override
	public void onStop() {
		// Disconnecting before super.onStop ends location use while the screen is hidden; onStart
		// reconnects.
		locationClient.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

	@Override
	public void onStart() {
		super.onStart();
		locationClient.connect();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Every way out, including the back arrow, gets the slide-left transition, which
	 * overridePendingTransition applies only right after finish.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left_animation, R.anim.slide_out_from_left_animation);
	}
}
