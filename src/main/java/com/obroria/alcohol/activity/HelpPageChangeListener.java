/*
 * Keeps the help screen's dot row in step with the pager: on each page selection the chosen dot is
 * marked and every other dot unmarked. The scroll callbacks do nothing.
 */
package com.obroria.alcohol.activity;

import android.support.v4.view.ViewPager;

import com.obroria.alcohol.R;

class HelpPageChangeListener implements
        ViewPager.OnPageChangeListener {

    final HelpActivity activity;

    HelpPageChangeListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {

        // Example: selecting page 2 of 8 leaves dot 2 selected and dots 0, 1 and 3 to 7
        // unselected.
        for (int i = 0; i < activity.dots.length; i++) {
            activity.dots[position].setBackgroundResource(R.drawable.dot_selected);
            if (position != i) {
                activity.dots[i].setBackgroundResource(R.drawable.dot_unselected);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
