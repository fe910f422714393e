/*
 * Checks how the main screen moves between its screens: the action bar menu with its entries, the
 * help pages, the Back key with its one-second double-press exit, and the restore of each screen
 * after the activity is rebuilt. Each test gets a freshly launched main screen from Phone and
 * stops it afterwards. The Back tests lean on Phone.run to let real and looper time pass between
 * presses.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.fragment.ActivityFragment;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.fragment.SettingsFragment;
import com.obroria.alcohol.fragment.StatementFragment;
import com.obroria.alcohol.util.TestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private MainActivity main;

	@Before
	public void setUp() {
		main = Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * Menu and help buttons live in the action bar's custom view, not in the activity's own
	 * layout.
	 */
	private View bar(int id) {
		return main.getActionBar().getCustomView().findViewById(id);
	}

	private void back() {
		// Each call sends one down event and counts as one press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuOpensWithItsContentAndAnEntryOpensItsScreen() {
		View menu = main.menuFragment.getView();
		assertFalse(menu.isShown());
		bar(R.id.imgMainMenu).performClick();
		Phone.run(100);
		assertTrue(menu.isShown());
		// Phone.fresh sets the battery level to 0, so the menu reads "0%".
		assertEquals("0%", ((TextView) menu.findViewById(R.id.menu_txtBattery)).getText().toString());
		ListView entries = (ListView) menu.findViewById(R.id.menu_lv);
		assertEquals(4, entries.getAdapter().getCount());
		// Entry 1 opens the records screen, ActivityFragment, and closes the menu.
		entries.performItemClick(entries.getChildAt(1), 1, 1);
		Phone.run(100);
		assertFalse(menu.isShown());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof ActivityFragment);
	}

	@Test
	public void menuIsRefusedWhileATestRuns() {
		// With commandState set to 656 the menu is expected to stay shut and a wait message to
		// show.
		main.commandState = 656;
		bar(R.id.imgMainMenu).performClick();
		Phone.run(100);
		assertFalse(main.menuFragment.getView().isShown());
		assertEquals(main.getString(R.string.main_wait_alcohol), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpPagingMovesTheSelectedDot() {
		bar(R.id.imgMainHelp).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// Paging to index 3 must give dot 3 the selected drawable and leave dot 0 unselected.
		assertEquals(8, help.dots.length);
		((ViewPager) help.findViewById(R.id.guidePages)).setCurrentItem(3);
		assertEquals(R.drawable.dot_selected, shadowOf(help.dots[3].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_unselected, shadowOf(help.dots[0].getBackground()).getCreatedFromResId());
	}

	@Test
	public void secondBackWithinASecondExits() {
		back();
		assertEquals(main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backPressesASecondApartDoNotExit() {
		back();
		// 1100 ms is past the one-second window, so the second press counts as a first press
		// again.
		Phone.run(1100);
		back();
		assertFalse(main.isFinishing());
	}

	@Test
	public void backAsksToWaitDuringATestAndReturnsHomeFromAnotherScreen() {
		// While a measurement is under way Back only asks the user to wait.
		main.measureStatus = TestState.START;
		back();
		assertEquals(main.getString(R.string.main_wait_alcohol), ShadowToast.getTextOfLatestToast());
		main.measureStatus = TestState.UNKNOW;
		main.toggle();
		ListView entries = (ListView) main.menuFragment.getView().findViewById(R.id.menu_lv);
		// Entry 2 leaves the home screen, so the following Back returns home instead of arming the
		// exit.
		entries.performItemClick(entries.getChildAt(2), 2, 2);
		Phone.run(100);
		back();
		Phone.run(100);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof HomeFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void eachScreenComesBackWhenItsActivityIsRestored() {
		// Each screen is added to a plain Activity, its state is saved into a Bundle, and a new
		// Activity restores from it. The framework recreates fragments from their class, so the
		// check fails for any screen it cannot rebuild that way.
		for (Fragment screen : new Fragment[] { new HomeFragment(""), new StatementFragment(""),
				new ActivityFragment(""), new SettingsFragment("") }) {
			ActivityController<Activity> before = Robolectric.buildActivity(Activity.class).setup();
			// commitNow attaches the fragment before the state is saved; a pending commit would
			// leave it out of the Bundle.
			before.get().getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
			Bundle state = new Bundle();
			before.saveInstanceState(state);
			Activity after = Robolectric.buildActivity(Activity.class).setup(state).get();
			assertEquals(screen.getClass(), after.getFragmentManager().findFragmentById(android.R.id.content).getClass());
		}
	}
}
