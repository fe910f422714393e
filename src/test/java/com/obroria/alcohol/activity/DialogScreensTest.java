/*
 * Opens each dialog-style screen through Robolectric's buildActivity().setup(), taps its button
 * and checks that the screen is finishing. ClearDataConfirmation is checked with both its cancel
 * and its OK button, each on a fresh instance. A fresh BreathErrorActivity is also closed by a
 * touch-down passed to onTouchEvent.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obroria.alcohol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void dialogScreensCloseOnTheirButtonsAndOnATouch() {
		BlowErrorActivity blow = open(BlowErrorActivity.class);
		blow.findViewById(R.id.textOk).performClick();
		assertTrue(blow.isFinishing());
		BreathErrorActivity breath = open(BreathErrorActivity.class);
		breath.findViewById(R.id.textOk).performClick();
		assertTrue(breath.isFinishing());
		ClearDataConfirmation clear = open(ClearDataConfirmation.class);
		clear.findViewById(R.id.ClearTextCancel).performClick();
		assertTrue(clear.isFinishing());
		// The first instance is already finishing, so the OK button is tried on a new one.
		clear = open(ClearDataConfirmation.class);
		clear.findViewById(R.id.clearTextOK).performClick();
		assertTrue(clear.isFinishing());
		DialogActivity dialog = open(DialogActivity.class);
		dialog.findViewById(R.id.textCancel).performClick();
		assertTrue(dialog.isFinishing());
		breath = open(BreathErrorActivity.class);
		long now = SystemClock.uptimeMillis();
		// A touch-down at (0, 0) with no meta state is enough to close the screen.
		breath.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(breath.isFinishing());
	}
}
