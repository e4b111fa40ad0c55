/*
 * A Scroller that ignores the duration it is asked for and always uses DURATION. attach places it
 * inside a ViewPager by setting the pager's private mScroller field through reflection.
 */
package com.quatenor.app.ui.information.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A slower scroller for a banner pager, so that a page turn takes a second.
 */
public class ViewPagerScroller extends Scroller {

    private static final int DURATION = 1000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Every page turn takes 1000 ms, even one the pager asks to be quick.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    /** Makes the pager turn its pages with this scroller. */
    public void attach(ViewPager viewPager) {
        try {
            // The field is found by name, so the ViewPager in use must have a field called
            // mScroller for this to have any effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            // the pager keeps its own scroller
        }
    }
}
