/*
 * Supplies the screen that UserProfileCard needs and, on each bind, casts the holder to that card
 * and calls its bindData; it carries no other per-row data.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class UserProfileData implements AdapterData {

    BaseActivity activity;

    public UserProfileData(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.USER_PROFILE_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UserProfileCard)holder).bindData(activity);
    }

    @Override
    public String getId() {
        return "profile_card";
    }
}
