/*
 * Card whose tap asks the application for a token, then opens a web address in a viewing app. The
 * address carries the event id and the token as query parameters. bindData must get the event id
 * and the event detail activity that hosts the card, since both are used inside the callbacks.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class IssueTicketCard extends RecyclerView.ViewHolder{

    LinearLayout issueTicketLayout;
    public static IssueTicketCard newInstance(Activity activty, ViewGroup parent){
        View view = activty.getLayoutInflater().inflate(R.layout.create_new_ticket_card, parent, false);
        IssueTicketCard issueTicketCard = new IssueTicketCard(view);
        return issueTicketCard;
    }

    public IssueTicketCard(View itemView) {
        super(itemView);
        issueTicketLayout = (LinearLayout)itemView.findViewById(R.id.create_new_ticket);
    }

    public void bindData(final String eid, final NewEventDetailActivity2 activity){
        issueTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the app's Application class to be OrganizerApplication, or the
                // tap throws.
                OrganizerApplication app = (OrganizerApplication) activity.getApplication();
                // A token is requested on every tap, and the page opens only from the success
                // callback. On failure a short message asks the user to try again.
                app.getToken(new RefreshIdTokenCallback(){
                    @Override
                    public void onSuccess(String s, String s1, int i) {
                        // Reported only after a token arrives, so taps whose token request fails
                        // are not counted.
                        activity.reportActionToAnalytics("createNewTicketClick",null);
                        String url = "https://ticketing.organizer.example/checkout3.jsp";
                        // Uri.Builder encodes each value, so an eid with spaces or symbols stays
                        // one parameter. The first string from the callback is used as the token,
                        // and the other two values are ignored.
                        Uri ticketUri = Uri.parse(url).buildUpon().appendQueryParameter("eid", eid)
                                .appendQueryParameter("token", s)
                                .build();
                        // ACTION_VIEW lets the system choose an app that can open the address.
                        Intent intent = new Intent(Intent.ACTION_VIEW, ticketUri);
                        activity.startActivity(intent);
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                        Toast.makeText(activity, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
