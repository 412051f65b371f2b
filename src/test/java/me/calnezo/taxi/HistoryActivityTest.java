package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	Context ctx;
	DatabaseHandler db;

	@Before
	public void setUp() {
		ctx = TestSupport.application();
		db = new DatabaseHandler(ctx);
	}

	void addDrive(String place, int minutesAgo, String reply, int highlighted) {
		String t = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		db.addDriveItem(new DriveItem(0, place, "5550101", "Sample Taxi", t, 7, "5550202", reply, highlighted));
	}

	HistoryActivity open() {
		return Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	// first row, once the list is drawn
	static View row(Activity a) throws Exception {
		ListView l = a.findViewById(R.id.history_activity_layout_drives_list_view);
		assertTrue(TestSupport.waitFor(() -> l.getChildCount() > 0));
		return l.getChildAt(0);
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	// the cancel dialog's yes; returns the cancel SMS
	ShadowSmsManager.TextSmsParams cancel(View row) {
		click(row, R.id.history_drive_list_item_order_again_or_cancel_order_text_view_btn);
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.cancel_taxi_button_yes).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void cancelWithinWindowSendsSmsAndMarksDriveCanceled() throws Exception {
		addDrive("Main St 1", 1, "", 0);
		HistoryActivity a = open();
		View row = row(a);
		TextView timer = row.findViewById(R.id.history_drive_list_item_countdown_timer_text_view);
		assertTrue(timer.getText().toString().matches("[0-6]:[0-5]\\d"));
		ShadowSmsManager.TextSmsParams sms = cancel(row);
		assertEquals("5550101", sms.getDestinationAddress());
		assertEquals(ctx.getString(R.string.cancel_order_dialog_cancel_taxi_text) + "Main St 1", sms.getText());
		sms.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		String canceled = ctx.getString(R.string.database_text_for_drive_is_canceled);
		assertTrue(TestSupport.waitFor(() -> canceled.equals(db.getDriveItem(1).responseSMS)));
		Dialog succeeded = ShadowAlertDialog.getLatestAlertDialog();
		succeeded.dismiss();
		// a later SMS_SENT result, such as an order's, leaves the newly listed drive as it was
		addDrive("Elm St 3", 30, "Car 12 in 5 min", 0);
		a.onRefresh();
		ListView l = a.findViewById(R.id.history_activity_layout_drives_list_view);
		assertTrue(TestSupport.waitFor(() -> l.getChildCount() == 2));
		sms.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(succeeded.isShowing());
		Thread.sleep(300);
		assertEquals("Car 12 in 5 min", db.getDriveItem(2).responseSMS);
	}

	@Test
	public void failedCancelSendShowsFailureDialog() throws Exception {
		addDrive("Main St 1", 1, "", 0);
		cancel(row(open())).getSentIntent().send(ctx, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.sms_sending_failed_button_yes));
		assertEquals("", db.getDriveItem(1).responseSMS);
		// yes closes the failure dialog and reopens the cancel dialog
		d.findViewById(R.id.sms_sending_failed_button_yes).performClick();
		assertFalse(d.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_taxi_button_yes));
	}

	@Test
	public void afterWindowNoResponseStoredAndOrderAgainOrSaveAddress() throws Exception {
		addDrive("Main St 1", 10, "", 0);
		HistoryActivity a = open();
		String none = ctx.getString(R.string.no_response_from_taxi_service);
		assertTrue(TestSupport.waitFor(() -> none.equals(db.getDriveItem(1).responseSMS)));
		View row = row(a);
		assertEquals(View.GONE, row.findViewById(R.id.history_drive_list_item_countdown_timer_text_view).getVisibility());
		TextView again = row.findViewById(R.id.history_drive_list_item_order_again_or_cancel_order_text_view_btn);
		assertEquals(ctx.getString(R.string.drive_item_layout_order_again), again.getText().toString());
		again.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectedPlaceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Main St 1", i.getStringExtra("input"));
		assertEquals("Sample Taxi", i.getStringExtra("taxi_name"));
		assertEquals("5550101", i.getStringExtra("taxi_number"));
		assertEquals("yes", i.getStringExtra("from_history"));
		click(row, R.id.history_drive_list_item_save_address_image_view);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(AddFavoriteAddressActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Main St 1", i.getStringExtra("address"));
		assertTrue(i.getBooleanExtra("history_place", false));
	}

	@Test
	public void fromNotificationRepliedFirstRowTogglesAndLeavesHome() throws Exception {
		for (int p = 1; p <= 11; p++)
			addDrive("P" + p, 30, p == 3 ? "Car 7 at the door" : "Done", p == 3 ? 1 : 0);
		ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class,
				new Intent(ctx, HistoryActivity.class).putExtra("responseId", 0)).create();
		ListView l = c.get().findViewById(R.id.history_activity_layout_drives_list_view);
		ListAdapter ad = l.getAdapter();
		assertTrue(TestSupport.waitFor(() -> ad.getCount() == 10 && db.getDriveItem(3).highlighted == 0));
		assertEquals("P3", ((DriveItem) ad.getItem(0)).location);
		assertEquals("P11", ((DriveItem) ad.getItem(1)).location);
		assertEquals("P2", ((DriveItem) ad.getItem(9)).location);
		c.start().resume().visible();
		// the reload on resume, after the reset, lists by id
		assertTrue(TestSupport.waitFor(() -> l.getChildCount() > 0 && "P11".equals(
				((TextView) l.getChildAt(0).findViewById(R.id.history_drive_list_item_address_text_view)).getText().toString())));
		View row = l.getChildAt(0);
		View bottom = row.findViewById(R.id.history_drive_list_item_cont_for_bottom);
		l.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		l.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, bottom.getVisibility());
		// pull to refresh lists a new drive
		addDrive("P12", 30, "Done", 0);
		c.get().onRefresh();
		// the loaded drives reach the adapter's list only on the UI thread
		Thread.sleep(300);
		assertEquals("P11", ((DriveItem) ad.getItem(0)).location);
		assertTrue(TestSupport.waitFor(() -> "P12".equals(((DriveItem) ad.getItem(0)).location)));
		c.get().finish();
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
