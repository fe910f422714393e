/*
 * For each message with what 1, advances the count-up by one second and writes elapsedMinutes and
 * elapsedSeconds into the same two text views the countdown uses.
 */
package com.obroria.alcohol.fragment;

import android.os.Handler;
import android.os.Message;

class ElapsedHandler extends Handler {
	final HomeFragment owner;

	ElapsedHandler(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			owner.tickElapsed();
			owner.minutesText.setText(owner.elapsedMinutes + "");
			owner.secondsText.setText(owner.elapsedSeconds + "");
		}
	}
}
