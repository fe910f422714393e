/*
 * Checks through Robolectric's application context how UnitUtil turns a record's stored value into
 * display text and a unit label under each unit setting, and that repeated conversions keep
 * HexCommands' threshold fixed.
 */
package com.obroria.alcohol.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obroria.alcohol.R;
import com.obroria.alcohol.model.AlcoholRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores the unit choice and a K setting of 1, converts a new record built with "audio" and
	 * holding value, and returns text and unit joined by a space.
	 */
	private String shown(int unit, long value) {
		SettingsStore.setInt(context, "mg/100mL", unit);
		SettingsStore.setInt(context, "2100", 1);
		AlcoholRecord record = new AlcoholRecord("audio");
		record.setValue(value);
		record = UnitUtil.applyUnits(context, record);
		return record.getDisplayText() + " " + record.getUnit();
	}

	@Test
	public void eachUnitFamilyConvertsTheBloodValue() {
		assertEquals("0.080 " + context.getString(R.string.setting_units_BAI), shown(0, 80));
		assertEquals("80.0 " + context.getString(R.string.setting_units_mg100mL), shown(1, 80));
		assertEquals("0.800 " + context.getString(R.string.setting_units_QIAN), shown(4, 80));
		// Breath units divide by the K number 2100.
		assertEquals("0.381 " + context.getString(R.string.setting_units_mgL), shown(6, 80));
		// 80 / 2100 = 0.0381, shown here as 38.1.
		assertEquals("38.1 " + context.getString(R.string.setting_units_ug100mL), shown(7, 80));
	}

	@Test
	public void repeatedConversionsLeaveTheThresholdInTheChosenUnit() {
		// Converting twice in a row must still leave limitInUnit at 0.02.
		shown(0, 80);
		shown(0, 80);
		assertEquals(0.02, HexCommands.limitInUnit, 1e-9);
	}
}
