/*
 * Robolectric tests of the device list in settings. Rows come from AlcoholDeviceProvider, and the
 * list is reached through the side menu's third entry. The radio button stores the default
 * device's MAC. A row click refuses edits in the default working mode. With setting_device_mode
 * "00", it opens a popup that sends the edited id to the connected device and stores it. The
 * letters of an id are kept as their hex ASCII codes: "ABCD1234" becomes "414243441234", and "AB"
 * is padded to "414200000000".
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholDeviceProvider;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.device.BleBreathalyzer;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.util.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private static final String MAC = "AA:BB:CC:DD:EE:FF";
	private MainActivity main;

	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * The activity must already be running, whether from Phone.start or Phone.connect. Position 2
	 * opens the device list. Phone.run then lets the screen change take effect before the list is
	 * looked up.
	 */
	private ListView openDeviceList() {
		main = Phone.controller.get();
		main.toggle();
		ListView entries = (ListView) main.menuFragment.getView().findViewById(R.id.menu_lv);
		entries.performItemClick(entries.getChildAt(2), 2, 2);
		Phone.run(300);
		return (ListView) main.findViewById(R.id.setting_bluetooth);
	}

	/**
	 * Writes straight to the database through the context constructor, before any activity exists.
	 * The stored "414243441234" shows as "ABCD1234".
	 */
	private void knownDevice() {
		AlcoholDevice device = new AlcoholDevice(RuntimeEnvironment.getApplication());
		device.setMac(MAC);
		device.setDeviceId("414243441234");
		device.setStatus(2);
		device.setLastTime("1700000000000");
		new AlcoholDeviceProvider(RuntimeEnvironment.getApplication()).insertDevice(device);
	}

	@Test
	public void knownDevicesShowAndTheRadioPicksTheDefault() {
		// The row is inserted before the activity starts, so the list shows it when it first
		// loads.
		knownDevice();
		Phone.start();
		ListView list = openDeviceList();
		View row = list.getChildAt(0);
		assertEquals("ABCD1234", ((TextView) row.findViewById(R.id.deviceId)).getText().toString());
		assertEquals(MAC, ((TextView) row.findViewById(R.id.deviceMac)).getText().toString());
		// Picking the radio stores the MAC under setting_alcohol_device_mac and confirms with a
		// toast naming the id.
		row.findViewById(R.id.deviceSelect).performClick();
		assertEquals(MAC, SettingsStore.getString(main, "setting_alcohol_device_mac", ""));
		assertEquals(main.getString(R.string.setting_bluetooth_selected) + "ABCD1234", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void workingModeRefusesToEditTheId() {
		knownDevice();
		Phone.start();
		ListView list = openDeviceList();
		// The mode was never set, so the default working mode refuses the edit.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(main.getString(R.string.setting_mode_working_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void factoryModeSendsTheEditedIdToTheConnectedDeviceAndStoresIt() {
		// Mode "00" must be stored before the activity starts.
		SettingsStore.putString(RuntimeEnvironment.getApplication(), "setting_device_mode", "00");
		BleBreathalyzer device = Phone.connect(90, 80);
		ListView list = openDeviceList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText id = (EditText) popup.getContentView().findViewById(R.id.pupContent);
		// Only the last four characters are checked; they are the connected id's last four digits.
		assertEquals("5566", id.getText().toString().substring(4));
		id.setText("ABCD1234");
		popup.getContentView().findViewById(R.id.pupSubmit).performClick();
		// The new id reaches the simulated device first, then the activity's copy, then the
		// device's row under the connected MAC.
		assertTrue(Phone.runUntil(5000, () -> "414243441234".equals(device.getAddress())));
		assertTrue(Phone.runUntil(3000, () -> "414243441234".equals(main.alcoholDevice.getDeviceId())));
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select device_id from alcoholdevice where device_mac=?", new String[] { "00:11:22:33:44:55" });
		assertTrue(c.moveToFirst());
		assertEquals("414243441234", c.getString(0));
		c.close();
	}

	@Test
	public void idShorterThanFourCharactersIsPaddedWithZeros() {
		SettingsStore.putString(RuntimeEnvironment.getApplication(), "setting_device_mode", "00");
		BleBreathalyzer device = Phone.connect(90, 80);
		ListView list = openDeviceList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.pupContent)).setText("AB");
		popup.getContentView().findViewById(R.id.pupSubmit).performClick();
		// "AB" becomes 4142, the two missing letters become 0000, and the empty digit part becomes
		// 0000.
		assertTrue(Phone.runUntil(5000, () -> "414200000000".equals(device.getAddress())));
	}
}
