/*
 * List item standing for the bottom progress row; binding does nothing because the row has no
 * data.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

public class BottomProgressLoaderData implements AdapterData {
    @Override
    public DataType getType() {
        return DataType.BOTTOM_PROGRESS_LOADER;
    }

    @Override
    public String getId() {
        // Every instance returns this same id.
        return "bottom_progress_loader";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
