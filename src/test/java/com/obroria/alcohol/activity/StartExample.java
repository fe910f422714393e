/*
 * Runs the app headless on Robolectric for a set time, with no device or with one of the two
 * breathalyzer kinds, and saves pictures of the screen. Time moves in 100 ms steps; a BLE device
 * advertises at each whole second while no connection exists. At the end it prints the current
 * screen, the connection state and any shown result.
 */
package com.obroria.alcohol.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.device.AudioBreathalyzer;
import com.obroria.alcohol.device.BleBreathalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from the launcher on Robolectric, plays the phone's part for a while and writes
 * what the screen shows to target/start-*.png. Properties: start.millis (how long it runs),
 * start.device (none, ble or audio), start.reading and start.battery (the stand-in's), and
 * start.snapshots (comma-separated times in ms for extra pictures).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		long millis = Long.getLong("start.millis", 15000);
		String kind = System.getProperty("start.device", "none");
		int reading = Integer.getInteger("start.reading", 80);
		int battery = Integer.getInteger("start.battery", 90);
		List<Long> snapshots = new ArrayList<>();
		// An empty or blank property gives no snapshot times.
		for (String t : System.getProperty("start.snapshots", "").split(",")) {
			if (!t.trim().isEmpty()) {
				snapshots.add(Long.parseLong(t.trim()));
			}
		}
		MainActivity main = Phone.start();
		BleBreathalyzer ble = null;
		if ("ble".equals(kind)) {
			ble = new BleBreathalyzer("00:11:22:33:44:55", "112233445566", battery, reading);
		} else if ("audio".equals(kind)) {
			// The audio device plugs into the main screen directly; the BLE one only advertises
			// inside the loop.
			AudioBreathalyzer.test(reading, 12).plug(main);
		}
		for (long t = 0; t < millis; t += 100) {
			// t steps by 100, so this matches every 1000 ms and stops once bleStatus leaves 0.
			if (ble != null && t % 1000 == 0 && MainActivity.bleStatus == 0) {
				ble.advertise();
			}
			// Only multiples of 100 match: a snapshot time of 250 is never reached.
			if (snapshots.contains(t)) {
				picture(main, "target/start-" + t + ".png");
			}
			Phone.run(100);
		}
		picture(main, "target/start-end.png");
		Fragment screen = main.getFragmentManager().findFragmentById(R.id.fragment_main);
		// Ready outranks waiting; neither layout shown counts as disconnected.
		String status = main.readyLayout.getVisibility() == View.VISIBLE ? "ready"
				: main.waitLayout.getVisibility() == View.VISIBLE ? "waiting" : "disconnected";
		System.out.println("screen: " + screen.getClass().getSimpleName() + ", status: " + status);
		// The result layout may be absent when another screen is showing, hence the null check.
		if (main.findViewById(R.id.home_layAocoholResult) != null
				&& main.findViewById(R.id.home_layAocoholResult).isShown()) {
			System.out.println("result: " + ((TextView) main.findViewById(R.id.home_txtAocoholResultValue)).getText()
					+ " " + ((TextView) main.findViewById(R.id.home_txtAocoholResultValueUnit)).getText());
		}
		Phone.stop();
	}

	private static void picture(MainActivity main, String file) throws Exception {
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails unless the target directory exists; PNG compression is lossless
		// and ignores the quality value.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
