/*
 * Pager adapter that serves HelpActivity's prebuilt page views, adding a page to the pager when it
 * is instantiated and removing it when it is destroyed. Pages are never recreated, so the same
 * view objects are reused across swipes. saveState returns null and restoreState ignores its
 * input.
 */
package com.obroria.alcohol.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class HelpPagerAdapter extends PagerAdapter {

    final HelpActivity activity;

    HelpPagerAdapter(HelpActivity helpActivity) {
        activity = helpActivity;
    }

    @Override
    public int getCount() {
        // The page count follows the activity's list, which holds eight pages as built in
        // onCreate.
        return activity.pageViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(activity.pageViews.get(position));

        // The page view itself is the key object, which isViewFromObject then matches by identity.
        return activity.pageViews.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * Removes by position rather than by the passed object; both refer to the same view because
     * instantiateItem returns the page itself.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(activity.pageViews
                .get(position));

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return (view == object);
    }

    @Override
    public Parcelable saveState() {

        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
