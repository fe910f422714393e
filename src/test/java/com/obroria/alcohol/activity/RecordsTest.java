/*
 * Exercises the records screen on two stored days. Setup inserts a 240 reading at 10:00 three days
 * back and one day back, selects that device, launches the app and opens menu entry 1, which shows
 * the newer day. The tests step between days with the arrows, tap points on the chart, and delete
 * or annotate the shown record. Several tests draw the window first, since the chart fills in
 * while it draws. Results are checked on screen or by reading the table ordered by time.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.ui.ChartRange;
import com.obroria.alcohol.ui.ChartViewRight;
import com.obroria.alcohol.util.AppUtil;
import com.obroria.alcohol.util.DateUtil;
import com.obroria.alcohol.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Records are stored under this address and read back by it in stored().
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private MainActivity main;
	private long older;
	private long newer;

	/**
	 * Returns local time 10:00:00.000 the given number of days back; Calendar.add handles month
	 * and year rollover.
	 */
	private static long daysAgoAtTen(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Before
	public void setUp() {
		AlcoholTestProvider provider = new AlcoholTestProvider(RuntimeEnvironment.getApplication());
		older = daysAgoAtTen(3);
		newer = daysAgoAtTen(1);
		for (long time : new long[] { older, newer }) {
			AlcoholRecord record = new AlcoholRecord(MAC);
			record.setTime(time);
			record.setValue(240);
			provider.insertRecord(record);
		}
		// The records screen shows the device whose address is saved under this setting.
		SettingsStore.putString(RuntimeEnvironment.getApplication(), "setting_alcohol_device_mac", MAC);
		main = Phone.start();
		main.toggle();
		ListView entries = (ListView) main.menuFragment.getView().findViewById(R.id.menu_lv);
		entries.performItemClick(entries.getChildAt(1), 1, 1);
		// Entry 1 of the menu is the records screen; 200 ms lets the switch and its data load
		// finish.
		Phone.run(200);
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void submitPopup(String input) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A null input submits without typing, as a confirm-only popup needs.
		if (input != null) {
			((EditText) popup.getContentView().findViewById(R.id.pupContent)).setText(input);
		}
		popup.getContentView().findViewById(R.id.pupSubmit).performClick();
	}

	/** Draws the window as the phone's display does. */
	private void display() {
		View root = main.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so the whole view tree draws once.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Ordered by time, so the last row is the newer record.
	 */
	private Cursor stored() {
		return new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select device_note from alcoholtest where device_mac=? order by alcohol_time", new String[] { MAC });
	}

	@Test
	public void arrowsStepThroughTheStoredDaysAndGreyOutAtTheEnds() {
		View left = main.findViewById(R.id.activity_imgLeftArrow);
		View right = main.findViewById(R.id.activity_imgRightArrow);
		// On the newest stored day only the left arrow can move, and after one step left the
		// oldest day disables it in turn.
		assertTrue(left.isEnabled());
		assertFalse(right.isEnabled());
		left.performClick();
		assertEquals(DateUtil.formatMonthDay(older), text(R.id.activity_txtDate));
		assertFalse(left.isEnabled());
		assertTrue(right.isEnabled());
		right.performClick();
		assertEquals(DateUtil.formatMonthDay(newer), text(R.id.activity_txtDate));
		assertFalse(right.isEnabled());
	}

	@Test
	public void tappedPointShowsItsTimeAndValueAndTrashDeletesIt() {
		ChartViewRight chart = (ChartViewRight) main.findViewById(R.id.activity_chartRight);
		display();
		// One point on the day, at the first column (x = 50) and at half of the 480 scale.
		int rows = chart.getHeight() / 7;
		int bottom = chart.getHeight()
				- AppUtil.getTextHeight(main.getResources().getDimension(R.dimen.chart_font_size));
		long now = SystemClock.uptimeMillis();
		// The tap lands at x = 70, 20 pixels right of the point's column.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 70, bottom - rows * 3, 0));
		assertEquals("10:00", text(R.id.activity_txtTime));
		// 240 mg/100mL reads as 0.240 in %BAC.
		assertEquals("0.240", text(R.id.activity_txtAlcoholValue));
		main.findViewById(R.id.activity_imgTrash).performClick();
		submitPopup(null);
		Cursor c = stored();
		// The tapped record is gone and the other day's record remains.
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void noteStoresTheRemarkOfTheShownRecord() {
		display();
		// The note goes to the record shown on the newer day, which the last row in time order
		// holds.
		main.findViewById(R.id.activity_imgNote).performClick();
		submitPopup("after dinner");
		Cursor c = stored();
		c.moveToLast();
		assertEquals("after dinner", c.getString(0));
		c.close();
	}

	@Test
	public void touchMovesTheReferenceLineAndLabelsItsValueInTheChosenUnit() {
		display();
		ChartViewRight chart = (ChartViewRight) main.findViewById(R.id.activity_chartRight);
		int rows = chart.getHeight() / 7;
		int bottom = chart.getHeight()
				- AppUtil.getTextHeight(main.getResources().getDimension(R.dimen.chart_font_size));
		long now = SystemClock.uptimeMillis();
		// A move at two rows up, 160 on the 80-step scale, places the reference line there.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, bottom - rows * 2, 0));
		List<String> labels = new ArrayList<>();
		// Overrides drawText on a throwaway canvas to collect every label the chart draws.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		// Two of the 80-step rows: 160 mg/100mL, shown as %BAC.
		assertTrue(labels.toString(), labels.contains("0.160"));
	}

	@Test
	public void remarkAfterACancelledDeleteKeepsTheRecord() {
		display();
		main.findViewById(R.id.activity_imgTrash).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pupCancel).performClick();
		main.findViewById(R.id.activity_imgNote).performClick();
		submitPopup("after dinner");
		Cursor c = stored();
		// Both records survive the cancelled delete followed by a note.
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void arrowsShowAllOfTheDaysTests() {
		AlcoholRecord earlier = new AlcoholRecord(MAC);
		// Two hours before 10:00 is 08:00 on the same day, so that day now holds two tests.
		earlier.setTime(newer - 2 * 3600000L);
		new AlcoholTestProvider(main).insertRecord(earlier);
		display();
		main.findViewById(R.id.activity_imgLeftArrow).performClick();
		main.findViewById(R.id.activity_imgRightArrow).performClick();
		// Leaving the day and coming back must reload both of its points.
		assertEquals(2, ((ChartViewRight) main.findViewById(R.id.activity_chartRight)).getChartSize());
	}

	@Test
	public void chartSetUpAgainStepsThroughEachDayOnce() {
		((ChartViewRight) main.findViewById(R.id.activity_chartRight)).setChartParams(480, 80, "", ChartRange.Date);
		View left = main.findViewById(R.id.activity_imgLeftArrow);
		left.performClick();
		assertEquals(DateUtil.formatMonthDay(older), text(R.id.activity_txtDate));
		assertFalse(left.isEnabled());
	}

	@Test
	public void chartMadeInCodeLoadsAndDrawsTheDay() {
		// Covers both code constructors; after layout at 400 by 300 and one draw, each finds the
		// single record of the day it loads.
		for (ChartViewRight chart : new ChartViewRight[] { new ChartViewRight(main), new ChartViewRight(main, null, 0) }) {
			chart.setChartParams(480, 80, "", ChartRange.Date);
			chart.layout(0, 0, 400, 300);
			chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
			assertEquals(1, chart.getChartSize());
		}
	}
}
