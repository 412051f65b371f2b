/*
 * Stores app data in the SQLite database "taxiDB" using two tables: json_content, which holds city
 * and taxi text per id, and drive_history, which holds one row per DriveItem. Reads turn cursor
 * columns into JsonValues or DriveItem objects by column position, so the column order in the
 * CREATE statements must match the index order used by the readers. The update helpers rewrite
 * every drive column from the given item and change only one value: highlighted is set to 0, or
 * response_sms is set to a localized string. All row matching is done on the id column.
 */
package me.calnezo.taxi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run the next time the database opens.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "taxiDB";

	// table names
	private static final String TABLE_JSON = "json_content";
	private static final String TABLE_DRIVES = "drive_history";

	// json table columns name
	private static final String KEY_CITY = "city";
	private static final String KEY_TAXI = "taxi";

	// drive table columns name

	private static final String KEY_LOCATION = "location";
	private static final String KEY_TAXI_NAME = "taxi_name";
	private static final String KEY_TAXI_NUMBER = "taxi_number";
	private static final String KEY_DATETIME = "datetime";
	private static final String KEY_CITY_ID = "city_id";
	private static final String KEY_RESPONSE_SMS = "response_sms";
	private static final String KEY_RESPONSE_NUMBERS_ARRAY = "response_numbers";
	private static final String KEY_HIGHLIGHTED = "highlighted";

	// both table column names
	private static final String KEY_ID = "id";

	public DatabaseHandler(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// In both tables, id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves
		// it out.
		String CREATE_JSON_TABLE = "CREATE TABLE " + TABLE_JSON + "(" + KEY_ID + " INTEGER PRIMARY KEY" + ", " + KEY_CITY
				+ " TEXT" + ", " + KEY_TAXI + " TEXT" + ")";
		// The column order is id, location, taxi_number, taxi_name, datetime, city_id,
		// response_numbers, response_sms, highlighted. SELECT * readers use indexes 0 to 8 in
		// exactly this order.
		String CREATE_DRIVES_TABLE = "CREATE TABLE " + TABLE_DRIVES + "(" + KEY_ID + " INTEGER PRIMARY KEY" + ", "
				+ KEY_LOCATION + " TEXT" + ", " + KEY_TAXI_NUMBER + " TEXT" + ", " + KEY_TAXI_NAME + " TEXT" + ", "
				+ KEY_DATETIME + " TEXT" + ", " + KEY_CITY_ID + " INTEGER" + ", " + KEY_RESPONSE_NUMBERS_ARRAY + " TEXT"
				+ ", " + KEY_RESPONSE_SMS + " TEXT" + ", " + KEY_HIGHLIGHTED + " INTEGER " + ")";

		db.execSQL(CREATE_JSON_TABLE);
		db.execSQL(CREATE_DRIVES_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade drops both tables and recreates them empty, so all stored JSON and drive
		// history is lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRIVES);

		onCreate(db);
	}

	// Json table methods

	// Add method
	public void addValues(JsonValues jsonContent) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CITY, jsonContent.cityJsonContent); // city_json_content
		values.put(KEY_TAXI, jsonContent.taxiJsonContent); // taxi_json_content

		// No id is put, so the new row gets the next id from SQLite.
		db.insert(TABLE_JSON, null, values);
		db.close();
	}

	// get one from Json table
	public JsonValues getJsonValues(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Expects a row with this id to exist, because the constructor reads column 0 directly
		// after moveToFirst. Callers can check first with exists.
		Cursor cursor = db.query(TABLE_JSON, new String[] { KEY_ID, KEY_CITY, KEY_TAXI }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// The id column comes back as text and is parsed back to int for the JsonValues
		// constructor.
		JsonValues json = new JsonValues(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
		cursor.close();
		return json;
	}

	// update JSON table
	public int updateJsonValues(JsonValues json) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CITY, json.cityJsonContent);
		values.put(KEY_TAXI, json.taxiJsonContent);

		// Returns how many rows matched the id, which is 0 when no row has it.
		return db.update(TABLE_JSON, values, KEY_ID + " = ?", new String[] { String.valueOf(json.getID()) });
	}

	// delete VALUE from JSON table
	public void deleteJsonValues(JsonValues json) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_JSON, KEY_ID + " = ?", new String[] { String.valueOf(json.getID()) });
	}

	/**
	 * Reports whether json_content has a row with the given id. It stops at the first match and
	 * closes the cursor on both paths.
	 */
	public boolean exists(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + TABLE_JSON + " WHERE " + KEY_ID + " = ?";

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	// Drive table methods

	public void addDriveItem(DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_LOCATION, item.location);
		values.put(KEY_TAXI_NAME, item.taxiName);
		values.put(KEY_TAXI_NUMBER, item.taxiNumber);
		values.put(KEY_DATETIME, item.datetime);
		values.put(KEY_CITY_ID, item.city_id);
		values.put(KEY_RESPONSE_NUMBERS_ARRAY, item.responseNumbers);
		values.put(KEY_RESPONSE_SMS, item.responseSMS);
		values.put(KEY_HIGHLIGHTED, item.highlighted);

		// The id field of the item is not written. The stored row gets a fresh id, which a later
		// getDriveItem or getLastDriveItem returns.
		db.insert(TABLE_DRIVES, null, values);
		db.close();
	}

	public DriveItem getDriveItem(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DRIVES, new String[] { KEY_ID, KEY_LOCATION, KEY_TAXI_NUMBER, KEY_TAXI_NAME,
				KEY_DATETIME, KEY_CITY_ID, KEY_RESPONSE_NUMBERS_ARRAY, KEY_RESPONSE_SMS, KEY_HIGHLIGHTED }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Column indexes follow the table order, so the constructor receives taxi_number before
		// taxi_name, matching its parameter order. city_id and highlighted are parsed from text,
		// so those columns must hold integers.
		DriveItem item = new DriveItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), cursor.getString(6),
				cursor.getString(7), Integer.parseInt(cursor.getString(8)));
		cursor.close();
		return item;
	}

	/**
	 * Returns every drive row in the order SQLite yields them, or an empty list when the table has
	 * no rows.
	 */
	public ArrayList<DriveItem> getAllDriveItems() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<DriveItem> values = new ArrayList<DriveItem>();

		String query = "SELECT * FROM " + TABLE_DRIVES;

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {

					DriveItem item = new DriveItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
							cursor.getString(2), cursor.getString(3), cursor.getString(4),
							Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
							Integer.parseInt(cursor.getString(8)));
					values.add(item);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return values;
	}

	public ArrayList<DriveItem> getLastTenDriveItems() {

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<DriveItem> values = new ArrayList<DriveItem>();

		// Sorting by id descending returns the ten most recently inserted drives, newest first.
		// The list is shorter when fewer rows exist.
		String query = "SELECT * FROM " + TABLE_DRIVES + " ORDER BY " + KEY_ID + " DESC LIMIT 10";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {

					DriveItem item = new DriveItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
							cursor.getString(2), cursor.getString(3), cursor.getString(4),
							Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
							Integer.parseInt(cursor.getString(8)));
					values.add(item);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return values;
	}

	/**
	 * Reads only the first row of the newest-first query, which is the drive with the highest id.
	 * Returns null when the table is empty.
	 */
	public DriveItem getLastDriveItem() {
		DriveItem item = null;
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT * FROM " + TABLE_DRIVES + " ORDER BY " + KEY_ID + " DESC LIMIT 10";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				item = new DriveItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						Integer.parseInt(cursor.getString(5)), cursor.getString(6), cursor.getString(7),
						Integer.parseInt(cursor.getString(8)));
			}
		}
		cursor.close();
		return item;
	}

	public int updateDriveItem(DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_LOCATION, item.location);
		values.put(KEY_TAXI_NAME, item.taxiName);
		values.put(KEY_TAXI_NUMBER, item.taxiNumber);
		values.put(KEY_DATETIME, item.datetime);
		values.put(KEY_CITY_ID, item.city_id);
		values.put(KEY_RESPONSE_NUMBERS_ARRAY, item.responseNumbers);
		values.put(KEY_RESPONSE_SMS, item.responseSMS);
		values.put(KEY_HIGHLIGHTED, item.highlighted);

		return db.update(TABLE_DRIVES, values, KEY_ID + " = ?", new String[] { String.valueOf(item.getID()) });

	}

	/**
	 * Writes the item back with highlighted forced to 0. Every other column takes the item's
	 * current values, so any unsaved field changes are stored as well.
	 */
	public int resetHighlighted(DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_LOCATION, item.location);
		values.put(KEY_TAXI_NAME, item.taxiName);
		values.put(KEY_TAXI_NUMBER, item.taxiNumber);
		values.put(KEY_DATETIME, item.datetime);
		values.put(KEY_CITY_ID, item.city_id);
		values.put(KEY_RESPONSE_NUMBERS_ARRAY, item.responseNumbers);
		values.put(KEY_RESPONSE_SMS, item.responseSMS);
		values.put(KEY_HIGHLIGHTED, 0);

		return db.update(TABLE_DRIVES, values, KEY_ID + " = ?", new String[] { String.valueOf(item.getID()) });

	}

	/**
	 * Replaces response_sms with the localized no-response text and keeps all other columns from
	 * the item. Returns the number of rows updated.
	 */
	public int notifyNoResponseFromTaxiService(Context context, DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_LOCATION, item.location);
		values.put(KEY_TAXI_NAME, item.taxiName);
		values.put(KEY_TAXI_NUMBER, item.taxiNumber);
		values.put(KEY_DATETIME, item.datetime);
		values.put(KEY_CITY_ID, item.city_id);
		values.put(KEY_RESPONSE_NUMBERS_ARRAY, item.responseNumbers);
		values.put(KEY_RESPONSE_SMS, context.getResources().getString(R.string.no_response_from_taxi_service));
		values.put(KEY_HIGHLIGHTED, item.highlighted);

		return db.update(TABLE_DRIVES, values, KEY_ID + " = ?", new String[] { String.valueOf(item.getID()) });

	}

	/**
	 * Same as the no-response update, but stores the localized text for a cancelled drive in
	 * response_sms.
	 */
	public int notifyDBForCanceling(Context context, DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_LOCATION, item.location);
		values.put(KEY_TAXI_NAME, item.taxiName);
		values.put(KEY_TAXI_NUMBER, item.taxiNumber);
		values.put(KEY_DATETIME, item.datetime);
		values.put(KEY_CITY_ID, item.city_id);
		values.put(KEY_RESPONSE_NUMBERS_ARRAY, item.responseNumbers);
		values.put(KEY_RESPONSE_SMS, context.getResources().getString(R.string.database_text_for_drive_is_canceled));
		values.put(KEY_HIGHLIGHTED, item.highlighted);

		return db.update(TABLE_DRIVES, values, KEY_ID + " = ?", new String[] { String.valueOf(item.getID()) });

	}

	public void deleteDriveItem(DriveItem item) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DRIVES, KEY_ID + " = ?", new String[] { String.valueOf(item.getID()) });

	}

}
