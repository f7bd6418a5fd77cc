/*
 * Row holder for the progress indicator at the bottom of a list, inflated from
 * card_bottom_progress; it keeps no child views.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melrazo.pulse.R;

public class BottomProgressLoaderCard extends RecyclerView.ViewHolder {

    /**
     * Inflates against parent without attaching, leaving the RecyclerView to add the row.
     */
    public static BottomProgressLoaderCard newInstance(Activity activity, ViewGroup parent) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.card_bottom_progress, parent, false);
        return new BottomProgressLoaderCard(itemView);
    }

    public BottomProgressLoaderCard(View itemView) {
        super(itemView);
    }
}
