/*
 * Handles a pick on the unit spinner in two steps. When the position differs from the index stored
 * under "mg/100mL", it opens a warning popup: confirming runs UnitConfirmCallback to store the new
 * unit, and cancelling runs UnitCancelCallback to restore both spinners. Whether or not a popup
 * opens, it then moves kNumberSpinner to entry 1. It enables that spinner for six units and
 * disables it for the setting_units_mgL and setting_units_ug100mL entries.
 */
package com.obroria.alcohol.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.util.SettingsStore;

class UnitSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingsFragment fragment;

	UnitSpinnerListener(SettingsFragment sf) {
		fragment = sf;
	}

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		((InputMethodManager) fragment.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				fragment.unitSpinner.getWindowToken(), 0);
		int unitValue = SettingsStore.getInt(fragment.getActivity(),
				"mg/100mL", 0);
		// Read before kNumberSpinner is moved to entry 1 below, so the cancel path can put back
		// the earlier position.
		int kNumberValue = SettingsStore.getInt(fragment.getActivity(),
				"2100", 0);
		if (unitValue != paramInt) {
			fragment.unitPopup = new InputPopupWindow(
					fragment.getActivity(), fragment.unitSpinner,
					1,
					fragment.getResources().getString(
							R.string.popupwindow_warning), fragment
							.getResources().getString(
									R.string.setting_popup_Unit_ok)
			);
			fragment.unitPopup.setCancelCallback(new UnitCancelCallback(this, 
					kNumberValue));
			fragment.unitPopup.setInputCallback(new UnitConfirmCallback(this, paramInt));
			 fragment.unitPopup.show();	
		}
		// The match runs on display strings from the resources, not on positions, so it follows
		// the text of each unit entry. Selecting entry 1 needs kNumbers to hold at least two
		// items.
		String selectedUnitString = this.fragment.unitSpinner
				.getSelectedItem().toString();
		if ((selectedUnitString
				.equals(this.fragment
						.getActivity()
						.getResources()
						.getString(
								R.string.setting_units_BAI)))
				|| (selectedUnitString
						.equals(this.fragment
								.getActivity()
								.getResources()
								.getString(
										R.string.setting_units_mgmL)))
				|| (selectedUnitString
						.equals(this.fragment
								.getActivity()
								.getResources()
								.getString(
										R.string.setting_units_g100mL)))
				|| (selectedUnitString
						.equals(this.fragment
								.getActivity()
								.getResources()
								.getString(
										R.string.setting_units_QIAN)))
				|| (selectedUnitString
						.equals(this.fragment
								.getActivity()
								.getResources()
								.getString(
										R.string.setting_units_gL)))
				|| (selectedUnitString
						.equals(this.fragment
								.getActivity()
								.getResources()
								.getString(
										R.string.setting_units_mg100mL)))) {
			this.fragment.kNumberSpinner.setSelection(1);
			this.fragment.kNumberSpinner.setEnabled(true);
		} else {
			// Both branches select entry 1; they differ only in whether the user may change it
			// afterwards.
			this.fragment.kNumberSpinner.setSelection(1);
			this.fragment.kNumberSpinner.setEnabled(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}

}
