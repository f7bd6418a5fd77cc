/*
 * Lets the user pick a date range from tabbed DayFilterFragments: Day, Week, Month, Custom and an
 * optional All tab. The pager adapter builds each tab's fragment and keeps a reference to it in
 * one of this activity's fields. The Save action reads the start and end times from the fragment
 * on the current tab. It then returns them, with a display string, as the activity result and
 * closes. The fragment fields must be filled before Save is tapped, which instantiateItem does for
 * each page it attaches.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.melrazo.pulse.R;
import com.melrazo.pulse.fragments.DayFilterFragment;
import com.melrazo.pulse.utils.Constants;
import com.melrazo.pulse.utils.DateTimeUtils;

public class DurationFilterActivity extends BaseActivity {

    ViewPager pager;
    /**
     * Start and end times in the units of the fragments' getters. An endTime of 0 means a single
     * day.
     */
    long startTime, endTime;
    boolean showAllFilter;
    DayFilterFragment dayFragment, weekFragment, monthFragment, customDateFragment, allDatesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration_filter_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setTitle("Select Duration");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When true, the adapter adds a fifth "All" tab.
        showAllFilter = getIntent().getBooleanExtra("show_all_filter", false);
        pager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 4 keeps every page attached once created, even with all five tabs. The
        // fragment fields below are assigned in instantiateItem, which also covers restored pages.
        pager.setOffscreenPageLimit(4);
        DurationFilterPagerAdapter adapter = new DurationFilterPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the inflated save item is not stacked onto anything already in the
        // menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_duration_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_save) {
            saveCurrentPageDateTime();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Day page stores endTime as 0, so the result describes a single date. Case 4 is reachable
     * only when showAllFilter made the fifth tab exist. Any other index would leave the previous
     * times in place and still close.
     */
    public void saveCurrentPageDateTime() {
        switch (pager.getCurrentItem()) {
            case 0:
                startTime = dayFragment.getStartTime();
                endTime = 0;
                reportActionToAnalytics("saveDurationDayFilter", null);
                break;
            case 1:
                startTime = weekFragment.getStartTime();
                endTime = weekFragment.getEndTime();
                reportActionToAnalytics("saveDurationWeekFilter", null);
                break;
            case 2:
                startTime = monthFragment.getStartTime();
                endTime = monthFragment.getEndTime();
                reportActionToAnalytics("saveDurationMonthFilter", null);
                break;
            case 3:
                startTime = customDateFragment.getStartTime();
                endTime = customDateFragment.getEndTime();
                reportActionToAnalytics("saveDurationCustomFilter", null);
                break;
            case 4:
                startTime = allDatesFragment.getStartTime();
                endTime = allDatesFragment.getEndTime();
                reportActionToAnalytics("saveDurationNoFilter", null);
                break;
        }
        closeActivityWithResult();
    }

    /**
     * The caller reads "start_time", "end_time" and "date_string" from the returned intent.
     */
    public void closeActivityWithResult() {
        Intent intent = new Intent();
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("date_string", getDateString(startTime, endTime));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * If endTime is 0 or equals startTime, only the start date is printed. Otherwise both dates
     * are printed, for example "start - end" for a week range.
     */
    public String getDateString(long startTime, long endTime) {
        StringBuilder dateStringBuilder = new StringBuilder();
        dateStringBuilder.append(DateTimeUtils.getDayDateFromLongTime(startTime));
        if (endTime != 0 && endTime != startTime) {
            dateStringBuilder.append(" - ");
            dateStringBuilder.append(DateTimeUtils.getDayDateFromLongTime(endTime));
        }
        return dateStringBuilder.toString();
    }

    public class DurationFilterPagerAdapter extends FragmentStatePagerAdapter {

        public DurationFilterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle;

            if (position == 0) {
                bundle = new Bundle();
                bundle.putInt("fragment_type", Constants.FILTER_FRAGMENT_TYPE_DAY);
                dayFragment = DayFilterFragment.newInstance(bundle);
                return dayFragment;
            }
            else if (position == 1) {
                bundle = new Bundle();
                bundle.putInt("fragment_type", Constants.FILTER_FRAGMENT_TYPE_WEEK);
                weekFragment = DayFilterFragment.newInstance(bundle);
                return weekFragment;
            }
            else if (position == 2) {
                bundle = new Bundle();
                bundle.putInt("fragment_type", Constants.FILTER_FRAGMENT_TYPE_MONTH);
                monthFragment = DayFilterFragment.newInstance(bundle);
                return monthFragment;
            }
            else if (position == 3) {
                bundle = new Bundle();
                bundle.putInt("fragment_type", Constants.FILTER_FRAGMENT_TYPE_CUSTOM_DATE);
                customDateFragment = DayFilterFragment.newInstance(bundle);
                return customDateFragment;
            }
            else {
                bundle = new Bundle();
                bundle.putInt("fragment_type", Constants.FILTER_FRAGMENT_TYPE_NO_FILTER);
                allDatesFragment = DayFilterFragment.newInstance(bundle);
                return allDatesFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DayFilterFragment fragment = (DayFilterFragment) super.instantiateItem(container, position);
            if (position == 0) {
                dayFragment = fragment;
            }
            else if (position == 1) {
                weekFragment = fragment;
            }
            else if (position == 2) {
                monthFragment = fragment;
            }
            else if (position == 3) {
                customDateFragment = fragment;
            }
            else {
                allDatesFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The optional fifth tab exists only when showAllFilter is set, which bounds every
            // position used above.
            return showAllFilter ? 5 : 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 4 get a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = "Day";
                    break;
                case 1:
                    title = "Week";
                    break;
                case 2:
                    title = "Month";
                    break;
                case 3:
                    title = "Custom";
                    break;
                case 4:
                    title = "All";
                    break;
            }
            return title;
        }
    }
}
