/*
 * Runs a one-second countdown that shows the time left before a drive item can no longer be
 * cancelled, and then switches that item's row to an "order again" state. The constructor only
 * stores values and views. setTimer looks up the row's views and builds the CountDownTimer.
 * startTimer and cancelTimer act on that timer, so both need setTimer to have run first. The
 * context must be a HistoryActivity, because onFinish and the click handler cast it to call back
 * into the activity.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class CustomCountDownTimer {

	Context context;
	CountDownTimer countDownTimer;
	/**
	 * All three values are in milliseconds: the cancel window length, when the item was created,
	 * and when the activity started.
	 */
	long cancelTimer, currentItemTime, timeWhenActivityWasStarted;
	DriveItem item;
	TextView cancelTextView;
	View view;
	int positionToNotifyForNoResponse;
	TextView taxiResponseTextView;
	TextView orderTaxiAgainOrCancelTextView;
	String extraZero;

	public CustomCountDownTimer(Context context, View view, TextView cancelTextView, long cancelTimer,
			long currentItemTime, long timeWhenActivityWasStarted, int positionToNotifyForNoResponse, DriveItem item) {

		this.context = context;
		this.cancelTextView = cancelTextView;
		this.cancelTimer = cancelTimer;
		this.currentItemTime = currentItemTime;
		this.timeWhenActivityWasStarted = timeWhenActivityWasStarted;
		this.positionToNotifyForNoResponse = positionToNotifyForNoResponse;
		this.item = item;
		this.view = view;
	}

	public void setTimer() {
		taxiResponseTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_taxi_response_text_view);
		orderTaxiAgainOrCancelTextView = (TextView) view
				.findViewById(R.id.history_drive_list_item_order_again_or_cancel_order_text_view_btn);
		// The duration is the window left when the activity started. For example, with cancelTimer
		// 120000 and an item created 30000 ms before the activity started, the timer runs 90000 ms
		// and ticks every 1000 ms.
		countDownTimer = new CountDownTimer(cancelTimer - (timeWhenActivityWasStarted - currentItemTime), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Date currentTime = new Date();


				// The remaining time is recomputed from the wall clock instead of
				// millisUntilFinished, so the label follows the item's real creation time. Seconds
				// under 10 get a leading zero.
				if (((cancelTimer - (currentTime.getTime() - currentItemTime)) / 1000) % 60 < 10) {
					extraZero = "0";
				} else {
					extraZero = "";
				}
				// Formats the remaining time as minutes:seconds. For example, 65000 ms left gives
				// 65 s, which is 65 / 60 = 1 and 65 % 60 = 5, shown as "1:05".
				cancelTextView.setText((((cancelTimer - (currentTime.getTime() - currentItemTime)) / 1000) / 60) + ":"
						+ extraZero
						+ (((cancelTimer - (currentTime.getTime() - currentItemTime)) / 1000) % 60));

			}

			@Override
			public void onFinish() {
				
				// Once the window ends, the countdown label is hidden and the button is restyled
				// with the "order again" colours and text.
				cancelTextView.setVisibility(View.GONE);
				

				orderTaxiAgainOrCancelTextView
						.setBackgroundColor(context.getResources()
								.getColor(R.color.history_item_layout_order_again_background_color));
				orderTaxiAgainOrCancelTextView
						.setTextColor(context.getResources().getColor(
								R.color.history_item_layout_color_for_bottom_text_order_again_state));
				orderTaxiAgainOrCancelTextView.setText(context.getResources()
						.getString(R.string.drive_item_layout_order_again));

				// Tapping the button collapses the open item and reorders with the same location,
				// city, taxi and response numbers, passing an empty string for the fourth text
				// argument.
				orderTaxiAgainOrCancelTextView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						((HistoryActivity) context).collapsePreviousItem();
						((HistoryActivity) context).orderAgain(item.location, item.city_id, item.taxiName,
								item.taxiNumber, "", item.responseNumbers);
						((HistoryActivity) context).overridePendingTransition(
								R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
					}

				});
				((HistoryActivity) context).collapsePreviousItem();
				((HistoryActivity) context).notifyAdapterForChanges();
			}

		};
	}
	public void startTimer() {
		countDownTimer.start();
	}
	
	public void cancelTimer() {
		countDownTimer.cancel();
	}

}
