package com.obroria.alcohol.fragment;

import com.obroria.alcohol.ui.InputCallback;
import com.obroria.alcohol.util.SettingsStore;

class UnitConfirmCallback implements InputCallback {

	final UnitSpinnerListener outer;
	private final int input;

	UnitConfirmCallback(UnitSpinnerListener o, int i) {
		outer = o;
		input = i;
	}	
	
	@Override
	public void onInput(String paramString) {
	
		// Stores the unit and then rebuilds the percent list; the clear stops the entries from
		// doubling.
		SettingsStore.setInt(outer.fragment.getActivity(),
				"mg/100mL", input);
		outer.fragment.percentItems.clear();
		outer.fragment.setupLegalLimitSpinner();
	}

}
