/*
 * A click on the cancel-time layout builds a new warning popup with the countdown message and
 * stores it in countdownPopup. The popup's callback, CountdownCancelCallback, stops both timers
 * and clears pending results. A fresh popup is created on every click.
 */
package com.obroria.alcohol.fragment;

import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.ui.InputPopupWindow;

class TestStartListener implements View.OnClickListener {
	final HomeFragment owner;

	TestStartListener(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.countdownPopup = new InputPopupWindow(owner.getActivity(), v,
				1,
				owner.getResources()
						.getString(R.string.popupwindow_warning), owner
						.getResources().getString(
								R.string.home_test_countdown));
		owner.countdownPopup
				.setInputCallback(new CountdownCancelCallback(this));
		owner.countdownPopup.show();
	}
}
