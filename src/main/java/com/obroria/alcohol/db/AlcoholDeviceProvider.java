/*
 * Keeps the known breathalyzers in the alcoholdevice table of the shared alcohol.db, which it
 * opens through AlcoholTestProvider.DbHelper. Every path to the data goes through db(), which
 * resolves the context and the helper lazily. insertDevice and updateDevice write rows built by
 * valuesOf and then notify observers of CONTENT_URI. The ContentProvider overrides pass their
 * arguments straight to SQLite. close drops the helper so that the next call opens a new one.
 */
package com.obroria.alcohol.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obroria.alcohol.model.AlcoholDevice;

/**
 * The known Bluetooth devices, table alcoholdevice, one row per MAC. Every write notifies
 * CONTENT_URI so the settings list reloads.
 */
public class AlcoholDeviceProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.obroria.alcohol.device/alcoholdevice");
	private static final String TABLE = "alcoholdevice";

	/**
	 * Set only by the one-argument constructor. When the platform builds the provider with the
	 * no-argument constructor, it stays null until db() fills it from getContext().
	 */
	private Context context;
	private SQLiteOpenHelper dbHelper;

	public AlcoholDeviceProvider() {
	}

	public AlcoholDeviceProvider(Context context) {
		this.context = context;
	}

	/**
	 * changed() uses context, so a platform-built instance must pass through db() before it
	 * notifies. insertDevice and updateDevice keep that order by writing first.
	 */
	private SQLiteDatabase db() {
		if (context == null) {
			context = getContext();
		}
		if (dbHelper == null) {
			dbHelper = new AlcoholTestProvider.DbHelper(context);
		}
		return dbHelper.getWritableDatabase();
	}

	/**
	 * _id is left out so that SQLite assigns it.
	 */
	private static ContentValues valuesOf(AlcoholDevice device) {
		ContentValues values = new ContentValues();
		values.put("device_mac", device.getMac());
		values.put("device_uuid", device.getUuid());
		values.put("device_id", device.getDeviceId());
		values.put("device_status", device.getStatus());
		values.put("last_time", device.getLastTime());
		return values;
	}

	private void changed() {
		context.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/**
	 * device_mac is unique, so a second insert for the same MAC replaces the old row, and the row
	 * gets a new _id.
	 */
	public void insertDevice(AlcoholDevice device) {
		db().insertWithOnConflict(TABLE, null, valuesOf(device), SQLiteDatabase.CONFLICT_REPLACE);
		changed();
	}

	/**
	 * Matches on MAC. If no row has that MAC, nothing changes, but observers are still notified.
	 */
	public void updateDevice(AlcoholDevice device) {
		db().update(TABLE, valuesOf(device), "device_mac=?", new String[] { device.getMac() });
		changed();
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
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
		// SQLiteDatabase.insert returns -1 on failure, which turns into a URI ending in -1.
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
}
