package me.calnezo.taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the saved drives from the database. Only one row is expanded at a time. A taxi order is
 * cancelled by sending an SMS to the taxi number, and the cancel is written to the database only
 * after the send succeeds.
 */
public class HistoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	View cancelTaxiDialogView, smsSendingProgressDialogView,
			smsSendingFailedDialogView, smsSendingSucceedDialogView;
	AlertDialog cancelTaxiDialog, smsSendingProgressDialog;
	AlertDialog smsSendingFailedDialog, smsSendingSucceedDialog;
	DatabaseHandler db;
	private ListView historyListView;
	private TextView noLastDrivesTextView;
	private RelativeLayout navigationBar;
	String taxiNumber;
	private ImageView navigationBarBackBtnImageView;
	private TextView navigationBarTitleTextView;
	String smsLocation;
	String taxiName;
	String responseSMS;
	private TextView cancelOrderDialogTextView;
	private SwipeRefreshLayout swipeLayout;
	private View previousView;
	int positionForCurrentItem = -1;
	int positionForPreviousItem = -1;
	public static final int DID_GET_DATA_FROM_DB = 100;
	public static final int IS_ANIMATION_FINISHED = 300;
	public static final int ORDER_TAXI_AGAIN = 250;
	public static final int DID_CANCEL_ORDER = 350;

	boolean isBroadcastRegistered;
	boolean isSmsSent;
	DriveItem driveItemToCancel;
	ScrollView scrollview;
	int positionWithNoResponse;
	AdapterForListOfLastDrives adapter;
	Button cancelButton, acceptButton, okButton;
	Button repeatAcceptButton, repeatCancelButton;
	Button taxiResponseCancelOrderButton;
	int heightForCurrentItem, heightForPreviousItem;
	ArrayList<DriveItem> values = new ArrayList<DriveItem>();
	Functions functions = new Functions();
	int responseId;
	boolean isFromNotification;

	// all the animation happening there, on click item. We have two cases, one
	// when we click in expanded item, second when we click on new item

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Set before the branch so the collapse branch can clear it to -1 and the expand branch
		// can record it as the previous item.
		positionForCurrentItem = position;

		final TextView taxiResponseTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_taxi_response_text_view);

		// The last clicked row's button container is kept so collapsePreviousItem can animate it
		// later.
		bottomBtnsLinearLayout = (LinearLayout) view
				.findViewById(R.id.history_drive_list_item_cont_for_bottom);
		// Visible buttons mean this row is the expanded one, so the click collapses it.
		if (bottomBtnsLinearLayout.getVisibility() == View.VISIBLE) {
			CustomAnimationForHistoryList animationForCollapsingCurrentItem = new CustomAnimationForHistoryList(
					bottomBtnsLinearLayout, 300, true, 1, this);
			// The height reported by the collapse animation is kept and reused by the next
			// expansion.
			heightForCurrentItem = animationForCollapsingCurrentItem
					.getHeight();
			bottomBtnsLinearLayout
					.startAnimation(animationForCollapsingCurrentItem);
			taxiResponseTextView.setMaxLines(2);
			// Both positions are reset to -1, so the next click expands without collapsing
			// anything and collapsePreviousItem does nothing.
			positionForCurrentItem = -1;
			positionForPreviousItem = -1;

		} else {
			CustomAnimationForHistoryList animationForExpandingCurrentItem = new CustomAnimationForHistoryList(
					bottomBtnsLinearLayout, 300, true, 0, this);
			animationForExpandingCurrentItem.setHeight(heightForCurrentItem);
			// The container is made visible before the animation starts so the expansion is drawn.
			bottomBtnsLinearLayout.setVisibility(View.VISIBLE);
			bottomBtnsLinearLayout
					.startAnimation(animationForExpandingCurrentItem);
			taxiResponseTextView.setMaxLines(10);
			// Another row is collapsed only when a different row was expanded before this click.
			if (positionForPreviousItem != -1
					&& positionForPreviousItem != positionForCurrentItem) {

				LinearLayout previousbottomBtnsLinearLayout = (LinearLayout) previousView
						.findViewById(R.id.history_drive_list_item_cont_for_bottom);
				CustomAnimationForHistoryList animationForCollapsingPreviousItem = new CustomAnimationForHistoryList(
						previousbottomBtnsLinearLayout, 300, false, 1, this);
				previousbottomBtnsLinearLayout
						.startAnimation(animationForCollapsingPreviousItem);

			}
			// This row becomes the one to collapse on the next click on a different row.
			positionForPreviousItem = positionForCurrentItem;
			previousView = view;

		}
	}

	LinearLayout bottomBtnsLinearLayout;

	// updates the list after data is loaded from db, and refreshes after an
	// order is canceled
	Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DID_GET_DATA_FROM_DB) {
				// values is the adapter's backing list, so it is cleared and refilled in place
				// rather than replaced, here on the UI thread where the adapter reads it.
				values.clear();
				for (DriveItem driveItem : (ArrayList<DriveItem>) msg.obj) {

					values.add(driveItem);

				}
				// Sorted before the adapter is told, so the list is shown already in
				// ResponseComparator order.
				Collections.sort(values, responseComparator);
				adapter.notifyDataSetChanged();
				// Runs only after a load, over the values just loaded.
				restartHighlighting();
			}
			if (msg.what == DID_CANCEL_ORDER) {
				// when order canceled, we just send message to collapse
				// previous item and get actual data
				collapsePreviousItem();
				getDataFromDb();
			}
		}
	};
	Comparator<DriveItem> responseComparator = new ResponseComparator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity_layout);
		Bundle extras = getIntent().getExtras();
		// The responseId extra marks a launch from a notification. finish() then opens the home
		// screen.
		if (extras != null && extras.containsKey("responseId")) {
			responseId = extras.getInt("responseId");
			isFromNotification = true;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View navigationBarView = inflater.inflate(
				R.layout.navigation_bar_layout, null);
		navigationBar = (RelativeLayout) findViewById(R.id.history_activity_layout_navigation_bar_container);
		navigationBar.addView(navigationBarView);
		navigationBarTitleTextView = (TextView) navigationBar
				.findViewById(R.id.navigation_bar_layout_text_view_title);
		navigationBarBackBtnImageView = (ImageView) navigationBar
				.findViewById(R.id.navigation_bar_layout_image_view_back_btn);
		// inflate all views for dialog
		cancelTaxiDialogView = inflater.inflate(
				R.layout.taxi_response_cancel_order_dialog, null);
		smsSendingProgressDialogView = inflater
				.inflate(
						R.layout.selected_places_sms_sending_progress_dialog_layout,
						null);
		smsSendingFailedDialogView = inflater
				.inflate(
						R.layout.selected_places_sending_message_failed_dialog_layout,
						null);
		smsSendingSucceedDialogView = inflater.inflate(
				R.layout.taxi_response_sending_message_succeed_dialog, null);

		cancelButton = (Button) cancelTaxiDialogView
				.findViewById(R.id.cancel_taxi_button_no);
		acceptButton = (Button) cancelTaxiDialogView
				.findViewById(R.id.cancel_taxi_button_yes);
		repeatAcceptButton = (Button) smsSendingFailedDialogView
				.findViewById(R.id.sms_sending_failed_button_yes);
		repeatCancelButton = (Button) smsSendingFailedDialogView
				.findViewById(R.id.sms_sending_failed_button_no);
		okButton = (Button) smsSendingSucceedDialogView
				.findViewById(R.id.taxi_response_sending_message_succeed_dialog_ok_button);
		cancelOrderDialogTextView = (TextView) cancelTaxiDialogView
				.findViewById(R.id.taxi_response_cancel_order_dialog_textview);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.history_swipe_container);

		// set click listener to buttons

		cancelButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		repeatAcceptButton.setOnClickListener(this);
		repeatCancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// listener to swipe refresh view
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.custom_first_color,
				R.color.custom_color_for_text, R.color.custom_first_color,
				R.color.custom_color_for_text);

		// create dialogs

		cancelTaxiDialog = new AlertDialog.Builder(this).create();
		// Only the cancel dialog drops the default padding around its view.
		cancelTaxiDialog.setView(cancelTaxiDialogView, 0, 0, 0, 0);
		smsSendingProgressDialog = new AlertDialog.Builder(this).create();
		smsSendingProgressDialog.setView(smsSendingProgressDialogView);
		smsSendingFailedDialog = new AlertDialog.Builder(this).create();
		smsSendingFailedDialog.setView(smsSendingFailedDialogView);
		smsSendingSucceedDialog = new AlertDialog.Builder(this).create();
		smsSendingSucceedDialog.setView(smsSendingSucceedDialogView);

		navigationBarTitleTextView
				.setText(getString(R.string.activity_history_title));

		historyListView = (ListView) findViewById(R.id.history_activity_layout_drives_list_view);
		noLastDrivesTextView = (TextView) findViewById(R.id.history_layout_no_last_drives_text_view);
		// The "no last drives" text is shown while the adapter has no items.
		historyListView.setEmptyView(noLastDrivesTextView);

		// Default expanded height, used until a collapse animation reports one.
		heightForCurrentItem = getResources().getDimensionPixelSize(
				R.dimen.history_list_item_bottom_btns_height);

		// open db
		db = new DatabaseHandler(getApplicationContext());
		// initialize our adapter and list view
		adapter = new AdapterForListOfLastDrives(this, values);
		// setting adapter to my list
		historyListView.setAdapter(adapter);
		// listener for list view
		historyListView.setOnItemClickListener(this);

		// on back button click, just finish activity
		navigationBarBackBtnImageView.setOnClickListener(this);

		// use getDataFromDb method to update list view
		getDataFromDb();

		((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// on back btn we just finish activity
		case R.id.navigation_bar_layout_image_view_back_btn:
			finish();
			break;
			// on close error message dialog we just dismiss dialog
		case R.id.sms_sending_failed_button_no:
			smsSendingFailedDialog.dismiss();
			break;
		// on yes error message dialog we show the cancel taxi dialog again
		case R.id.sms_sending_failed_button_yes:
			smsSendingFailedDialog.dismiss();
			cancelTaxiDialog.show();
			break;
		// on cancel button we just dismiss dialog
		case R.id.cancel_taxi_button_no:
			cancelTaxiDialog.dismiss();
			break;
		case R.id.cancel_taxi_button_yes:
			// on yes button on cancel we create code for sending sms. we just
			// send it to taxi number, and message will be
			// cancel_order_dialog_cancel_taxi_text+smsLocation;
			SmsManager smsManager = SmsManager.getDefault();
			cancelTaxiDialog.dismiss();
			String sent = "SMS_SENT";
			// The action string must match the IntentFilter below so the receiver gets the send
			// result.
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					new Intent(sent), 0);
			// just show sending progress dialog till we send message
			smsSendingProgressDialog.show();
			registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					isBroadcastRegistered = true;
					unregisterReceiver(this);

					// Only RESULT_OK counts as sent. Any SmsManager error code shows the failure
					// dialog, whose yes button reopens the cancel dialog.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// if message sent successfully, we call
						// notifyDBForCanceling() to set cancel code
						// to selected item and show sending success dialog
						smsSendingProgressDialog.dismiss();
						// Writes the cancel for the drive stored in driveItemToCancel by
						// startCancelOrderDialog.
						notifyDBForCanceling();
						smsSendingSucceedDialog.show();
						break;
					default:

						// if we have errors like resultCode =
						// SmsManager.RESULT_ERROR_GENERIC_FAILURE, just show
						// failed sending dialog
						smsSendingProgressDialog.dismiss();
						smsSendingFailedDialog.show();
						break;
					}
				}
			}, new IntentFilter(sent));
			// The body is the cancel text followed directly by the location, with no quotes. The
			// delivery intent is null, so only the send result is reported.
			smsManager.sendTextMessage(
					taxiNumber,
					null,
					getResources().getString(
							R.string.cancel_order_dialog_cancel_taxi_text)
							+ smsLocation, sentPI, null);

			break;
		// when we press success ok button just dismiss dialog
		case R.id.taxi_response_sending_message_succeed_dialog_ok_button:
			smsSendingSucceedDialog.dismiss();
			break;

		default:
			break;
		}

	}

	// get data from db, what we need is just update list by sending message to
	// handler
	private void getDataFromDb() {

		Thread loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<DriveItem> listOfDriveItems = db.getLastTenDriveItems();
				// The adapter's list must change on the UI thread, so the drives go through the
				// handler.
				loadingHandler.obtainMessage(DID_GET_DATA_FROM_DB, listOfDriveItems).sendToTarget();
			}
		});
		loadingThread.start();

	}

	// on start activity we start the google analytics report
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// on stop activity we stop the google analytics report

	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	// on destroy we close db connection

	public void onDestroy() {
		db.close();
		super.onDestroy();
	}

	// if the activity was opened from a notification, finish() opens the home
	// screen
	@Override
	public void finish() {
		// When the activity was opened from a notification, the home screen is started on the way
		// out. CLEAR_TOP reuses an existing home screen instead of stacking another.
		if (isFromNotification) {
			Intent intent = new Intent(this, HomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.finish();
	}

	// show cancel order dialog for the selected drive
	public void startCancelOrderDialog(String phn, String location,
			String title, int position) {
		// These fields are read later by the yes-button SMS and by the cancel write. Dialog text
		// example: cancel text + "Main St" + service text + "City Taxi", with each value in
		// quotes.
		taxiNumber = phn;
		smsLocation = location;
		taxiName = title;
		cancelOrderDialogTextView
				.setText(getResources().getString(
						R.string.cancel_order_dialog_cancel_taxi_text)
						+ "\""
						+ smsLocation
						+ "\""
						+ getResources()
								.getString(
										R.string.cancel_order_dialog_taxi_service_text)
						+ "\"" + taxiName + "\"");
		// The drive itself is kept, so a reload before the send result cannot move the cancel to
		// another row.
		driveItemToCancel = values.get(position);
		cancelTaxiDialog.show();
	}

	// here we order taxi again, so we just open SelectedPlaceActivity with
	// information we need to use to order taxi
	public void orderAgain(String location, int cityId, String taxiName,
			String taxiNumber, String title, String responseNumbers) {
		Intent i = new Intent(this, SelectedPlaceActivity.class);

		// Sending data to another Activity
		i.putExtra("input", location);
		i.putExtra("city_id", cityId);
		i.putExtra("taxi_name", taxiName);
		i.putExtra("taxi_number", taxiNumber);
		i.putExtra("title", title);
		i.putExtra("response_numbers", responseNumbers);
		i.putExtra("from_history", "yes");
		// The request code is matched in onActivityResult, where the list is reloaded only on
		// RESULT_OK.
		startActivityForResult(i, ORDER_TAXI_AGAIN);

	}

	// when we come back from SelectedPlaceActivity we update list view.

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ORDER_TAXI_AGAIN) {
			if (resultCode == RESULT_OK) {
				getDataFromDb();
			}
		}
	}

	// scroll to currently selected item
	public void scrollToPosition() {

		// -1 means no row is expanded.
		if (positionForCurrentItem != -1) {
			historyListView.smoothScrollToPosition(positionForCurrentItem);

		}
	}

	protected void onResume() {
		super.onResume();
		getDataFromDb();
	}

	// getter for positionForCurrentItem
	public int getClickedPosition() {
		return positionForCurrentItem;
	}

	// notify adapter that data changed
	public void notifyAdapterForChanges() {
		adapter.notifyDataSetChanged();
	}

	// reset highlighted field to 0 for highlighted items and cancel their
	// notifications
	private void restartHighlighting() {
		// Taken on the UI thread, so a later load refilling values does not change the loop's list.
		final ArrayList<DriveItem> loadedItems = new ArrayList<DriveItem>(values);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Notifications are cancelled by the drive item's id, so they must have been
				// posted with that id.
				for (int c = 0; c < loadedItems.size(); c++) {
					DriveItem driveItem = loadedItems.get(c);
					if (driveItem.highlighted == 1) {
						db.resetHighlighted(driveItem);
						mNotificationManager.cancel(driveItem.id);

					}
				}

			}
		});
		thread.start();
	}

	// store the position of the item with no response and write it to db
	public void notifyNoResponseByPosition(int position) {
		// notifyNoResponseFromTaxiService takes the drive at this index on the UI thread.
		positionWithNoResponse = position;
		notifyNoResponseFromTaxiService();
	}

	// when there was no response from taxi service
	private void notifyNoResponseFromTaxiService() {

		final DriveItem driveItem = values.get(positionWithNoResponse);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				db.notifyNoResponseFromTaxiService(HistoryActivity.this,
						driveItem);
			}
		});
		thread.start();

	}

	// collapse the expanded item and reset the stored positions

	public void collapsePreviousItem() {
		// Animates the last clicked row's container, and only while some row is expanded.
		if (positionForPreviousItem != -1) {

			CustomAnimationForHistoryList animationForCollapsingCurrentItem = new CustomAnimationForHistoryList(
					bottomBtnsLinearLayout, 300, true, 1, this);

			bottomBtnsLinearLayout
					.startAnimation(animationForCollapsingCurrentItem);
			positionForCurrentItem = -1;
			positionForPreviousItem = -1;
		}
	}

	// when we cancel order by current response, we need to write that response
	// was canceled
	private void notifyDBForCanceling() {
		final DriveItem driveItem = driveItemToCancel;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				db.notifyDBForCanceling(HistoryActivity.this, driveItem);
				// After the database write, the handler collapses the expanded row and reloads the
				// list.
				loadingHandler.sendEmptyMessage(DID_CANCEL_ORDER);
			}
		});
		thread.start();

	}

	// user swipe layout down.
	// we collapse existing item,
	// refresh

	public void onRefresh() {
		collapsePreviousItem();
		getDataFromDb();
		// The load runs in the background, so the spinner stops before the new data arrives.
		swipeLayout.setRefreshing(false);
	}
}
