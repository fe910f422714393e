/*
 * Robolectric tests of the headset-jack breathalyzer. AudioBreathalyzer plays tone sequences into
 * MainActivity's recorder, and Phone starts and stops the activity around each test. The tests
 * follow one reading from the ready screen through the shown value, the stored row and the menu.
 * They also check that a recorder whose read fails gets released, that the detector finds known
 * frequencies, that a steady tone in an invalid band is refused, and that unplugging resets the
 * device type.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.device.AudioBreathalyzer;
import com.obroria.alcohol.util.ConnectType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private MainActivity main;

	@Before
	public void setUp() {
		// Each test gets a fresh MainActivity, and tearDown stops it, so no state passes from one
		// test to the next through the controller.
		main = Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void pluggedDeviceResultIsShownStoredAndCharted() {
		// 1425 Hz: a reading of (long) (1425 - 1000) / 10 = 42 mg/100mL; the old 1420 Hz tone read as 41.
		AudioBreathalyzer.test(42, 12).plug(main);
		// The device must first be seen as ready. Only then does the test wait for a result.
		assertTrue(Phone.runUntil(5000, () -> main.readyLayout.getVisibility() == View.VISIBLE));
		assertEquals(ConnectType.Audio, MainActivity.deviceType);
		assertTrue(Phone.runUntil(20000,
				() -> main.findViewById(R.id.home_layAocoholResult).getVisibility() == View.VISIBLE));
		// The display divides the stored 42 down to 0.042 and shows three decimals.
		assertEquals("0.042", text(R.id.home_txtAocoholResultValue));
		assertEquals("2" + main.getString(R.string.test_hours) + " 39" + main.getString(R.string.test_mins),
				text(R.id.home_estimated_zero_value));
		// The raw table holds the integer reading, 42, not the display text. Jack readings are
		// stored under the MAC 'audio'.
		Cursor c = new AlcoholTestProvider(main).getDbHelper(main).getReadableDatabase()
				.rawQuery("select alcohol_value from alcoholtest where device_mac='audio'", null);
		assertTrue(c.moveToFirst());
		assertEquals(42, c.getInt(0));
		c.close();
		// The side menu shows the latest result followed by the unit label.
		assertEquals("0.042" + main.getString(R.string.setting_units_BAI),
				((TextView) main.menuFragment.getView().findViewById(R.id.menu_txtAlcoholValue)).getText().toString());
	}

	@Test
	public void recorderWhoseReadFailsIsReleased() {
		// A one-element array, so the lambda can set it. It is also the lock, since reads arrive
		// from recorder threads.
		AudioRecord[] failing = new AudioRecord[1];
		// The microphone fails its first read; every later recorder reads silence.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
				synchronized (failing) {
					if (failing[0] == null) {
						failing[0] = record;
					}
				}
				// The first recorder to read becomes the failing one and fails on every read. Any
				// other recorder returns the full requested size.
				return record == failing[0] ? AudioRecord.ERROR_INVALID_OPERATION : sizeInBytes;
			}
		});
		// A headset-plug broadcast with state 1 is what makes the activity start recording.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertTrue(Phone.runUntil(5000, () -> failing[0] != null));
		// Once released, a recorder reports STATE_UNINITIALIZED.
		assertTrue(Phone.runUntil(2000, () -> failing[0].getState() == AudioRecord.STATE_UNINITIALIZED));
	}

	@Test
	public void detectorFindsKnownTones() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(main.bufferSize * 2);
		for (double hz : new double[] { 1000, 2734.375, 3800 }) {
			// Each tone fills the buffer from a one-tone source; onDetectBuffer then puts the
			// detected frequency at the front of recentValues. A 2 Hz tolerance is allowed.
			new AudioBreathalyzer(new double[] { hz }, new int[] { 1 }).get(null)
					.readInDirectBuffer(buffer, buffer.capacity(), true);
			main.onDetectBuffer(buffer);
			assertEquals(hz, main.recentValues.getFirst(), 2.0);
		}
	}

	@Test
	public void stableInvalidBandIsRefusedAndReturnsToReady() {
		// The first two tones last 10 units each, and the final READY lasts 100, long enough for
		// the state to settle after the refusal.
		new AudioBreathalyzer(new double[] { AudioBreathalyzer.READY, 3250, AudioBreathalyzer.READY },
				new int[] { 10, 10, 100 }).plug(main);
		assertTrue(Phone.runUntil(5000, () -> MainActivity.deviceState == 24720));
		assertTrue(Phone.runUntil(5000,
				() -> main.getString(R.string.main_operation_invalid).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(24720, MainActivity.deviceState);
	}

	@Test
	public void unplugResetsDeviceTypeAndFreesTheTestArea() {
		AudioBreathalyzer device = new AudioBreathalyzer(new double[] { AudioBreathalyzer.READY }, new int[] { 1 });
		device.plug(main);
		assertTrue(Phone.runUntil(5000, () -> main.readyLayout.getVisibility() == View.VISIBLE));
		// While a device is ready, the test area does not take clicks.
		assertTrue(!main.findViewById(R.id.home_layAnim).isClickable());
		device.unplug(main);
		// Gives the activity time to handle the unplug before the checks.
		Phone.run(200);
		assertEquals(ConnectType.UNKNOW, MainActivity.deviceType);
		assertTrue(main.findViewById(R.id.home_layAnim).isClickable());
	}
}
