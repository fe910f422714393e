package com.obroria.alcohol.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Runs on a Binder thread, not the main thread, and reports to the app only through broadcasts.
 */
class GattEventHandler extends BluetoothGattCallback
{
  final BluetoothLeService service;

  GattEventHandler(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }

  public void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic)
  {
    BluetoothLeService.dispatchData(this.service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", paramBluetoothGattCharacteristic);
  }

  public void onCharacteristicRead(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt)
  {
    // Status 0 is GATT_SUCCESS; failed reads are dropped without any broadcast.
    if (paramInt == 0)
      BluetoothLeService.dispatchData(this.service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", paramBluetoothGattCharacteristic);
  }

  public void onConnectionStateChange(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2)
  {
    // 2 is STATE_CONNECTED; discovery starts here, and the result arrives in onServicesDiscovered.
    if (paramInt2 == 2)
    {
      this.service.connectionState = 2;
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
      Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
      Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
    }
    else if (paramInt2 == 0)
    {
      if (this.service.bluetoothGatt != null)
      {
    	this.service.bluetoothGatt.disconnect();
        this.service.close();
      }
      this.service.connectionState = 0;
      Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    }
  }

  public void onServicesDiscovered(BluetoothGatt paramBluetoothGatt, int paramInt)
  {
    if (paramInt == 0)
    {
      this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
      return;
    }
    Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + paramInt);
  }
}
