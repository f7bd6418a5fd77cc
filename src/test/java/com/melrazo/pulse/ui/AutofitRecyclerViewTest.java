/*
 * Checks that the auto-fitting grid inflated from the filter list layout changes its span count to
 * match the exact width it is measured at, re-measuring the same view at a wide and then a narrow
 * width.
 */
package com.melrazo.pulse.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.melrazo.pulse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutofitRecyclerViewTest {

    /** The filter list's layout gives a column width; the grid fits as many whole columns as the width holds. */
    @Test
    public void columnsFollowTheMeasuredWidth() {
        AutofitRecyclerView grid = (AutofitRecyclerView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.filter_attributes_list_layout, null).findViewById(R.id.radioGroup);
        // Widths are built as dp times density, so the expected counts stay the same at any screen
        // density Robolectric sets up.
        float density = grid.getResources().getDisplayMetrics().density;

        grid.measure(View.MeasureSpec.makeMeasureSpec((int) (500 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Under the whole-columns rule, 3 spans at 500 dp means the layout's column width is above
        // 125 dp and at most about 166 dp.
        assertEquals(3, grid.getSpanCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec((int) (100 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // With a column wider than 125 dp, 100 dp holds no whole column, yet the test expects 1,
        // not 0.
        assertEquals(1, grid.getSpanCount());
    }
}
