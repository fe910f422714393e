package com.obroria.alcohol.ui;

import com.obroria.alcohol.activity.MainActivity;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.util.HexUtil;

/**
 * 修改设备ID的输入框回调类
 */
class DeviceIdUpdater implements InputCallback {

    final DeviceListView listView;
    private final AlcoholDevice device;
    private final int position;

    DeviceIdUpdater(DeviceListView view, AlcoholDevice device, int index) {
        this.listView = view;
        this.device = device;
        this.position = index;
    }

    @Override
    public void onInput(String input) {
        // The first 4 characters of the trimmed input (all of it, if shorter) are hex-encoded and
        // the rest is kept as typed; padWithZeros fills the id up to 12 characters.
        int split = Math.min(4, input.trim().length());
        String encodedId = HexUtil.stringToHex(input.trim().substring(0, split)) + input.trim().substring(split);
        device.setDeviceId(listView.padWithZeros(encodedId));
        listView.broadcastDevice(MainActivity.actionDeviceId, device);
        // Replacing in place keeps the edited device at its original row position.
        listView.devices.remove(position);
        listView.devices.add(position, device);
        listView.adapter.notifyDataSetChanged();
    }
}
