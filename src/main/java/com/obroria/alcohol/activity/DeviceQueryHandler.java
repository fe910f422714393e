/*
 * Loads saved device rows from an asynchronous ContentResolver query into the activity's
 * deviceMap. Each row becomes one AlcoholDevice keyed by its MAC address.
 */
package com.obroria.alcohol.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.obroria.alcohol.model.AlcoholDevice;

class DeviceQueryHandler extends AsyncQueryHandler{
	final MainActivity activity;
	
	DeviceQueryHandler(MainActivity activity,ContentResolver cr){
		super(cr);
		this.activity = activity;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if(cursor!=null){
			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing. A missing column throws from getColumnIndexOrThrow.
			cursor.moveToFirst();
			AlcoholDevice data = null;
			while(!cursor.isAfterLast()){
				data = new AlcoholDevice(activity);
				data.setMac(cursor.getString(cursor.getColumnIndexOrThrow("device_mac")));
				data.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("device_uuid")));
				data.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
				data.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("device_status")));
				data.setLastTime(cursor.getString(cursor.getColumnIndexOrThrow("last_time")));
				// Rows sharing a MAC overwrite one another, so the last such row wins.
				activity.deviceMap.put(data.getMac(), data);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

}
