/*
 * Timer task tied to a HomeFragment; each run only builds a Message whose what code is 1.
 */
package com.obroria.alcohol.fragment;

import android.os.Message;

import java.util.TimerTask;

class ClockTask extends TimerTask {
	final HomeFragment owner;

	ClockTask(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
	}
}
