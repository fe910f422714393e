/*
 * Builds and drives the settings screen. The fragment inflates its layout and fills four spinners
 * from resources, HexCommands data and stored indices. It sets two slide switches and two mode
 * radio buttons from SettingsStore, then hands each widget to a small listener class in this
 * package. Those listeners and their popup callbacks reach back through package-private fields
 * such as countrySpinner and percentItems, which therefore form the screen's shared state. While
 * its view exists, the fragment also observes the device content URI.
 */
package com.obroria.alcohol.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.obroria.alcohol.R;
import com.obroria.alcohol.activity.MainActivity;
import com.obroria.alcohol.db.AlcoholDeviceProvider;
import com.obroria.alcohol.ui.DeviceListView;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.ui.SlideButton;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is itself the checked-change listener for the factory and working mode radio
 * buttons.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SettingsFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener {
	// Each lifecycle method logs through Log.e with this tag followed by the label.
	public final String logTag = this.getClass().getName();
	public String label = null;
	// The current observer on AlcoholDeviceProvider.CONTENT_URI; it is replaced in each
	// onCreateView and unregistered in onDestroy.
	private DeviceObserver dataObserver;
	private RadioButton workingModeButton;
	private RadioButton factoryModeButton;
	private RadioGroup patternGroup;
	private RadioButton normalPatternButton;
	private RadioButton exactPatternButton;
	private SlideButton smartLineSwitch;
	private SlideButton saveDataSwitch;
	private int screenWidth;

	// These are package-private so the listener and callback classes can set selections and enable
	// states directly.
	Spinner countrySpinner;
	Spinner unitSpinner;
	Spinner legalLimitSpinner;
	Spinner kNumberSpinner;
	// The app passes the label through this constructor, hence the ValidFragment suppression; the
	// label is only used in log lines.
	public SettingsFragment(String newLabel) {
		Log.e(logTag, newLabel);
		label = newLabel;
	}
	// The system re-creates a restored fragment through this constructor.
	public SettingsFragment() {
		this("");
	}
	private ImageView audioModelImage;
	private LinearLayout audioModelLayout;
	DeviceListView deviceList;
	private LinkedList unitItems = new LinkedList();
	// Filled by setupLegalLimitSpinner, which clears it first.
	LinkedList percentItems = new LinkedList();
	private List countryItems = new LinkedList();
	ImageView trashButton;
	// Holds the most recent country warning popup; CountrySpinnerListener replaces it on each
	// differing pick. unitPopup plays the same role for UnitSpinnerListener.
	InputPopupWindow countryPopup;

	InputPopupWindow unitPopup;
	InputPopupWindow limitPopup;
	// The fallback index for the unit and country spinners when nothing is stored.
	private final int defaultValue = 0;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked acts. Its partner also fires with isChecked false
		// and is ignored, so one mode change gives one broadcast of type actionDeviceMode and one
		// write of setting_device_mode: "00" for factory, "01" for working.
		switch (buttonView.getId()) {
		case R.id.setting_modeFactory:
			if (isChecked) {
				broadcastSetting(MainActivity.actionDeviceMode, "00");
				SettingsStore.putString(getActivity(), "setting_device_mode",
						"00");
			}
			break;
		case R.id.setting_modeWorking:
			if (isChecked) {
				broadcastSetting(MainActivity.actionDeviceMode, "01");
				SettingsStore.putString(getActivity(), "setting_device_mode",
						"01");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance outlives configuration changes, so fields such as dataObserver keep their
		// values between view rebuilds.
		this.setRetainInstance(true);
		
		Log.e(logTag, "onCreate:" + label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		Log.e(logTag, "onCreateView:" + label);
		// Registered here and unregistered in onDestroy; with a retained instance onCreateView can
		// run more than once, so the observer of the earlier view is unregistered first.
		if (dataObserver != null)
			getActivity().getContentResolver().unregisterContentObserver(dataObserver);
		dataObserver = new DeviceObserver(this);
		getActivity().getContentResolver().registerContentObserver(
				AlcoholDeviceProvider.CONTENT_URI, true, dataObserver);
		View localView = inflater.inflate(R.layout.fragment_settings_layout, null);
		HexCommands.onHomeScreen = false;
		deviceList = localView.findViewById(R.id.setting_bluetooth);		
		trashButton = localView.findViewById(R.id.imgTrash);
		factoryModeButton = localView.findViewById(R.id.setting_modeFactory);
		workingModeButton = localView.findViewById(R.id.setting_modeWorking);
		factoryModeButton.setOnCheckedChangeListener(this);
		workingModeButton.setOnCheckedChangeListener(this);
		patternGroup = localView.findViewById(R.id.radioGroupPattern);
		normalPatternButton = localView.findViewById(R.id.radioButtonNormal);
		exactPatternButton = localView.findViewById(R.id.radioButtonExact);
		audioModelLayout = localView.findViewById(R.id.layAudioModel);
		audioModelImage= localView.findViewById(R.id.imgAudioModel);

		// The mode defaults to "01", so with nothing stored the working button is checked. Any
		// stored value other than "00" or "01" leaves both buttons unchecked. The listeners are
		// attached above, so when setChecked changes a button's state it runs onCheckedChanged and
		// sends the stored mode again.
		String mode = SettingsStore.getString(getActivity(),"setting_device_mode", "01");
		if ("01".equals(mode)) {
			workingModeButton.setChecked(true);
		} else if ("00".equals(mode)) {
			factoryModeButton.setChecked(true);
		}
		this.saveDataSwitch = localView.findViewById(R.id.slidebuttonDate);
		// Both switches default to on when nothing has been stored yet.
		this.saveDataSwitch.setToggleState(SettingsStore.getBoolean(getActivity(), "setting_save_data", true));
		this.saveDataSwitch.setOnToggleStateChangeListener(new SaveDataToggleListener(this));		
		this.smartLineSwitch = localView.findViewById(R.id.slidebuttonSmart);
		this.smartLineSwitch.setToggleState(SettingsStore.getBoolean(getActivity(),"setting_smart_line", true));
		this.smartLineSwitch.setOnToggleStateChangeListener(new SmartLineToggleListener(this));
		screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();		
		unitSpinner = localView.findViewById(R.id.spinnerUnit);
		kNumberSpinner = localView.findViewById(R.id.spinnerUnitKNumber);
		legalLimitSpinner = localView.findViewById(R.id.spinnerLgealLimit);
		countrySpinner = localView.findViewById(R.id.spinnerLgealLimitCountry);
		// All four adapters and stored selections are in place before bindListeners attaches the
		// listeners, which compare picks against the stored indices these spinners already show.
		this.setupUnitSpinner();
		this.setupKNumberSpinner();
		this.setupCountrySpinner();
		this.setupLegalLimitSpinner();
		bindListeners();		
		return localView;			
	}

	@Override
	public void onDestroy() {
		Log.e(logTag, "onDestroy:" + label);
		// Unregisters the observer that the latest onCreateView registered.
		getActivity().getContentResolver().unregisterContentObserver(dataObserver);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e(logTag, "onDetach:" + label);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e(logTag, "onPause:" + label);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e(logTag, "onResume:" + label);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e(logTag, "onStart:" + label);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(logTag, "onStop:" + label);
		super.onStop();
	}

	// Scales by 1000, rounds to the nearest whole number and scales back. For example, 0.12345
	// becomes 123.45, then 123, then 0.123.
	private double roundToThreeDecimals(double value)
	{
		return Math.round(value * 1000.0D) / 1000.0D;
	}
	
	private void setupUnitSpinner() {
		// The list is retained with the instance, so it is cleared before the eight units go in.
		this.unitItems.clear();
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_BAI));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_mg100mL));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_g100mL));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_mgmL));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_QIAN));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_gL));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_mgL));
		this.unitItems.addLast(getActivity().getResources().getString(R.string.setting_units_ug100mL));
		ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, this.unitItems);
		this.unitSpinner.setAdapter(localArrayAdapter);
		// The unit index lives under the key "mg/100mL", with 0 when unset; UnitSpinnerListener
		// compares new picks against it.
		this.unitSpinner.setSelection(SettingsStore.getInt(getActivity(),
				"mg/100mL", defaultValue));
	}

	// The intent names only the action, so it reaches every receiver registered for
	// actionBroadcast, with the setting carried in the "type" and "value" extras.
	private void broadcastSetting(String type, String value) {
		Intent intent = new Intent(MainActivity.actionBroadcast);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		getActivity().sendBroadcast(intent);
	}

	private void setupKNumberSpinner() {
		// The adapter shows HexCommands.kNumbers directly, so position N here is the entry that
		// KNumberSpinnerListener parses into HexCommands.kNumber.
		ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
						HexCommands.kNumbers);
		kNumberSpinner.setAdapter(localArrayAdapter);
		// The threshold index lives under the key "2100" and must stay within kNumbers.
		kNumberSpinner.setSelection(SettingsStore.getInt(getActivity(),
				"2100", 0));
	}

	private void setupCountrySpinner() {
		// Each call replaces the list with a fixed-size view over the resource array. Positions
		// here are the country indices that CountryConfirmCallback maps to limit entries.
		this.countryItems = Arrays.asList(getResources().getStringArray(R.array.setting_country_legal));
		ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				this.countryItems);
		this.countrySpinner.setAdapter(localArrayAdapter);
		this.countrySpinner.setSelection(SettingsStore.getInt(getActivity(),
				"", defaultValue));
	}
	
	// Package-private because UnitConfirmCallback calls it again to rebuild the list after a
	// confirmed unit change.
	final void setupLegalLimitSpinner() {
		int i1 = SettingsStore.getInt(getActivity(), "mg/100mL",
				defaultValue);
		switch (i1) {
		default:;
		} 
			
		// Each limit is divided by 1000 and shown as a percent, e.g. a limit of 80 gives "0.08 %".
		// legalLimits must hold at least 16 entries. The retained list is cleared first.
		this.percentItems.clear();
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[0] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[1] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[2] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[3] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[4] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[5] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[6] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[7] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[8] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[9] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[10] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[11] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[12] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[13] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[14] / 1000D) + " %");
		this.percentItems.addLast(roundToThreeDecimals(HexCommands.legalLimits[15] / 1000D) + " %");
		ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,  this.percentItems);
		legalLimitSpinner.setAdapter(localArrayAdapter);		
		// Reselects the limit index stored under "20", or entry 3 when none is stored;
		// CountryConfirmCallback and LegalLimitSpinnerListener write this key.
		legalLimitSpinner.setSelection(SettingsStore.getInt(getActivity(),
				"20", 3));		
	}

	// Runs last in onCreateView, after every widget is found and filled, because each listener
	// works on these fields through the fragment it is given.
	private void bindListeners() {
		countrySpinner.setOnItemSelectedListener(new CountrySpinnerListener(this));
		legalLimitSpinner.setOnItemSelectedListener(new LegalLimitSpinnerListener(this));
		unitSpinner.setOnItemSelectedListener(new UnitSpinnerListener(this));
		kNumberSpinner.setOnItemSelectedListener(new KNumberSpinnerListener(this));
		patternGroup.setOnCheckedChangeListener(new UnitSelectListener(this));
		trashButton.setOnClickListener(new ClearDataClickListener(this));
	}
}
