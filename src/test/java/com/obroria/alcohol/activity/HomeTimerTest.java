/*
 * Drives the home screen's countdown and its handling of a test result, with Phone launching the
 * app before each test and tearing it down after. The countdown test follows the app's round trip:
 * the time row starts the dialog activity, the dialog is built from that same intent, and its
 * result goes back to the main screen. The countdown is then ticked and cancelled through its
 * popup. The result test leaves and returns to the screen before counting stored rows.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.model.AlcoholRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTimerTest {
	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void setStartsTheCountdownAndCancelStopsIt() {
		MainActivity main = Phone.start();
		main.findViewById(R.id.home_layTime).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, request).setup();
		dialog.get().findViewById(R.id.textSet).performClick();
		assertTrue(dialog.get().isFinishing());
		// Without this hand-back the main screen never gets the chosen time and the countdown
		// stays hidden.
		shadowOf(main).receiveResult(request, shadowOf(dialog.get()).getResultCode(), shadowOf(dialog.get()).getResultIntent());
		View countdown = main.findViewById(R.id.home_layCancelTime);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals("15", ((TextView) main.findViewById(R.id.home_txtTimerMinutes)).getText().toString());
		TextView seconds = (TextView) main.findViewById(R.id.home_txtTimerSeconds);
		// Waits up to three seconds for the first tick, 15:00 to 14:59, which also drops the
		// minutes to 14.
		assertTrue(Phone.runUntil(3000, () -> "59".equals(seconds.getText().toString())));
		assertEquals("14", ((TextView) main.findViewById(R.id.home_txtTimerMinutes)).getText().toString());
		countdown.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the popup's submit hides the countdown and brings the time row back.
		popup.getContentView().findViewById(R.id.pupSubmit).performClick();
		assertEquals(View.GONE, countdown.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_layTime).getVisibility());
	}

	@Test
	public void resultAfterLeavingAndReturningIsStoredOnce() {
		MainActivity main = Phone.start();
		// A pause and resume before the result arrives; one stored row shows the result was
		// handled once after returning.
		Phone.controller.pause().resume();
		AlcoholRecord record = new AlcoholRecord("audio");
		record.setTime(System.currentTimeMillis());
		record.setValue(80);
		main.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST_RESULT, record);
		// Gives the broadcast and the write it triggers time to finish before the table is read.
		Phone.run(100);
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select * from alcoholtest", null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
