/*
 * Robolectric tests of the Bluetooth LE breathalyzer. BleBreathalyzer simulates the device with a
 * given battery level and reading, and Phone connects it or starts the activity alone. The tests
 * cover a full test and its display, storage and menu values, the zero threshold, low battery, a
 * refused or missing blow and the timeout. They also cover disconnecting and reconnecting, pausing
 * during discovery, and a refused sync. The reconnect helper waits for scanning to restart before
 * the device advertises again, since an advertisement sent earlier would find no scanner.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.device.BleBreathalyzer;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.util.TestState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private static final String MAC = "00:11:22:33:44:55";
	private MainActivity main;
	private BleBreathalyzer device;

	/**
	 * Phone.connect brings up a connected activity, and the activity is then taken from Phone's
	 * controller.
	 */
	private void connect(int battery, int reading) {
		device = Phone.connect(battery, reading);
		main = Phone.controller.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The device goes away; the same breathalyzer, or another with the same MAC, comes back. */
	private void reconnect(BleBreathalyzer again) {
		device.disconnect();
		device = again;
		// Scanning must have restarted, seen as a registered LE scan callback, before advertise()
		// is called.
		assertTrue(Phone.runUntil(5000, () -> main.disconnectLayout.getVisibility() == View.VISIBLE
				&& !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
		device.advertise();
		assertTrue(Phone.runUntil(20000, () -> main.readyLayout.getVisibility() == View.VISIBLE && main.commandState == 0));
	}

	private static String note(InputPopupWindow popup) {
		return ((TextView) popup.getContentView().findViewById(R.id.pupNote)).getText().toString();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void scannedDeviceTestsShowsStoresAndChartsResult() {
		// Battery 90 and reading 80 give the "0.080", "90%", stored 80 and 5 h 0 min asserted
		// below.
		connect(90, 80);
		assertEquals(View.VISIBLE, main.readyLayout.getVisibility());
		// The device id is the MAC's twelve hex digits without colons.
		assertEquals("112233445566", main.alcoholDevice.getDeviceId());
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(5000, () -> main.findViewById(R.id.home_layAocoholResult).getVisibility() == View.VISIBLE));
		assertEquals("0.080", text(R.id.home_txtAocoholResultValue));
		assertEquals(main.getString(R.string.setting_units_BAI), text(R.id.home_txtAocoholResultValueUnit));
		assertEquals("5" + main.getString(R.string.test_hours) + " 0" + main.getString(R.string.test_mins),
				text(R.id.home_estimated_zero_value));
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select alcohol_value from alcoholtest where device_mac=?", new String[] { MAC });
		assertTrue(c.moveToFirst());
		assertEquals(80, c.getInt(0));
		c.close();
		View menu = main.menuFragment.getView();
		assertEquals("90%", ((TextView) menu.findViewById(R.id.menu_txtBattery)).getText().toString());
		assertEquals("0.080" + main.getString(R.string.setting_units_BAI),
				((TextView) menu.findViewById(R.id.menu_txtAlcoholValue)).getText().toString());
	}

	@Test
	public void readingsOfEightOrLessCountAsZero() {
		// 8 is the boundary: the activity must show 0.000 for it.
		connect(90, 8);
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(5000, () -> main.findViewById(R.id.home_layAocoholResult).getVisibility() == View.VISIBLE));
		assertEquals("0.000", text(R.id.home_txtAocoholResultValue));
	}

	@Test
	public void lowBatteryGivesPopupInsteadOfTestAndLaterTimeoutSaysTimeout() {
		connect(15, 80);
		main.findViewById(R.id.home_layAnim).performClick();
		// Lets the tap be handled, so that the popup has appeared before it is checked.
		Phone.run(300);
		assertTrue(main.warningPopup.isShowing());
		assertEquals(main.getString(R.string.ble_battery_low), note(main.warningPopup));
		// The battery check stops the test before it starts.
		assertNotEquals(TestState.START, main.measureStatus);
		main.warningPopup.dismiss();
		// Charged again, the user blows too late: the warning is the timeout's, not the battery's.
		reconnect(new BleBreathalyzer(MAC, "112233445566", 90, 80));
		device.blow = BleBreathalyzer.Blow.NONE;
		// Shortens the wait for a blow so that the timeout falls inside the 4000 ms wait below.
		MainActivity.timeoutMillis = 1000;
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(4000, () -> main.measureStatus == TestState.TIMEOUT));
		// Lets the popup's note be set after the state changes to TIMEOUT.
		Phone.run(100);
		assertEquals(main.getString(R.string.main_alcohol_blow_timeout), note(main.warningPopup));
	}

	@Test
	public void refusedTestGivesInterruptedPopup() {
		connect(90, 80);
		device.blow = BleBreathalyzer.Blow.REFUSED;
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(3000, () -> main.interruptPopup != null && main.interruptPopup.isShowing()));
	}

	@Test
	public void noBlowTimesOut() {
		connect(90, 80);
		device.blow = BleBreathalyzer.Blow.NONE;
		MainActivity.timeoutMillis = 1000;
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(4000, () -> main.warningPopup != null && main.warningPopup.isShowing()));
		assertEquals(TestState.TIMEOUT, main.measureStatus);
	}

	@Test
	public void disconnectReturnsToDisconnectedLayoutAndDeviceReconnects() {
		connect(90, 80);
		device.disconnect();
		// Lets the disconnect callback be handled before the layouts are checked.
		Phone.run(300);
		assertEquals(View.VISIBLE, main.disconnectLayout.getVisibility());
		assertEquals(View.GONE, main.readyLayout.getVisibility());
		reconnect(device);
	}

	@Test
	public void pausedWhileDeviceIsFoundThenPausedAgainWhenIdle() {
		main = Phone.start();
		// The user opens another screen while the breathalyzer is being found.
		Phone.controller.pause();
		device = new BleBreathalyzer(MAC, "112233445566", 90, 80);
		// Discovery must be under way, shown by a registered LE scan callback, before the device
		// advertises.
		assertTrue(Phone.runUntil(3000, () -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
		device.advertise();
		assertTrue(Phone.runUntil(3000, () -> MainActivity.bleStatus == 1));
		Phone.controller.resume();
		// Never connected, the app gives the device up and is idle again; then it is paused again.
		assertTrue(Phone.runUntil(30000, () -> MainActivity.bleStatus == 0));
		Phone.controller.pause();
		Phone.controller.resume();
		// After the second pause and resume, scanning must start again so that the device can be
		// found.
		assertTrue(Phone.runUntil(8000, () -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
		device.advertise();
		// A battery level of 90 shows that the device has connected and synced.
		assertTrue(Phone.runUntil(20000, () -> MainActivity.batteryLevel == 90));
		// Coming back to the screen leaves one registration of the UI receiver, so a tap is one test.
		assertEquals(1, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getBroadcastReceiver() == main.uiReceiver).count());
	}

	@Test
	public void refusedSyncLeavesDeviceDisconnected() {
		main = Phone.start();
		// A battery count of 261 has a high byte of 1, which the sync reads as refused.
		device = new BleBreathalyzer(MAC, "112233445566", 261, 80);
		// Lets the activity start scanning before the device advertises.
		Phone.run(200);
		device.advertise();
		assertTrue(Phone.runUntil(15000, () -> main.commandState == 400));
		Phone.run(500);
		assertTrue(!MainActivity.connected);
		assertEquals(View.VISIBLE, main.disconnectLayout.getVisibility());
	}
}
