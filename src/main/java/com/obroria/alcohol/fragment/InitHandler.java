/*
 * Handler that runs the owner's checkFirstRun for any message it receives, whatever its what code.
 */
package com.obroria.alcohol.fragment;

import android.os.Handler;
import android.os.Message;

class InitHandler extends Handler {
	final HomeFragment owner ;
	InitHandler(HomeFragment owner){
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.checkFirstRun();
	}
}
