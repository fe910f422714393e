/*
 * Stand-in for the Bluetooth LE breathalyzer, a device, on Robolectric's Bluetooth host
 * (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt). It advertises to the
 * running LE scans, takes the connection, offers one GATT service whose characteristic reads and
 * notifies once the app has enabled it through its client config descriptor (a closed gatt client
 * hears nothing more, as on Android), and answers every frame the app writes with a frame built
 * from that request:
 * 68, its 6-byte address, 68, control, length, data (a zero byte, the 2-byte identifier, the
 * value), checksum, 16. Its MAC, address, battery level and reading are given by the run.
 */
package com.obroria.alcohol.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.obroria.alcohol.ble.GattUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class BleBreathalyzer extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** How the user blows after the test command: normally, refused by the device, or not at all. */
    public enum Blow { NORMAL, REFUSED, NONE }

    public Blow blow = Blow.NORMAL;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private String address;
    private final int battery;
    public int reading;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private String received = "";
    private boolean notifying;

    public BleBreathalyzer(String mac, String address, int battery, int reading) {
        this.device = adapter.getRemoteDevice(mac);
        this.address = address;
        this.battery = battery;
        this.reading = reading;
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    public String getAddress() {
        return address;
    }

    /** Every LE scan running now sees the device once. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The device switches off or goes out of range. */
    public void disconnect() {
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(GattUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notifying = false;
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        // The link comes up after connectGatt has returned, as a radio's does.
        new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(gatt,
                BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (!shadowOf(g).isClosed()) {
            app.onConnectionStateChange(g, status, newState);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    /** A write reached the device: frames may come in pieces, so they are joined until complete. */
    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        StringBuilder hex = new StringBuilder(received);
        for (byte b : c.getValue()) {
            hex.append(String.format("%02X", b));
        }
        received = hex.toString();
        if (received.isEmpty()) {
            return;
        }
        if (!received.startsWith("68")) {
            // The handshake: the device makes itself known with its address.
            received = "";
            notify("81", "0001", "");
            return;
        }
        int n = received.length();
        if (n < 26 || !received.endsWith("16")
                || !checksum(received.substring(0, n - 4)).equals(received.substring(n - 4, n - 2))) {
            return;
        }
        String frame = received;
        received = "";
        answer(frame);
    }

    private void answer(String frame) {
        String control = String.format("%02X", Integer.parseInt(frame.substring(16, 18), 16) | 0x80);
        String request = frame.substring(20, 26);
        if ("000490".equals(request)) {
            notify(control, "0490", String.format("%02X%02X", battery & 0xFF, battery >> 8));
        } else if ("000290".equals(request)) {
            if (blow == Blow.REFUSED) {
                notify(control, "0290", "03");
            } else if (blow == Blow.NORMAL) {
                notify(control, "0290", "01");
                notify(control, "0290", "05");
                notify(control, "0390", String.format("%02X%02X", reading & 0xFF, reading >> 8));
            }
        } else {
            if ("0002FF".equals(request)) {
                // A new id: from now on the device answers from that address.
                address = frame.substring(26, 38);
            }
            notify(control, frame.substring(22, 26), "");
        }
    }

    private void notify(String control, String identifier, String value) {
        if (!notifying) {
            return;
        }
        String data = "00" + identifier + value;
        String body = "68" + address + "68" + control + String.format("%02X", data.length() / 2) + data;
        String frame = body + checksum(body) + "16";
        byte[] bytes = new byte[frame.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
        }
        characteristic.setValue(bytes);
        // Only the two-argument callback is called here; Android 13 and later call the
        // three-argument one, whose default passes on to this.
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** Low byte of the sum of all bytes, as two hex digits. */
    private static String checksum(String hex) {
        int sum = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return String.format("%02X", sum & 0xFF);
    }
}
