/*
 * A RecyclerView view holder that lists up to three pre-bookings for an event as inflated rows
 * inside a LinearLayout. Each row shows contact details with tap-to-email and tap-to-call, the
 * first allotted time, an approval badge and a manage link. When more than three exist, a "view
 * all" link opens the full list screen instead of adding more rows. newInstance inflates the card
 * and the constructor finds both containers; bindData rebuilds the rows on every bind.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.screens.EventPrebookingsActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.screens.PreBookingDetailActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.List;

public class EventDetailPreBookingsCard extends RecyclerView.ViewHolder {
    LinearLayout preBookingsContainer;
    TextView viewAllPreBookings;

    public static EventDetailPreBookingsCard newInstance(
            Activity activity, ViewGroup root) {
        final View view = activity.getLayoutInflater().inflate(
                R.layout.event_detail_prebookings_card_layout, root, false);
        return new EventDetailPreBookingsCard(view);
    }

    public EventDetailPreBookingsCard(View v) {
        super(v);
        preBookingsContainer = (LinearLayout) v.findViewById(R.id.prebookings_container);
        viewAllPreBookings = (TextView) v.findViewById(R.id.view_all_prebookings);
    }

    public void bindData(final String eventTitle, final String eid,
                         final NewEventDetailActivity2 activity, List<EventPreBookingObject> preBookings) {
        // The holder is recycled, so the link is hidden and old rows are cleared first; without
        // removeAllViews, rows from an earlier bind would pile up under the new ones.
        viewAllPreBookings.setVisibility(View.GONE);
        preBookingsContainer.removeAllViews();
        for (int i = 0; i < preBookings.size(); i++) {
            // Reaching index 3 means three rows are already added. For example, with 5
            // pre-bookings, rows 0 to 2 are built, then the link is shown and the method returns,
            // so items 3 and 4 are never inflated. With 3 or fewer the loop never gets here and
            // the link stays hidden.
            if (i == 3) {
                viewAllPreBookings.setVisibility(View.VISIBLE);
                viewAllPreBookings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.reportActionToAnalytics(
                                "viewAllPreBookingsClick", null);
                        Intent i = new Intent(
                                activity, EventPrebookingsActivity.class);
                        i.putExtra("event_title", eventTitle);
                        i.putExtra("event_id", eid);
                        activity.startActivity(i);
                    }
                });
                // Returning ends both the loop and bindData, which caps the card at three rows.
                return;
            }
            final EventPreBookingObject object = preBookings.get(i);
            // The row is inflated without attaching so its views can be filled and wired before it
            // is added to the container at the end of the loop body.
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.prebooking_card_layout, preBookingsContainer, false);
            TextView userName = (TextView) view.findViewById(R.id.user_name);
            TextView userPhone = (TextView) view.findViewById(R.id.user_phone);
            TextView userEmail = (TextView) view.findViewById(R.id.user_email);
            userName.setText(object.getName());
            userPhone.setText(object.getMobile());
            userEmail.setText(object.getEmail());

            LinearLayout userEmailCard = (LinearLayout) view.findViewById(R.id.user_email_card);
            userEmailCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.sendEmail(object.getEmail());
                }
            });

            LinearLayout userPhoneCard = (LinearLayout) view.findViewById(R.id.user_phone_card);
            userPhoneCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.callPhone(object.getMobile());
                }
            });

            TextView preBookingStatus = (TextView) view.findViewById(R.id.prebooking_status);
            LinearLayout allottedTimeCard = (LinearLayout) view.findViewById(R.id.allotted_time_layout);
            TextView allotteddTime = (TextView) view.findViewById(R.id.allotted_time);
            allottedTimeCard.setVisibility(View.VISIBLE);
            // Only the first entry of getEventDateTimes is shown; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            allotteddTime.setText(DateTimeUtils.getDateFromTime(object.getEventDateTimes().get(0)));

            // Each row is freshly inflated, so the else branch sets the hidden state explicitly
            // rather than relying on the layout's default.
            if (object.isApproved()) {
                preBookingStatus.setVisibility(View.VISIBLE);
                preBookingStatus.setText("Approved");
                addDrawable(activity, R.drawable.ic_accepted_status, preBookingStatus);
            } else {
                preBookingStatus.setVisibility(View.GONE);
            }

            TextView managePreBooking = (TextView) view.findViewById(R.id.manage_prebooking);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it; it is the item's index in preBookings and is sent as "position".
            final int pos = i;
            managePreBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.reportActionToAnalytics(
                            "managePreBookingClick", null);
                    Intent i = new Intent(
                            activity, PreBookingDetailActivity.class);
                    i.putExtra("event_id", eid);
                    i.putExtra("event_title", eventTitle);
                    i.putExtra("prebooking_obj", object);
                    i.putExtra("position", pos);
                    activity.startActivity(i);
                }
            });
            preBookingsContainer.addView(view);
        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
     * its intrinsic size first; the drawable goes in the left slot, beside the text.
     */
    public void addDrawable(NewEventDetailActivity2 activity, int drawable_id, TextView view) {
        Drawable drawable = activity.getResources().getDrawable(drawable_id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }
}
