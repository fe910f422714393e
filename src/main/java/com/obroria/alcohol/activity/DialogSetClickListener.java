/*
 * Click handler for the dialog's set text, which reports a timer result to whoever started
 * DialogActivity for a result.
 */
package com.obroria.alcohol.activity;

import android.content.Intent;
import android.view.View;

import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.util.HexCommands;

/**
 * Sends HexCommands.timerResultCode back as the result code, then closes.
 */
class DialogSetClickListener implements View.OnClickListener {

    final DialogActivity activity;

    DialogSetClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras, so only the result code conveys the choice.
        Intent mIntent = new Intent(activity, HomeFragment.class);
        activity.setResult(HexCommands.timerResultCode, mIntent);
        activity.finish();
    }

}
