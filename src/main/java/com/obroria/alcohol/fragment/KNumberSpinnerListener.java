package com.obroria.alcohol.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;

class KNumberSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
	final SettingsFragment fragment;
	
	KNumberSpinnerListener(SettingsFragment sf) {
		fragment = sf;
	}

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView,
								View paramView, 
								int paramInt, 
								long paramLong) {
		// Stores the index and applies the parsed value globally. kNumbers entries must be
		// numeric strings, or parseInt throws.
		SettingsStore.setInt(fragment.getActivity(),
				"2100", paramInt);
		HexCommands.kNumber = 
				Integer.parseInt((String) HexCommands.kNumbers.get(paramInt));
	}

	@Override
	public void onNothingSelected(AdapterView paramAdapterView) {
		
	}
}
