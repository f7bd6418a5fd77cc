/*
 * Renders a card that sends the organizer to a web page for creating tickets for one event. A tap
 * asks OrganizerApplication for an id token asynchronously. Only when that succeeds is a URL built
 * with the event id and the token as query parameters and opened with an ACTION_VIEW intent, so
 * any app that handles the link, such as a browser, shows it.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;

public class CreateNewTicketCard extends RecyclerView.ViewHolder {

    LinearLayout registerLayout;

    public static CreateNewTicketCard newInstance(Activity ctx, ViewGroup parent) {
        LayoutInflater inflater = ctx.getLayoutInflater();
        View v = inflater.inflate(R.layout.create_new_ticket_layout, parent, false);
        return new CreateNewTicketCard(v);
    }

    public CreateNewTicketCard(View itemView) {
        super(itemView);

        registerLayout = (LinearLayout) itemView.findViewById(R.id.register_layout);
    }

    /**
     * eventId is captured by the listener and sent as the "eid" parameter; each bind replaces the
     * listener, so a recycled card uses the event it currently shows.
     */
    public void bindData(final BaseActivity activity, final String eventId) {

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizerApplication app = (OrganizerApplication) activity.getApplication();
                // An id token is fetched first because the URL carries it as "token". On failure
                // a short message asks the user to try again.
                app.getToken(new RefreshIdTokenCallback(){
                    @Override
                    public void onSuccess(String idToken, String accessToken, int expiresIn) {
                        // appendQueryParameter encodes each value, so characters in the event id
                        // or token cannot break the query string.
                        Uri uri = Uri.parse("https://ticketing.example/checkout3.jsp").buildUpon().appendQueryParameter("eid",eventId).appendQueryParameter("token",idToken).build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Toast.makeText(activity, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
