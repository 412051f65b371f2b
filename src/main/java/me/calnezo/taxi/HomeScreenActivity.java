package me.calnezo.taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONObject;

/**
 * Loads the city and taxi JSON into database row 1, from the web when online or from assets
 * otherwise. The buttons are shown once that attempt ends.
 */
public class HomeScreenActivity extends Activity implements View.OnClickListener {
	Button orderButton;
	Button historyButton;
	Button favoriteButton;
	String cityJsonContent;
	String taxiJsonContent;
	DatabaseHandler db;
	private static final int LOADING_DATA_FINISHED = 100;
	Functions functions = new Functions();
	ProgressBar progress;
	Handler progressHandler;
	Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADING_DATA_FINISHED) {

				try {
					// Any exception here, such as a failed download, falls back to the asset files
					// as offline. The buttons below are shown either way.
					JSONObject cityJSONObject = new JSONObject(cityJsonContent);
					int version = cityJSONObject.getInt("version");
					// The stored version defaults to "1" when none was saved yet.
					int currentVersion = Integer.parseInt(TaxiApp.preferences
							.getString("version", "1"));
					// if there is no data in db yet, we store the downloaded
					// content and its version in preferences
					if (!db.exists("1")) {
						JsonValues json = new JsonValues();
						json.cityJsonContent = cityJsonContent;
						json.taxiJsonContent = taxiJsonContent;
						TaxiApp.preferences.putString("version",
								String.valueOf(version));
						db.addValues(json);
					} else {
						// else if database exists, and it's version is lower
						// that version we just downloaded, we update it and
						// last we write new number of new version in
						// sharedpreference
						if (version > currentVersion) {
							JsonValues jsonValue = db.getJsonValues(1);
							jsonValue.cityJsonContent = cityJsonContent;
							jsonValue.taxiJsonContent = taxiJsonContent;
							db.updateJsonValues(jsonValue);
							TaxiApp.preferences.putString("version",
									String.valueOf(version));
						}
					}

				} catch (Exception e) {
					getJsonValuesFromFiles();
				}

				// after we anywise finished with db, we hide progress bar and
				// set visibility visible to button
				progress.setVisibility(View.GONE);

				orderButton.setVisibility(View.VISIBLE);
				favoriteButton.setVisibility(View.VISIBLE);
				historyButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen_layout);

		// set on click listeners

		orderButton = (Button) findViewById(R.id.home_screen_layout_button_order);
		historyButton = (Button) findViewById(R.id.home_screen_layout_button_history);
		favoriteButton = (Button) findViewById(R.id.home_screen_layout_button_favourite);
		favoriteButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.home_screen_progress_bar);
		db = new DatabaseHandler(getApplicationContext());
		ImageView backgroundImgView = (ImageView) findViewById(R.id.home_screen_layout_image_view_background);
		backgroundImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// with network connection we download the json files
		if (functions.checkNetworkStatus(getApplicationContext())) {
			getJsonValuesFromWeb();

		} else {
			// else we get json files from assets
			getJsonValuesFromFiles();
		}
		((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	// if network not exists then we get json files from assets directory
	private void getJsonValuesFromFiles() {
		try {
			JSONObject cityJSONObject;
			JsonValues json = new JsonValues();

			json.cityJsonContent = functions.jsonToStringFromAssetFolder(
					"city.json", this);
			cityJSONObject = new JSONObject(json.cityJsonContent);
			// On the asset path the preference version is never written. The comparison below uses
			// the version inside the stored city JSON instead.
			if (!db.exists("1")) {// first run & no internet connection
				json.taxiJsonContent = functions.jsonToStringFromAssetFolder(
						"taxi.json", this);
				// we just add all information about cities/taxis to db
				db.addValues(json);
			} else {
				JsonValues jsonValue = db.getJsonValues(1);
				JSONObject dbJSON = new JSONObject(jsonValue.cityJsonContent);
				int currentFileVersion = dbJSON.getInt("version");
				int fileVersion = cityJSONObject.getInt("version");
				// Asset content replaces the stored row only when the asset version is strictly
				// higher.
				if (fileVersion > currentFileVersion) { 
					Log.e("fileVersion", String.valueOf(fileVersion));
					Log.e("currentFileVersion", String.valueOf(currentFileVersion));
					String cityContent = functions
							.jsonToStringFromAssetFolder("city.json", this);
					String taxiContent = functions
							.jsonToStringFromAssetFolder("taxi.json", this);
					jsonValue.cityJsonContent = cityContent;
					jsonValue.taxiJsonContent = taxiContent;
					db.updateJsonValues(jsonValue);
					// we just update information in db using new json files
				}
			}
		} catch (Exception e) {
		}
		// The asset path runs synchronously, so no progress bar is shown.
		orderButton.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.VISIBLE);
		historyButton.setVisibility(View.VISIBLE);

	}

	// we try to download file
	public void getJsonValuesFromWeb() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				WebTask webTask = new WebTask();
				// Both fields are written before the message is sent, so the handler reads both
				// results.
				cityJsonContent = webTask.getListOfCities();

				taxiJsonContent = webTask.getListOfTaxiServices();
				loadingHandler.sendEmptyMessage(LOADING_DATA_FINISHED);

			}
		});
		thread.start();
		// Hidden again by the handler when the download ends.
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_screen_layout_button_order:
			// if network exists then open list of places activity
			if (functions.checkNetworkStatus(this)) {
				Intent listOfPlacesActivity = new Intent(this,
						ListOfPlacesActivity.class);
				startActivity(listOfPlacesActivity);
			} else {
				// else we ask user to just choose location by writting own
				// address
				Intent addressInputActivity = new Intent(this, AddressInputActivity.class);
				functions.showToastMessage(
						getResources().getString(R.string.no_internet_conn_msg)
								+ getResources().getString(
										R.string.pls_input_address),
						getApplicationContext());
				// pass the title for manual address input
				addressInputActivity.putExtra("title",
						getString(R.string.manual_address));
				startActivity(addressInputActivity);
			}
			break;
		case R.id.home_screen_layout_button_history:
			Intent historyActivity = new Intent(this, HistoryActivity.class);
			startActivity(historyActivity);
			break;
		case R.id.home_screen_layout_button_favourite:
			Intent favoriteAddressActivity = new Intent(this,
					FavoriteAddressActivity.class);
			startActivity(favoriteAddressActivity);
			break;

		default:
			break;
		}

	}

	// on start activity we start via Google Analytics
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// on stop activity we stop Google Analytics

	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	// on destroy we just close db
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

}
