/*
 * Routes broadcast intents into MainActivity state. It handles GATT connection, disconnection,
 * service discovery and data arrival from the Bluetooth LE service, plus wired headset plug
 * events. Each branch reads or writes the fields and methods of the activity passed to the
 * constructor. Received data is queued on the activity's pending list, and the reported
 * characteristic becomes the device UUID, which SendCommandRunnable needs before it sends
 * anything.
 */
package com.obroria.alcohol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.TestState;

class GattBroadcastReceiver extends BroadcastReceiver {

    final MainActivity activity;

    GattBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            // A live connection ends scanning: the flag is cleared and the LE scan that uses the
            // activity's callback is stopped.
            activity.scanning = false;
            activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                .equals(action)) {
            activity.selectDeviceState(0);
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                .equals(action)) {
            activity.onServicesDiscovered(activity.bleService.getSupportedGattServices());
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
                .equals(action)) {

            // Appended at the tail, so queued entries keep their arrival order.
            activity.pendingList.addLast(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));

            DebugLog.log(MainActivity.logTag,
                    "recive--------------------------command=" + intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
            // Records the characteristic that sent the data, and SendCommandRunnable later uses it
            // as the target UUID.
            activity.alcoholDevice.setUuid(
                    intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA_CHARACTERISTIC"));
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

            // An unplug (state 0, also the default when the extra is missing) resets to unknown
            // only when Bluetooth is not the active type. An unplug while on Bluetooth matches
            // neither branch and is ignored.
            if (MainActivity.deviceType != ConnectType.Bluetooth && intent.getIntExtra("state", 0) == 0) {
                MainActivity.deviceType = ConnectType.UNKNOW;
                activity.measureStatus = TestState.UNKNOW;
                activity.broadcastDeviceType(HomeFragment.ACTION_DEVICE_TYPE_AUDIO, MainActivity.deviceType);
                activity.selectDeviceState(1);

                // 暂停测定
                activity.pauseDetection();
            } else if (intent.getIntExtra("state", 0) == 1) {

                // When switching from Bluetooth to the plugged device, the Bluetooth service is
                // released first.
                if (MainActivity.deviceType == ConnectType.Bluetooth && MainActivity.deviceType != ConnectType.Audio) {
                    activity.releaseService();
                }

                MainActivity.deviceType = ConnectType.Audio;

                // Records when audio mode began, before the detector starts.
                activity.resultMillis = System.currentTimeMillis();

                activity.broadcastDeviceType(HomeFragment.ACTION_DEVICE_TYPE_AUDIO, MainActivity.deviceType);
                activity.selectDeviceState(1);

                // The detector starts first, then the plugged-in device is listened to.
                activity.startDetector();
                // 继续测定
                activity.resumeDetection();
            }

        }

    }

}
