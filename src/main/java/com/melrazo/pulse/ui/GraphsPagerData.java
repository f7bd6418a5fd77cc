/*
 * Holds the values for one graphs card and hands them to GraphsPagerCard.bindData when the
 * RecyclerView binds a holder of type GRAPHS_CARD.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class GraphsPagerData implements AdapterData {

    BaseActivity activity;
    int numberOfTickets;
    Double salesValue;
    Double earnings;
    Double paymentsValue;
    long startTime;
    long endTime;
    String eventId;
    boolean isShowDuration;

    /**
     * Values are stored as given, unchecked; a null amount only fails later when the card rounds
     * it.
     */
    public GraphsPagerData(BaseActivity activity, int numberOfTickets, Double salesValue, Double earnings, Double paymentsValue, long startTime, long endTime, String eventId, boolean isShowDuration){
        this.activity = activity;
        this.numberOfTickets = numberOfTickets;
        this.salesValue = salesValue;
        this.earnings = earnings;
        this.paymentsValue = paymentsValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventId = eventId;
        this.isShowDuration = isShowDuration;
    }

    @Override
    public DataType getType() {
        return DataType.GRAPHS_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the holder made for GRAPHS_CARD is a GraphsPagerCard; any other holder
        // throws ClassCastException.
        GraphsPagerCard graphsPagerCard = (GraphsPagerCard) holder;
        graphsPagerCard.bindData(activity, numberOfTickets, salesValue, earnings, paymentsValue, startTime, endTime, eventId, isShowDuration);
    }

    @Override
    public String getId() {
        return "graph_card";
    }
}
