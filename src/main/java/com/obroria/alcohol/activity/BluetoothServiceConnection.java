package com.obroria.alcohol.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.obroria.alcohol.service.LocalBinder;

/**
 * Binds the BLE service and connects to the stored device address.
 */
class BluetoothServiceConnection implements ServiceConnection {

    final MainActivity activity;

    BluetoothServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName,
            IBinder service) {
        activity.bleService = ((LocalBinder) service)
                .getService();
        // On failure the activity finishes and no connection is tried.
        if (!activity.bleService.initialize()) {
            Log.e(MainActivity.logTag, "Unable to initialize Bluetooth");
            activity.finish();
            return;
        }
        // Connects to the scanned device's MAC once the service is bound.
        activity.bleService.connect(activity.alcoholDevice.getMac());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Cleared so later code does not use a service that has been unbound.
        activity.bleService = null;
    }

}
