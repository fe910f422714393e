/*
 * Reacts to a pick on the country spinner. It hides the soft keyboard and compares the chosen
 * position with the stored country index. Only when they differ does it open a warning popup on
 * the fragment. Confirming the popup runs CountryConfirmCallback with the new position, which
 * stores the country and its legal limit. Cancelling runs CountryCancelCallback, which puts the
 * spinner back, so picking the stored country again shows nothing.
 */
package com.obroria.alcohol.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.util.SettingsStore;

class CountrySpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingsFragment fragment;

	CountrySpinnerListener(SettingsFragment sf) {
		fragment = sf;
	}

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		((InputMethodManager) fragment.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				fragment.countrySpinner.getWindowToken(), 0);
		int value = SettingsStore.getInt(fragment.getActivity(), "",
				0);
		SettingsStore.getInt(fragment.getActivity(), "",
				0);
		if (value != paramInt) {
			// Each differing pick builds a new popup and replaces the reference held in
			// fragment.countryPopup.
			fragment.countryPopup = new InputPopupWindow(
					fragment.getActivity(), fragment.countrySpinner,
					1,
					fragment.getResources().getString(
							R.string.popupwindow_warning), fragment
							.getResources().getString(
									R.string.setting_popup_Unit_ok)
			);
			fragment.countryPopup.setCancelCallback(new CountryCancelCallback(this));
			// The position is captured now because the confirm callback runs only later, after the
			// user answers.
			fragment.countryPopup.setInputCallback(new CountryConfirmCallback(this,paramInt));
			fragment.countryPopup.show();
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}

}
