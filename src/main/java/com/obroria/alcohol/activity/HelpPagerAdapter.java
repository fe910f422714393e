package com.obroria.alcohol.activity;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.view.View;

/**
 * Serves the fixed list of help pages; each page view is also its own key.
 */
class HelpPagerAdapter extends ae {

    final HelpActivity activity;

    HelpPagerAdapter(HelpActivity helpActivity) {
        activity = helpActivity;
    }

    @Override
    public int a() {
        int returnValue = activity.pageViews.size();
        return returnValue;
    }

    @Override
    public int a(Object object) {
        int returnValue = super.a(object);
        return returnValue;
    }

    @Override
    public Object a(View view, int position) {
        ((ViewPager) view).addView(activity.pageViews.get(position));

        // The page view itself is the key object, which a(View, Object) then matches by identity.
        return activity.pageViews.get(position);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void a(View container) {
    }

    @Override
    public void a(View view, int position, Object object) {
        ((ViewPager) view).removeView(activity.pageViews
                .get(position));

    }

    @Override
    public boolean a(View view, Object object) {

        // Identity match is correct because the instantiate method returns the view itself.
        return (view == object);
    }

    @Override
    public Parcelable b() {

        // No state is saved, so the page views are rebuilt with the activity.
        return null;
    }

    @Override
    public void b(View container) {
    }

}
