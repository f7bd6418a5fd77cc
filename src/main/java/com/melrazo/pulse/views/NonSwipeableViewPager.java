package com.melrazo.pulse.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that the user cannot swipe: pages change only through setCurrentItem, as the graph
 * tiles do.
 */
public class NonSwipeableViewPager extends ViewPager {
    private PagerAdapter storedAdapter;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the adapter and sets it now if the pager is on screen, or else as soon as it is
     * attached, since fragment pages need their container in the window. A list card calls this
     * while its view may not be attached yet.
     */
    public void storeAdapter(PagerAdapter adapter) {
        storedAdapter = adapter;
        if (ViewCompat.isAttachedToWindow(this)) {
            setAdapter(adapter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (storedAdapter != null && getAdapter() != storedAdapter) {
            setAdapter(storedAdapter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
