/*
 * Stand-in for the third-party sliding-menu library's activity base class (shrunk name "c"),
 * written from its callers: an Activity whose window holds a SlidingMenu, with the activity's
 * content above and the view given to d(layout) behind it; q() opens or closes the menu.
 */
package com.obroria.alcohol.slidingmenu.lib.a;

import android.app.Activity;
import android.view.View;

import com.obroria.alcohol.slidingmenu.lib.SlidingMenu;

public class c extends Activity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSideMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSideMenu().setContent(getLayoutInflater().inflate(layoutResID, getSideMenu(), false));
        super.setContentView(getSideMenu());
    }

    /**
     * Sets the menu view shown behind the content.
     */
    public void d(int layoutResID) {
        View menu = getLayoutInflater().inflate(layoutResID, getSideMenu(), false);
        getSideMenu().setMenu(menu);
    }

    /**
     * Opens the menu, or closes it when it is open.
     */
    public void q() {
        getSideMenu().toggle();
    }
}
