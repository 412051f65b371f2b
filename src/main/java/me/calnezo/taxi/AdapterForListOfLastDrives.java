/*
 * Builds the rows of the order history, one per DriveItem, and decides per row whether the order
 * can still be cancelled or only placed again. A row stays cancellable while less than
 * CANCEL_TIMER milliseconds have passed since the order's timestamp and its response is not the
 * cancelled text. In that case a countdown starts; otherwise the row switches to an order-again
 * button. The hosting context must be a HistoryActivity, which tracks the expanded row and takes
 * the cancel, reorder, collapse and no-response calls.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterForListOfLastDrives extends ArrayAdapter<DriveItem> {
	private ArrayList<DriveItem> values;
	private Context context;

	/**
	 * These view fields are reassigned on every getView call, so outside it they refer to the row
	 * built most recently.
	 */
	ImageView saveOrderImageView;
	TextView smsLocationTextView;
	TextView taxiNameTextView;
	TextView datetimeTextView;
	TextView taxiResponseTextView;
	TextView orderTaxiAgainOrCancelTextView;
	TextView countDownTimerTextView;
	LinearLayout bottomBtnsLinearLayout;
	private int position;
	/**
	 * Order time in epoch milliseconds parsed from item.datetime. If parsing fails it keeps the
	 * previous row's value, or 0 before any row is built.
	 */
	private long currentItemTime;
	CustomCountDownTimer customCountDownTimer;
	RelativeLayout topRightContRelativeLayout;
	public long CANCEL_TIMER = 420000; // 7*60*1000
///// CONSTRUCTOR

	public AdapterForListOfLastDrives(Context context,
			ArrayList<DriveItem> values) {
		super(context, R.layout.history_drive_list_item, values);
		this.values = values;
		this.context = context;

	}
///// VIEW MANIPULATION

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.position = position;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.history_drive_list_item, parent,
				false);

		final DriveItem item = values.get(position);

		smsLocationTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_address_text_view);
		taxiNameTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_taxi_name_text_view);
		datetimeTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_datetime_text_view);
		taxiResponseTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_taxi_response_text_view);
		saveOrderImageView = (ImageView) view
				.findViewById(R.id.history_drive_list_item_save_address_image_view);
		orderTaxiAgainOrCancelTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_order_again_or_cancel_order_text_view_btn);
		countDownTimerTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_countdown_timer_text_view);
		bottomBtnsLinearLayout = (LinearLayout) view
				.findViewById(R.id.history_drive_list_item_cont_for_bottom);

		smsLocationTextView.setText(item.location);
		taxiNameTextView.setText(item.taxiName);
		// The first 16 characters of a "dd.MM.yyyy HH:mm:ss" timestamp are the date, hours and
		// minutes, so the label drops the seconds.
		datetimeTextView
				.setText(context
						.getResources()
						.getString(
								R.string.history_activity_text_for_order_datetime)
						+ " " + item.datetime.substring(0, 16));
		taxiResponseTextView.setText(item.responseSMS);
		// Hidden by default. Only the row at the activity's clicked position is expanded below,
		// and -1 means no row is expanded.
		bottomBtnsLinearLayout.setVisibility(View.GONE);

		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		// Taken once per row build, so the cancel window is judged when the row is drawn, not
		// continuously.
		Date timeWhenActivityWasStarted = new Date();

		if (item.responseSMS.equalsIgnoreCase("")) {
			taxiResponseTextView
					.setText(context
							.getResources()
							.getString(
									R.string.drive_item_layout_hint_for_waiting_on_msg));
		}

		HistoryActivity ha = (HistoryActivity) context;

		if (ha.getClickedPosition() == position
				&& ha.getClickedPosition() != -1) {
			bottomBtnsLinearLayout.setVisibility(View.VISIBLE);
		}

		try {
			currentItemTime = sdf.parse(item.datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Created for every row, but set and started only in the cancellable branch below.
		customCountDownTimer = new CustomCountDownTimer(context, view,
				countDownTimerTextView, CANCEL_TIMER, currentItemTime,
				timeWhenActivityWasStarted.getTime(), position, item);

		// this is the code for the functionality for the purposes of canceling
		orderTaxiAgainOrCancelTextView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HistoryActivity ha = (HistoryActivity) context;
						ha.startCancelOrderDialog(item.taxiNumber,
								item.location, item.taxiName, position);
					}
				});
		saveOrderImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the favorite editor with this order's address and city, an empty title and
				// the history_place flag, after collapsing the expanded row. Unlike the favorites
				// list, it is not started for a result.
				Intent i = new Intent(context, AddFavoriteAddressActivity.class);
				i.putExtra("address",
						item.location);
				i.putExtra("city_id", item.city_id);
				i.putExtra("title", "");
				i.putExtra("history_place", true);

				HistoryActivity ha = (HistoryActivity) context;
				ha.collapsePreviousItem();

				context.startActivity(i);
				((HistoryActivity) context).overridePendingTransition(
						R.anim.slide_in_from_right_animation,
						R.anim.slide_out_from_right_animation);
			}
		});

		// An order five minutes old gives 300000 < 420000 and stays cancellable. At eight minutes,
		// 480000 fails the test, as does any order whose response equals the cancelled text.
		if (timeWhenActivityWasStarted.getTime() - currentItemTime < CANCEL_TIMER
				&& !item.responseSMS
						.equalsIgnoreCase(context
								.getResources()
								.getString(
										R.string.database_text_for_drive_is_canceled))) {
			orderTaxiAgainOrCancelTextView.setBackgroundColor(context
					.getResources()
					.getColor(
							R.color.history_item_layout_cancel_order_background_color));

			customCountDownTimer.setTimer();
			customCountDownTimer.startTimer();
		} else {
			countDownTimerTextView.setVisibility(View.GONE);
			// An empty response after the window has passed means no reply came in time, so the
			// text changes and the activity is told which position got none.
			if (item.responseSMS.equalsIgnoreCase("")) {
				taxiResponseTextView.setText(context.getResources().getString(
						R.string.no_response_from_taxi_service));

				ha.notifyNoResponseByPosition(position);
			}

			orderTaxiAgainOrCancelTextView.setBackgroundColor(context
					.getResources()
					.getColor(
							R.color.history_item_layout_order_again_background_color));

			orderTaxiAgainOrCancelTextView.setText(context.getResources()
					.getString(R.string.drive_item_layout_order_again));
			orderTaxiAgainOrCancelTextView
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.history_item_layout_color_for_bottom_text_order_again_state));
			orderTaxiAgainOrCancelTextView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HistoryActivity ha = (HistoryActivity) context;
							ha.collapsePreviousItem();
							ha.orderAgain(item.location, item.city_id,
									item.taxiName, item.taxiNumber, "",
									item.responseNumbers);
							((HistoryActivity) context)
									.overridePendingTransition(
											R.anim.slide_in_from_right_animation,
											R.anim.slide_out_from_right_animation);
						}
					});
		}

		return view;
	}
}
