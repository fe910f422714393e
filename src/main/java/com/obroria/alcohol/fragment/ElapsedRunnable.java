/*
 * While the fragment's running flag is true, sleeps one second and posts a what-1 tick to
 * elapsedHandler, which does the counting and view updates.
 */
package com.obroria.alcohol.fragment;

import android.os.Message;

class ElapsedRunnable implements Runnable {
	final HomeFragment owner;

	ElapsedRunnable(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		while (owner.running) {
			try {
				Thread.sleep(1000);
				Message message = Message.obtain();
				message.what = 1;
				owner.elapsedHandler.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
