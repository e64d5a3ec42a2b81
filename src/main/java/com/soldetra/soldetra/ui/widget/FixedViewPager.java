/*
 * ViewPager whose swiping can be switched off. When swipeEnabled is false, both touch handlers
 * return false without passing the event on, so the pager neither intercepts nor handles drags.
 * setCurrentItem can still change pages.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.soldetra.soldetra.R;

/**
 * 可禁止左右滑动的ViewPager
 */

public class FixedViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    
    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedViewPager);
            // Index 0 of the styleable sets the initial state. Only the attribute constructor
            // reads it; the plain constructor keeps the default of true.
            swipeEnabled = a.getBoolean(0, true);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    /**
     * Same effect as setSwipeEnable.
     */
    public void setSwiped(boolean swiped) {
        swipeEnabled = swiped;
    }
}
