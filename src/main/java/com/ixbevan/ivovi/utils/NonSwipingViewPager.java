/*
 * Blocks swiping by never intercepting or consuming touches, so pages change only through calls
 * such as setCurrentItem.
 */
package com.ixbevan.ivovi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes; its page is changed only by code.
 */
public class NonSwipingViewPager extends ViewPager {

    public NonSwipingViewPager(Context context) {
        super(context);
    }

    public NonSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on to the page's own views, and onTouchEvent returning
        // false keeps the pager from dragging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
