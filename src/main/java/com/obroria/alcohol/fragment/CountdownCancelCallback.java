package com.obroria.alcohol.fragment;

import android.view.View;

import com.obroria.alcohol.ui.InputCallback;
import com.obroria.alcohol.util.HexCommands;

/**
 * The user confirmed cancelling. It stops both timers, clears pending results and resets
 * countdownRunning.
 */
class CountdownCancelCallback implements InputCallback {
	final TestStartListener owner;

	CountdownCancelCallback(TestStartListener owner) {
		this.owner = owner;
	}

	@Override
	public void onInput(String input) {
		owner.owner.timeLayout.setVisibility(View.VISIBLE);
		owner.owner.stopCountdown();
		owner.owner.stopElapsed();
		owner.owner.pendingResults.clear();
		HexCommands.countdownRunning = 0;
	}
}
