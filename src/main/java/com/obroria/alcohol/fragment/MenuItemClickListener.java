/*
 * Handles a tap on a side menu row by first closing the sliding menu. For positions 0 to 3 it then
 * replaces the main content with a new fragment titled with the row's text and keeps it in the
 * matching MenuFragment field. Any other position commits an empty transaction.
 */
package com.obroria.alcohol.fragment;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.activity.MainActivity;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final MenuFragment owner;

	MenuItemClickListener(MenuFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		((MainActivity) owner.context).getSlidingMenu().close();
		// The row text at the same position becomes the new fragment's tag.
		String title = owner.menuItems[position];
		FragmentTransaction transaction = ((MainActivity) owner.context).getFragmentManager()
				.beginTransaction();
		switch (position) {
		case 0:
			owner.homeFragment = null;
			owner.homeFragment = new HomeFragment(title);
			transaction.replace(R.id.fragment_main, owner.homeFragment);
			break;
		case 1:
			owner.wifiFragment = null;
			owner.wifiFragment = new ActivityFragment(title);
			transaction.replace(R.id.fragment_main, owner.wifiFragment);
			break;
		case 2:
			owner.settingFragment = null;
			owner.settingFragment = new SettingsFragment(title);
			transaction.replace(R.id.fragment_main, owner.settingFragment);
			break;
		case 3:
			owner.statementFragment = null;
			owner.statementFragment = new StatementFragment(title);
			transaction.replace(R.id.fragment_main, owner.statementFragment);
			break;
		}
		// The replacement is not added to the back stack.
		transaction.commit();
	}
}
