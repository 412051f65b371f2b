package me.calnezo.taxi;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started once an order SMS is sent. It keeps one SmsReceiver registered for incoming SMS while
 * it runs.
 */
public class ReceiveSmsService extends Service {
	SmsReceiver smsReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		smsReceiver = new SmsReceiver();
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
}
