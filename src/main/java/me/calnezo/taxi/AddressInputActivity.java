/*
 * Collects a free-text address with a live character counter and then returns it or passes it on.
 * onCreate reads the launch extras to prefill the field and to decide whether the
 * location-services banner is shown. The confirm button either sends the text back to the caller
 * as "input" when an "address" extra was given, or opens SelectedPlaceActivity with it. The
 * overridden finish hides the keyboard and, for callers flagged as coming from a disabled-location
 * state, opens the home screen before closing.
 */
package me.calnezo.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class AddressInputActivity extends Activity implements View.OnClickListener {

	private String customAddress = "";
	private String address;
	private String title = "";
	/**
	 * Set only by an "address" extra; it decides both the prefill and whether confirm returns a
	 * result instead of starting SelectedPlaceActivity.
	 */
	private boolean hasExtras;
	private boolean hasCustomInput;
	private boolean addressEmpty;
	/**
	 * Both flags make finish open HomeScreenActivity; only the settings one also shows the banner.
	 */
	private boolean fromLocationSettingsDisabled;
	private boolean fromLocationDisabled;
	
	RelativeLayout navigationBar;
	TextView navigationBarTitleTextView;
	TextView characterCounterTextView;
	EditText enteredCharactersEditText;
	RelativeLayout locationSettingsDisabled;
	
	ImageView navigationBarBackBtnImageView,
			navigationBarRightBtnImageView;
	Functions functions = new Functions();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_input_layout);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("address")) {
				hasExtras = true;
				address = extras.getString("address");
			}
			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
			
			if (extras.containsKey("input")) {
				customAddress = extras.getString("input");
				hasCustomInput = true;
			}
			if (extras.containsKey("addressEmpty")) {
				addressEmpty = extras.getBoolean("addressEmpty");
			}
			if (extras.containsKey("locationSettingsDisabled")) {
				fromLocationSettingsDisabled = true;
			}
			if (extras.containsKey("fromLocationDisabled")) {
				fromLocationDisabled = true;
			}
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View navigationBarView = inflater.inflate(
				R.layout.navigation_bar_layout, null);

		navigationBar = (RelativeLayout) findViewById(R.id.address_input_layout_relative_layout_navigation_bar_container);
		navigationBar.addView(navigationBarView);
		
		navigationBarTitleTextView = (TextView) navigationBar
				.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBarBackBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		navigationBarRightBtnImageView = (ImageView) navigationBar.findViewById(R.id.navigation_bar_layout_image_view_right_btn);
		final TextView maxCharacterTextView = (TextView) findViewById(R.id.address_input_screen_textview_sta);
		characterCounterTextView = (TextView) findViewById(R.id.address_input_screen_textview_din);
		enteredCharactersEditText = (EditText) findViewById(R.id.address_input_screen_edit_text);
		locationSettingsDisabled = (RelativeLayout) findViewById(R.id.relative_layout_location_services_disabled);

		navigationBarBackBtnImageView.setOnClickListener(this);
		navigationBarTitleTextView
				.setText(R.string.address_input_activity_navigation_bar_title);
		navigationBarRightBtnImageView
				.setImageResource(R.drawable.confirm);
		navigationBarRightBtnImageView.setVisibility(View.VISIBLE);
		navigationBarRightBtnImageView.setOnClickListener(this);
		locationSettingsDisabled.setOnClickListener(this);
		
		// Prefill is chosen in this order: previously typed "input", then the title alone when
		// addressEmpty is set, otherwise "title, address". For title "T" and address "X", the
		// field shows "T, X" and the counter shows 4.
		if (hasExtras) {
			if(hasCustomInput){
				enteredCharactersEditText.setText(customAddress);
				characterCounterTextView.setText(String.valueOf(customAddress.length()));
			}else if(addressEmpty){
				enteredCharactersEditText.setText(title);
				characterCounterTextView.setText(String.valueOf(title.length()));
			}
			else{
				enteredCharactersEditText.setText(title + ", " + address);
				characterCounterTextView.setText(String.valueOf((title + ", " + address).length()));
			}
		}
		
		// Non-ASCII text lowers the maximum length shown from 140 to 70
		enteredCharactersEditText.addTextChangedListener(new TextWatcher() {
			
			// All three callbacks do the same work, so the counter and limit label follow every
			// change. The regex matches only when every character is ASCII, so "Cafe" keeps "/140"
			// while "Café" shows "/70".
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				characterCounterTextView.setText(String.valueOf(s.length()));
				String value = String.valueOf(s);
				if (!value.matches("\\A\\p{ASCII}*\\z")){
					maxCharacterTextView.setText("/70");
				}else {
					maxCharacterTextView.setText("/140");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				characterCounterTextView.setText(String.valueOf(s.length()));
				String value = String.valueOf(s);
				if (!value.matches("\\A\\p{ASCII}*\\z")){
					maxCharacterTextView.setText("/70");
				}else {
					maxCharacterTextView.setText("/140");
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				characterCounterTextView.setText(String.valueOf(s.length()));
				String value = String.valueOf(s);
				if (!value.matches("\\A\\p{ASCII}*\\z")){
					maxCharacterTextView.setText("/70");
				}else {
					maxCharacterTextView.setText("/140");
				}
			}
		});
		
		if(fromLocationSettingsDisabled){
			locationSettingsDisabled.setVisibility(View.VISIBLE);
		}
		

		((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the banner and opens the system location settings screen, leaving this activity
		// open underneath.
		case R.id.relative_layout_location_services_disabled:
			locationSettingsDisabled.setVisibility(View.GONE);
			Intent myIntent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(myIntent);
			break;
			
		case R.id.navigation_bar_layout_image_view_back_btn:
			this.finish();
			overridePendingTransition(R.anim.slide_in_from_left_animation,
					R.anim.slide_out_from_left_animation);
			break;

		case R.id.navigation_bar_layout_image_view_right_btn:
			customAddress = enteredCharactersEditText.getText().toString();
			// Requires at least four characters; "abc" shows the toast and nothing is sent.
			if (customAddress.length() > 3  && customAddress != null) {
				if (hasExtras) {
					Intent i = new Intent();
					i.putExtra("input", customAddress);
					setResult(RESULT_OK, i);
					// Calls Activity.finish directly, which skips this class's finish, so this
					// path neither hides the keyboard nor opens the home screen.
					super.finish();
					overridePendingTransition(
							R.anim.slide_in_from_left_animation,
							R.anim.slide_out_from_left_animation);
				} else {
					// Without an "address" extra, the text goes forward under the manual-address
					// title and this screen stays on the back stack.
					Intent i = new Intent(AddressInputActivity.this,
							SelectedPlaceActivity.class);
					title = getString(R.string.manual_address);
					i.putExtra("title", title);
					i.putExtra("input", customAddress);
					startActivity(i);
				}
				break;
			} else {
				functions.showToastMessage(getString(R.string.address_input_activity_toast_msg), getApplicationContext());
				break;
			}
		default:
			break;
		}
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

	@Override
	public void finish() {
		// Hides the soft keyboard before closing so it is not left over the previous screen.
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Callers that arrived from a disabled-location state get the home screen started before
		// this screen closes.
		if(fromLocationSettingsDisabled){
			Intent i = new Intent(AddressInputActivity.this, HomeScreenActivity.class);
			startActivity(i);
		}
		
		if(fromLocationDisabled){
			Intent i = new Intent(AddressInputActivity.this, HomeScreenActivity.class);
			startActivity(i);
		}
		
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left_animation,
				R.anim.slide_out_from_left_animation);
	}

}
