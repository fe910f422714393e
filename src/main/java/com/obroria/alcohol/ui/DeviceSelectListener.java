/*
 * Handles a click on a row's radio button. It saves the MAC from the button's tag as the chosen
 * device and toasts the chosen id. It then redraws the list so only the matching row stays
 * checked.
 */
package com.obroria.alcohol.ui;

import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.ToastUtil;

/**
 * 设置默认设备的事件监听
 */
class DeviceSelectListener implements View.OnClickListener {

    final DeviceListAdapter adapter;

    DeviceSelectListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Concatenation turns a null tag into the text "null", which the adapter reads as no
        // selection.
        String mac = "" + view.getTag();
        SettingsStore.putString(adapter.listView.context, "setting_alcohol_device_mac", mac);
        for (AlcoholDevice device : adapter.listView.devices) {
            if (mac.equals(device.getMac()) && device.getDeviceId().length() > 11) {
                String alertMsg = adapter.listView.context.getString(R.string.setting_bluetooth_selected)
                        + (HexUtil.hexToString(device.getDeviceId().substring(0, 8)) + device.getDeviceId().substring(8)).substring(0, 8);
                ToastUtil.showMessage(adapter.listView.context, alertMsg);
            }
        }
        view.setFocusable(false);
        // Rebinding every row unchecks the one selected before.
        adapter.notifyDataSetChanged();
    }
}
