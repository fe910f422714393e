/*
 * Runs one BLE GATT connection as a bound Android service. A client binds through LocalBinder,
 * calls initialize() to fetch the adapter, then calls connect() with a device address.
 * GattEventHandler receives the stack's callbacks, updates connectionState and the gatt field on
 * this object, and reports each event as a broadcast intent. Characteristic values go out as one
 * hex string through broadcastData. Once ACTION_GATT_SERVICES_DISCOVERED arrives, the client can
 * look up services, enable notifications and write characteristics. A remote disconnect or an
 * unbind closes the gatt and leaves the field null.
 */
package com.obroria.alcohol.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obroria.alcohol.ble.GattUuids;

import java.util.List;
import java.util.UUID;

@SuppressLint({ "NewApi", "ValidFragment" })
public class BluetoothLeService extends Service
{
  final static String TAG = BluetoothLeService.class.getSimpleName();

  // Package-private so GattEventHandler can set it. connect() sets CONNECTING, and the handler
  // later sets CONNECTED or DISCONNECTED.
  int connectionState = BluetoothProfile.STATE_DISCONNECTED;

  // Package-private: the handler calls discoverServices on it and closes it through close(). It is
  // null whenever no connection object exists.
  BluetoothGatt bluetoothGatt;
  private String deviceAddress;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothManager bluetoothManager;
  // Holds the hex text of one value at a time and is replaced after each broadcast.
  private StringBuffer dataBuffer = new StringBuffer("");

  public static final UUID serviceUuid = UUID.fromString(GattUuids.SERVICE_UUID);
  // Only the characteristic with this UUID gets its notification descriptor written in
  // setCharacteristicNotification.
  public static final UUID characteristicUuid = UUID.fromString(GattUuids.CHARACTERISTIC_UUID);

  // The same callback instance is passed to every connectGatt call, so every connection reports to
  // this service.
  private final BluetoothGattCallback gattCallback = new GattEventHandler(this);
  private final IBinder binder = new LocalBinder(this);

  // Turns the characteristic's bytes into uppercase hex with the spaces stripped, so {0x1A, 0x05}
  // becomes "1A05". It sends that text with the characteristic's UUID under the two extra keys. A
  // null or empty value sends nothing.
  void broadcastData(String action, BluetoothGattCharacteristic characteristic) {
	  Intent intent = new Intent(action);
	  byte[] contents=characteristic.getValue();
	  if (contents==null || contents.length<=0){
		  return;
	  }
	  for(byte b:contents){
		  dataBuffer.append(String.format("%02X ",b));
	  }
	  intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", dataBuffer.toString().replace(" ", ""));
	  intent.putExtra("com.example.bluetooth.le.EXTRA_DATA_CHARACTERISTIC",characteristic.getUuid().toString());
	  sendBroadcast(intent);
	  // Replacing the buffer after sending keeps this value's hex out of the next broadcast.
	  dataBuffer = new StringBuffer("");
  }
  final void broadcastAction(String action)
  {
    sendBroadcast(new Intent(action));
  }

  // The value to send must already be set on the characteristic before this is called.
  public void writeCharacteristic(BluetoothGattCharacteristic characteristic)
  {
    if ((this.bluetoothAdapter == null) || (this.bluetoothGatt == null))
    {
      Log.w(TAG, "BluetoothAdapter not initialized");
      return;
    }
    this.bluetoothGatt.writeCharacteristic(characteristic);
  }

  public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
  {
    if ((this.bluetoothAdapter == null) || (this.bluetoothGatt == null))
    {
      Log.w(TAG, "BluetoothAdapter not initialized");
      return;
    }
    // This enables local delivery of changes to onCharacteristicChanged.
    this.bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    // Only the breathalyzer's characteristic gets its client config descriptor written, which
    // turns the device's notifications on.
    if (characteristicUuid.equals(characteristic.getUuid()))
    {
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
      // The value must be set first, because writeDescriptor sends the descriptor's current value.
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      this.bluetoothGatt.writeDescriptor(descriptor);
    }
  }

  // Must succeed before connect, disconnect, writes or notifications, because each of them returns
  // early while the adapter is null. The manager is fetched once and kept, but the adapter is
  // fetched again on every call.
  public boolean initialize()
  {
    boolean bool = true;
    if (this.bluetoothManager == null)
    {
      this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      if (this.bluetoothManager == null)
      {
        Log.e(TAG, "Unable to initialize BluetoothManager.");
        return false;
      }
    }
    this.bluetoothAdapter = this.bluetoothManager.getAdapter();
    if (this.bluetoothAdapter == null)
    {
      Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
      bool = false;
    }
    return bool;
  }

  // Returns true once an attempt has started, not once connected. The outcome arrives later as
  // ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
  public boolean connect(String address)
  {
    boolean bool = true;
    if ((this.bluetoothAdapter == null) || (address == null))
    {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return false;
    }
    // With the same address and a gatt still held, the old gatt is reconnected. After a remote
    // disconnect the handler has already cleared the gatt, so this path is skipped and a new gatt
    // is made.
    if ((this.deviceAddress != null) && (address.equals(this.deviceAddress)) && (this.bluetoothGatt != null))
    {
      Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
      if (this.bluetoothGatt.connect())
        this.connectionState = BluetoothProfile.STATE_CONNECTING;
      else
        bool = false;
      return bool;
    }
    BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
    if (device == null)
    {
      Log.w(TAG, "Device not found.  Unable to connect.");
      return false;
    }
    // Another device's gatt is closed before it is replaced. autoConnect is false, so this tries
    // once directly and does not wait for the device to appear.
    close();
    this.bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
    Log.d(TAG, "Trying to create a new connection.");
    this.deviceAddress = address;
    this.connectionState = BluetoothProfile.STATE_CONNECTING;

    return bool;
  }

  // Only requests the disconnect. The gatt is closed later, when the handler sees
  // STATE_DISCONNECTED.
  public void disconnect()
  {
    if ((this.bluetoothAdapter == null) || (this.bluetoothGatt == null))
    {
      Log.w(TAG, "BluetoothAdapter not initialized");
      return;
    }
    this.bluetoothGatt.disconnect();
  }

  // The gatt field is cleared after close, so connect() opens a new connection instead of reusing a
  // closed object.
  public void close()
  {
    if (this.bluetoothGatt == null)
      return;
    this.bluetoothGatt.close();
    this.bluetoothGatt = null;
  }

  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  // Closing here means the connection does not outlive the clients' binding.
  public boolean onUnbind(Intent intent)
  {
    close();
    return super.onUnbind(intent);
  }

  // Returns null before connect() or after close(). The list holds discovered services only after
  // ACTION_GATT_SERVICES_DISCOVERED.
  public List getSupportedGattServices()
  {
    if (this.bluetoothGatt == null)
      return null;
    return this.bluetoothGatt.getServices();
  }
}
