/*
 * Side menu screen that shows the battery level and the latest alcohol result in the chosen units.
 * Below them it lists menu entries built from a string array and a fixed icon array. Item clicks
 * go to MenuItemClickListener, which swaps the main content fragment and keeps it in the
 * package-visible fields here. The battery level is static, so a value set through the constructor
 * or setBatteryLevel is shared by all instances and shown the next time a view is created.
 */
package com.obroria.alcohol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.a.MenuAdapter;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.util.UnitUtil;

@SuppressLint({ "NewApi", "ValidFragment" })
public class MenuFragment extends Fragment {
	public final String tag = this.getClass().getName();

	private static int batteryLevel = 0;
	private AlcoholRecord alcoholResult = null;

	public ListView menuList = null;
	public MenuAdapter menuAdapter = null;
	public Context context = null;
	// Icons in menu order (home, wifi, setting, statement), matching positions 0 to 3 handled by
	// MenuItemClickListener.
	private int[] menuIcons = { R.drawable.home, R.drawable.wifi,
			R.drawable.setting, R.drawable.statement };

	private TextView batteryText, alcoholText;

	public AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(
			this);

	HomeFragment homeFragment;
	ActivityFragment wifiFragment;
	SettingsFragment settingFragment;
	String[] menuItems;
	StatementFragment statementFragment;

	// Titles are loaded through the given context because a fragment's own getResources needs it
	// to be attached.
	public MenuFragment(Context context, HomeFragment homeFragment,
			int batteryLevel, AlcoholRecord alcoholResult) {
		if (this.menuItems == null)
			this.menuItems = context.getResources().getStringArray(R.array.main_menu);
		this.homeFragment = homeFragment;
		this.context = context;
		MenuFragment.batteryLevel = batteryLevel;
		this.alcoholResult = alcoholResult;
	}

	public void setBatteryLevel(int batteryLevel) {
		MenuFragment.batteryLevel = batteryLevel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_layout, null);
		menuList = view.findViewById(R.id.menu_lv);
		batteryText = view.findViewById(R.id.menu_txtBattery);
		alcoholText = view.findViewById(R.id.menu_txtAlcoholValue);

		// Shows the stored percentage, for example 80 shows "80%".
		batteryText.setText(batteryLevel + "%");
		// The stored record is replaced by its converted form; value and unit are then joined
		// without a space.
		this.alcoholResult = UnitUtil.applyUnits(this.getActivity(),
				this.alcoholResult);
		alcoholText.setText(this.alcoholResult.getDisplayText() + this.alcoholResult.getUnit());

		// The adapter gets the context passed to the constructor rather than getActivity().
		menuAdapter = new MenuAdapter(this.context, this.menuItems,
				this.menuIcons);
		menuList.setAdapter(this.menuAdapter);
		menuList.setOnItemClickListener(this.itemClickListener);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
