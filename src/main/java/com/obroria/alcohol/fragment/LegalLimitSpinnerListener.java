/*
 * Saves the legal-limit spinner's position under the key "20" whenever the user picks a different
 * entry, after hiding the soft keyboard. It reads the stored index first, with 0 when none is
 * stored, and writes only when the two differ. Re-selecting the current entry therefore writes
 * nothing.
 */
package com.obroria.alcohol.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.obroria.alcohol.util.SettingsStore;

class LegalLimitSpinnerListener implements AdapterView.OnItemSelectedListener {
	LegalLimitSpinnerListener(SettingsFragment sf) {
		fragment = sf;
	}

	final SettingsFragment fragment;

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		((InputMethodManager) fragment.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				fragment.legalLimitSpinner.getWindowToken(), 0);
		int value = SettingsStore.getInt(fragment.getActivity(), "20",
				0);
		if (value != paramInt)
			SettingsStore.setInt(fragment.getActivity(), "20", paramInt);
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}

}
