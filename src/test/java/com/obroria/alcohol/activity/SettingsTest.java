/*
 * Exercises the settings screen, opened as menu entry 2, through its controls, and checks what
 * SettingsStore holds afterwards. Spinner choices pass through Phone.run so their selection
 * callbacks and any confirmation popup happen before checks. Popups are answered through their
 * submit or cancel buttons. Other tests cover results with saving turned off, clearing every
 * record, and rebuilding the view.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholDeviceProvider;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.ui.ChartViewRight;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity main;

	@Before
	public void setUp() {
		main = Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private void openSettings() {
		main.toggle();
		ListView entries = (ListView) main.menuFragment.getView().findViewById(R.id.menu_lv);
		entries.performItemClick(entries.getChildAt(2), 2, 2);
		// 200 ms lets the screen switch and its controls fill in.
		Phone.run(200);
	}

	private void select(int spinner, int position) {
		((Spinner) main.findViewById(spinner)).setSelection(position);
		Phone.run(200);
	}

	private void answerPopup(int button) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		Phone.run(100);
	}

	private void slideToOff(int id) {
		View slide = main.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// A down and up at the control's top-left corner, expected to turn the slide off.
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The settings view built again, as for a configuration change. */
	private void rebuildSettings() {
		Fragment settings = main.getFragmentManager().findFragmentById(R.id.fragment_main);
		// Detaching then attaching tears down and builds the fragment's view again.
		main.getFragmentManager().beginTransaction().detach(settings).commitNow();
		main.getFragmentManager().beginTransaction().attach(settings).commitNow();
		Phone.run(200);
	}

	private int setting(String key) {
		// -1 stands for a key that was never written.
		return SettingsStore.getInt(main, key, -1);
	}

	@Test
	public void eachControlStoresItsChoice() {
		openSettings();
		main.findViewById(R.id.setting_modeFactory).performClick();
		assertEquals("00", SettingsStore.getString(main, "setting_device_mode", ""));
		slideToOff(R.id.slidebuttonDate);
		assertFalse(SettingsStore.getBoolean(main, "setting_save_data", true));
		slideToOff(R.id.slidebuttonSmart);
		assertFalse(SettingsStore.getBoolean(main, "setting_smart_line", true));
		select(R.id.spinnerLgealLimit, 7);
		// The limit spinner and the unit spinner store under the keys "20" and "2100".
		assertEquals(7, setting("20"));
		select(R.id.spinnerUnitKNumber, 3);
		assertEquals(3, setting("2100"));
		main.findViewById(R.id.radioButtonExact).performClick();
		assertEquals("2", SettingsStore.getString(main, HexCommands.patternKey, ""));
	}

	@Test
	public void unitAsksFirstAndCancelPutsTheOldUnitBack() {
		openSettings();
		select(R.id.spinnerUnit, 6);
		// Cancelling the unit popup moves the spinner back to 0 and writes nothing.
		answerPopup(R.id.pupCancel);
		assertEquals(0, ((Spinner) main.findViewById(R.id.spinnerUnit)).getSelectedItemPosition());
		assertEquals(-1, setting("mg/100mL"));
		select(R.id.spinnerUnit, 6);
		// The same choice confirmed stores 6.
		answerPopup(R.id.pupSubmit);
		assertEquals(6, setting("mg/100mL"));
	}

	@Test
	public void confirmedCountryWithoutItsOwnLimitSetsTheDefaultLimit() {
		openSettings();
		select(R.id.spinnerLgealLimitCountry, 1);
		answerPopup(R.id.pupSubmit);
		// Country 1 stores under key "" and brings the limit to position 5, both stored and shown,
		// with the matching entry of legalLimits.
		assertEquals(1, setting(""));
		assertEquals(5, setting("20"));
		assertEquals(5, ((Spinner) main.findViewById(R.id.spinnerLgealLimit)).getSelectedItemPosition());
		assertEquals(HexCommands.legalLimits[5], main.getLegalLimit(), 0);
	}

	@Test
	public void saveDataOffKeepsResultsOnTheChartButOutOfTheDatabase() {
		// With saving off, a result still reaches the home chart while the table stays empty.
		SettingsStore.setBoolean(main, "setting_save_data", false);
		AlcoholRecord record = new AlcoholRecord("audio");
		record.setTime(System.currentTimeMillis());
		record.setValue(80);
		main.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST_RESULT, record);
		Phone.run(100);
		assertEquals(1, ((ChartViewRight) main.findViewById(R.id.home_chartRight)).getChartSize());
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select * from alcoholtest", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void clearAllAsksThenEmptiesTheRecords() {
		AlcoholRecord record = new AlcoholRecord("audio");
		record.setTime(System.currentTimeMillis());
		new AlcoholTestProvider(main).insertRecord(record);
		openSettings();
		main.findViewById(R.id.imgTrash).performClick();
		// Clearing waits for confirmation; after submit the inserted record is gone.
		answerPopup(R.id.pupSubmit);
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select * from alcoholtest", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void rebuiltViewListsEachUnitAndLimitOnceAndWatchesTheDevicesWithOneObserver() {
		openSettings();
		rebuildSettings();
		// After a rebuild the spinners must hold exactly 8 units and 16 limits, and one observer
		// must watch the device URI.
		assertEquals(8, ((Spinner) main.findViewById(R.id.spinnerUnit)).getCount());
		assertEquals(16, ((Spinner) main.findViewById(R.id.spinnerLgealLimit)).getCount());
		assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(AlcoholDeviceProvider.CONTENT_URI).size());
	}
}
