/*
 * A list of stored devices, queried asynchronously through DeviceQueryHandler from
 * AlcoholDeviceProvider and shown by DeviceListAdapter. Tapping a status-2 device opens an
 * InputPopupWindow to edit its id, with DeviceIdUpdater as the callback. When the
 * "setting_device_mode" setting is "01", a toast is shown instead. broadcastDevice sends
 * MainActivity.actionBroadcast intents carrying an action type and a device.
 */
package com.obroria.alcohol.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.activity.MainActivity;
import com.obroria.alcohol.db.AlcoholDeviceProvider;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.ToastUtil;

import java.util.LinkedList;

/**
 * 设备列表控件
 */
public class DeviceListView extends ListView implements AdapterView.OnItemClickListener {

	LinkedList<AlcoholDevice> devices;
	DeviceListAdapter adapter;
	Context context;
	private InputPopupWindow popup;

	public DeviceListView(Context context) {
		super(context);
		initList(context);
	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initList(context);
	}

	public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initList(context);
	}

	/**
	 * The adapter must exist before reloadDevices, which notifies it.
	 */
	private void initList(Context context) {
		this.context = context;
		devices = new LinkedList<AlcoholDevice>();
		adapter = new DeviceListAdapter(this);
		reloadDevices(); // 重新加载数据源并显示
		setAdapter(adapter);
		setOnItemClickListener(this);
	}
	
	final void broadcastDevice(String action , AlcoholDevice device) {
		Intent intent = new Intent(MainActivity.actionBroadcast);
		intent.putExtra("type", action);
		intent.putExtra("value", device);
		context.sendBroadcast(intent);
	}

	/**
	 * Pads on the right to 12 characters: "A1B2" gets eight "0"s; longer input is returned
	 * unchanged, and null throws.
	 */
	public String padWithZeros(String mac) {
		if (mac.length() < 12) {
			int length = 12 - mac.length();
			for (int i = 0; i < length; i++) {
				mac += "0";
			}
			return mac;
		} else {
			return mac;
		}
	}

	/** 清空设备列表，重新查询全部设备 */
	public void reloadDevices() {
		devices.clear();
		devices.clone();
		devices = new LinkedList<AlcoholDevice>();
		adapter.notifyDataSetChanged();
		String[] projection = new String[] { "device_mac",
				"device_uuid", "device_id",
				"device_status", "last_time" };
		DeviceQueryHandler query = new DeviceQueryHandler(this,
				context.getContentResolver());
		// Rows with a non-null mac come back sorted by status and then last time, after this
		// method returns.
		query.startQuery(
				0,
				null,
				AlcoholDeviceProvider.CONTENT_URI,
				projection,
				"device_mac is not null",
				null,
				"device_status, last_time");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The tapped position indexes devices directly, so the list must match the adapter's
		// order.
		AlcoholDevice device = devices.get(position);
		// Any open popup is closed first, so only one edit window is open at a time.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		// The default is "01", so editing stays blocked until the setting holds another value.
		if ("01".equals(SettingsStore.getString(
				context, "setting_device_mode",
				"01"))) {
			ToastUtil.showMessage(context, context
					.getString(R.string.setting_mode_working_alert));
		} else {
			if (device.getStatus() == 2) {
				popup = new InputPopupWindow(context, view, 3,
						getResources().getString(
								R.string.popupwindow_note), getResources()
								.getString(
										R.string.activity_popup_device_input_id));
				// The id field takes at most 8 characters.
				popup.setMaxLength(8);
				// The first 8 hex digits of the device id go through HexUtil.hexToString and the
				// rest is added as is, as DeviceListAdapter shows it.
				popup.setInputText(HexUtil.hexToString(device.getDeviceId()
						.substring(0, 8))
						+ device.getDeviceId().substring(8));
				popup.setInputCallback(new DeviceIdUpdater(this,
						device, position));
				popup.show();
			}
		}
	}
}
