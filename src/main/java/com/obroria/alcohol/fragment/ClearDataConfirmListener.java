/*
 * Confirmation callback for clearing data: when the popup reports input, it deletes through the
 * activity's content resolver at AlcoholTestProvider.CONTENT_URI with no selection.
 */
package com.obroria.alcohol.fragment;

import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.ui.InputCallback;

class ClearDataConfirmListener implements InputCallback {

    final ClearDataClickListener parent;
    
    ClearDataConfirmListener(ClearDataClickListener cleardataclicklistener) {
        parent = cleardataclicklistener;
    }

    @Override
    public void onInput(String s) {
        // The reported string s is ignored; reaching this call is the confirmation.
        parent.settingsFragment.getActivity().getContentResolver().delete(AlcoholTestProvider.CONTENT_URI, null, null);
    }
}
