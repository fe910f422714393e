/*
 * Receives broadcasts for the home screen and dispatches on the "type" extra to update the owning
 * HomeFragment. Depending on the type it resets the view, starts a test by simulating a click,
 * shows a result record, stores the device status, or switches clickability by connection type. It
 * also writes static state in HexCommands (deviceStatus, currentDevice), which
 * HomeFragment.onClick and onResume read back.
 */
package com.obroria.alcohol.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.HexCommands;

class ActionReceiver extends BroadcastReceiver {
	final HomeFragment owner;

	ActionReceiver(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String type = bundle.getString("type");
		if (HomeFragment.ACTION_ALCOHOL_TEST_RESET.equals(type)) {
			owner.resetView();
		} else if (HomeFragment.ACTION_ALCOHOL_TEST.equals(type)) {
			owner.resetView();
			// resetView first makes animImage visible, so this simulated click takes the branch in
			// HomeFragment.onClick that requests a new measurement, but only when deviceStatus is
			// 2.
			owner.animLayout.performClick();
		} else if (HomeFragment.ACTION_ALCOHOL_TEST_RESULT.equals(type)) {
			AlcoholRecord result = (AlcoholRecord) bundle.getSerializable("value");
			owner.showResult(result);
		} else if (HomeFragment.ACTION_DEVICE_STATUS.equals(type)) {
			// A missing value defaults to 0. Any status other than 2 records the time and returns
			// the screen to its idle layout.
			HexCommands.deviceStatus = bundle.getInt("value", 0);
			if (HexCommands.deviceStatus != 2) {
				owner.lastUpdateMillis = System.currentTimeMillis();
				owner.resetView();
			}
		} else if (HomeFragment.ACTION_DEVICE_TYPE_AUDIO.equals(type)) {
			owner.deviceType = (ConnectType) bundle.getSerializable("value");
			// HomeFragment.onResume reads this string back to restore clickability when the
			// fragment is shown again.
			HexCommands.currentDevice = (owner.deviceType == ConnectType.Audio) ? "audio"
					: "unknow";
			if (owner.deviceType == ConnectType.Audio) {
				owner.animLayout.setClickable(false);
				owner.resultLayout.setClickable(false);
			} else {
				owner.animLayout.setClickable(true);
				owner.resultLayout.setClickable(true);
			}
		} else if (HomeFragment.ACTION_ALCOHOL_TEST_TIMEOUT.equals(type)) {
			owner.resetView();
		}
	}
}
