/*
 * Builds a dialog that shows one attendee's name above rows of key and value pairs: booking id,
 * mobile and email first, then one row for each entry of the ticket's additional details. Every
 * row is inflated from the same item layout into the detail container. After the content view is
 * set, a global layout listener that runs once sets the content size. With fewer than five
 * additional details it keeps the container's measured height; with five or more it fills the
 * parent. The caller must show the returned dialog.
 */
package com.melrazo.pulse.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AttendeeDetailDialog {

    /**
     * Builds the dialog but does not show it. The content view is set here and set again with
     * its final size from the layout callback below.
     */
    public static Dialog showAttendeeDialog(final Context context, final EventData.AttendeeTicket ticket) {
        final Dialog dialog = new Dialog(context);
        // Inflated with a null root, so the layout parameters of the XML root are not applied;
        // setContentView supplies them later.
        final View attendee_view = LayoutInflater.from(context).inflate(R.layout.dialog_attendee_list_layout, null);
        ((TextView) attendee_view.findViewById(R.id.attendee_name)).setText(ticket.name);
        final LinearLayout detail_container_view = (LinearLayout) attendee_view.findViewById(R.id.attendee_detail_container);

        // Passing the container with attachToRoot false gives the row LinearLayout parameters from
        // its XML without attaching it, so the explicit addView below attaches it exactly once.
        View attendee_detail_view = LayoutInflater.from(context).inflate(R.layout.attendee_detail_item_layout, detail_container_view, false);
        ((TextView) attendee_detail_view.findViewById(R.id.key_name)).setText("Booking Id");
        ((TextView) attendee_detail_view.findViewById(R.id.key_value)).setText(ticket.bookingId);
        detail_container_view.addView(attendee_detail_view);

        attendee_detail_view = LayoutInflater.from(context).inflate(R.layout.attendee_detail_item_layout, detail_container_view, false);
        ((TextView) attendee_detail_view.findViewById(R.id.key_name)).setText("Mobile");
        ((TextView) attendee_detail_view.findViewById(R.id.key_value)).setText(ticket.mobile);
        detail_container_view.addView(attendee_detail_view);

        attendee_detail_view = LayoutInflater.from(context).inflate(R.layout.attendee_detail_item_layout, detail_container_view, false);
        ((TextView) attendee_detail_view.findViewById(R.id.key_name)).setText("Email");
        ((TextView) attendee_detail_view.findViewById(R.id.key_value)).setText(ticket.email);
        detail_container_view.addView(attendee_detail_view);

        // Iterates over a copy, so it.remove() empties only the copy and ticket.additionalDetails
        // keeps its entries for the size check in the listener; HashMap order is unspecified, so
        // these rows may not follow insertion order.
        Iterator it = new HashMap(ticket.additionalDetails).entrySet().iterator();
        while (it.hasNext()) {
            // Raw types with an unchecked cast: keys and values are treated as Strings, and a null
            // key or value would throw at toString below.
            Map.Entry<String, String> pair = (Map.Entry) it.next();
            View optional_item_view = LayoutInflater.from(context).inflate(R.layout.attendee_detail_item_layout, detail_container_view, false);
            ((TextView) optional_item_view.findViewById(R.id.key_name)).setText((pair.getKey()).toString());
            ((TextView) optional_item_view.findViewById(R.id.key_value)).setText((pair.getValue()).toString());
            detail_container_view.addView(optional_item_view);
            it.remove();
        }
        // The listener removes itself on its first call, so it runs only on the first global
        // layout of the tree.
        dialog.setContentView(attendee_view);
        detail_container_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detail_container_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params;
                // Example: with 3 additional details the height is fixed to the container's
                // laid-out height in pixels, not the whole view's; with 5 or more, width and
                // height are both MATCH_PARENT.
                if (ticket.additionalDetails.size() < 5) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, detail_container_view.getHeight());
                }
                else {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                dialog.setContentView(attendee_view, params);
            }
        });
        return dialog;

    }
}
