/*
 * Opens DialogActivity for a result with request code 0. HomeFragment.onActivityResult checks the
 * returned result code and may start the countdown.
 */
package com.obroria.alcohol.fragment;

import android.content.Intent;
import android.view.View;

import com.obroria.alcohol.activity.DialogActivity;

class OpenDialogListener implements View.OnClickListener {
	final HomeFragment owner;

	OpenDialogListener(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.getActivity(), DialogActivity.class);
		owner.startActivityForResult(intent, 0);
	}
}
