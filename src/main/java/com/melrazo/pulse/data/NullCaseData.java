/*
 * Adapter item for the placeholder card: it stores the arguments for NullCaseCard.bindData and
 * passes them through on bind, and reports NULL_CASE_CARD as its type.
 */
package com.melrazo.pulse.data;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.ui.AdapterData;
import com.melrazo.pulse.ui.DataType;

public class NullCaseData implements AdapterData{
    private String nullCaseText;
    private int resourceId;
    private BaseActivity activity;
    private String eventId;
    private boolean showRegisterLayout;

    public NullCaseData(String nullCaseText, int resourceId, BaseActivity activity, String eventId, boolean showRegisterLayout) {
        this.nullCaseText = nullCaseText;
        this.resourceId = resourceId;
        this.activity = activity;
        this.eventId = eventId;
        this.showRegisterLayout = showRegisterLayout;
    }

    @Override
    public DataType getType() {
        return DataType.NULL_CASE_CARD;
    }

    /**
     * The holder must be a NullCaseCard, otherwise the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NullCaseCard)holder).bindData(nullCaseText, resourceId, activity, eventId, showRegisterLayout);
    }

    @Override
    public String getId() {
        // The id is the drawable resource number as text, so -1 gives "-1" and two items with the
        // same drawable share an id.
        return "" + resourceId;
    }
}
