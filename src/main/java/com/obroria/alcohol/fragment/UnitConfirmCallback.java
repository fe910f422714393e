/*
 * Commits a confirmed unit change. It stores the captured index under "mg/100mL" and rebuilds the
 * legal-limit list through setupLegalLimitSpinner, which reselects the entry stored under "20".
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.ui.InputCallback;
import com.obroria.alcohol.util.SettingsStore;

class UnitConfirmCallback implements InputCallback {

	final UnitSpinnerListener outer;
	private final int unitIndex;

	UnitConfirmCallback(UnitSpinnerListener o, int unitIndex) {
		outer = o;
		this.unitIndex = unitIndex;
	}	
	
	@Override
	public void onInput(String input) {
	
		SettingsStore.setInt(outer.fragment.getActivity(),
				"mg/100mL", unitIndex);
		outer.fragment.percentItems.clear();
		outer.fragment.setupLegalLimitSpinner();
	}

}
