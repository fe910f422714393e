/*
 * Handles SettingsFragment's clear-all-data button: it hides the soft keyboard, then shows a
 * warning popup whose confirmation goes to ClearDataConfirmListener. It reads and writes the
 * fragment's trashButton and limitPopup fields directly.
 */
package com.obroria.alcohol.fragment;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.obroria.alcohol.R;
import com.obroria.alcohol.ui.InputPopupWindow;

class ClearDataClickListener implements OnClickListener {
    final SettingsFragment settingsFragment;

    ClearDataClickListener(SettingsFragment settingsfragment) {
        settingsFragment = settingsfragment;
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) settingsFragment.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(settingsFragment.trashButton.getWindowToken(), 0);
        // The popup is built only when the fragment's limitPopup is null. Later clicks show the
        // same stored popup with whatever callback it already has.
        if (settingsFragment.limitPopup == null) {
            settingsFragment.limitPopup = new InputPopupWindow(settingsFragment.getActivity(), view, 1, settingsFragment.getResources().getString(R.string.popupwindow_warning), settingsFragment.getResources().getString(R.string.setting_popup_clear_all_data));
            settingsFragment.limitPopup.setInputCallback(new ClearDataConfirmListener(this));
        }
        settingsFragment.limitPopup.show();
    }
}
