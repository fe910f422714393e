/*
 * Writes each new state of the save-data slide switch to "setting_save_data"; SettingsFragment
 * reads this setting, defaulting to true, to set the switch.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.a.OnChangeListener;
import com.obroria.alcohol.util.SettingsStore;

class SaveDataToggleListener implements
		OnChangeListener {
	final SettingsFragment fragment;

	SaveDataToggleListener(SettingsFragment sf) {
		fragment = sf;
	}

	@Override
	public void onChanged(boolean paramBoolean) {
		SettingsStore.setBoolean(fragment.getActivity(),
				"setting_save_data", paramBoolean);
	}
}
