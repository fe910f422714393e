/*
 * Shows one alcohol test record at a time beside a two-part chart, and lets the user step through
 * records, delete one or attach a remark. The right chart drives the screen through callbacks:
 * onPointClicked and onDateTestSelected feed a record into showRecord, and onRecordsChanged sets
 * the arrow states. The arrow buttons ask the chart to step and show the date it returns. The
 * trash and note buttons open an InputPopupWindow whose answer comes back to onInput. The record
 * field is the shared state: onCreate seeds it from the saved device mac, each shown record
 * replaces it, and remark edits and deletion act on it, so onCreate must run before onCreateView
 * reads its mac.
 */
package com.obroria.alcohol.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.ui.ChartRange;
import com.obroria.alcohol.ui.ChartViewLeft;
import com.obroria.alcohol.ui.ChartViewRight;
import com.obroria.alcohol.ui.DateTestListener;
import com.obroria.alcohol.ui.InputCallback;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.ui.PointClickListener;
import com.obroria.alcohol.ui.RecordsListener;
import com.obroria.alcohol.util.DateUtil;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.StringUtil;
import com.obroria.alcohol.util.UnitUtil;

import java.util.LinkedList;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ActivityFragment extends Fragment implements OnClickListener,
		DateTestListener, RecordsListener, PointClickListener, InputCallback {

	// Built from getClass(), so the tag is this class's name, and a subclass would log under its
	// own name.
	public final String TAG = getClass().getName();
	// In the shown code the label only appears in log messages.
	public String label = null;

	public ActivityFragment(String label) {
		Log.e(TAG, label);
		this.label = label;
	}

	// The system re-creates a restored fragment through this constructor.
	public ActivityFragment() {
		this("");
	}

	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView trashButton;
	private ImageView noteButton;
	private TextView dateText;
	private TextView timeText;
	private TextView alcoholValueText;
	private TextView alcoholUnitText;
	private ChartViewRight rightChart;
	private ChartViewLeft leftChart;
	private HorizontalScrollView chartScroll;
	// Width is one eighth of HexCommands.screenWidth, by integer division, and height fills the
	// parent; for example, 1080 gives 135. Only leftChart uses it.
	private LayoutParams chartParams;
	// The record that remark and delete act on; showRecord replaces it with every record it
	// displays.
	private AlcoholRecord record;
	// The trash and note clicks set at most one of these two popups at a time, and onInput uses
	// whichever is non-null to decide what to do.
	private InputPopupWindow deletePopup;
	private InputPopupWindow remarkPopup;
	// Replaced as a whole on each onRecordsChanged call.
	private LinkedList records = new LinkedList();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so the label passed to the
		// constructor and the current record survive a rotation; after a process restore the
		// no-argument constructor makes a new one.
		setRetainInstance(true);
		// If no device mac has been saved, the starting record gets an empty mac, and that empty
		// mac is what selectLatest receives in onCreateView.
		record = new AlcoholRecord(SettingsStore.getString(getActivity(), "key.device.mac", ""));
		Log.e(TAG, "onCreate:"+label);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView:"+label);

		chartParams = new LayoutParams(
				HexCommands.screenWidth / 8,
				LayoutParams.MATCH_PARENT);
		// Inflated with no parent, so the root layout attributes that need a parent are not
		// applied here.
		View v = inflater.inflate(R.layout.fragment_activity_layout, null);
		HexCommands.onHomeScreen = false;
		leftArrow = v.findViewById(R.id.activity_imgLeftArrow);
		rightArrow = v.findViewById(R.id.activity_imgRightArrow);
		trashButton = v.findViewById(R.id.activity_imgTrash);
		noteButton = v.findViewById(R.id.activity_imgNote);
		dateText = v.findViewById(R.id.activity_txtDate);
		timeText = v.findViewById(R.id.activity_txtTime);
		alcoholValueText = v
				.findViewById(R.id.activity_txtAlcoholValue);
		alcoholUnitText = v
				.findViewById(R.id.activity_txtAlcoholValueUnit);
		rightChart = v.findViewById(R.id.activity_chartRight);
		leftChart = v.findViewById(R.id.activity_chartLeft);
		chartScroll = v
				.findViewById(R.id.activity_scrChartRight);
		leftChart.setLayoutParams(chartParams);
		leftChart.setChartParams(480, 80, "");
		// Selects the newest record for the starting record's mac before the fragment registers
		// its callbacks below.
		rightChart.selectLatest(record.getMac());
		rightChart.setOnClick(this);
		rightChart.setOnAlcoholTestDate(this);
		rightChart.setOnAlcoholTestRecord(this);
		rightChart.setChartParams(480, 80, "", ChartRange.Date);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		trashButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		return v;
	}

	// The record is stored before anything is shown, so later remark or delete actions target it.
	// The date is always set. The time, value and unit are set only when the record's mac is
	// non-empty; otherwise they keep their previous text. The converted copy from
	// UnitUtil.applyUnits is only displayed, and the unconverted r stays as the record.
	private void showRecord(AlcoholRecord r, int offset) {
		record = r;
		dateText.setText(DateUtil.formatMonthDay(r.getTime()));
		if (!StringUtil.isEmpty(record.getMac())) {
			timeText.setText(DateUtil.formatHourMinute(r.getTime()));
			AlcoholRecord converted = UnitUtil.applyUnits(
					getActivity(), r);
			alcoholValueText.setText(converted.getDisplayText());
			alcoholUnitText.setText(converted.getUnit());
		}
	}

	@Override
	public void onPointClicked(AlcoholRecord r, int offsetX) {
		showRecord(r, offsetX);
	}

	@Override
	public void onInput(String type) {
		// Both popups report through this one callback, so the non-null field decides whether the
		// input is a remark or a delete confirmation. Both are cleared afterwards, and opening one
		// popup clears the other's field (a cancel does not report here), so no call is misread.
		if (remarkPopup != null) {
			record.setRemark(type);
			rightChart.updateRecord(record);
		}
		// After deleting, the time and value are blanked, and the chart selects the latest record
		// for the same mac; the date line shows the value it returns.
		if (deletePopup != null) {
			rightChart.deleteRecord(record);
			timeText.setText("");
			alcoholValueText.setText("");
			dateText.setText(DateUtil.formatMonthDay(rightChart.selectLatest(record
					.getMac())));
		}
		deletePopup = null;
		remarkPopup = null;

	}

	@Override
	public void onRecordsChanged(LinkedList records, int current) {
		this.records = records;
		// The arrows stay active only when the list is longer than HexCommands.ONE. Being on
		// the last index turns off the right arrow, and being at HexCommands.ZERO turns off
		// the left one.
		if (records.size() > HexCommands.ONE) {
			if (current == records.size() - 1) {
				rightArrow.setBackgroundResource(R.drawable.activity_arrow_right_normal);
				rightArrow.setEnabled(false);
				leftArrow.setBackgroundResource(R.drawable.activity_left);
				leftArrow.setEnabled(true);
			} else if (current == HexCommands.ZERO) {
				leftArrow.setBackgroundResource(R.drawable.activity_arrow_left_normal);
				leftArrow.setEnabled(false);
				rightArrow.setBackgroundResource(R.drawable.activity_right);
				rightArrow.setEnabled(true);
			} else {
				leftArrow.setBackgroundResource(R.drawable.activity_left);
				leftArrow.setEnabled(true);
				rightArrow.setBackgroundResource(R.drawable.activity_right);
				rightArrow.setEnabled(true);
			}
		} else {
			rightArrow.setBackgroundResource(R.drawable.activity_arrow_right_normal);
			rightArrow.setEnabled(false);

			leftArrow.setBackgroundResource(R.drawable.activity_arrow_left_normal);
			leftArrow.setEnabled(false);
		}
	}

	@Override
	public void onDateTestSelected(AlcoholRecord r, int offsetX) {
		showRecord(r, offsetX);
		chartScroll.scrollTo(offsetX, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_imgTrash:
			remarkPopup = null;
			deletePopup = new InputPopupWindow(getActivity(), v, 1, getResources().getString(R.string.popupwindow_warning), getResources().getString(R.string.activity_popup_alcohol_delete));
			deletePopup.setInputCallback(this);
			deletePopup.show();
			break;
		case R.id.activity_imgNote:
			deletePopup = null;
			remarkPopup = new InputPopupWindow(getActivity(), v, 2, getResources().getString(R.string.popupwindow_remarks), "");
			// The remark popup opens with the record's current remark, so editing starts from the
			// existing text.
			remarkPopup.setInputText(record.getRemark());
			remarkPopup.setInputCallback(this);
			remarkPopup.show();
			break;

		case R.id.activity_imgLeftArrow:
			// The detail fields are blanked before stepping because selectPrevious only yields a
			// value that is formatted as the date. They stay empty until a record passes through
			// showRecord again.
			timeText.setText("");
			alcoholValueText.setText("");
			alcoholUnitText.setText("");
			dateText.setText(DateUtil.formatMonthDay(rightChart
					.selectPrevious(record.getMac())));
			break;
		case R.id.activity_imgRightArrow:
			timeText.setText("");
			alcoholValueText.setText("");
			alcoholUnitText.setText("");
			dateText.setText(DateUtil.formatMonthDay(rightChart.selectNext(record
					.getMac())));
			break;

		default:
			break;
		}
	}

	// This and the other lifecycle overrides below only log the label at error level and then call
	// the superclass.
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy:"+label);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e(TAG, "onDetach:"+label);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause:"+label);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume:"+label);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart:"+label);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "onStop:"+label);
		super.onStop();
	}

}
