/*
 * Caches one row's id, MAC, select and status widgets; stored as the row's tag so recycled rows
 * skip findViewById.
 */
package com.obroria.alcohol.ui;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 列表里面的控件集合
 */
class DeviceViewHolder {

    final DeviceListView listView;
    TextView deviceIdView;
    TextView macView;
    RadioButton selectButton;
    TextView statusView;

    DeviceViewHolder(DeviceListView view) {
        this.listView = view;
    }
}
