/*
 * Handles one Bluetooth LE scan result on the UI thread. It creates the activity's AlcoholDevice
 * if there is none yet. While bleStatus is 0 it records the scanned address on the sensor data and
 * the device, binds BluetoothLeService through the activity's serviceConnection, and moves the
 * activity to device state 1.
 */
package com.obroria.alcohol.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.service.BluetoothLeService;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.SettingsStore;

class DeviceFoundRunnable implements Runnable{
	final DeviceScanCallback callback;
	private final BluetoothDevice device;
	
	DeviceFoundRunnable(DeviceScanCallback callback,BluetoothDevice device){
		this.callback = callback;
		this.device = device;
	}
	
	@Override
	public void run() {
		DebugLog.log(MainActivity.logTag, "device--------------------------"+device.getAddress());
		// The device is created on first use so that the address and timestamp below always have a
		// target.
		if(callback.activity.alcoholDevice==null){
			callback.activity.alcoholDevice = new AlcoholDevice(callback.activity);
		}
		// Results are used only while bleStatus is 0. Each such result binds the service
		// again and records this address as the current device.
		if (MainActivity.bleStatus==0) {
			MainActivity.deviceType = ConnectType.Bluetooth;
			callback.activity.sensorData.setMac(device.getAddress());		
			callback.activity.alcoholDevice.setMac(device.getAddress());
			// The last-seen time is stored as a decimal string of epoch milliseconds.
			callback.activity.alcoholDevice.setLastTime(""+System.currentTimeMillis());				
			callback.activity.serviceIntent = new Intent(callback.activity, BluetoothLeService.class);
			callback.activity.bindService(callback.activity.serviceIntent, callback.activity.serviceConnection, Context.BIND_AUTO_CREATE);
			callback.activity.selectDeviceState(1);
			if("null".equals(device.getAddress())){
				SettingsStore.getString(callback.activity, "setting_alcohol_device_mac", device.getAddress());
			}
		}		
	}

}
