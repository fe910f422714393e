/*
 * Click handler that closes the BlowErrorActivity it was built with, whichever view was clicked.
 */
package com.obroria.alcohol.activity;

import android.view.View;

class BlowErrorClickListener implements View.OnClickListener {

    final BlowErrorActivity activity;

    BlowErrorClickListener(BlowErrorActivity blowErrorActivity) {
        activity = blowErrorActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
