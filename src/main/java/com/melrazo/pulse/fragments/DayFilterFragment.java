/*
 * Shows the preset choices for one date-filter page as a single-column list and records which
 * entry the adapter reports as picked. The page type from the arguments decides the labels in
 * createListItems, and onViewCreated hands them to a FilterAttributeAdapter. The adapter's
 * selection callback stores the position plus the start and end times. Callers read the chosen
 * range back through getStartTime and getEndTime.
 */
package com.melrazo.pulse.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.FilterAttributeAdapter;
import com.melrazo.pulse.utils.Constants;

import java.util.ArrayList;

/**
 * One page of the date filter. fragmentType chooses the preset labels (codes in Constants):
 * FILTER_FRAGMENT_TYPE_DAY day, FILTER_FRAGMENT_TYPE_WEEK week, FILTER_FRAGMENT_TYPE_MONTH month,
 * FILTER_FRAGMENT_TYPE_CUSTOM_DATE start/end dates, FILTER_FRAGMENT_TYPE_NO_FILTER no filter.
 */
public class DayFilterFragment extends Fragment {

    String selectedFilterAttribute;
    private ArrayList<String> listItems;
    int selectedPos;
    int fragmentType;
    /**
     * Both times stay 0 until the adapter reports a selection, so a caller that reads them earlier
     * gets 0.
     */
    long startTime = 0;
    long endTime = 0;

    public static DayFilterFragment newInstance(Bundle args) {
        DayFilterFragment fragment = new DayFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "fragment_type" reads as 0, which is FILTER_FRAGMENT_TYPE_DAY and gives the day
        // presets.
        fragmentType = getArguments().getInt("fragment_type");
        selectedFilterAttribute = getArguments().getString("selected_filter");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_attributes_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutofitRecyclerView recyclerView = (AutofitRecyclerView) view.findViewById(R.id.radioGroup);
        createListItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built with the host activity cast to BaseActivity, so this page works
        // only inside such an activity.
        final FilterAttributeAdapter itemAdapter = new FilterAttributeAdapter(((BaseActivity) getActivity()));
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setItems(listItems);
        itemAdapter.setOnSelectedPositionListener(new FilterAttributeAdapter.OnSelectedPositionListener() {
            @Override
            public void onPositionSelected(int pos, long... startAndEndTime) {
                selectedPos = pos;
                // The callback must pass at least one time; the first one is the start.
                startTime = startAndEndTime[0];
                // A single value updates only the start, so the end keeps what an earlier
                // selection stored. For example, picking (100, 200) and then a one-value entry
                // (300) leaves start 300 and end 200.
                if(startAndEndTime.length > 1) {
                    endTime = startAndEndTime[1];
                }
            }
        });
    }

    public void createListItems() {
        // Any existing list is emptied first, so a second call does not add the labels again.
        if(listItems == null){
            listItems = new ArrayList<>();
        } else {
            listItems.clear();
        }
        // A type that matches none of the cases leaves the list empty, so the page shows no
        // entries.
        switch (fragmentType) {
            case Constants.FILTER_FRAGMENT_TYPE_DAY:
                listItems.add("Today");
                listItems.add("Yesterday");
                break;
            case Constants.FILTER_FRAGMENT_TYPE_WEEK:
                listItems.add("Last 7 Days");
                listItems.add("This Week");
                listItems.add("Last Week");
                break;
            case Constants.FILTER_FRAGMENT_TYPE_MONTH:
                listItems.add("Last 30 Days");
                listItems.add("This Month");
                listItems.add("Last Month");
                break;
            case Constants.FILTER_FRAGMENT_TYPE_CUSTOM_DATE:
                listItems.add("Start Date");
                listItems.add("End Date");
                break;
            case Constants.FILTER_FRAGMENT_TYPE_NO_FILTER:
                listItems.add("No Filter");
                break;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
