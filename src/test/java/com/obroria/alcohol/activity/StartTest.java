/*
 * Follows a first launch: the start screen hands over to the main screen, which begins
 * disconnected with its animation and menu button, then switches to the statement after about a
 * second. The statement's web link must start a browser view.
 */
package com.obroria.alcohol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.fragment.StatementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMainScreenDisconnectedAndTheStatementOnTheFirstRun() {
		// Unlike Phone.start, the first-run preference is not written, so the statement follows.
		Phone.fresh();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		// Stored so that Phone.stop tears this activity down.
		Phone.controller = controller;
		Phone.run(100);
		assertEquals(View.VISIBLE, main.disconnectLayout.getVisibility());
		assertNotNull(main.getActionBar().getCustomView().findViewById(R.id.imgMainMenu));
		assertTrue(main.findViewById(R.id.home_layAnim).isShown());
		// Together with the first 100 ms this passes the one-second first-run check.
		Phone.run(1000);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof StatementFragment);
		main.findViewById(R.id.web).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The web button opens its address with ACTION_VIEW.
		assertEquals("https://www.example.com", browser.getDataString());
		Phone.stop();
	}
}
