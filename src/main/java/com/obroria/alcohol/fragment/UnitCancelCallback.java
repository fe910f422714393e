/*
 * Undoes a cancelled unit change. The unit spinner returns to the index stored under "mg/100mL",
 * or 0 when none is stored. kNumberSpinner returns to the position UnitSpinnerListener read before
 * it moved that spinner to entry 1.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.ui.CancelCallback;
import com.obroria.alcohol.util.SettingsStore;

class UnitCancelCallback implements CancelCallback {

	final UnitSpinnerListener outer;
	private final int kNumberValue;
	
	UnitCancelCallback(UnitSpinnerListener o, int kNumberVal) {
		outer = o;
		kNumberValue = kNumberVal;
	}	
	
	@Override
	public void onCancel() {
		outer.fragment.unitSpinner.setSelection(SettingsStore.getInt(
				outer.fragment.getActivity(), "mg/100mL", 0));
		outer.fragment.kNumberSpinner.setSelection(kNumberValue);
	}
}
