/*
 * Click handler for the cancel text that finishes its ClearDataConfirmation activity and ignores
 * which view was clicked.
 */
package com.obroria.alcohol.activity;

import android.view.View;

class ClearCancelClickListener implements View.OnClickListener {

    final ClearDataConfirmation activity;

    ClearCancelClickListener(
            ClearDataConfirmation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
