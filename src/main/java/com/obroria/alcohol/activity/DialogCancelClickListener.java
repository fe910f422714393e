/*
 * Click handler that only finishes its DialogActivity, so the caller sees the default canceled
 * result.
 */
package com.obroria.alcohol.activity;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {

    final DialogActivity activity;

    DialogCancelClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
