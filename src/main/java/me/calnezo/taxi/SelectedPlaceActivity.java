/*
 * Lets the user order a taxi by sending the chosen location as an SMS to a taxi service picked
 * from a per-city list. onCreate turns the launching extras into mode flags (history, address
 * book, widget, custom input), inflates the dialog views and wires every listener to this
 * activity. It then loads the city JSON from the database, and only after the cities are parsed
 * does it load and filter the taxi JSON; both results reach the UI thread through loadingHandler.
 * When the network is up, a LocationClient connection supplies the current position for a static
 * map image. Tapping a taxi builds smsLocation, the accept button sends the SMS, a successful send
 * stores a DriveItem and starts ReceiveSmsService, and finish() chooses the result returned to the
 * caller.
 */
package me.calnezo.taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the single handler for view clicks, list item clicks and location-client
 * callbacks, and it dispatches each event by view id.
 */
public class SelectedPlaceActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{

	
	private View navigationBarView;
	private View sendMessageDialogView;
	private View sentMessageSuccessfullyDialogView;
	private View sentMessageSuccessfullyNoFavoriteDialogView;
	private View sendingMessageFailedDialogView;
	private View smsSendingProgressDialogView;
	private View cityChoosingDialogView;
	private RelativeLayout navigationBar;
	private TextView acceptButtonTextView;
	private TextView cancelButtonTextView;
	private TextView chosenTaxiTextView;
	private TextView chosenLocationTextView;
	private TextView cityDialogTextView;
	private TextView addressTextView;
	private TextView addressTitleTextView;
	private ImageView navigationBackButtonImgView;
	private ImageView mapImageView;
	private Button saveSentDialogButton;
	private Button closeSentDialogButton;
	private Button noSmsFailedDialogButton;
	private Button yesSmsFailedDialogButton;
	private Button okDialogButton;
	/**
	 * These dialogs are created once in onCreate and then shown and dismissed repeatedly, so the
	 * views they hold keep their texts between showings.
	 */
	private AlertDialog sendMessageDialogBuilder;
	private AlertDialog sentMessageSuccessfullyDialogBuilder;
	private AlertDialog sendingMessageFailedDialogBuilder;
	private AlertDialog sentMessageSuccessfullyNoFavoriteDialogBuilder;
	private AlertDialog smsSendingProgressDialog;
	private AlertDialog cityDialogBuilder;
	private ListView taxiServicesListView;
	private ListView cityChoosingListView;
	ScrollView scrollView;

	private AdapterForSelectedPlacesTaxiList taxiListAdapter;
	private AdapterForListOfCities cityListAdapter;

	
	/**
	 * Used when the extras carry no city_id; it is replaced by the extras or by a city pick,
	 * filters the taxi list and is stored with each sent order.
	 */
	private int currentCityId = 7;
	DatabaseHandler db;
	BroadcastReceiver broadcastReceiver;
	
	
	/**
	 * Set when the extras contain "taxi_name", meaning a repeat order whose taxi and address all
	 * come from the extras; this is separate from fromHistoryActivity, which only controls the
	 * result sent back in finish().
	 */
	private boolean fromHistory;
	private boolean fromAddressBook;
    private boolean fromWidget;
	private boolean fromHistoryActivity;
	private boolean customInput;
	boolean isBroadcastRegistered;
	private boolean isMsgSent;
	/**
	 * True when the "address" extra is an empty string; onItemClick then sends only the title as
	 * the SMS text.
	 */
	private boolean addressEmpty;
	private boolean isAddressSavedFromSelectedPlace;
	String cityJsonFile;
	String taxiJsonFile;
	JsonValues json;
	/**
	 * Destination and body of the SMS, filled in by onItemClick or, for a repeat order, by
	 * onCreate before the confirmation dialog opens.
	 */
	String smsNumber = "";
	String smsLocation;
	String address;
	String customAddress = "";
	String dateTimeFormat = "dd.MM.yyyy HH:mm:ss";
	String city;
	String title;
	private String taxiName;
	private String taxiNumber;
	/**
	 * Text built by Functions.convertArrayToString from a taxi's response_number array, carried
	 * into the stored DriveItem.
	 */
	String responseNumbers;  
	double lat; 
	double lng;
	/**
	 * Request code for AddFavoriteAddressActivity; onActivityResult matches it to finish this
	 * screen after a save.
	 */
	private int ADDRESS_SAVED_FROM_SELECTED_PLACE = 250;
	
	/**
	 * What codes for loadingHandler; CUSTOM_INPUT is the request code for AddressInputActivity.
	 */
	private static final int LOADING_CITIES_FINISHED = 100;
	private static final int LOADING_TAXI_SERVICES_FINISHED = 101;
	private static final int CUSTOM_INPUT = 201;	

	/**
	 * valuesTaxi receives every parsed service, while valuesTaxiByCity backs the visible adapter
	 * and holds only services whose city_id equals currentCityId.
	 */
	private ArrayList<TaxiItem> valuesTaxi;           	 
	private ArrayList<TaxiItem> valuesTaxiByCity;
	private ArrayList<CityItem> valuesCity;	

    private LocationClient locationClient; 
	private Location currentLocation;          
    private double currentLat;  
    private double currentLng;
    /**
     * Stays true only when the place's own lat/lng came in the extras; it becomes false for custom
     * input, address-book and history launches, and then the map shows only the current position.
     */
    private boolean hasAddressLatLng = true;

	Functions function = new Functions();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_places_layout);
		
		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// check.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("from_history")){
			fromHistoryActivity = true;
		}
		// A repeat order: city, address, taxi name, number and response numbers all come from the
		// extras, so onCreate can open the confirmation dialog directly at its end.
		if (extras.containsKey("taxi_name")){
			fromHistory = true;
			customInput = true;
			currentCityId = extras.getInt("city_id");
			customAddress = extras.getString("input");
			taxiName = extras.getString("taxi_name");
			taxiNumber =  extras.getString("taxi_number");
			title = extras.getString("title");
			responseNumbers = extras.getString("response_numbers");
		} else {
			lat = extras.getDouble("lat");
			lng = extras.getDouble("lng");
			city = extras.getString("city");
			if (extras.containsKey("address")){
				address = extras.getString("address");
				if(address.equalsIgnoreCase("")){
					addressEmpty = true;				
				}
			}
			title = extras.getString("title");
			if (extras.containsKey("city_id")){
				fromAddressBook = true;
				currentCityId = extras.getInt("city_id");
                if (extras.containsKey("widget")){
					fromWidget = true;
				}
			}
			if (extras.containsKey("input")){
				customInput = true;
				customAddress = extras.getString("input");
			}
		}
		
		
		// Views are inflated without a parent and are later attached to navigationBar or set as
		// dialog content.
		LayoutInflater inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		navigationBarView = inflater.inflate(R.layout.navigation_bar_layout,null);
		sendMessageDialogView = inflater.inflate(R.layout.selected_places_send_message_dialog_layout, null);
		sentMessageSuccessfullyDialogView = inflater.inflate(R.layout.selected_places_sent_message_successfully_dialog_layout, null);
		sendingMessageFailedDialogView = inflater.inflate(R.layout.selected_places_sending_message_failed_dialog_layout,null);
		smsSendingProgressDialogView = inflater.inflate(R.layout.selected_places_sms_sending_progress_dialog_layout,null);
		cityChoosingDialogView = inflater.inflate(R.layout.city_choosing_dialog_layout, null);
		sentMessageSuccessfullyNoFavoriteDialogView = inflater.inflate(R.layout.selected_places_sent_message_successfully_nofavorite_dialog_layout, null);

		TextView navigationBarTitle = (TextView)navigationBarView.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBackButtonImgView = (ImageView)navigationBarView.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		navigationBar = (RelativeLayout)findViewById(R.id.selected_place_relative_layout_navigation_bar);
		chosenTaxiTextView = (TextView)sendMessageDialogView.findViewById(R.id.send_message_dialog_chosen_taxi_name_text_view);
		chosenLocationTextView = (TextView)sendMessageDialogView.findViewById(R.id.send_message_dialog_chosen_location_text_view);
		cancelButtonTextView = (TextView)sendMessageDialogView.findViewById(R.id.send_message_dialog_button_cancel_text_view);
		acceptButtonTextView = (TextView)sendMessageDialogView.findViewById(R.id.send_message_dialog_button_accept_text_view);
		closeSentDialogButton = (Button)sentMessageSuccessfullyDialogView.findViewById(R.id.message_sent_successfully_button_close);
		saveSentDialogButton = (Button)sentMessageSuccessfullyDialogView.findViewById(R.id.message_sent_successfully_button_save);
		noSmsFailedDialogButton = (Button)sendingMessageFailedDialogView.findViewById(R.id.sms_sending_failed_button_no);
		yesSmsFailedDialogButton = (Button)sendingMessageFailedDialogView.findViewById(R.id.sms_sending_failed_button_yes);
		scrollView = (ScrollView)findViewById(R.id.selected_place_layout_scrollview);
		addressTitleTextView = (TextView)findViewById(R.id.selected_place_relative_layout_address_layout_title);
		cityDialogTextView = (TextView)findViewById(R.id.selected_places_layout_city_name_text_view);
		addressTextView = (TextView)findViewById(R.id.selected_place_relative_layout_address_layout_address);
		RelativeLayout addressRelativeLayout = (RelativeLayout)findViewById(R.id.selected_place_relative_layout_address_layout);
		RelativeLayout cityDialogLayout = (RelativeLayout)findViewById(R.id.selected_places_layout_relative_layout_for_city);
		taxiServicesListView = (ListView)findViewById(R.id.selected_place_relative_layout_taxi_services_list_view);
		cityChoosingListView = (ListView)cityChoosingDialogView.findViewById(R.id.city_choosing_list_view);
		okDialogButton = (Button)sentMessageSuccessfullyNoFavoriteDialogView.findViewById(R.id.message_sent_successfully_button_ok);
		mapImageView = (ImageView)findViewById(R.id.map_image_view);

// Set Map Image View
		
		if (!function.checkNetworkStatus(getApplicationContext())){
			mapImageView.setVisibility(View.GONE);
		} else {
			if (customInput){
				hasAddressLatLng= false;
			} else if (fromAddressBook){
				hasAddressLatLng= false;
			}else if (fromHistory){
				hasAddressLatLng= false;
			}
			// The activity serves as both callback listeners; connect() leads to onConnected, then
			// getLatAndLng, then getMapImageView.
			locationClient = new LocationClient(this, this, this);
		    getLocation();	    
		}

        // Chooses the address heading and text. For example, a title equal to the manual_address
        // string shows that title as the heading and customAddress as the text, and leaves the
        // navigation bar title unset.
        if (fromHistory){
			addressTitleTextView.setText(getString(R.string.from_history));
			addressTextView.setText(customAddress);
		} else {
			if (title.equalsIgnoreCase(getString(R.string.manual_address))){
				addressTitleTextView.setText(title);
                addressTextView.setText(customAddress);
			} else {
				navigationBarTitle.setText(title);
				if (customInput){
	            	addressTextView.setText(customAddress);
	            } else {
	            	if (!addressEmpty){
	            		addressTextView.setText(address);
	            	}
	            }
				if (fromAddressBook ){
     			 addressTitleTextView.setText(R.string.from_address_book);
               } else {
     				addressTitleTextView.setText(title);
     			   }
			}
		}
		   
		navigationBar.addView(navigationBarView);
		
		valuesTaxi = new ArrayList<TaxiItem>();
		valuesCity = new ArrayList<CityItem>();
		valuesTaxiByCity = new ArrayList<TaxiItem>();
		
		// The adapters keep references to these lists, so later clear/add calls followed by
		// notifyDataSetChanged refresh the rows.
		taxiListAdapter = new AdapterForSelectedPlacesTaxiList(SelectedPlaceActivity.this, valuesTaxiByCity);
		cityListAdapter = new AdapterForListOfCities(SelectedPlaceActivity.this, valuesCity);
		db = new DatabaseHandler(getApplicationContext());
///// ----GETTING TAXI SERVICES LIST FROM DB
		taxiServicesListView.setAdapter(taxiListAdapter);
		// Database row 1 holds both the city and the taxi JSON text. Only the city load starts
		// here, because the taxi load is chained after the city parsing in loadingHandler.
		json = db.getJsonValues(1);
		getCityList();
		
		cityChoosingListView.setAdapter(cityListAdapter);
		
		// Each dialog gets its custom view with zero spacing; the progress dialog cannot be
		// dismissed by touching outside it.
		cityDialogBuilder = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		cityDialogBuilder.setView(cityChoosingDialogView, 0, 0, 0, 0);
		smsSendingProgressDialog = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		smsSendingProgressDialog.setView(smsSendingProgressDialogView, 0, 0, 0, 0);
		smsSendingProgressDialog.setCanceledOnTouchOutside(false);
		sendMessageDialogBuilder = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		sendMessageDialogBuilder.setView(sendMessageDialogView, 0, 0, 0, 0);
		sentMessageSuccessfullyDialogBuilder = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		sentMessageSuccessfullyDialogBuilder.setView(sentMessageSuccessfullyDialogView, 0, 0, 0, 0);
		sendingMessageFailedDialogBuilder = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		sendingMessageFailedDialogBuilder.setView(sendingMessageFailedDialogView, 0, 0, 0, 0);
		sentMessageSuccessfullyNoFavoriteDialogBuilder = new AlertDialog.Builder(SelectedPlaceActivity.this).create();
		sentMessageSuccessfullyNoFavoriteDialogBuilder.setView(sentMessageSuccessfullyNoFavoriteDialogView, 0, 0, 0, 0);
		
		taxiServicesListView.setOnItemClickListener(SelectedPlaceActivity.this);
		cityChoosingListView.setOnItemClickListener(SelectedPlaceActivity.this);
		
		navigationBackButtonImgView.setOnClickListener(SelectedPlaceActivity.this);
		addressRelativeLayout.setOnClickListener(SelectedPlaceActivity.this);
		cityDialogLayout.setOnClickListener(SelectedPlaceActivity.this);
		cancelButtonTextView.setOnClickListener(SelectedPlaceActivity.this);
		acceptButtonTextView.setOnClickListener(SelectedPlaceActivity.this);
		closeSentDialogButton.setOnClickListener(SelectedPlaceActivity.this);
		saveSentDialogButton.setOnClickListener(SelectedPlaceActivity.this);
		noSmsFailedDialogButton.setOnClickListener(SelectedPlaceActivity.this);
		yesSmsFailedDialogButton.setOnClickListener(SelectedPlaceActivity.this);
		mapImageView.setOnClickListener(SelectedPlaceActivity.this);
		okDialogButton.setOnClickListener(SelectedPlaceActivity.this);
		((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		// A repeat order opens the confirmation dialog at once; responseNumbers was already taken
		// from the extras.
		if (fromHistory){
			chosenTaxiTextView.setText(taxiName);
			chosenLocationTextView.setText(customAddress);
			smsNumber = taxiNumber;
			smsLocation = customAddress;
			sendMessageDialogBuilder.show();
		}
		
	}
	/////////////////////////////////GETTING LOCATION////////////////////////////////////////////////
	public void getLocation() {
		locationClient.connect(); 	        
	}
	/**
	 * Runs its body only while currentLocation is null. It tries the client's last location, then
	 * Functions.getLastKnownLocation; if both are null, currentLat/currentLng stay 0.0 and the map
	 * is still requested with those coordinates. The client is disconnected afterwards.
	 */
	public void getLatAndLng () {
		if (currentLocation == null){
			currentLocation = locationClient.getLastLocation();
			if (currentLocation == null) {
                currentLocation = function.getLastKnownLocation(SelectedPlaceActivity.this);     
	        }	  
	        if(currentLocation != null){
	            currentLat = currentLocation.getLatitude();
	            currentLng = currentLocation.getLongitude();
	          
	        }
	        getMapImageView();
	        locationClient.disconnect();
		}
	}
	/////////////////////////////////MAP IMAGE VIEW IN SELECTED PLACE ACTIVITY/////////////////////
	public void getMapImageView() {
		
		// Screen width is turned into whole dp (1080 px at density 3.0 gives 360) and converted
		// back to pixels by Functions.dpToPx; the height is a fixed 120 dp.
		final float density = getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		int dpWidth = (int)(outMetrics.widthPixels/density);
		int width = function.dpToPx(dpWidth, SelectedPlaceActivity.this);
		int height = function.dpToPx(120, SelectedPlaceActivity.this);

	
			String mapImageViewUrl;
		
		// With place coordinates, the map centres on the place, with a red marker there and a blue
		// marker at the current position; otherwise it centres on the current position with only
		// the blue marker. "%7C" is the URL-encoded "|" separator of the markers parameter.
		if (hasAddressLatLng){
		    mapImageViewUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" 
		    		+String.valueOf(lat)+","+String.valueOf(lng)+"&zoom=15&size="+String.valueOf(width)+"x"+String.valueOf(height) 
		            +"&markers=color:red%7Clabel:%7C"+String.valueOf(lat)+","+String.valueOf(lng)
		            +"&markers=color:blue%7Clabel:%7C"+String.valueOf(currentLat)+","+String.valueOf(currentLng);
		} else {
			 mapImageViewUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" 
		    		+String.valueOf(currentLat)+","+String.valueOf(currentLng)+"&zoom=15&size="+String.valueOf(width)+"x"+String.valueOf(height) 
		            +"&markers=color:blue%7Clabel:%7C"+String.valueOf(currentLat)+","+String.valueOf(currentLng);
		}
        // AQuery downloads the static map from the URL and sets it into mapImageView.
        AQuery androidQuery = new AQuery(SelectedPlaceActivity.this);
        androidQuery.id(mapImageView).image(mapImageViewUrl);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// AddressInputActivity returns the typed address, which replaces customAddress. The
		// heading switches to manual_address, which makes onItemClick send the shown text as is.
		if (requestCode == CUSTOM_INPUT && resultCode == RESULT_OK) {
			customAddress = data.getExtras().getString("input");		
			addressTextView.setText(customAddress);
			addressTitleTextView.setText(getString(R.string.manual_address));
		}
		// Marks the save so that finish() returns RESULT_CANCELED instead of RESULT_OK.
		if (requestCode == ADDRESS_SAVED_FROM_SELECTED_PLACE && resultCode == RESULT_OK) {
			isAddressSavedFromSelectedPlace = true;
			finish();			
		}
	}
	/////////////////////////////GETING TAXI LIST FROM DATABASE
	public void getTaxiServices () {
		Thread thread = new Thread (new Runnable() {
			@Override
			public void run() {	
				taxiJsonFile = json.taxiJsonContent; 
				loadingHandler.sendEmptyMessage(LOADING_TAXI_SERVICES_FINISHED);
			}
		});
		thread.start();
	}
	
	////////////////////-----JSONObject (for CITY LIST) FROM DB

	private void getCityList () {
		// Same pattern as getTaxiServices, but for the city JSON; its handler branch is what
		// starts the taxi load.
		Thread thread = new Thread (new Runnable() {
			@Override
			public void run() {
				cityJsonFile =  json.cityJsonContent;
				loadingHandler.sendEmptyMessage(LOADING_CITIES_FINISHED);
			}
		});
		thread.start();
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}


	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener and are told apart by the layout id of the clicked row.
		switch(view.getId()){
		case R.id.city_list_item_layout:
			// Picking a city relabels the selector, changes the filter id, empties the visible
			// taxi list and reparses the taxi JSON for the new city.
			CityItem item = valuesCity.get(position);
			cityDialogTextView.setText(item.name);
			currentCityId = item.id;
			valuesTaxiByCity.clear();
			getTaxiServices();
			cityDialogBuilder.dismiss();
			break;
		case R.id.selected_places_layout_taxi_list_item_layout:
			TaxiItem chosenTaxiItem = valuesTaxiByCity.get(position);			
			smsNumber = chosenTaxiItem.number;
			// SMS text rules, in this order: a manual_address or empty title sends the shown text;
			// an address-book place sends the raw address; an empty address sends the title; a
			// manual_address heading sends the shown text; anything else sends "title, address",
			// e.g. "Airport" and "Main St 1" give "Airport, Main St 1".
			if (title.equalsIgnoreCase(getResources().getString(R.string.manual_address))||title.equalsIgnoreCase("")){
				
						smsLocation = addressTextView.getText().toString();
				
			} else if (fromAddressBook){
				smsLocation = address;
			} else if(addressEmpty){
				smsLocation = title;		
			} else if (addressTitleTextView.getText().toString().equalsIgnoreCase(getString(R.string.manual_address))){
					smsLocation = addressTextView.getText().toString();
			} else {
					smsLocation = title+", "+addressTextView.getText().toString();
			}
			chosenTaxiTextView.setText(chosenTaxiItem.name);
			chosenLocationTextView.setText(smsLocation);
			// The chosen taxi's response numbers replace any earlier ones, so the stored DriveItem
			// belongs to the current pick.
			responseNumbers = chosenTaxiItem.responseNumbers;

			sendMessageDialogBuilder.show();
			
			break;
		}
		
	}

	
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * change views and adapters.
	 */
	Handler loadingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LOADING_TAXI_SERVICES_FINISHED){			
				TaxiItem item;
				JSONArray data;
				JSONArray taxiResponseNumbers;
				String[] jsonResponseNumbers;
				String responseNumber;
				JSONObject taxiService;
				String vozila;
				final String TAXI_VEHICLE = "vozila";

				// Each entry needs id, city_id, number, name and a response_number array, while
				// the vehicle key is optional and defaults to "". An exception stops the loop and
				// keeps the entries parsed so far.
				try {
				JSONObject obj=new JSONObject(taxiJsonFile);
					data = obj.getJSONArray("data");					
				
				for (int i = 0; i<data.length(); i++){
			
					taxiService = data.getJSONObject(i);
					taxiResponseNumbers = taxiService.getJSONArray("response_number");
					jsonResponseNumbers = new String [taxiResponseNumbers.length()];
					vozila = "";
					if (taxiService.has(TAXI_VEHICLE)) {
					      vozila = taxiService.getString(TAXI_VEHICLE);
					    }
					
					item = new TaxiItem();
					item.id = taxiService.getInt("id");
					item.city_id = taxiService.getInt("city_id");
					item.number = taxiService.getString("number");
					item.name = taxiService.getString("name");
					item.vozila = vozila;
					for (int j = 0; j<taxiResponseNumbers.length(); j++){
						responseNumber = taxiResponseNumbers.getString(j);
						jsonResponseNumbers[j] = responseNumber;
					}
					item.responseNumbers = function.convertArrayToString(jsonResponseNumbers);				
					valuesTaxi.add(item);
						// An entry whose city_id equals currentCityId goes into both lists; any
						// other entry only into valuesTaxi.
						if (item.city_id == currentCityId){
							valuesTaxiByCity.add(item);

						}
					}
				
		}catch (Exception e){}
				// The adapter is refreshed, the page scrolls to the top and the list height is
				// recalculated through Functions.setListViewHeightBasedOnChildren, so the list
				// fits inside the outer ScrollView.
				taxiListAdapter.notifyDataSetChanged();
				scrollView.fullScroll(View.FOCUS_UP);
				function.setListViewHeightBasedOnChildren(taxiServicesListView);
			} else if (msg.what == LOADING_CITIES_FINISHED){ 
				JSONArray data = null;
				int taxiUsed;
				try {
					JSONObject obj=new JSONObject(cityJsonFile);
					data = obj.getJSONArray("data");
					for (int i = 0; i<data.length(); i++){
						JSONObject city = data.getJSONObject(i);
						taxiUsed = city.getInt("taxis");
						// Only cities whose "taxis" value is 1 are offered; the name of
						// currentCityId's city is written into the selector label.
						if (taxiUsed == 1){
							CityItem item = new CityItem();
							item.id = city.getInt("id");
							item.name = city.getString("name");
							if (currentCityId == item.id){
								cityDialogTextView.setText(item.name);
							}
							valuesCity.add(item);
						}
						
					}
					// Reached only if every city entry parsed, so any city parsing exception
					// leaves the taxi list empty.
					getTaxiServices();
				} catch (Exception e){}
				cityListAdapter.notifyDataSetChanged();
			
			}
		}
	};
	



	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.navigation_bar_layout_image_view_back_btn:
			finish();
			break;
		// Passes the place coordinates to the map screen and adds noAddressLatLng when they are
		// absent.
		case R.id.map_image_view:
			Intent intent = new Intent(this, SelectedPlaceMapActivity.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			if (!hasAddressLatLng) {
				intent.putExtra("noAddressLatLng", true);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
			break;
		case R.id.selected_place_relative_layout_address_layout:
			Intent i = new Intent(this, AddressInputActivity.class);
			i.putExtra("address", address);	
			i.putExtra("title", title);
			i.putExtra("addressEmpty", addressEmpty);
			// The "input" extra is sent only when a custom address exists, so AddressInputActivity
			// otherwise works from address/title.
			if (!customAddress.equalsIgnoreCase("")){
				i.putExtra("input", customAddress);
			}
			startActivityForResult(i, CUSTOM_INPUT);
			overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
			break;
		case R.id.selected_places_layout_relative_layout_for_city:
			cityDialogBuilder.show();
			break;
		case R.id.send_message_dialog_button_cancel_text_view:
			sendMessageDialogBuilder.dismiss();
			break;
		// The confirmation closes and the progress dialog opens. The receiver for "SMS_SENT" is
		// registered before sendTextMessage, so the broadcast that sentPI fires with the send
		// result is not missed.
		case R.id.send_message_dialog_button_accept_text_view:
			SmsManager smsManager = SmsManager.getDefault();
 			sendMessageDialogBuilder.dismiss();
			String SENT = "SMS_SENT";
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
			smsSendingProgressDialog.show();
			// A new receiver is created and registered on every accept tap, and it unregisters
			// itself once it has taken the result, so each send gets its own listener for the
			// SMS_SENT action.
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {	
					isBroadcastRegistered = true;			
					unregisterReceiver(this);
					// getResultCode() holds the radio's send outcome. Only Activity.RESULT_OK
					// counts as sent; any other code shows the failure dialog.
					switch (getResultCode()){
					case Activity.RESULT_OK:
						isMsgSent = true;
						smsSendingProgressDialog.dismiss();
						// Address-book places get the dialog without a save-as-favourite button,
						// because they are already stored.
						if (fromAddressBook){
							
							sentMessageSuccessfullyNoFavoriteDialogBuilder.show();
						}else {
							sentMessageSuccessfullyDialogBuilder.show();
						}
						// call of service 
						Intent serviceIntent = new Intent(SelectedPlaceActivity.this,ReceiveSmsService.class);
						startService(serviceIntent);
						
						// The order is stored with the time formatted as day.month.year
						// hours:minutes:seconds per dateTimeFormat, together with the number,
						// text, taxi name shown in the dialog, city id and response numbers.
						Date dateTime = new Date();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
						DriveItem item = new DriveItem();
						item.taxiNumber = smsNumber;
						item.location = smsLocation;
						item.taxiName = chosenTaxiTextView.getText().toString();	
						item.datetime = simpleDateFormat.format(dateTime);
						item.city_id = currentCityId;
						item.responseNumbers = responseNumbers;
						item.highlighted = 0;
						item.responseSMS = "";

						db.addDriveItem(item);
						
						break;
					default:
						smsSendingProgressDialog.dismiss();
						sendingMessageFailedDialogBuilder.show();
					
						break;
					}
	
				}
			};
			registerReceiver(broadcastReceiver,  new IntentFilter(SENT));
			smsManager.sendTextMessage(smsNumber, null, smsLocation, sentPI, null);

			break;
		case R.id.sms_sending_failed_button_no:
			sendingMessageFailedDialogBuilder.dismiss();
			break;
		// Retrying reopens the confirmation with the same smsNumber and smsLocation.
		case R.id.sms_sending_failed_button_yes:
			sendingMessageFailedDialogBuilder.dismiss();
			sendMessageDialogBuilder.show();
			break;
		case R.id.message_sent_successfully_button_close:
			sentMessageSuccessfullyDialogBuilder.dismiss();
			break;
		// Saving opens AddFavoriteAddressActivity with the sent text as its address. A RESULT_OK
		// from it finishes this screen through onActivityResult.
		case R.id.message_sent_successfully_button_save:
			sentMessageSuccessfullyDialogBuilder.dismiss();
			Intent i2 = new Intent(this, AddFavoriteAddressActivity.class);
			i2.putExtra("title", title);
			i2.putExtra("city_id", currentCityId);
			i2.putExtra("address", smsLocation);
			i2.putExtra("selected_place", true);
			startActivityForResult(i2, ADDRESS_SAVED_FROM_SELECTED_PLACE);
			overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
			
			
			break;
		case R.id.message_sent_successfully_button_ok:
			sentMessageSuccessfullyNoFavoriteDialogBuilder.dismiss();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db is created in onCreate, so this check only matters when onCreate did not reach that
		// point.
		if (db!=null){
			db.close();
		}
	}
	
	@Override
	public void finish() {
		
		Intent i = new Intent();
		if (fromHistoryActivity){
			i.putExtra("is_msg_sent", isMsgSent);
			setResult(RESULT_OK,i);	
		}
		
		if (isAddressSavedFromSelectedPlace){
			setResult(RESULT_CANCELED, i);
		}else if(fromWidget){		
			i = new Intent(this, HomeScreenActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}else{
			setResult(RESULT_OK,i);
		}
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left_animation, R.anim.slide_out_from_left_animation);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with reportActivityStop in onStop, so analytics sees each visible period of this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
				
	}
	
	
}
