/*
 * Click handler that finishes the BreathErrorActivity passed to it, regardless of which view
 * fired.
 */
package com.obroria.alcohol.activity;

import android.view.View;

class BreathErrorClickListener implements View.OnClickListener {

    final BreathErrorActivity activity;

    BreathErrorClickListener(BreathErrorActivity breathErrorActivity) {
        activity = breathErrorActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
