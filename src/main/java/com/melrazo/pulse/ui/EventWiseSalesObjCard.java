/*
 * Shows one event's sale, commission and earning totals in rupees, and labels the row with the
 * event's title. An event id equal to the organizer's account id marks a direct payment: the row
 * reads "Direct Payment" and ignores clicks. The check runs after Utils.clean and ignores case.
 * For any other id, the title is read once from the Realtime Database at events/<organizer
 * id>/<event id>/title. Clicking such a row reports "salesPageEventClick" and opens
 * NewEventDetailActivity2 with the event id.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventWiseSalesObject;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EventWiseSalesObjCard extends RecyclerView.ViewHolder {

    TextView saleValue;
    TextView commissionValue;
    TextView earningValue;
    TextView eventName;
    LinearLayout cardParent;
    /**
     * Holds the event id of the latest bind. The title callback checks against it, so a reply that
     * arrives after the holder was reused for another event is dropped.
     */
    String boundEventId;

    public static EventWiseSalesObjCard newInstance(Activity f, ViewGroup parent) {
        View v = f.getLayoutInflater().inflate(R.layout.card_event_wise_sales, parent, false);
        return new EventWiseSalesObjCard(v);
    }

    public EventWiseSalesObjCard(View itemView) {
        super(itemView);
        saleValue = (TextView) itemView.findViewById(R.id.sale_value);
        commissionValue = (TextView ) itemView.findViewById(R.id.commission_value);
        earningValue = (TextView) itemView.findViewById(R.id.earning_value);
        eventName = (TextView) itemView.findViewById(R.id.event_name);
        cardParent = (LinearLayout) itemView.findViewById(R.id.card_parent);
    }

    public void bindData(EventWiseSalesObject data, BaseActivity activity) {
        // Read from Preferences on every bind; the organizer id serves both as the direct-payment
        // marker and as a segment of the title path.
        String organizerId =  Preferences.getInstance(activity).getUserAccountId();
        boundEventId = data.getEventId();
        if(Utils.clean(data.getEventId()).equalsIgnoreCase(organizerId))
            eventName.setText("Direct Payment");
        else if(!data.getEventId().contains(".") && !data.getEventId().contains("#") && !data.getEventId().contains("[") && !data.getEventId().contains("$") && !data.getEventId().contains("]")){
            FirebaseDatabase.getInstance().getReference("events/" + organizerId + "/" + data.getEventId()+"/title").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null snapshot or a missing value leaves the title unchanged, and a failed
                    // read also changes nothing, since onCancelled is empty.
                    if (dataSnapshot != null && dataSnapshot.getValue() != null && data.getEventId().equals(boundEventId)) {
                        eventName.setText((String) dataSnapshot.getValue());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        saleValue.setText("\u20B9 " + Utils.round(data.getSales(), 2));
        commissionValue.setText("\u20B9 " + Utils.round(data.getCommission(), 2));
        earningValue.setText("\u20B9 " + Utils.round(data.getEarnings(), 2));

        final EventWiseSalesObject obj = data;
        // The listener is replaced on every bind, so a reused holder acts on its current event.
        cardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.clean(data.getEventId()).equalsIgnoreCase(organizerId)) {
                    activity.reportActionToAnalytics("salesPageEventClick", null);
                    Intent intent = new Intent(activity, NewEventDetailActivity2.class);
                    intent.putExtra("event_id", obj.getEventId());
                    activity.startActivity(intent);
                }
            }
        });
    }
}
