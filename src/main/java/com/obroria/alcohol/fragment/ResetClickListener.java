/*
 * Click listener that returns the owner fragment to its idle screen through resetView.
 */
package com.obroria.alcohol.fragment;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final HomeFragment owner;

	ResetClickListener(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.resetView();
	}
}
