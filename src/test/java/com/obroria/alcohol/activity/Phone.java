package com.obroria.alcohol.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obroria.alcohol.device.BleBreathalyzer;
import com.obroria.alcohol.service.BluetoothLeService;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.HexCommands;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/**
 * Plays the phone's part for the tests and the start example: Bluetooth switched on, the
 * permissions the user granted, the bound service's binder handed over, the app's task reported as
 * the running one, and the main looper kept turning beside the app's background threads.
 */
public class Phone {
	/**
	 * This is the controller of the last launched main screen, the one stop() tears down.
	 * StartTest sets it itself.
	 */
	public static ActivityController<MainActivity> controller;

	/** A fresh process on a phone with Bluetooth on, as the app finds it when launched. */
	public static void fresh() {
		// App classes keep their statics between runs in one JVM: back to a fresh process.
		MainActivity.bleStatus = 0;
		MainActivity.audioStatus = 0;
		MainActivity.deviceState = 20624;
		MainActivity.deviceType = ConnectType.UNKNOW;
		MainActivity.connected = false;
		MainActivity.startTime = 0;
		MainActivity.batteryLevel = 0;
		// 1000 * 60 * 5 = 300000 ms, five minutes.
		MainActivity.timeoutMillis = 1000 * 60 * 5;
		HexCommands.deviceStatus = 0;
		HexCommands.currentDevice = "unknow";
		HexCommands.onHomeScreen = true;
		Application app = RuntimeEnvironment.getApplication();
		// The permissions are granted up front, so launching never waits on a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.RECORD_AUDIO);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The service is created in the test, and its binder is handed to the app's bindService
		// for that component.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(null));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Launches the app from the launcher and returns the main screen it opens. */
	public static MainActivity start() {
		fresh();
		// Not the very first run: the statement was read before.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putInt("first_pref", 1).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent main = shadowOf(start).getNextStartedActivity();
		controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		// The home screen makes its first-run check a second after it shows.
		run(1100);
		return controller.get();
	}

	/** Lets the given time pass for the main looper and the background threads alike. */
	public static void run(long millis) {
		// Each 20 ms step both sleeps in real time, for the background threads, and moves the
		// looper clock by the same 20 ms. A time that is not a multiple of 20 rounds up, so 30
		// runs as 40.
		for (long t = 0; t < millis; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs until the condition holds, at most the given time; returns whether it held. */
	public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
		// The condition is checked before each step. If it already holds, nothing runs; otherwise
		// at most millis, rounded up to 20, passes.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 20) {
			run(20);
		}
		return condition.getAsBoolean();
	}

	/** Starts the app and lets the Bluetooth breathalyzer be found, connect and report ready. */
	public static BleBreathalyzer connect(int battery, int reading) {
		start();
		BleBreathalyzer device = new BleBreathalyzer("00:11:22:33:44:55", "112233445566", battery, reading);
		// The device advertises only once the app has registered an LE scan callback.
		runUntil(3000, () -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		device.advertise();
		// The device counts as ready once the app has taken the battery level it reports.
		if (!runUntil(20000, () -> MainActivity.batteryLevel == battery)) {
			throw new AssertionError("the breathalyzer never reported ready");
		}
		return device;
	}

	public static void stop() {
		// After the exit by Back the app has torn itself down, and its process would be gone.
		if (!controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
	}
}
