package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.device.BleBreathalyzer;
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

	private void connect(int battery, int reading) {
		device = Phone.connect(battery, reading);
		main = Phone.controller.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void scannedDeviceTestsShowsStoresAndChartsResult() {
		connect(90, 80);
		assertEquals(View.VISIBLE, main.readyLayout.getVisibility());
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
		connect(90, 8);
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(5000, () -> main.findViewById(R.id.home_layAocoholResult).getVisibility() == View.VISIBLE));
		assertEquals("0.000", text(R.id.home_txtAocoholResultValue));
	}

	@Test
	public void lowBatteryGivesPopupInsteadOfTest() {
		connect(15, 80);
		main.findViewById(R.id.home_layAnim).performClick();
		Phone.run(300);
		assertTrue(main.uiPanelOne.isShowing());
		assertNotEquals(TestState.START, main.measureStatus);
	}

	@Test
	public void refusedTestGivesInterruptedPopup() {
		connect(90, 80);
		device.blow = BleBreathalyzer.Blow.REFUSED;
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(3000, () -> main.uiPanelTwo != null && main.uiPanelTwo.isShowing()));
	}

	@Test
	public void noBlowTimesOut() {
		connect(90, 80);
		device.blow = BleBreathalyzer.Blow.NONE;
		MainActivity.timeoutMillis = 1000;
		main.findViewById(R.id.home_layAnim).performClick();
		assertTrue(Phone.runUntil(4000, () -> main.uiPanelOne != null && main.uiPanelOne.isShowing()));
		assertEquals(TestState.TIMEOUT, main.measureStatus);
	}

	@Test
	public void disconnectReturnsToDisconnectedLayout() {
		connect(90, 80);
		device.disconnect();
		Phone.run(300);
		assertEquals(View.VISIBLE, main.disconnectLayout.getVisibility());
		assertEquals(View.GONE, main.readyLayout.getVisibility());
	}

	@Test
	public void refusedSyncLeavesDeviceDisconnected() {
		main = Phone.start();
		// A battery count of 261 has a high byte of 1, which the sync reads as refused.
		device = new BleBreathalyzer(MAC, "112233445566", 261, 80);
		Phone.run(200);
		device.advertise();
		assertTrue(Phone.runUntil(15000, () -> main.commandState == 400));
		Phone.run(500);
		assertTrue(!MainActivity.connected);
		assertEquals(View.VISIBLE, main.disconnectLayout.getVisibility());
	}
}
