package me.calnezo.taxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * Matches each incoming SMS sender against the response numbers of the last ten drives, newest
 * first. The first unanswered drive that matches stores the text, is highlighted and raises a
 * notification.
 */
public class SmsReceiver extends BroadcastReceiver {
	DatabaseHandler db;
	final SmsManager sms = SmsManager.getDefault();
	ArrayList<DriveItem> values;
	Functions functions = new Functions();
	String[] responseNumbers;
	boolean isNumberMatched;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();
		db = new DatabaseHandler(context);
		// Drive items are reloaded from the database on every broadcast.
		values = db.getLastTenDriveItems();

		// code for starting history activity
		// should be used if the value for notification is selected
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(HistoryActivity.class);

		// Build the notification
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			if (bundle != null) {
				final Object[] pdusObj = (Object[]) bundle.get("pdus");
				// A long reply arrives as the parts of one message, so their texts are joined.
				String taxiServiceMessage = "";
				for (int i = 0; i < pdusObj.length; i++) {
					taxiServiceMessage += SmsMessage.createFromPdu((byte[]) pdusObj[i]).getDisplayMessageBody();
				}
				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					String senderNumber = currentMessage.getDisplayOriginatingAddress();
					// match the sender against the response numbers of recent drives, newest first
					for (int a = 0; a < values.size(); a++) {

						responseNumbers = functions.convertStringToArray(values.get(a).responseNumbers);
						for (int j = 0; j < responseNumbers.length; j++) {
							if (senderNumber.equalsIgnoreCase(responseNumbers[j])) {

								DriveItem driveItem = values.get(a);
								// Only drives with no reply yet are filled. A drive that already
								// has one is skipped, so a later SMS from the same number goes to
								// an older unanswered drive.
								if (driveItem.responseSMS.equalsIgnoreCase("")) {
									driveItem.responseSMS = taxiServiceMessage;
									driveItem.highlighted = 1;
									db.updateDriveItem(driveItem);

									// build notification if conditions are met
									NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
											.setSmallIcon(R.drawable.notification_icon)
											.setContentTitle(
													context.getResources()
															.getString(R.string.sms_receiver_you_got_response));
									mBuilder.setDefaults(Notification.DEFAULT_SOUND);
									mBuilder.setAutoCancel(true);
									Intent notificationIntent = new Intent(context, HistoryActivity.class);
									// "responseId" is the index within the loaded list, not the
									// drive's id.
									notificationIntent.putExtra("responseId", a);
									// The drive id as request code gives each drive's notification
									// its own pending intent, with its own extras.
									PendingIntent contentIntent = PendingIntent.getActivity(context, driveItem.id,
											notificationIntent, PendingIntent.FLAG_ONE_SHOT);
									stackBuilder.addNextIntent(notificationIntent);
									mBuilder.setContentIntent(contentIntent);
									mBuilder.setContentText(taxiServiceMessage);
									// The drive id serves as the notification id, so a second
									// notification for the same drive replaces the first.
									mNotificationManager.notify(driveItem.id, mBuilder.build());
									// Returns after the first match, so at most one drive is
									// updated per broadcast. abortBroadcast takes effect only on
									// ordered broadcasts.
									abortBroadcast();
									db.close();
									return;
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
		}
		db.close();

	}
}
