/*
 * Writes each new state of the smart-line slide switch to "setting_smart_line"; SettingsFragment
 * reads it, defaulting to true, to set the switch.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.a.OnChangeListener;
import com.obroria.alcohol.util.SettingsStore;

class SmartLineToggleListener implements
OnChangeListener {
final SettingsFragment fragment;

SmartLineToggleListener(SettingsFragment sf) {
fragment = sf;
}

@Override
public void onChanged(boolean paramBoolean) {
SettingsStore.setBoolean(fragment.getActivity(),
		"setting_smart_line", paramBoolean);
}
}
