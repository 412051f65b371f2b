/*
 * Tests how incoming SMS replies reach stored drives. pdu encodes one text as a raw SMS, receive
 * wraps one or more of them in an ordered SMS_RECEIVED broadcast, and idling lets the app's
 * receiver run. The receiver then writes the reply to a matching drive, marks it highlighted and
 * posts a notification that opens the history screen. setUp creates ReceiveSmsService before any
 * message arrives.
 */
package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
	Context ctx;
	DatabaseHandler db;
	NotificationManager nm;

	@Before
	public void setUp() {
		ctx = TestSupport.application();
		db = new DatabaseHandler(ctx);
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.setupService(ReceiveSmsService.class);
	}

	// a GSM SMS-DELIVER pdu: no SMSC, sender, 7-bit text
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(4);
		// The address length is the digit count, 7 for 5550203, not the byte count.
		o.write(from.length());
		o.write(0x81);
		// Digits go in swapped pairs, an odd count padded with F: 5550203 becomes 5550203F and is
		// written 55, 05, 02, F3.
		String d = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < d.length(); i += 2)
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		o.write(0);
		o.write(0);
		for (int i = 0; i < 7; i++)
			o.write(0x11);
		// The length counts characters, each packed into 7 bits; letters, digits and spaces go in
		// as their Java codes.
		o.write(text.length());
		int acc = 0, bits = 0;
		// For Wh, W (0x57) waits in acc with 7 bits; h adds 0x68 shifted by 7, giving 0x3457 with
		// 14 bits, so 0x57 is written and 0x34 stays with 6 bits, to be written after the loop.
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8)
				o.write(acc & 0xff);
		}
		if (bits > 0)
			o.write(acc);
		return o.toByteArray();
	}

	void addDrive(String numbers, String reply) {
		// Drives are read back as 1, 2, 3 in the order added; the reply numbers decide which
		// senders a drive accepts, and an empty reply marks it still waiting.
		db.addDriveItem(new DriveItem(0, "Main St 1", "5550101", "Sample Taxi", "01.01.2024 10:00:00", 7,
				new Functions().convertArrayToString(numbers.split(",")), reply, 0));
	}

	// one message, in as many parts as texts are given
	void receive(String from, String... texts) {
		// Each text becomes a complete pdu from the same sender, and the receiver must join them
		// in order.
		Object[] pdus = new Object[texts.length];
		for (int p = 0; p < texts.length; p++)
			pdus[p] = pdu(from, texts[p]);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", pdus);
		// Idling runs the receiver before the test reads the database or the notifications.
		ctx.sendOrderedBroadcast(i, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void replyIsStoredOnItsDriveWithNotification() {
		addDrive("5550202,5550203", "");
		// The sender is the second reply number; the two parts join to Car 12 in 5 min, which also
		// becomes the notification text.
		receive("5550203", "Car 12 in ", "5 min");
		DriveItem d = db.getDriveItem(1);
		assertEquals("Car 12 in 5 min", d.responseSMS);
		assertEquals(1, d.highlighted);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Car 12 in 5 min", shadowOf(n).getContentText());
		assertEquals(HistoryActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void newestWaitingDriveFirstAnsweredAndUnknownSkipped() {
		addDrive("5550202,5550203", "");
		addDrive("5550203", "");
		addDrive("5550203", "Car 3 now");
		// An unknown sender changes no drive and posts no notification.
		receive("5550999", "Who");
		assertEquals(0, shadowOf(nm).size());
		assertEquals("", db.getDriveItem(2).responseSMS);
		// Drive 3 is newest but already answered, so drive 2, the newest still waiting, takes the
		// first reply and drive 1 the second.
		receive("5550203", "First");
		assertEquals("First", db.getDriveItem(2).responseSMS);
		assertEquals(1, db.getDriveItem(2).highlighted);
		assertEquals("", db.getDriveItem(1).responseSMS);
		receive("5550203", "Second");
		assertEquals("Second", db.getDriveItem(1).responseSMS);
		assertEquals("Car 3 now", db.getDriveItem(3).responseSMS);
		assertEquals(2, shadowOf(nm).size());
		// each notification opens History with its own drive's position
		assertEquals(1, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getIntExtra("responseId", -1));
		assertEquals(2, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getIntExtra("responseId", -1));
	}
}
