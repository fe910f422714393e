/*
 * Stand-in for the third-party sliding-menu library's activity base class, written from its
 * callers: an Activity whose window holds a SlidingMenu, with the activity's content above and the
 * view given to setBehindContentView(layout) behind it; toggle() opens or closes the menu.
 */
package com.obroria.alcohol.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.obroria.alcohol.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
        super.setContentView(getSlidingMenu());
    }

    /**
     * Sets the menu view shown behind the content.
     */
    public void setBehindContentView(int layoutResID) {
        // Unlike this stub, the library's SlidingActivity throws if this is skipped in onCreate.
        View menu = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
        getSlidingMenu().setMenu(menu);
    }

    /**
     * Opens the menu, or closes it when it is open.
     */
    public void toggle() {
        getSlidingMenu().toggle();
    }
}
