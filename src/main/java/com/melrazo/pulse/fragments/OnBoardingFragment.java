/*
 * Shows one onboarding tutorial page, where the position stored in the arguments picks the image,
 * header and description from three parallel arrays.
 */
package com.melrazo.pulse.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrazo.pulse.R;

public class OnBoardingFragment extends Fragment {
    int position;

        /**
         * The three arrays are indexed together, so entry i of each array belongs to the same
         * page. A new page needs an entry in all three.
         */
        int[] RES_IDS = {R.drawable.ic_tut_create_event, R.drawable.ic_tut_promote, R.drawable.ic_tut_sales, R.drawable.ic_tut_offline};
        String[] TUT_HEADERS = {"CREATE", "PROMOTE", "HOST", "OFFLINE"};
    String[] TUT_DESCRIPTIONS ={"Enter your event details, setup ticketing slabs and go live!", "Local, Social, Mobile Reach users everywhere using our promotional offerings.", "Real time attendee information, Chat, Check-Ins & Reviews. Be a perfect host!", "Use all the Features of the app even when there is no Internet."};

    /**
     * The position must be from 0 to 3, the length of each array. Any other value throws
     * ArrayIndexOutOfBoundsException when the view is filled.
     */
    public static OnBoardingFragment newInstance(int position){
        Bundle args = new Bundle();
        args.putInt("position", position);
        OnBoardingFragment onBoardingFragment = new OnBoardingFragment();

        onBoardingFragment.setArguments(args);

        return onBoardingFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the index is ready before onViewCreated uses it to pick the page
        // content.
        position = getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView)view.findViewById(R.id.tut_image)).setImageResource(RES_IDS[position]);
        ((TextView)view.findViewById(R.id.tut_header)).setText(TUT_HEADERS[position]);
        ((TextView)view.findViewById(R.id.tut_message)).setText(TUT_DESCRIPTIONS[position]);
    }
}
