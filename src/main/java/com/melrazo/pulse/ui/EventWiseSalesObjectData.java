/*
 * Wraps one EventWiseSalesObject as an EVENT_WISE_SALES_CARD list item, bound through an
 * EventWiseSalesObjCard along with the activity it uses for preferences, analytics and navigation.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventWiseSalesObject;
import com.melrazo.pulse.screens.BaseActivity;

public class EventWiseSalesObjectData implements AdapterData {

    EventWiseSalesObject obj;
    BaseActivity activity;

    public EventWiseSalesObjectData(EventWiseSalesObject obj, BaseActivity activity) {
        this.obj = obj;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_WISE_SALES_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EventWiseSalesObjCard)holder).bindData(obj, activity);
    }

    @Override
    public String getId() {
        // The id is the object's name, not its event id.
        return obj.getName();
    }
}
