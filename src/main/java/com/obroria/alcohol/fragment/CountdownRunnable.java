/*
 * Background loop that sleeps one second while the fragment's running flag is true, then posts a
 * tick (what 1) to countdownHandler. The view updates therefore happen on the handler's thread.
 */
package com.obroria.alcohol.fragment;

import android.os.Message;

class CountdownRunnable implements Runnable {
	final HomeFragment owner;

	CountdownRunnable(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		while (owner.running) {
			try {
				Thread.sleep(1000);
				Message message = Message.obtain();
				message.what = 1;
				owner.countdownHandler.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
