/*
 * ViewPager that also reports taps. Touch events are tracked from down to up, and if the finger
 * stayed within TOUCH_SLOP of its start on both axes, performClick is called at the up. Every
 * event is still handed to ViewPager afterwards, so paging behaves as usual.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.soldetra.soldetra.utils.DisplayUtils;

public class TutorialViewPager extends ViewPager {

    /**
     * Computed once when the class is initialised, from 10 dp through DisplayUtils.
     */
    private static final int TOUCH_SLOP = DisplayUtils.dpToPx(10);
    private boolean isTap = false;

    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;

    public TutorialViewPager(Context context) {
        super(context);
    }

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mLastMotionX = mInitialMotionX = event.getX();
            mLastMotionY = mInitialMotionY = event.getY();
            isTap = true;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
            // Each axis is checked on its own, so a diagonal move inside the slop on both axes
            // still counts as a tap. Once cleared, isTap stays false until the next down.
            if(Math.abs(mLastMotionX - mInitialMotionX)> TOUCH_SLOP || Math.abs(mLastMotionY - mInitialMotionY)>TOUCH_SLOP){
                isTap = false;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if (isTap){
                performClick();
            }
            // Reset after every up, so a later up with no down before it does not click.
            isTap = false;
        }

        return super.onTouchEvent(event);
    }
}
