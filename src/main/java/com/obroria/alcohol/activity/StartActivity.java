package com.obroria.alcohol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;

/**
 * Launcher: starts the main screen and finishes itself shortly after.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // A daemon timer, so its thread never keeps the process alive; the one-second delay lets
        // MainActivity appear before this screen goes.
        new Timer(true).schedule(new FinishTimerTask(this), 1000L);
    }
}
