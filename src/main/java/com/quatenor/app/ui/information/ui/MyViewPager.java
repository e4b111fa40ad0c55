/*
 * A ViewPager that reports the start and end of each touch to a BannerTouchListener before normal
 * handling. It also turns adding a page listener into setting the only one.
 */
package com.quatenor.app.ui.information.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner's pager: tells its listener when a finger goes down and up, so that the banner stops
 * turning while it is touched.
 */
public class MyViewPager extends ViewPager {

    private BannerTouchListener touchListener;

    public interface BannerTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerTouchListener(BannerTouchListener listener) {
        this.touchListener = listener;
    }

    /** The pager has one page listener; this sets it. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // setOnPageChangeListener replaces any earlier listener, so a second add drops the first.
        setOnPageChangeListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchListener.onTouchDown();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touchListener.onTouchUp();
            }
        }
        // The event is always passed on; the listener never consumes it.
        return super.dispatchTouchEvent(ev);
    }
}
