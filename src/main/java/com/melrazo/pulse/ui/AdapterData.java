/*
 * Contract for one list row: the view type for its holder, a stable id, and binding into a holder.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

public interface AdapterData {
    public DataType getType();
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
    public String getId();
}
