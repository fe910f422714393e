/*
 * Finishes the given StartActivity when the Timer that schedules this task fires it.
 */
package com.obroria.alcohol.activity;

import java.util.TimerTask;

class FinishTimerTask extends TimerTask {

    final StartActivity activity;

    FinishTimerTask(StartActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
