/*
 * RecyclerView holder for a placeholder card with a message, an optional icon above it and an
 * optional register row. When the register row is tapped, it asks the application for a token and
 * opens a checkout URL carrying the event id and that token in an ACTION_VIEW intent.
 */
package com.melrazo.pulse.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;

public class NullCaseCard extends RecyclerView.ViewHolder {
    private TextView nullCaseTextView;
    private LinearLayout registerLayout;

    public NullCaseCard(View itemView) {
        super(itemView);
        nullCaseTextView = (TextView) itemView.findViewById(R.id.null_case_textview);
        registerLayout = (LinearLayout) itemView.findViewById(R.id.register_layout);
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the item view itself.
     */
    public static NullCaseCard newInstance(Activity activity, ViewGroup parent) {

        View view = activity.getLayoutInflater().inflate(R.layout.card_null_case, parent, false);
        return new NullCaseCard(view);
    }

    public void bindData(String text, int drawableRes, final BaseActivity activity, final String eventId, boolean showRegisterLayout) {
        nullCaseTextView.setText(text);
        // -1 means no icon. The else branch clears any icon, because a recycled holder may still
        // show one from an earlier bind.
        if(drawableRes != -1){
            Drawable drawable = activity.getResources().getDrawable(drawableRes);
            // setCompoundDrawables draws with the bounds already set on the drawable, so the
            // intrinsic size has to be applied first.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            nullCaseTextView.setCompoundDrawables(null, drawable,null,null);
        }
        else{
            nullCaseTextView.setCompoundDrawables(null, null,null,null);
        }
        // Visibility is set on both branches because a recycled holder keeps whatever state it
        // last had.
        if(showRegisterLayout){
            registerLayout.setVisibility(View.VISIBLE);
            registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OrganizerApplication)activity.getApplication()).getToken(new RefreshIdTokenCallback() {
                        @Override
                        public void onSuccess(String token, String s1, int i) {
                            // The Uri builder encodes eventId and token as the "eid" and "token"
                            // query parameters.
                            Uri uri = Uri.parse("https://ticketing.organizer.example/checkout3.jsp").buildUpon()
                                    .appendQueryParameter("eid", eventId)
                                    .appendQueryParameter("token", token).build();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }

                        // When the token cannot be obtained, a short message asks the user to try
                        // again.
                        @Override
                        public void onFailure(Throwable error) {
                            Toast.makeText(activity, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        else{
            registerLayout.setVisibility(View.GONE);
        }
    }
}
