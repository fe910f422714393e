/*
 * Builds a title-less, swipeable help guide of eight inflated pages with a row of indicator dots,
 * one per page. Pages and dots are kept in package-visible fields so HelpPagerAdapter can serve
 * the pages and HelpPageChangeListener can recolor the dots. The dots are created and added before
 * the root view becomes the content, and the pager gets its adapter and page listener last.
 */
package com.obroria.alcohol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obroria.alcohol.R;

import java.util.ArrayList;

public class HelpActivity extends Activity {
    ArrayList<View> pageViews;

    ImageView[] dots;

    private ViewGroup rootView;

    private ViewGroup dotContainer;
    private ViewPager pager;
    private ImageView dotView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        this.pageViews = new ArrayList<View>();
        this.pageViews.add(inflater.inflate(R.layout.first_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.second_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.third_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.fourth_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.fifth_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.sixth_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.seventh_activity,
                null));
        this.pageViews.add(inflater.inflate(R.layout.eighth_activity,
                null));

        // Sized from the page list, so each added page gets a dot and dot i matches page i.
        this.dots = new ImageView[this.pageViews.size()];

        this.rootView = (ViewGroup) inflater.inflate(
                R.layout.help_main, null);

        this.dotContainer = this.rootView.findViewById(R.id.viewGroup);
        this.pager = this.rootView.findViewById(R.id.guidePages);
        for (int i = 0; i < this.pageViews.size(); i++) {
            this.dotView = new ImageView(HelpActivity.this);
            // Plain LayoutParams takes raw pixels, so each dot is 28 by 11 px, with 11 px of
            // padding on the left and right.
            this.dotView.setLayoutParams(new ViewGroup.LayoutParams(28, 11));
            this.dotView.setPadding(11, 0, 11, 0);
            this.dots[i] = this.dotView;
            // The pager opens on page 0, so only dot 0 starts selected.
            if (i == 0) {
                this.dots[i].setBackgroundResource(R.drawable.dot_selected);
            } else {
                this.dots[i]
                        .setBackgroundResource(R.drawable.dot_unselected);
            }

            this.dotContainer.addView(this.dots[i]);
        }

        this.setContentView(this.rootView);

        this.pager.setAdapter(new HelpPagerAdapter(HelpActivity.this));
        this.pager.setOnPageChangeListener(new HelpPageChangeListener(HelpActivity.this));
    }

}
