/*
 * Binds one event image card: Glide loads the image URL into the view, and the delete icon asks
 * for confirmation before removing that image from the event. Deletion edits the in-memory Event
 * and shows a progress dialog. It then fetches an id token from the application and submits the
 * whole updated event. Each outcome dismisses the dialog and shows a toast.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.screens.BaseActivity;

public class EventImageCard extends RecyclerView.ViewHolder {
    ImageView eventImage;
    ImageView deleteImage;
    /**
     * Kept as a field so that the token and network callbacks, which run after
     * removeImageAndUpdateEvent returns, can dismiss it.
     */
    ProgressDialog dialog;

    public static EventImageCard newInstance(Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.card_event_image, parent, false);

        return new EventImageCard(view);
    }

    public EventImageCard(View view) {
        super(view);
        eventImage = (ImageView) view.findViewById(R.id.event_image);
        deleteImage = (ImageView) view.findViewById(R.id.delete_image);
    }

    public void bindData(String imageUrl, BaseActivity activity, Event event, int position) {
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
        // centerCrop fills the view's bounds.
        Glide.with(activity).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade().centerCrop().into(eventImage);

        // The listener is replaced on every bind, so it always deletes using the latest event and
        // position.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    new AlertDialog.Builder(activity).
                            setTitle("Delete image?")
                            .setMessage("Are you sure you want to delete this event image?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    removeImageAndUpdateEvent(activity, event, position);
                                }
                            }).show();
                }
            }

        });
    }

    /**
     * position is the index into event.images. The image is removed before the request because
     * UpdateEventRequest receives the whole event, so the submitted event already lacks that
     * image.
     */
    public void removeImageAndUpdateEvent(BaseActivity activity, Event event, int position) {
        event.images.remove(position);
        dialog = ProgressDialog.show(activity, null, "Deleting Image. Please wait..");
        ((OrganizerApplication) activity.getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String tokenType, int expiresIn) {
                // IMMEDIATE priority puts this request ahead of lower-priority ones in Volley's
                // queue.
                UpdateEventRequest.submit(activity, event, Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void aVoid, boolean log) {
                        // The message says the image will be removed shortly; this method does not
                        // change the card list itself.
                        dialog.dismiss();
                        Toast.makeText(activity, "Event image deleted successfully. It will be removed shortly", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(activity, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // The token fetch failed, so no update request was sent; only the toast and the
                // dismissal happen.
                Toast.makeText(activity, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

}
