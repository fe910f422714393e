/*
 * A radio-group listener for SettingsFragment's unit choice that writes the pick into settings as
 * soon as the checked button changes. It uses the fragment only for its activity.
 */
package com.obroria.alcohol.fragment;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.obroria.alcohol.R;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;

/**
 * Saves the chosen display unit under the HexCommands.patternKey key as "1" or "2"; any other button
 * id writes nothing.
 */
class UnitSelectListener implements OnCheckedChangeListener {
    final SettingsFragment settingsFragment;

    UnitSelectListener(SettingsFragment settingsfragment) {
        settingsFragment = settingsfragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int i) {
        if (i == R.id.radioButtonNormal){
            SettingsStore.putString(settingsFragment.getActivity(), HexCommands.patternKey, "1");
        }else if (i == R.id.radioButtonExact){
            SettingsStore.putString(settingsFragment.getActivity(), HexCommands.patternKey, "2");
        }
    }
}
