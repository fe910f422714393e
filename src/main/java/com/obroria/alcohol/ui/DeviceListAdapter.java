/*
 * Backs the device list with the list view's devices collection, one row per device, using the
 * position as the item id. getView recycles rows through a DeviceViewHolder kept in the row's tag.
 * It checks the radio button of the device whose MAC is saved in settings and shows the device id
 * partly hex-decoded. Every radio button shares one DeviceSelectListener, which learns its row
 * from the MAC stored in the button's tag.
 */
package com.obroria.alcohol.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.SettingsStore;

/**
 * ListView的数据适配器
 */
class DeviceListAdapter extends BaseAdapter {

    final DeviceListView listView;
    private LayoutInflater inflater;
    private DeviceViewHolder holder;
    private View.OnClickListener clickListener = new DeviceSelectListener(this);

    public DeviceListAdapter(DeviceListView view) {
        this.listView = view;
        inflater = LayoutInflater.from(view.context);
    }

    @Override
    public int getCount() {
        return listView.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return listView.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlcoholDevice device = listView.devices.get(position);
        // "null" is the fallback when no device MAC has been saved, and the checks below treat it
        // as nothing selected.
        String savedMac = SettingsStore.getString(listView.context, "setting_alcohol_device_mac", "null");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_listview_item, null);
            holder = new DeviceViewHolder(listView);
            holder.deviceIdView = convertView.findViewById(R.id.deviceId);
            holder.macView = convertView.findViewById(R.id.deviceMac);
            holder.selectButton = convertView.findViewById(R.id.deviceSelect);
            holder.statusView = convertView.findViewById(R.id.deviceStatus);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        // The shared listener reads this tag, so it has to be reset on every bind, recycled rows
        // included.
        holder.selectButton.setTag(device.getMac());
        holder.selectButton.setOnClickListener(clickListener);
        if (!"null".equals(savedMac) && savedMac.equals(device.getMac())) {
            holder.selectButton.setChecked(true);
        } else if ("null".equals(savedMac) && device.getStatus() == 2) {
            holder.selectButton.setChecked(true);
        } else {
            holder.selectButton.setChecked(false);
        }
        // Keeps the radio button from taking focus, so the row itself still receives list item
        // clicks.
        holder.selectButton.setFocusable(false);
        // Ids of 12 or more characters show their first 8 characters hex-decoded, followed by the
        // rest as stored; shorter ids are shown raw.
        if (device.getDeviceId().length() >= 12) {
            String deviceId = HexUtil.hexToString(device.getDeviceId().substring(0, 8)) + device.getDeviceId().substring(8);
            holder.deviceIdView.setText(deviceId);
        } else {
            holder.deviceIdView.setText(device.getDeviceId());
        }
        holder.macView.setText(device.getMac());
        holder.statusView.setText(device.getLastTime());
        return convertView;
    }
}
