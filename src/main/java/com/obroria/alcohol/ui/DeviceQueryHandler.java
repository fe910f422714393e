/*
 * Turns the rows of an asynchronous device query into AlcoholDevice objects. It adds them to the
 * list view's devices, closes the cursor and then refreshes the adapter so the list redraws.
 */
package com.obroria.alcohol.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.obroria.alcohol.model.AlcoholDevice;

/**
 * 数据库查询回调类
 */
class DeviceQueryHandler extends AsyncQueryHandler {

    final DeviceListView listView;

    DeviceQueryHandler(DeviceListView view, ContentResolver contentResolver) {
        super(contentResolver);
        this.listView = view;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor leaves the list as it is.
        if (cursor == null) {
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlcoholDevice device = new AlcoholDevice(listView.context);
            // getColumnIndexOrThrow throws if any of these columns is missing from the query's
            // result.
            device.setMac(cursor.getString(cursor.getColumnIndexOrThrow("device_mac")));
            device.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("device_uuid")));
            device.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
            device.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("device_status")));
            device.setLastTime(cursor.getString(cursor.getColumnIndexOrThrow("last_time")));
            // addFirst puts each row ahead of the rows read before it, so cursor rows A, B, C end
            // up at the front of the list as C, B, A.
            listView.devices.addFirst(device);
            cursor.moveToNext();
        }
        cursor.close();
        listView.adapter.notifyDataSetChanged();
    }
}
