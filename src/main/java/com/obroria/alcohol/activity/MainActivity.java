/*
 * Hosts the sliding menu and home fragment and drives a device either over Bluetooth LE or through
 * audio captured by a native detector. On the Bluetooth path, scanning, GATT broadcasts and
 * onServicesDiscovered fill characteristicMap, and sendCommand writes hex commands to the
 * characteristic stored under a UUID. On the audio path, InitDetect runs in onCreate, each buffer
 * passed to onDetectBuffer becomes a frequency in recentValues and sometimes peakValues,
 * isStableRange checks those values, and ExitDetect runs in onDestroy. Status changes go through
 * selectDeviceState, which broadcasts to the home fragment, posts handler messages and stores the
 * device. Static fields such as deviceState, bleStatus and audioStatus hold the shared state that
 * onResume, onPause, onClick and the back key check.
 */
package com.obroria.alcohol.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obroria.alcohol.R;
import com.obroria.alcohol.audio.AudioCapture;
import com.obroria.alcohol.db.AlcoholDeviceProvider;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.fragment.MenuFragment;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.service.BluetoothLeService;
import com.obroria.alcohol.slidingmenu.lib.SlidingMenu;
import com.obroria.alcohol.slidingmenu.lib.app.SlidingActivity;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.util.AppUtil;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.TestState;
import com.obroria.alcohol.util.ToastUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * SlidingActivity supplies getSlidingMenu, setBehindContentView and toggle used below; as a click
 * listener it handles the menu and help images.
 */
@SuppressLint("NewApi")
public class MainActivity extends SlidingActivity implements View.OnClickListener
{
	public Context appContext = null;
	/**
	 * Static, so the value outlives any one activity instance; it is handed to MenuFragment when
	 * the menu is built.
	 */
	static int batteryLevel;
	static final String logTag = MainActivity.class.getName() + ".MainActivity";
	private ImageView menuImage;
	private ImageView helpImage;
	ImageView homeImage;

	static{
		// Runs when the class is initialised, before any native method below can be called; if the
		// library cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("well-audio");
	}
	
	/**
	 * InitDetect must run before DoDetect, as onCreate does through initDetector, and ExitDetect
	 * is called once in onDestroy after the capture thread is interrupted.
	 */
	public native  void 		InitDetect(int bufsize);
	public native  float 		DoDetect(ByteBuffer buf, int bufsize);
	public native  void   		ExitDetect();
	ImageView deviceTypeImage;
	private LinearLayout mainLayout;
	private RelativeLayout progressLayout;
	private ImageView animImage;
	private LinearLayout timeLayout;
	private LinearLayout cancelTimeLayout;
	private LinearLayout chartLayout;
	/**
	 * Set in initActionBar as screenHeight / 20, so a 1920-pixel-high screen gives 96.
	 */
	private int chartStep;
	private LinearLayout animLayout;

	/**
	 * The four action strings below all start with the class name; only actionBroadcast is
	 * registered here, for uiReceiver.
	 */
	public final static String actionBroadcast = MainActivity.class.getName() + "ACTION";
	public static final String actionTestAlcohol = MainActivity.class.getName() + "ACTION.SEND.COMMAND.ALCOHOL.TEST";
	public static final String actionCancelTestAlcohol = MainActivity.class.getName() + "ACTION.SEND.COMMAND.ALCOHOL.TEST.CANCEL";
	public static final String actionDeviceId = MainActivity.class.getName() + "ACTION.SEND.COMMAND.DEVICE.ID";
	public static final String actionDeviceMode = MainActivity.class.getName() + "ACTION.SEND.COMMAND.DEVICE.MODE";

	/**
	 * Registered in onCreate for the activity's whole life and unregistered in onDestroy.
	 */
	public final BroadcastReceiver uiReceiver = new MainBroadcastReceiver(this);
	
	public FragmentTransaction transaction = null;
	public MenuFragment menuFragment = null;
	public HomeFragment mainFragment = null;
	
	/**
	 * Hz per native result unit, computed once in initDetector from sampleRate and bufferLength.
	 */
	float scaleFactor;
	/**
	 * Static; when true, setScanning drops the current link before starting a new scan.
	 */
	static boolean connected = false;
	static long lastDetectTime = 0;
	boolean scanning = true;
	/**
	 * 1000 × 60 × 5 = 300000 ms, that is five minutes.
	 */
	static long timeoutMillis = 1000 * 60 * 5;
	BluetoothAdapter bluetoothAdapter;
	BluetoothLeService bleService;
	AlcoholDevice alcoholDevice;
	AlcoholRecord sensorData;
	/**
	 * Set by sendCommand and reset by selectDeviceState for states 0 and 1; onClick refuses to
	 * open the menu while it equals 656.
	 */
	int commandState;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Handler message codes; statePrepare is the first message sent by initDeviceLoader, and
	 * stateSave carries the text given to showMessage.
	 */
	private final int stateIdle = 0;
	private final int stateStart = 1;
	private final int stateConnect = 2;
	private final int stateMeasure = 3;
	private final int stateStop = 4;
	private final int stateCheck = 5;
	private final int stateWait = 6;
	private final int stateDone = 7;
	private final int stateError = 8;
	private final int stateRetry = 9;
	private final int statePrepare = 16;
	private final int stateAudio = 17;
	private final int stateBle = 18;
	private final int stateFinish = 19;
	private final int stateCancel = 20;
	private final int stateTimeout = 21;
	private final int stateSave = 22;
	static int bleStatus = 0;
	static int audioStatus = 0;
	/**
	 * Static and starting at 20624; onResume, onPause and onClick use 20624 and 24720 as the
	 * states in which the app counts as idle.
	 */
	static int deviceState = 20624;
	/**
	 * Reset by onResume and on leaving a non-home screen; dispatchKeyEvent counts back presses in
	 * it.
	 */
	static int backPressCount = HexCommands.ZERO;
	/**
	 * Chooses whether selectDeviceState writes bleStatus or audioStatus; in Audio mode setScanning
	 * does nothing.
	 */
	static ConnectType deviceType = ConnectType.UNKNOW;
	boolean batteryLow = false;
	boolean bluetoothSupported = false;
	/**
	 * While this is START, END or FNIISH, the back key only shows a wait message.
	 */
	TestState measureStatus = TestState.UNKNOW;
	private long connectTimeout = 10000;
	private final long delayShort = 2000;
	private final long delayMedium = 1000;
	private final long delayLong = 5000;
	static long startTime = 0;
	static boolean resumed = false;
	private boolean gattReceiverRegistered = false;
	LinkedList pendingList = new LinkedList();
	/**
	 * Maps a characteristic's UUID string to the characteristic; filled by onServicesDiscovered
	 * and read by sendCommand.
	 */
	private HashMap characteristicMap = new HashMap();
	private LinkedList characteristicList = new LinkedList();
	private ArrayList serviceList = new ArrayList();
	private AudioCapture detector = null;
	private Thread detectorThread = null;
	short bufferSize = 1024;
	int sampleRate = 8000;
	private LinearLayout resultLayout;
	int idleCount = 0;
	/**
	 * 1024 × 2 = 2048; this value, not bufferSize, is passed to InitDetect and used for
	 * scaleFactor.
	 */
	short bufferLength = (short) (bufferSize * 2);
	boolean paused = false;
	
	
	Intent serviceIntent;
	long startMillis = System.currentTimeMillis();
	long resultMillis = System.currentTimeMillis();
	long lastMillis = System.currentTimeMillis();
	// Written by the capture thread and read, cleared and replaced by the state machine's thread.
	ConcurrentLinkedDeque<Float> recentValues = new ConcurrentLinkedDeque<Float>();
	/**
	 * Newest first; gains a frequency only in device state 37008 and is cleared and replaced in
	 * resetIfInvalid, with no size cap in this class.
	 */
	ConcurrentLinkedDeque<Float> peakValues = new ConcurrentLinkedDeque<Float>();
	/**
	 * Cleared first thing in onDestroy's teardown.
	 */
	boolean active = true;
	private final long sleepInterval = 50;
	/**
	 * MAC to device; replaced by loadDevices and consulted by selectDeviceState to choose between
	 * insert and update.
	 */
	Map deviceMap = new HashMap();
	final ServiceConnection serviceConnection = new BluetoothServiceConnection(this);
	
	/**
	 * Registered in onResume and unregistered in onPause or onDestroy, each time guarded by
	 * gattReceiverRegistered.
	 */
	private final BroadcastReceiver gattReceiver = new GattBroadcastReceiver(this);

	/**
	 * Posted 2000 ms after each service discovery.
	 */
	private Runnable discoveryTask = new SendCommandRunnable(this);
	//UI Thread
	Handler handler = new MessageHandler(this);
	int connectPollCount = HexCommands.ZERO;
	LinearLayout disconnectLayout;
	LinearLayout waitLayout;
	LinearLayout readyLayout;
	AlcoholDeviceProvider deviceProvider;
	View mainFragmentView;
	InputPopupWindow warningPopup;
	InputPopupWindow interruptPopup;
	/**
	 * Created by checkBluetooth only when Bluetooth LE is supported; setScanning hands it to both
	 * startLeScan and stopLeScan.
	 */
	BluetoothAdapter.LeScanCallback leScanCallback;
	Intent resultIntent;

	/**
	 * Reads the legal-limit index stored under key "20". Indexes 0 to 15 select the matching limit;
	 * any other value falls back to limit 0.
	 */
	final double getLegalLimit()
	{
		// An unset key reads as 0 and so gives the same limit as the default branch.
		int index = SettingsStore.getInt(this, "20", 0);
		double limit;
		switch (index)
		{
		case 0:
			limit = HexCommands.legalLimits[0];
			break;
		case 1:
			limit = HexCommands.legalLimits[1];
			break;
		case 2:
			limit = HexCommands.legalLimits[2];
			break;
		case 3:
			limit = HexCommands.legalLimits[3];
			break;
		case 4:
			limit = HexCommands.legalLimits[4];
			break;
		case 5:
			limit = HexCommands.legalLimits[5];
			break;
		case 6:
			limit = HexCommands.legalLimits[6];
			break;
		case 7:
			limit = HexCommands.legalLimits[7];
			break;
		case 8:
			limit = HexCommands.legalLimits[8];
			break;
		case 9:
			limit = HexCommands.legalLimits[9];
			break;
		case 10:
			limit = HexCommands.legalLimits[10];
			break;
		case 11:
			limit = HexCommands.legalLimits[11];
			break;
		case 12:
			limit = HexCommands.legalLimits[12];
			break;
		case 13:
			limit = HexCommands.legalLimits[13];
			break;
		case 14:
			limit = HexCommands.legalLimits[14];
			break;
		case 15:
			limit = HexCommands.legalLimits[15];
			break;
		default:
			limit = HexCommands.legalLimits[0];
		}
		return limit;
	}
	/**
	 * update menu
	 */
	final void updateMenuFragment(){
		if (menuFragment != null) {
			menuFragment = new MenuFragment(this, mainFragment, batteryLevel, sensorData);
		} else {
			menuFragment.setBatteryLevel(batteryLevel);
		}
		// commitAllowingStateLoss lets the replacement go through even after the activity state
		// was saved, where commit would throw.
		transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_menu, menuFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * avoid screen locking
	 */
	private void acquireWakeLock()
	{
		// The null check keeps at most one lock; releaseWakeLock clears the field so a later call
		// can acquire again.
		if (wakeLock == null) {
			try{
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen on at full brightness, and ACQUIRE_CAUSES_WAKEUP
			// turns it on at the moment of acquiring.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wakeLock.acquire();
			}catch (Throwable t) {
				
			}
		}
	}

	private void releaseWakeLock()
	{
		if (wakeLock != null) {
			try{
			wakeLock.release();
			// Cleared only after a successful release, so acquireWakeLock will create a new lock
			// next time.
			wakeLock = null;
			}catch (Throwable t) {
				
			}
		}
	}

	private void initDetector()
	{
		// The cast to float happens before dividing; integer division of 8000 by 2048 would give
		// 3.
		scaleFactor = (float) sampleRate / bufferLength;
		InitDetect(bufferLength);
	}

	/**
	 * The null check starts at most one capture thread; buffer size and sample rate are set before
	 * the thread starts.
	 */
	final void startDetector(){
		if (detector == null) {
			detector = new AudioCapture(this);
			detector.setActivity(this);
			detector.setBufferSize(bufferSize);
			detector.setSampleRate(sampleRate);
			detectorThread = new Thread(detector);
			detectorThread.start();
		}
	}

	/**
	 * Writes the command to the characteristic in chunks of 40 characters.
	 */
	void sendCommand(String deviceId, int state, String command)
	{
		BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicMap.get(deviceId);
		int chunkSize =40;
		// With no service bound or no characteristic stored under deviceId, nothing is written and
		// commandState keeps its old value.
		if ((bleService != null) && (characteristic != null)) {
			commandState = state;
			int left = command.length();
			// Index of the last 40-character chunk, worked example: a 90-character command gives
			// (90 − 1) / 40 = 2, so chunks 0–40, 40–80 and 80–90 are sent; an empty command gives
			// (−1) / 40 = 0 in Java, so one empty chunk is sent.
			int lastChunk = (left - 1) / chunkSize;
			for (int i = 0; i <= lastChunk; i++) 
			{	
				// Notification is turned on again before each chunk, not only once per command.
				bleService.setCharacteristicNotification(characteristic, true);
				byte[] commandBytes = HexUtil.hexToBytes(command.substring(i * chunkSize, ((i + 1) * chunkSize) > command.length() ? command.length() : ((i + 1) * chunkSize)));
				characteristic.setValue(commandBytes);
				bleService.writeCharacteristic(characteristic);
				DebugLog.debug(logTag, "send-------------------uuid=" + characteristic.getUuid().toString() + " command = " + command.substring(i * chunkSize, ((i + 1) * chunkSize) > command.length() ? command.length() : ((i + 1) * chunkSize)));
				try
				{
					// The calling thread sleeps 50 ms after each chunk, so a three-chunk command
					// holds it for 150 ms; onDestroy calls this on the UI thread.
					Thread.sleep(50L);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * broadcast to the home fragment
	 * @param type
	 */
	void broadcastType(String type)
	{
		// Each broadcast helper sends HomeFragment.ACTION_BASE with the kind under "type" and, for
		// the other three, a payload under "value".
		Intent intent = new Intent(HomeFragment.ACTION_BASE);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	/**
	 * broadcast to the home fragment
	 * @param type
	 */
	void broadcastSensorValue(String type, AlcoholRecord value)
	{
		Intent intent = new Intent(HomeFragment.ACTION_BASE);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	public void broadcastIntValue(String type, int value)
	{
		Intent intent = new Intent(HomeFragment.ACTION_BASE);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	public void broadcastDeviceType(String type, ConnectType value)
	{
		Intent intent = new Intent(HomeFragment.ACTION_BASE);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	/**
	 * store the discovered characteristics
	 * @param gattServices
	 */
	void onServicesDiscovered(List gattServices)
	{
		// A null list returns before discoveryTask is scheduled.
		if (gattServices == null){
			return;
		}
		for (Iterator serviceIterator = gattServices.iterator(); serviceIterator.hasNext();){
			BluetoothGattService gattService = (BluetoothGattService) serviceIterator.next();
			for (Iterator characteristicIterator = gattService.getCharacteristics().iterator(); characteristicIterator.hasNext();){
				BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicIterator.next();
				String uuid = characteristic.getUuid().toString();
				// Matches only characteristics with read and notify but not write, since write
				// would produce "R/N/W"; each match overwrites the device UUID, so the last one
				// wins, and selectDeviceState(1) runs once per match.
				if ("R/N".equals(propertyFlagsToString(characteristic.getProperties())))
				{
					alcoholDevice.setUuid(uuid);
					selectDeviceState(1);
					DebugLog.debug(logTag, "---------------------------discovery over=" + uuid);
				}
				
				// Every characteristic is stored, matching or not; a UUID seen in two services
				// keeps only the later one in the map, while the list keeps both.
				characteristicMap.put(uuid, characteristic);
				characteristicList.add(characteristic);
			}
		}
		DebugLog.debug(logTag, "---------------------------discovery over");

		// Scheduled whether or not a matching characteristic was found.
		handler.postDelayed(discoveryTask, 2000L);
	}

	final void showMessage(String message)
	{
		// The text is posted to handler rather than shown here, so callers on other threads can
		// use this method.
		Message msg = new Message();
		msg.what = this.stateSave;
		msg.obj = message;
		handler.sendMessage(msg);
		return;
	}

	/**
	 * 打开关闭BLE功能
	 * @param enable
	 */
	void setScanning(boolean enable){
		// Returns without acting when Bluetooth LE is unsupported or the device type is Audio, for
		// stop requests as well as start requests.
		if ((!bluetoothSupported) || (deviceType == ConnectType.Audio))
			return;
		if (enable) {
			if (alcoholDevice == null){
				alcoholDevice = new AlcoholDevice(this);
			}
				
			if ((connected) && (bleService != null))
				bleService.disconnect();
				
			// ScanStopper is queued to run 2000 ms after the scan starts.
			this.handler.postDelayed(new ScanStopper(this), 2000L);
			scanning = true;
			// bluetoothSupported stays true only when checkBluetooth found an adapter, so
			// bluetoothAdapter is set by the time this runs.
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * 在BLE和Audio模式之间切换
	 * @param state
	 */
	final void selectDeviceState(int state){
		broadcastIntValue(HomeFragment.ACTION_DEVICE_STATUS, state);
		// The second test adds nothing, so this branch runs exactly when the type is Bluetooth.
		if ((deviceType == ConnectType.Bluetooth) && (deviceType != ConnectType.Audio)){
			bleStatus = state;
			audioStatus = 0;
			HexCommands.audioMode = false;
		}else if (deviceType == ConnectType.Audio) {
			audioStatus = state;
			bleStatus = 0;
			HexCommands.audioMode = true;
		}else {
			bleStatus = 0;
			audioStatus = 0;
			HexCommands.audioMode = false;
		}
		// States 0, 1 and 2 each post handler message state + 1, so 0 posts 1 and 2 posts 3; any
		// other state only updates the status fields above.
		switch (state){
		case 0:
			commandState = HexCommands.ZERO;
			HexCommands.deviceStatus = 0;
			measureStatus = TestState.UNKNOW;
			handler.sendEmptyMessage(1);
			break;
		case 1:
			commandState = HexCommands.ZERO;
			HexCommands.deviceStatus = 1;
			handler.sendEmptyMessage(2);
			break;
		case 2:
			HexCommands.deviceStatus = 2;
			// The MAC is stored only on reaching state 2.
			SettingsStore.putString(this, "key.device.mac", alcoholDevice.getMac());
			handler.sendEmptyMessage(3);
			break;
		}
		// Storage happens only in Bluetooth mode and only when the state differs from the device's
		// current status; bleStatus equals state here.
		if ((deviceType == ConnectType.Bluetooth) && (deviceType != ConnectType.Audio) && (alcoholDevice != null) && (alcoholDevice.getStatus() != state))
		{
			alcoholDevice.setStatus(bleStatus);

			// The first time a MAC is seen in deviceMap it is inserted; later changes update the
			// stored row.
			if (deviceMap.get(alcoholDevice.getMac()) == null) {
				deviceProvider.insertDevice(alcoholDevice);
				DebugLog.debug(logTag, "device insert--------------------------" + alcoholDevice.getMac());
			} else {
				deviceProvider.updateDevice(alcoholDevice);
				DebugLog.debug(logTag, "device update--------------------------" + alcoholDevice.getMac());
			}
			deviceMap.put(alcoholDevice.getMac(), alcoholDevice);
		}
	}

	/**
	 * Letters always come in the order R, N, W joined by "/"; read plus notify gives "R/N", all
	 * three give "R/N/W", and none gives an empty string. Other property bits are ignored.
	 */
	private static String propertyFlagsToString(int flags)
	{
		StringBuilder propertyString = new StringBuilder();

		if ((flags & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
			propertyString.append("R");
		}
		if ((flags & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			if (propertyString.length() > 0)
				propertyString.append("/");
			propertyString.append("N");
		}
		if ((flags & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
			if (propertyString.length() > 0)
				propertyString.append("/");
			propertyString.append("W");
		}

		return propertyString.toString();
	}

	private static IntentFilter createGattFilter()
	{
		IntentFilter filter = new IntentFilter();
		// The first four actions are plain strings, so only intents sent with exactly these texts
		// reach gattReceiver; the rest are system Bluetooth and headset events.
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		return filter;
	}

	private void initActionBar()
	{
		View actionBar = getLayoutInflater().inflate(R.layout.activity_main_title, null);
		disconnectLayout = actionBar.findViewById(R.id.layDisconnect);
		waitLayout = actionBar.findViewById(R.id.layWait);
		readyLayout = actionBar.findViewById(R.id.layReady);
		helpImage = actionBar.findViewById(R.id.imgMainHelp);
		menuImage = actionBar.findViewById(R.id.imgMainMenu);
		deviceTypeImage = actionBar.findViewById(R.id.imgDeviceType);
		resultLayout = actionBar.findViewById(R.id.home_layAocoholResult);
		progressLayout = actionBar.findViewById(R.id.home_layProgressbar);
		chartLayout = actionBar.findViewById(R.id.home_layChart);
		mainLayout = actionBar.findViewById(R.id.home_layMain);
		animImage = actionBar.findViewById(R.id.home_anim);
		timeLayout = actionBar.findViewById(R.id.home_layTime);
		cancelTimeLayout = actionBar.findViewById(R.id.home_layCancelTime);
		// Relies on onCreate storing HexCommands.screenHeight before calling initActionBar.
		chartStep = (HexCommands.screenHeight / 20);

		animLayout = actionBar.findViewById(R.id.home_layAnim);

		helpImage.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		// Full width, with the height taken from the actionbar_height dimension.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_height));
		params.gravity = Gravity.TOP;
		getActionBar().setCustomView(actionBar, params);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		// The transparent background, together with the overlay feature requested in onCreate,
		// lets content show beneath the bar.
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	private void initSlidingMenu()
	{
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidth(50);
		// The menu leaves a quarter of the display width uncovered; a 1080-pixel-wide display
		// gives 270.
		menu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 4);

		menu.setShadowDrawable(R.drawable.shadow);

		menu.setFadeDegree(0.35F);

		menu.setTouchModeAbove(0);
		return;
	}

	private void loadDevices(){
		String[] columns = { "device_mac",
				"device_uuid",
				"device_id",
				"device_status",
				"last_time" };

		// The map is emptied before the query starts; startQuery returns at once, and the rows are
		// handled later by DeviceQueryHandler.
		deviceMap = new HashMap();
		DeviceQueryHandler queryHandler = new DeviceQueryHandler(this, getContentResolver());
		// Token 0 and no cookie; the selection keeps only rows that have a MAC.
		queryHandler.startQuery(0,
				null,
				AlcoholDeviceProvider.CONTENT_URI,
				columns, "device_mac is not null",
				null, null);
	}

	private boolean checkBluetooth(){
		PackageManager packageManager = getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			bluetoothSupported = true;
		} else {
			// Build.VERSION.SDK is a string, parsed here and compared with API level 18.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				bluetoothSupported = true;
			} else {
				ToastUtil.showMessage(this, R.string.error_bluetooth_not_supported);
			}
		}
		
		if (bluetoothSupported){

			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				ToastUtil.showMessage(this, R.string.error_bluetooth_not_supported);
				bluetoothSupported = false;
			}
			
			// The scan callback is created even when no adapter was found.
			initScanCallback();
		}
			
		// The result is always true; callers learn the outcome from bluetoothSupported.
		return true;
	}

	private void initDeviceLoader() {
		// statePrepare is queued before the task starts.
		handler.sendEmptyMessage(statePrepare);
		StateMachineTask task = new StateMachineTask(this);
		task.execute();
	}

	private void initScanCallback() {
		leScanCallback = new DeviceScanCallback(this);
	}

	final void releaseService(){
		// Both calls share one try, so an exception from close also skips unbindService; any
		// exception here is ignored.
		try{
			deviceProvider.close();
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		}catch (Exception e){
			
		}

		if (bleService != null) {
			bleService.onUnbind(serviceIntent);
			bleService.disconnect();
			bleService.close();
			bleService.stopSelf();
			// Cleared so that sendCommand and onDestroy find no service afterwards.
			bleService = null;
		}
		return;
	}

	final boolean resetIfInvalid()
	{
		boolean needRetry = false;
		// True when the four newest readings all lie in 3200–3300, such as 3250, 3260, 3240 and
		// 3255.
		boolean currentInvalid = MainActivity.this.isStableRange(3200f, 3300f, 4);
		if (currentInvalid)
		{
			MainActivity.this.showMessage(getResources().getString(R.string.main_operation_invalid));
			broadcastType(HomeFragment.ACTION_ALCOHOL_TEST_TIMEOUT);
			needRetry = true;

			// Returns the device to state 24720, one of the states in which onClick allows the
			// menu.
			deviceState = 24720;
			resultMillis = System.currentTimeMillis();
			
			recentValues.clear();
			// The deques are cleared and then replaced, so any holder of the old objects sees them
			// empty.
			recentValues = new ConcurrentLinkedDeque<Float>();
			peakValues.clear();
			peakValues = new ConcurrentLinkedDeque<Float>();
			measureStatus = TestState.UNKNOW;
		}
		return needRetry;
	}

	public String getTopActivityName(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if ((runningTaskInfos != null))
		{
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			String className = topActivity.getClassName();
			return className;
		}
		return null;
	}

	public String getPackageNameOf(Context context)
	{
		return context.getPackageName();
	}

	/**
	 * 后退键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean handled = true;
		// Only non-UP events count, so a held back key that repeats its down event adds one press
		// per repeat.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP)) 
		{
			if (measureStatus == TestState.START || measureStatus == TestState.END || measureStatus == TestState.FNIISH) {
				ToastUtil.showMessage(MainActivity.this, getResources().getString(R.string.main_wait_alcohol));
				return handled;
			}
			backPressCount+=1;
			// Off the home screen, back returns to a new HomeFragment on the back stack and
			// restarts the count.
			if (!HexCommands.onHomeScreen){
				FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
				backTransaction.replace(R.id.fragment_main, new HomeFragment(""));
				backTransaction.addToBackStack(null);
				backTransaction.commit();
				backPressCount = HexCommands.ZERO;
				return handled;
			}
			// While the count is at or below ONE, the test is only reset and an exit hint is
			// shown. Once the count goes past it, the activity is torn down.
			if (backPressCount <= HexCommands.ONE) {
					broadcastType(HomeFragment.ACTION_ALCOHOL_TEST_RESET);
					ToastUtil.showMessage(MainActivity.this, getResources().getString(R.string.main_exit));
					// Message 0 is posted one second after the reset broadcast and hint.
					handler.sendEmptyMessageDelayed(0, 1000L);
					return handled;
			}
			// Teardown runs here, and the event is then still passed to the superclass.
			onDestroy();
		}
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	public boolean isAppOnTop()
	{
		String packageName = getPackageNameOf(this);
		String topActivityName = getTopActivityName(this);
		System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityName);
		// True only when the top activity's class name starts with this package name; for package
		// "a.b", a top activity "a.b.Main" gives true and "c.d.Main" gives false.
		if ((packageName != null) && (topActivityName != null) && (topActivityName.startsWith(packageName))) {
			return true;
		} else {
			return false;
		}
	}

	protected void pauseDetection(){
		// Both pause and resume reset idleCount and return deviceState to 20624; they differ only
		// in the paused flag and the detector's enabled state. A null detector is tolerated.
		paused = true;
		idleCount = 0;
		deviceState = 20624;
		if (detector != null){
			detector.setEnabled(false);
		}
	}

	protected void resumeDetection(){
		paused = false;
		idleCount = 0;
		deviceState = 20624;
		if (detector != null){
			detector.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Also receives request code 1 from onResume's prompt to enable Bluetooth.
		mainFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.imgMainMenu:
			// The menu opens only when commandState isn't 656 and deviceState is 24720 or 20624;
			// otherwise a wait message is shown.
			if (commandState == 656
			|| (deviceState != 24720 && deviceState != 20624)){
				ToastUtil.showMessage(MainActivity.this, getResources().getString(R.string.main_wait_alcohol));
			}else{
				toggle();
			}
			break;
		case R.id.imgMainHelp:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The action-bar overlay is set before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_main);
		// Sets the layout shown behind the content when the sliding menu opens.
		setBehindContentView(R.layout.menu_layout);

		mainFragmentView = findViewById(R.id.fragment_main);
		HexCommands.onHomeScreen = true;
		Display display = getWindowManager().getDefaultDisplay();
		HexCommands.screenWidth = display.getWidth();
		// Stored before initActionBar, which derives chartStep from screenHeight.
		HexCommands.screenHeight = display.getHeight();
		
		alcoholDevice = new AlcoholDevice(this);
		sensorData = new AlcoholRecord();
		deviceProvider = new AlcoholDeviceProvider(this);

		// Menu and home fragments go in one transaction; menuFragment receives mainFragment, so
		// mainFragment is created first.
		transaction = getFragmentManager().beginTransaction();
		mainFragment = new HomeFragment("");
		menuFragment = new MenuFragment(this, mainFragment, batteryLevel, sensorData);
		
		transaction.replace(R.id.fragment_menu, menuFragment);
		transaction.replace(R.id.fragment_main, mainFragment);
		transaction.commit();
		
		initSlidingMenu();
		initActionBar();
		
		acquireWakeLock();
		// Must run before any scan, since it sets bluetoothAdapter, leScanCallback and
		// bluetoothSupported.
		checkBluetooth();
		initDeviceLoader();
		
		initDetector();
		// Registered once for the activity's life; onDestroy unregisters it.
		registerReceiver(uiReceiver, new IntentFilter(actionBroadcast));
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		DebugLog.debug(logTag, "-------------------------------onDestroy()");
		active = false;
		// The text "null" is stored, not an absent value.
		SettingsStore.putString(this, "setting_alcohol_device_mac", "null");

		if (bluetoothSupported) 
		{
			String deviceId = alcoholDevice.getUuid();
			String command = HexCommands.buildStopCommand(alcoholDevice.getDeviceId());
			// Sent only when a characteristic is stored under the device UUID, as sendCommand
			// requires.
			sendCommand(deviceId, 1279, command);
		}
		try{
			// The UI thread sleeps one second before the receivers are unregistered; a failure
			// here skips the rest of this block.
			Thread.sleep(1000L);
			if (gattReceiverRegistered) {
				gattReceiverRegistered = false;
				unregisterReceiver(gattReceiver);
			}
			if (uiReceiver != null) {
				unregisterReceiver(uiReceiver);
			}
			
		}catch (Exception ex){
			
		}
		try {
			// If startDetector never ran, detectorThread is null and the resulting exception is
			// caught.
			detectorThread.interrupt();
		} catch (Exception ex) {
			
		}

		// Runs after the capture thread has been interrupted.
		ExitDetect();
		
		// scanning starts as true, so this runs unless a scan was stopped earlier.
		if (scanning){
			setScanning(false);
		}
		
		try{
			// Another 500 ms pause before the service is released.
			Thread.sleep(500L);
			releaseService();
		}catch (Exception e){
			
		}
		
		releaseWakeLock();
		finish();
		AppUtil.exitApp();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		// Responds to the home button enabled in initActionBar.
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unregisters the GATT receiver under the same idle condition that registers it in onResume,
	 * and only while gattReceiverRegistered says it is registered, so the two calls stay paired.
	 */
	@Override
	public void onPause(){
		DebugLog.debug(logTag, "onPause:");
		super.onPause();
		if ((bleStatus == 0) && (audioStatus == 0) && (deviceState == 20624) && gattReceiverRegistered) {
			gattReceiverRegistered = false;
			unregisterReceiver(gattReceiver);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Devices are reloaded and the GATT receiver registered only when both device statuses are 0
		// and the device is in state 20624.
		if ((bleStatus == 0) && (audioStatus == 0) && (deviceState == 20624)) {
			loadDevices();
			backPressCount = HexCommands.ZERO;
			resumed = false;
			// The flag keeps the receiver from being registered twice; onPause and onDestroy clear
			// it when unregistering.
			if (!gattReceiverRegistered) {
				registerReceiver(gattReceiver, createGattFilter());
			}
			gattReceiverRegistered = true;
			// Asks the user to enable Bluetooth with request code 1; the result goes to
			// mainFragment through onActivityResult.
			if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, 1);
			}
		}
		return;
	}

	/**
	 * Called with each captured audio buffer. The native result is scaled to a frequency. With the
	 * defaults, scaleFactor is 8000 / 2048 = 3.90625, so bin = 700 gives frequency = 2734.375.
	 */
	public void onDetectBuffer(ByteBuffer buffer)
	{
		float bin = DoDetect(buffer, bufferSize);
		float frequency = scaleFactor * bin;

		// isStableRange runs before the new value is added, so it checks that the eight previous
		// readings lie within 2 Hz of this one; for 2690 Hz the range is 2688–2692.
		if ((deviceState == 37008) && frequency <= 2700.0F && isStableRange(frequency - 2.0F, frequency + 2.0F, 8))
		{
			Log.e(MainActivity.logTag, "----------------------------------------------insert value");
			peakValues.addFirst(Float.valueOf(frequency));
		}
		// The oldest value is dropped only when the size is over 20, before adding, so the deque
		// settles at 21 values.
		if (recentValues.size() > 20){
			recentValues.removeLast();
		}
		recentValues.addFirst(Float.valueOf(frequency));

		Log.e("", "-------------------k3=" + bin + "------kfak=" + scaleFactor + "-----frq="+frequency);
	}

	/**
	 * Reports whether the newest `expected` readings in recentValues (newest first) all lie within
	 * [min, max], inclusive. Any reading outside the range, or fewer than `expected` readings
	 * stored, gives false. The capture thread may add readings during the walk, which the
	 * deque's iterator tolerates. For example, with
	 * expected 4 and newest readings 3250, 3260, 3240, 3255, the range 3200–3300 gives true; if
	 * the third reading were 3190, it gives false.
	 */
	public boolean isStableRange(float min, float max, int expected)
	{
		int count = 0;
		try {

			Iterator iter = recentValues.iterator();
			do {
				if (iter.hasNext()){
					float current = ((Float) iter.next()).floatValue();
					if ((current >= min) && (current <= max)) {
						count++;
					}else {
						return false;
					}
				} else {
					return false;
				}
			} while (count < expected);
			return true;
		}catch (ConcurrentModificationException ex) {
		}
		return false;
	}


}
