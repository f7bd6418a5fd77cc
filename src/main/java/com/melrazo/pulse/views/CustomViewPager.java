package com.melrazo.pulse.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ViewPager of the home screen's pager cards. Unless its height is fixed it is as tall as its
 * tallest page, so it can sit in a wrap_content card.
 */
public class CustomViewPager extends ViewPager {
    private PagerAdapter storedAdapter;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
