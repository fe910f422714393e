/*
 * Receives Bluetooth LE scan results on the adapter's callback thread and passes each device to a
 * DeviceFoundRunnable on the activity's UI thread.
 */
package com.obroria.alcohol.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

@SuppressLint("NewApi") 
class DeviceScanCallback implements BluetoothAdapter.LeScanCallback{
	final MainActivity activity;
	
	DeviceScanCallback(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onLeScan(final BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		activity.runOnUiThread(new DeviceFoundRunnable(this,device));
	}


}
