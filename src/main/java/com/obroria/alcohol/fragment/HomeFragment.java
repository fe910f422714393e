/*
 * Drives the home screen of an alcohol test: an idle animation, a progress state while a
 * measurement is requested by broadcast, and a result panel with estimates and a minute chart.
 * Incoming broadcasts arrive through ActionReceiver, registered in onResume, which calls resetView
 * or showResult. A 15-minute countdown starts from onActivityResult when the dialog opened from
 * the time layout returns the expected code. Its ticks come from a background thread through
 * CountdownHandler. Much of the state is shared through static fields of HexCommands.
 */
package com.obroria.alcohol.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.alcohol.R;
import com.obroria.alcohol.activity.MainActivity;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.ui.ChartRange;
import com.obroria.alcohol.ui.ChartViewLeft;
import com.obroria.alcohol.ui.ChartViewRight;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.ui.MinuteTestListener;
import com.obroria.alcohol.util.AppUtil;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.DateUtil;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.ToastUtil;
import com.obroria.alcohol.util.UnitUtil;

import java.util.LinkedList;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "ValidFragment", "ServiceCast" })
public class HomeFragment extends Fragment implements View.OnClickListener,
		MinuteTestListener {
	public final String logTag = this.getClass().getName();
	public String tag;
	// The receiver is registered only for ACTION_BASE. The other constants are values of the
	// "type" extra that ActionReceiver compares against. Each is the class name with a suffix
	// appended directly, with no separator.
	public static final String ACTION_BASE = HomeFragment.class.getName()
			+ "ACTION";
	public static final String ACTION_ALCOHOL_TEST = HomeFragment.class
			.getName() + "ACTION.SEND.ALCOHOL.TEST";
	public static final String ACTION_ALCOHOL_TEST_RESULT = HomeFragment.class
			.getName() + "ACTION.SEND.ALCOHOL.TEST.RESULT";
	public static final String ACTION_DEVICE_STATUS = HomeFragment.class
			.getName() + "ACTION.SEND.DEVICE.STATUS";
	public static final String ACTION_DEVICE_TYPE_AUDIO = HomeFragment.class
			.getName() + "ACTION.SEND.DEVICE.TYPE.AUDIO";
	public static final String ACTION_ALCOHOL_TEST_RESET = HomeFragment.class
			.getName() + "ACTION.SEND.ALCOHOL.TEST.RESET";
	public static final String ACTION_ALCOHOL_TEST_TIMEOUT = HomeFragment.class
			.getName() + "ACTION.SEND.ALCOHOL.TEST.TIMEOUT";

	private LinearLayout mainLayout, chartLayout,
			estimatedLayout, cancelTimeLayout;
	private RelativeLayout progressLayout;
	private ImageView animImage;
	private TextView resultTimeText, resultTimeAaText, resultUnitText,
			resultValueText, zeroValueText, limitValueText;

	private HorizontalScrollView chartScroll;

	private ChartViewLeft chartLeft;
	private ChartViewRight chartRight;
	private LinearLayout.LayoutParams chartLayoutParams,
			leftChartLayoutParams;

	private InputPopupWindow warningPopup, resultPopup;
	InputPopupWindow countdownPopup;

	TextView minutesText;
	TextView secondsText;
	// Countdown position, starting at 15:00; tickCountdown decrements it and onActivityResult
	// resets it.
	int minutes = 15;
	int seconds = 0;
	// Count-up position, advanced by tickElapsed.
	int elapsedMinutes = 0;
	int elapsedSeconds = 0;

	// Created in onCreateView and emptied when the countdown popup's callback runs.
	LinkedList pendingResults;

	private LinearLayout.LayoutParams animLayoutParams;
	// Top padding of mainLayout in the idle layout, set in onCreateView to one twentieth of the
	// screen height.
	private int topPadding = HexCommands.ZERO;

	// Replaced by ActionReceiver whenever a device-type broadcast arrives.
	ConnectType deviceType = ConnectType.UNKNOW;

	private LinkedList pendingList = new LinkedList();
	private int pendingCount = 0;

	private SharedPreferences prefs;

	private Handler initHandler = new InitHandler(this);

	// Each thread loops while running is true and posts ticks to its matching handler.
	private Thread countdownThread = new Thread(new CountdownRunnable(this));
	Handler countdownHandler = new CountdownHandler(this);

	private Thread elapsedThread = new Thread(new ElapsedRunnable(this));
	Handler elapsedHandler = new ElapsedHandler(this);

	// The tag is only logged; MenuItemClickListener passes the menu row title here.
	public HomeFragment(String tag) {
		DebugLog.log(logTag, tag);
		this.tag = tag;
	}

	// The system re-creates a restored fragment through this constructor.
	public HomeFragment() {
		this("");
	}

	// Reads a launch counter from the "first_pref" preferences. When the counter is 0, the
	// statement screen replaces this fragment and goes on the back stack. The counter is
	// incremented and stored on every call (0 becomes 1), so the statement appears only when the
	// stored count is 0. The call arrives from a delayed message, so commitAllowingStateLoss lets
	// the transaction run even if the activity state was already saved.
	final void checkFirstRun() {
		prefs = getActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		int launchCount = prefs.getInt("first_pref", 0);
		if (launchCount == 0) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			Fragment fragment = new StatementFragment("");
			transaction.replace(R.id.fragment_main, fragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("first_pref", ++launchCount);
		// commit writes synchronously, so the new count is stored before the method returns.
		editor.commit();

	}

	// Broadcasts MainActivity.actionBroadcast with the given type as the "type" extra; onClick
	// uses it to request a measurement.
	private void sendTypeBroadcast(String type) {
		Intent intent = new Intent(MainActivity.actionBroadcast);
		intent.putExtra("type", type);
		getActivity().sendBroadcast(intent);
	}

	LinearLayout animLayout, resultLayout, timeLayout;

	TimerTask clockTask = new ClockTask(this);
	public final BroadcastReceiver actionReceiver = new ActionReceiver(this);
	// Time of the last status broadcast whose status was not 2, set by ActionReceiver.
	long lastUpdateMillis = System.currentTimeMillis();
	boolean running = true;

	// Interrupts the countdown thread and hides the cancel control; callers show timeLayout
	// themselves where needed.
	final void stopCountdown() {
		countdownThread.interrupt();
		cancelTimeLayout.setVisibility(View.GONE);
	}

	final void stopElapsed() {
		elapsedThread.interrupt();
		cancelTimeLayout.setVisibility(View.GONE);
	}

	// Counts down one second per tick. For example, 10:00 becomes 9:59 by borrowing a minute when
	// seconds drop below zero. A tick that lands exactly on 0:00 stops the countdown and shows the
	// time layout again. A tick that starts at 0:00 wraps minutes to 59, giving 59:59.
	final void tickCountdown() {
		seconds = seconds - 1;
		if (seconds < 0) {
			minutes = minutes - 1;
			seconds = 59;
			if (minutes < 0) {
				minutes = 59;
			}
		} else if (seconds == 0 && minutes == 0) {
			stopCountdown();
			timeLayout.setVisibility(View.VISIBLE);
			countdownThread.interrupt();
		}
	}

	// Counts up one second per tick. Example: 0:59 rolls over to 1:00. HexCommands.elapsedMinute is set
	// to the current minute plus one.
	final void tickElapsed() {
		elapsedSeconds = elapsedSeconds + 1;
		if (elapsedSeconds > 59) {
			elapsedMinutes++;
			elapsedSeconds = 0;
		} else if (elapsedSeconds == 59 && elapsedMinutes == 59) {
			stopElapsed();
			timeLayout.setVisibility(View.VISIBLE);
			elapsedThread.interrupt();
		}

		// Example: at 2:30 elapsed the stored value is 3.
		HexCommands.elapsedMinute = elapsedMinutes + 1;
	}

	// Returns to the idle screen: hides progress, result, chart and estimates, restores the top
	// padding and shows the animation. timeLayout is shown only while the cancel control is
	// hidden, so a running countdown keeps its cancel control visible.
	final void resetView() {
		if (progressLayout.getVisibility() == View.VISIBLE)
			progressLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		chartLayout.setVisibility(View.GONE);
		estimatedLayout.setVisibility(View.GONE);
		mainLayout.setPadding(0, topPadding, 0, 0);
		animImage.setVisibility(View.VISIBLE);
		if (cancelTimeLayout.getVisibility() == View.GONE) {
			timeLayout.setVisibility(View.VISIBLE);
		}
		animLayout.setVisibility(View.VISIBLE);
	}

	// Converts the record to the chosen units first. It then fills the value, unit and the sober
	// and limit times from HexCommands, stops the countdown, and swaps the animation for the
	// result panel. The right chart receives the record returned by applyUnits, not the one passed
	// in.
	public void showResult(AlcoholRecord record) {
		animImage.setVisibility(View.GONE);
		if (progressLayout.getVisibility() == View.VISIBLE)
			progressLayout.setVisibility(View.GONE);
		AppUtil.refresh(getActivity(), null);
		record = UnitUtil.applyUnits(this.getActivity(), record);
		resultValueText.setText(record.getDisplayText());
		resultUnitText.setText(record.getUnit());
		zeroValueText.setText(HexCommands.soberTimeText);
		limitValueText.setText(HexCommands.limitTimeText);
		timeLayout.setVisibility(View.GONE);
		stopCountdown();
		animLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		resultLayout.setClickable(true);
		Toast.makeText(this.getActivity(), R.string.home_back,
				Toast.LENGTH_LONG).show();
		chartLayout.setVisibility(View.VISIBLE);
		estimatedLayout.setVisibility(View.VISIBLE);
		mainLayout.setPadding(0, 0, 0, 0);
		resultTimeText.setText(DateUtil.formatHourMinute(record.getTime()));
		resultTimeAaText.setText(DateUtil.formatAmPm(record.getTime()));
		chartRight.saveRecord(record);

	}

	@Override
	public void onMinuteTestSelected(AlcoholRecord record, int minute) {
		// The minute value from the right chart is used directly as the horizontal scroll offset
		// in pixels.
		chartScroll.scrollTo(minute, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code equal to HexCommands.timerResultCode starts the wait. It resets the
		// timer to 15:00 and sets countdownRunning to 1.
		if (HexCommands.timerResultCode == resultCode) {
			timeLayout.setVisibility(View.GONE);
			cancelTimeLayout.setVisibility(View.VISIBLE);
			minutes = 15;
			seconds = 0;
			minutesText.setText(minutes + "");
			secondsText.setText(seconds + "");
			HexCommands.countdownRunning = 1;
			// The isAlive check keeps a second accepted result from starting the thread while it
			// is already running.
			if (!countdownThread.isAlive())
				countdownThread.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Both layouts lead to a new measurement request; the animation layout also checks the
		// device status first.
		switch (v.getId()) {
		case R.id.home_layAnim:
			// deviceStatus 2 is the only state in which a test may start; any other value shows the
			// warning popup, which is created once and reused.
			if (HexCommands.deviceStatus != 2) {
				if (warningPopup == null) {
					warningPopup = new InputPopupWindow(getActivity(), v,
							4,
							getResources().getString(
									R.string.popupwindow_warning),
							getResources().getString(
									R.string.ble_device_disconnected));
				}
				warningPopup.show();
			} else {
				if (resultPopup != null)
					resultPopup.dismiss();
				// A visible animation means idle, so this switches to progress, requests a
				// measurement by broadcast and hides the chart. Otherwise a measurement is
				// pending, and the user is told to wait if the progress view shows.
				if (animImage.getVisibility() == View.VISIBLE) {
					AppUtil.refresh(getActivity(), null);
					animImage.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					sendTypeBroadcast(MainActivity.actionTestAlcohol);
					chartLayout.setVisibility(View.GONE);
					estimatedLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.VISIBLE);
					stopCountdown();
					mainLayout.setPadding(0, topPadding, 0, 0);
				} else {
					if (progressLayout.getVisibility() == View.VISIBLE) {
						ToastUtil.showMessage(
								getActivity(),
								getResources().getString(
										R.string.main_wait_alcohol));
					}
				}
			}
			break;
		// Leaves the result panel, requests a new measurement and shows the progress view.
		case R.id.home_layAocoholResult:
			animLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			sendTypeBroadcast(MainActivity.actionTestAlcohol);
			animImage.setVisibility(View.VISIBLE);
			if (animImage.getVisibility() == View.VISIBLE) {
				animImage.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
			}
			chartLayout.setVisibility(View.GONE);
			estimatedLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			stopCountdown();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance is kept across configuration changes, so fields such as timers and
		// threads survive while the view is rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.log(logTag, "HomeFragment-------------------------------->onCreateView:"
				+ tag);
		// Inflated without a parent, so the sizes that matter are set in code below.
		View view = inflater.inflate(R.layout.fragment_home_layout, null);

		HexCommands.onHomeScreen = true;
		mainLayout = view.findViewById(R.id.home_layMain);
		animLayout = view.findViewById(R.id.home_layAnim);
		resultLayout = view.findViewById(R.id.home_layAocoholResult);
		resultTimeText = view
				.findViewById(R.id.home_txtAocoholResultTime);
		resultTimeAaText = view
				.findViewById(R.id.home_txtAocoholResultTimeAA);
		resultValueText = view
				.findViewById(R.id.home_txtAocoholResultValue);
		resultUnitText = view
				.findViewById(R.id.home_txtAocoholResultValueUnit);

		chartLayout = view.findViewById(R.id.home_layChart);
		estimatedLayout = view.findViewById(R.id.home_estimated);
		progressLayout = view
				.findViewById(R.id.home_layProgressbar);
		animImage = view.findViewById(R.id.home_anim);
		timeLayout = view.findViewById(R.id.home_layTime);
		cancelTimeLayout = view
				.findViewById(R.id.home_layCancelTime);
		zeroValueText = view
				.findViewById(R.id.home_estimated_zero_value);
		limitValueText = view
				.findViewById(R.id.home_estimated_limit_value);

		chartScroll = view
				.findViewById(R.id.home_scrChart);

		minutesText = view.findViewById(R.id.home_txtTimerMinutes);
		secondsText = view.findViewById(R.id.home_txtTimerSeconds);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		HexCommands.screenWidth = display.getWidth();
		HexCommands.screenHeight = display.getHeight();
		// Example for 1080 x 1920: topPadding is 96, the square animation and result panels are
		// 864 (1080 / 1.25), the chart height is 1920 - 884 = 1036, and the left axis is 135 wide.
		topPadding = HexCommands.screenHeight / 20;
		int maxSize = (int) (HexCommands.screenWidth / 1.25);

		animLayoutParams = new LinearLayout.LayoutParams(maxSize, maxSize);
		animLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		chartLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				HexCommands.screenHeight - (maxSize + 20));
		leftChartLayoutParams = new LinearLayout.LayoutParams(
				HexCommands.screenWidth / 8,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(animLayoutParams);
		resultValueText.setPadding(
				UnitUtil.dpToPx(getActivity(), 60.0F), 0, 0, 0);
		resultUnitText.setPadding(0, 0,
				UnitUtil.dpToPx(getActivity(), 60.0F), 0);
		// The result panel reuses the same params, so it takes the same square place as the
		// animation.
		resultLayout.setLayoutParams(animLayoutParams);

		mainLayout.setPadding(0, topPadding, 0, 0);

		chartRight = view.findViewById(R.id.home_chartRight);
		chartLeft = view.findViewById(R.id.home_chartLeft);
		chartLeft.setLayoutParams(leftChartLayoutParams);
		chartLeft.setChartParams(480, 80, "");
		chartRight.setChartParams(480, 80, "", ChartRange.Minute);
		// Minute selections on the right chart come back through onMinuteTestSelected.
		chartRight.setOnAlcoholTestMinute(this);
		animLayout.setOnClickListener(this);
		resultLayout.setOnClickListener(this);

		pendingResults = new LinkedList();

		timeLayout.setOnClickListener(new OpenDialogListener(this));
		cancelTimeLayout.setOnClickListener(new TestStartListener(this));

		// This replaces the listener set above, so a click on the result panel runs resetView
		// instead of onClick.
		resultLayout.setOnClickListener(new ResetClickListener(this));

		// checkFirstRun is deferred one second through InitHandler, after the view has been
		// returned.
		initHandler.sendEmptyMessageDelayed(0, 1000L);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregister the receiver
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is
			// ignored.
			getActivity().unregisterReceiver(actionReceiver);
		} catch (Exception ex) {
		}
		DebugLog.log(logTag, "onDestroy:" + tag);
	}

	@Override
	public void onDetach() {
		DebugLog.log(logTag, "onDetach:" + tag);
		super.onDetach();
	}

	@Override
	public void onPause() {
		DebugLog.log(logTag, "onPause:" + tag);
		super.onPause();
	}

	@Override
	public void onResume() {
		DebugLog.log(logTag, "onResume:" + tag);
		super.onResume();
		// The receiver stays registered while paused, so the registration of an earlier resume is
		// dropped first (the first time there is none, and unregisterReceiver throws).
		try {
			getActivity().unregisterReceiver(actionReceiver);
		} catch (Exception ex) {
		}
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(actionReceiver,
					new IntentFilter(ACTION_BASE),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(actionReceiver,
					new IntentFilter(ACTION_BASE));
		}
		// Restores clickability from the device string stored by ActionReceiver; the audio device
		// disables tapping both layouts.
		if (HexCommands.currentDevice == "audio") {
			animLayout.setClickable(false);
			resultLayout.setClickable(false);
		} else {
			animLayout.setClickable(true);
			resultLayout.setClickable(true);
		}
	}

	@Override
	public void onStart() {
		DebugLog.log(logTag, "onStart:" + tag);
		super.onStart();
	}

	@Override
	public void onStop() {
		DebugLog.log(logTag, "onStop:" + tag);
		super.onStop();
	}
}
