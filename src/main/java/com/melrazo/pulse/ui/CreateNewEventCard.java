/*
 * Renders a card for starting a new event and makes it depend on a stored mobile number. A tap
 * reads the number from Preferences through checkIfUserPhoneNumber. If one is present it opens
 * AddEventActivity; otherwise it shows a short toast and opens RequestPhoneNumberActivity instead.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.AddEventActivity;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.RequestPhoneNumberActivity;
import com.melrazo.pulse.user.Preferences;

public class CreateNewEventCard extends RecyclerView.ViewHolder {

    LinearLayout cardParent;

    public static CreateNewEventCard newInstance(Activity ctx, ViewGroup parent) {
        LayoutInflater inflater = ctx.getLayoutInflater();
        View v = inflater.inflate(R.layout.card_create_new_event_layout, parent, false);
        return new CreateNewEventCard(v);
    }

    public CreateNewEventCard(View itemView) {
        super(itemView);

        cardParent = (LinearLayout) itemView.findViewById(R.id.card_parent);
    }

    /**
     * The check runs when the card is tapped, not when it is bound, so a number saved after
     * binding is picked up on the next tap.
     */
    public void bindData(final BaseActivity activity) {
        cardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIfUserPhoneNumber(activity)) {
                    Intent intent = new Intent(activity, AddEventActivity.class);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Please  register your Mobile number first.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, RequestPhoneNumberActivity.class);
                    activity.startActivity(intent);
                }

            }
        });

    }

    /**
     * Returns false for a null or empty stored mobile and true for any other string, including one
     * made only of spaces, since only the length is tested.
     */
    public boolean checkIfUserPhoneNumber( BaseActivity activity) {
        String mobile = Preferences.getInstance(activity).getUserMobile();
        if(mobile == null || mobile.length() <= 0 ) {
            return false;
        }

        return true;
    }
}
