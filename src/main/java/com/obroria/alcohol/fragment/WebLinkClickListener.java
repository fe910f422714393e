/*
 * Opens the clicked view's text as a URI with ACTION_VIEW, started from the owning fragment. The
 * listener must be attached to a TextView, or the cast throws ClassCastException.
 */
package com.obroria.alcohol.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the address the link shows in the browser.
 */
class WebLinkClickListener implements View.OnClickListener {
	final StatementFragment owner;

	WebLinkClickListener(StatementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Uri address = Uri.parse(((TextView) v).getText().toString());
		owner.startActivity(new Intent(Intent.ACTION_VIEW, address));
	}
}
