/*
 * Click handler for the OK text that finishes its ClearDataConfirmation activity, whatever view
 * was clicked.
 */
package com.obroria.alcohol.activity;

import android.view.View;

class ClearOkClickListener implements View.OnClickListener {

    final ClearDataConfirmation activity;

    ClearOkClickListener(ClearDataConfirmation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
