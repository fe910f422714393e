/*
 * Runs when the user confirms the warning popup that CountrySpinnerListener opened for a new
 * country. It first stores the chosen country index under the country key. It then maps that index
 * to one entry of the fragment's legal-limit spinner, selects that entry and stores the same index
 * under the key "20". SettingsFragment.setupLegalLimitSpinner and LegalLimitSpinnerListener also
 * read that key. The callback reaches the fragment only through the listener that created it.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.ui.InputCallback;
import com.obroria.alcohol.util.SettingsStore;

/**
 * Keeps the position captured when the popup was built, so onInput uses that copy and not whatever
 * the spinner shows when the user confirms.
 */
class CountryConfirmCallback implements InputCallback {

	final CountrySpinnerListener outer;
	private final int countryIndex;

	CountryConfirmCallback(CountrySpinnerListener o, int countryIndex) {
		outer = o;
		this.countryIndex = countryIndex;
	}
	@Override
	public void onInput(String input) {
		// The country is stored before the limit. After this write, a later selection of the same
		// position matches the stored value in CountrySpinnerListener, so no second popup opens
		// for it.
		SettingsStore.setInt(outer.fragment.getActivity(),
				"", countryIndex);
		// pick the legal limit entry that belongs to the chosen country
		switch (countryIndex) { 
		// Each case writes one legal-limit index twice: to the spinner and to the store under
		// "20", so the screen and the saved setting agree. For example, country 0 gives entry 1.
		// To change a mapping, both calls in the case must be edited.
		case 0: {
				outer.fragment.legalLimitSpinner.setSelection(1);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 1);
				break;
			}
		// Countries 2, 13 and 34 all select entry 4.
		case 2: {
				outer.fragment.legalLimitSpinner.setSelection(4);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 4);
				break;
			}
		// Countries 5, 28, 44, 49 and 52 all select the first limit entry, index 0.
		case 5: {
				outer.fragment.legalLimitSpinner.setSelection(0);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 0);
				break;
			}
		// Countries 8 and 57 share entry 6; country 26 alone selects entry 7.
		case 8: {
				outer.fragment.legalLimitSpinner.setSelection(6);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 6);
				break;
			}
		// Countries 10, 12, 35 to 38, 43, 51, 63, 66 and 67 all share entry 8.
		case 10: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 12: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 13: {
				outer.fragment.legalLimitSpinner.setSelection(4);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 4);
				break;
			}
		// Countries 15, 20, 24, 42, 47 and 58 share entry 2.
		case 15: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 16: {
				outer.fragment.legalLimitSpinner.setSelection(9);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 9);
				break;
			}
		// Countries 18, 29, 32, 50 and 65 share entry 3.
		case 18: {
				outer.fragment.legalLimitSpinner.setSelection(3);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 3);
				break;
			}
		// Entry 10, reached only from country 19, is the highest target. Every target stays below
		// the 16 entries that setupLegalLimitSpinner builds.
		case 19: {
				outer.fragment.legalLimitSpinner.setSelection(10);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 10);
				break;
			}
		case 20: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 24: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 26: {
				outer.fragment.legalLimitSpinner.setSelection(7);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 7);
				break;
			}
		case 28: {
				outer.fragment.legalLimitSpinner.setSelection(0);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 0);
				break;
			}
		case 29: {
				outer.fragment.legalLimitSpinner.setSelection(3);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 3);
				break;
			}
		case 32: {
				outer.fragment.legalLimitSpinner.setSelection(3);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 3);
				break;
			}
		case 34: {
				outer.fragment.legalLimitSpinner.setSelection(4);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 4);
				break;
			}
		case 35: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 36: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 37: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 38: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 42: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 43: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 44: {
				outer.fragment.legalLimitSpinner.setSelection(0);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 0);
				break;
			}
		case 47: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 49: {
				outer.fragment.legalLimitSpinner.setSelection(0);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 0);
				break;
			}
		case 50: {
				outer.fragment.legalLimitSpinner.setSelection(3);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 3);
				break;
			}
		case 51: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 52: {
				outer.fragment.legalLimitSpinner.setSelection(0);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 0);
				break;
			}
		case 57: {
				outer.fragment.legalLimitSpinner.setSelection(6);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 6);
				break;
			}
		case 58: {
				outer.fragment.legalLimitSpinner.setSelection(2);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 2);
				break;
			}
		case 63: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 65: {
				outer.fragment.legalLimitSpinner.setSelection(3);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 3);
				break;
			}
		case 66: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		case 67: {
				outer.fragment.legalLimitSpinner.setSelection(8);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 8);
				break;
			}
		// Any index without a case, such as 1, 3 or 4, lands here and gets entry 5. No listed case
		// selects 5, so entry 5 comes only from this default.
		default: {
				outer.fragment.legalLimitSpinner.setSelection(5);
				SettingsStore.setInt(outer.fragment.getActivity(),"20", 5);
				break;
			}
		}
	}
}
