/*
 * View pager whose swiping can be turned off with setSwipeEnabled; while it is off, the pager
 * neither intercepts nor handles touches, so they reach the child views. Events with more than one
 * pointer are never intercepted.
 */
package com.brasavo.blurry;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public CustomSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        //Skip Multi-Touch
        if (ev.getPointerCount() <= 1 && swipeEnabled) {
            boolean isHandled = false;
            try {
                isHandled = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // Ignored; the event is treated as not intercepted.
            }

            if (swipeEnabled && isHandled) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while swiping is off the pager never sees the event and the
        // method returns false.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

}
