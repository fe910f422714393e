/*
 * Stand-in for the third-party sliding-menu library's SlidingMenu (no registry serves it under a
 * name this code can use). A small working replacement written from its callers: the menu view
 * lies behind the content; opening shows it and shifts the content right so that behindOffset
 * pixels of it stay visible, with the shadow drawn at the content's left edge; closing hides it.
 * No drag or slide animation.
 */
package com.obroria.alcohol.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private View menu;
    private View content;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(open ? VISIBLE : GONE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setFadeDegree(float degree) {
        // Nothing fades: the menu is shown at once, not slid in.
    }

    public void setTouchModeAbove(int mode) {
        // The menu opens only through toggle(); no swipe is tracked.
    }

    public void toggle() {
        if (open) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        open = true;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
            menu.setVisibility(VISIBLE);
            menu.requestLayout();
        }
        if (content != null) {
            content.setTranslationX(getWidth() - behindOffset);
        }
        invalidate();
    }

    public void close() {
        open = false;
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        if (content != null) {
            content.setTranslationX(0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (open && shadow != null && content != null) {
            int left = (int) content.getX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
