/*
 * Puts the country spinner back on the index stored under the country key, or 0 when none is
 * stored, once the user dismisses the warning popup for a country change.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.ui.CancelCallback;
import com.obroria.alcohol.util.SettingsStore;

class CountryCancelCallback implements CancelCallback {

	final CountrySpinnerListener outer;
	CountryCancelCallback(CountrySpinnerListener o) {
		outer = o;
	}
	@Override
	public void onCancel() {
		outer.fragment.countrySpinner.setSelection(SettingsStore.getInt(
				outer.fragment.getActivity(), "", 0));
	}
}
