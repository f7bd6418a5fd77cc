/*
 * Wraps the AppBarLayout behavior to adjust flings. onNestedPreScroll records whether the last
 * pre-scroll moved down. onNestedFling flips the fling velocity's sign when it disagrees with that
 * direction. For an upward fling on a RecyclerView, it marks the fling as consumed only when the
 * first visible child's adapter position is past the threshold. The adjusted values then go to the
 * base behavior.
 */
package com.melrazo.pulse.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Adapter position of the first visible child above which a fling is treated as consumed.
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;

    /**
     * Whether the last nested pre-scroll was downwards (positive dy).
     */
    private boolean isPositive;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        // Example: last dy was -12, so isPositive is false; a velocityY of 800 becomes -800. A
        // velocityY of 0 is left unchanged.
        if (velocityY > 0 && !isPositive || velocityY < 0 && isPositive) {
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            consumed = false;
            // Example: first visible child at adapter position 10 gives consumed true; at position
            // 2 or 3 it stays false, so the base behavior may expand the app bar.
            if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > TOP_CHILD_FLING_THRESHOLD) {
                consumed = true;
            }
        }
        return super.onNestedFling(coordinatorLayout,
                child,
                target,
                velocityX,
                velocityY,
                consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout,
                child,
                target,
                dx,
                dy,
                consumed);

        // Recorded after delegating, so it is the direction that the next onNestedFling compares
        // against.
        isPositive = dy > 0;
    }
}
