package com.melrazo.pulse.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterAttributeAdapterTest {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * "Last Week" is the whole week before the current one and "Last Month" the whole month before
     * the current one; "This Week" and "This Month" run from their first day to today.
     */
    @Test
    public void lastWeekAndLastMonthEndTheDayBeforeTheCurrentOnesStart() {
        FilterAttributeAdapter adapter = new FilterAttributeAdapter(null);
        long[] lastWeek = adapter.getDurationLongValue("Last Week");
        long[] thisWeek = adapter.getDurationLongValue("This Week");
        long[] lastMonth = adapter.getDurationLongValue("Last Month");
        long[] thisMonth = adapter.getDurationLongValue("This Month");

        assertEquals(thisWeek[0] - ONE_DAY, lastWeek[1]);
        assertTrue(thisWeek[1] - thisWeek[0] < 7 * ONE_DAY && thisWeek[1] >= thisWeek[0]);
        Calendar firstOfWeek = Calendar.getInstance();
        firstOfWeek.setTimeInMillis(thisWeek[0]);
        assertEquals(firstOfWeek.getFirstDayOfWeek(), firstOfWeek.get(Calendar.DAY_OF_WEEK));

        assertEquals(thisMonth[0] - ONE_DAY, lastMonth[1]);
        Calendar firstOfLastMonth = Calendar.getInstance();
        firstOfLastMonth.setTimeInMillis(lastMonth[0]);
        assertEquals(1, firstOfLastMonth.get(Calendar.DAY_OF_MONTH));
        assertEquals(thisMonth[1], adapter.getDurationLongValue("Today")[0]);
    }
}
