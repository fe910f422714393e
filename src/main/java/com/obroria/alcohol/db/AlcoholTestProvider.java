/*
 * Stores test results in the alcoholtest table. Its nested DbHelper creates alcohol.db with both
 * tables, and AlcoholDeviceProvider opens that helper too. The record helpers insert a full row,
 * or else find rows by the pair of time and MAC: deleteRecord removes them and updateRecord
 * rewrites only their note. Nothing stops two rows from sharing a time and MAC, so a delete or an
 * update by that key hits every one of them. The helpers send no change notification.
 */
package com.obroria.alcohol.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obroria.alcohol.model.AlcoholRecord;

/**
 * The stored test results, table alcoholtest; a record is identified by its time and MAC.
 */
public class AlcoholTestProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.obroria.alcohol.test/alcoholtest");
	private static final String TABLE = "alcoholtest";
	/**
	 * The placeholders are bound in keyOf's order: time first, then MAC.
	 */
	private static final String WHERE_RECORD = "alcohol_time=? and device_mac=?";

	/**
	 * Null for a platform-built instance; db() then falls back to getContext().
	 */
	private Context context;
	private SQLiteOpenHelper dbHelper;

	public AlcoholTestProvider() {
	}

	public AlcoholTestProvider(Context context) {
		this.context = context;
	}

	/**
	 * The database of both tables, alcoholtest and alcoholdevice.
	 */
	public SQLiteOpenHelper getDbHelper(Context context) {
		// The context counts only on the first call. Later calls return the cached helper whatever
		// context they pass.
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		return dbHelper;
	}

	private SQLiteDatabase db() {
		return getDbHelper(context != null ? context : getContext()).getWritableDatabase();
	}

	/**
	 * The time goes in as its decimal string, and its place must match alcohol_time in
	 * WHERE_RECORD.
	 */
	private static String[] keyOf(AlcoholRecord record) {
		return new String[] { String.valueOf(record.getTime()), record.getMac() };
	}

	/**
	 * The value is stored as the raw long from the record, not as its display text, and the unit
	 * is stored as its code.
	 */
	public void insertRecord(AlcoholRecord record) {
		ContentValues values = new ContentValues();
		values.put("alcohol_time", record.getTime());
		values.put("alcohol_value", record.getValue());
		values.put("alcohol_unit", record.getUnitCode());
		values.put("device_note", record.getRemark());
		values.put("device_mac", record.getMac());
		db().insert(TABLE, null, values);
	}

	public void deleteRecord(AlcoholRecord record) {
		db().delete(TABLE, WHERE_RECORD, keyOf(record));
	}

	/**
	 * Stores the record's remark.
	 */
	public void updateRecord(AlcoholRecord record) {
		ContentValues values = new ContentValues();
		values.put("device_note", record.getRemark());
		db().update(TABLE, values, WHERE_RECORD, keyOf(record));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(db().insert(TABLE, null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db().update(TABLE, values, selection, selectionArgs);
	}

	/**
	 * Version 1 of alcohol.db. Each provider instance builds its own helper over the same file.
	 */
	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "alcohol.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table alcoholtest (_id integer primary key autoincrement, alcohol_time integer,"
					+ " alcohol_value integer, alcohol_unit integer, device_note text, device_mac text)");
			// The unique device_mac is what lets AlcoholDeviceProvider.insertDevice replace a row
			// by MAC.
			db.execSQL("create table alcoholdevice (_id integer primary key autoincrement, device_mac text unique,"
					+ " device_uuid text, device_id text, device_status integer, last_time text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
