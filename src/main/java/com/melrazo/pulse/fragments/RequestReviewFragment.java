/*
 * Shows a prompt naming the event in bold, with a button that sends a review request for that
 * event. A tap opens a progress dialog and asks the application for a fresh id token. It then logs
 * the click to analytics and submits the request for event.id. The dialog is dismissed and a toast
 * is shown on success, on request failure and on token failure.
 */
package com.melrazo.pulse.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.network.RequestEventReviewRequest;
import com.melrazo.pulse.screens.BaseActivity;

public class RequestReviewFragment extends Fragment {
    private EventCardObject event;

    /**
     * The bundle must carry a Parcelable EventCardObject under "event". onCreate reads it, and
     * onViewCreated uses its title.
     */
    public static RequestReviewFragment newInstance(Bundle args){
        RequestReviewFragment requestReviewFragment = new RequestReviewFragment();
        requestReviewFragment.setArguments(args);
        return requestReviewFragment;
    }

    /**
     * Shared between the click handler, which creates it, and the later callbacks, which dismiss
     * it.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = getArguments().getParcelable("event");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_review_pager_item_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.event_title);
        SpannableString spanString = new SpannableString("Want to know what your audience for \n"+event.title+" \n has to say ?");
        // Index 37 is the length of the fixed prefix, "\n" included, so the bold span covers
        // exactly the title: for a title "Gala" it runs from 37 to 41.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 37, event.title.length() + 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(spanString);

        // Each tap creates a new progress dialog and starts its own token-and-submit sequence.
        view.findViewById(R.id.request_review_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog = ProgressDialog.show(getActivity(), null, "Submitting review request. Please wait..");
                    ((OrganizerApplication)getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                        @Override
                        public void onSuccess(String idToken, final String tokenType, int expiresIn) {
                            // The token callback or the reply can arrive after the fragment is
                            // detached. Then getActivity() returns null, so nothing runs.
                            if (isAdded()) {
                                ((BaseActivity)getActivity()).reportActionToAnalytics("requestReviewClick", null);
                                // The request is authorized with idToken from the refresh
                                // callback.
                                RequestEventReviewRequest.submit(getActivity(), idToken, Request.Priority.HIGH, event.id, new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response, boolean fromCache) {
                                        // The same detached check as in the token callback, made
                                        // again because the reply comes later still.
                                        if (!isAdded()) return;
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "Review request submitted successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!isAdded()) return;
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "Review request could not be submitted", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A token failure never reaches the server; the user gets a retry
                            // message and the dialog closes.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });

            }
        });
    }
}
