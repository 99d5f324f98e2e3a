package com.galbebex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be locked, as the details screens do while an ad page loads.
 */
public class CustomViewPager extends ViewPager {
    private boolean lockedSlide;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the pager unlocked.
     */
    public void setup() {
        lockedSlide = false;
    }

    public void setLockedSlide(boolean lockedSlide) {
        this.lockedSlide = lockedSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !lockedSlide && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !lockedSlide && super.onTouchEvent(event);
    }
}
