/*
 * RecyclerView adapter that keeps the hosting BaseActivity but reports no items and binds nothing.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melrazo.pulse.screens.BaseActivity;

public class AllLeadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    BaseActivity activity;

    public AllLeadsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * With a count of 0, RecyclerView never asks for or binds a holder.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * An inner class, not a static one, so each holder carries a reference to its adapter
     * instance.
     */
    public class LeadViewHolder extends RecyclerView.ViewHolder {

        public LeadViewHolder(View itemView) {
            super(itemView);
        }
    }
}
