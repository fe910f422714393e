/*
 * Runs on the thread the handler was created on. For each message with what 1, it advances the
 * countdown and shows the new minutes and seconds.
 */
package com.obroria.alcohol.fragment;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {
	final HomeFragment owner;

	CountdownHandler(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			owner.tickCountdown();
			owner.minutesText.setText(owner.minutes + "");
			owner.secondsText.setText(owner.seconds + "");
		}
	}
}
