/*
 * Receives GATT stack events for BluetoothLeService and turns each into a broadcast through that
 * service: data events call broadcastData, and connection and discovery events call
 * broadcastAction. It writes the service's package-private connectionState. It also reads and
 * closes the service's bluetoothGatt field rather than the gatt argument passed in, so the two
 * objects share that state.
 */
package com.obroria.alcohol.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class GattEventHandler extends BluetoothGattCallback
{
  final BluetoothLeService service;

  GattEventHandler(BluetoothLeService service)
  {
    this.service = service;
  }

  /**
   * Runs for each notification once setCharacteristicNotification has enabled it; empty values are
   * dropped inside broadcastData.
   */
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
  {
    this.service.broadcastData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
  }

  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
  {
    // Failed reads are dropped without any broadcast.
    if (status == BluetoothGatt.GATT_SUCCESS)
      this.service.broadcastData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
  }

  /**
   * Only the connected and disconnected states act. The status argument is not checked, and other
   * states are ignored.
   */
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
  {
    // Discovery starts here, and the result arrives in onServicesDiscovered.
    if (newState == BluetoothProfile.STATE_CONNECTED)
    {
      this.service.connectionState = BluetoothProfile.STATE_CONNECTED;
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
      Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
      // discoverServices is called inside the log text, so removing this log line would also stop
      // discovery.
      Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
    }
    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
    {
      if (this.service.bluetoothGatt != null)
      {
    	this.service.bluetoothGatt.disconnect();
        this.service.close();
      }
      // The state is set even when no gatt was held, and the broadcast comes after it, so
      // receivers see the updated state.
      this.service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
      Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    }
  }

  public void onServicesDiscovered(BluetoothGatt gatt, int status)
  {
    if (status == BluetoothGatt.GATT_SUCCESS)
    {
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
      return;
    }
    // A failed discovery sends no broadcast, so receivers waiting for services hear nothing.
    Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
  }
}
