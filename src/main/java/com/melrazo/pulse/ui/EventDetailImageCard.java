/*
 * Fills the event detail header card from an EventCardObject. That includes the cover image,
 * ticketing badge, review or publish status banner, title, venue and two links: the event page and
 * the checkout page. Each link can be copied, opened, shared or edited. bindData picks each link
 * from its short URL when one is set, and otherwise builds a default URL from the event data. It
 * stores the chosen links in fields that the click listeners read when tapped. Taps are forwarded
 * to the activity for publishing, analytics and sharing, or start the short-URL editing screen.
 */
package com.melrazo.pulse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.screens.UpdateShortUrlActivity;

public class EventDetailImageCard extends RecyclerView.ViewHolder {

    ImageView eventImage;
    TextView eventTitle;
    LinearLayout publishEventLayout;
    TextView publishEventText;
    TextView goLiveText;

    LinearLayout eventDisapprovedLayout;
    TextView eventDisapprovedText;

    TextView eventVenue;
    TextView eventLink;
    LinearLayout copyEventLink;

    TextView eventStatViews;
    TextView eventStatSales;
    TextView eventStatLeads;
    TextView eventStatFavs;

    TextView eventTotalTickets;
    TextView ticketingStatus;

    ImageView editShortUrl;

    /**
     * Set on every bindData and read by the copy and open listeners at click time, so a recycled
     * holder always acts on the most recently bound event.
     */
    String eventUrlLink;

    TextView paymentLink;
    LinearLayout copyPaymentLink;
    ImageView editPaymentLinkShortUrl;
    /**
     * Same role as eventUrlLink, but for the checkout link.
     */
    String paymentUrlLink;

    ImageView shareEventLink;
    ImageView sharePaymentLink;

    public static EventDetailImageCard newInstance(final Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.event_detail_image_card_layout, parent, false);
        return new EventDetailImageCard(view);
    }

    @SuppressLint("SetTextI18n")
    public EventDetailImageCard(View itemView) {
        super(itemView);
        eventImage = (ImageView) itemView.findViewById(R.id.event_bg);
        eventTitle=(TextView)itemView.findViewById(R.id.event_name);
        publishEventLayout=(LinearLayout)itemView.findViewById(R.id.publish_event);
        publishEventText=(TextView)itemView.findViewById(R.id.publish_event_text);
        goLiveText=(TextView)itemView.findViewById(R.id.go_live);
        eventDisapprovedLayout=(LinearLayout)itemView.findViewById(R.id.event_disapproved_layout);
        eventDisapprovedText=(TextView)itemView.findViewById(R.id.event_disapproved_text);
        eventVenue=(TextView)itemView.findViewById(R.id.event_venue);
        eventLink=(TextView)itemView.findViewById(R.id.event_link);
        copyEventLink=(LinearLayout) itemView.findViewById(R.id.copy_event_link);
        eventStatViews=(TextView)itemView.findViewById(R.id.event_stat_views);
        eventStatSales=(TextView)itemView.findViewById(R.id.event_stat_sales);
        eventStatLeads=(TextView)itemView.findViewById(R.id.event_stat_leads);
        eventStatFavs=(TextView)itemView.findViewById(R.id.event_stat_favs);
        eventTotalTickets=(TextView)itemView.findViewById(R.id.total_tickets);
        ticketingStatus=(TextView)itemView.findViewById(R.id.ticketing_status);
        editShortUrl=(ImageView)itemView.findViewById(R.id.edit_short_url);
        paymentLink=(TextView)itemView.findViewById(R.id.payment_link);
        copyPaymentLink=(LinearLayout)itemView.findViewById(R.id.copy_payment_link);
        editPaymentLinkShortUrl=(ImageView)itemView.findViewById(R.id.edit_payment_short_url);
        shareEventLink = (ImageView) itemView.findViewById(R.id.share_event_short_url);
        sharePaymentLink = (ImageView) itemView.findViewById(R.id.share_payment_short_url);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(final EventCardObject data, final NewEventDetailActivity2 activity) {

        // Images are cached on disk, cross-faded in and center-cropped to fill the header.
        Glide.with(activity).load(data.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .centerCrop()
                .into(eventImage);

        // The badge colour follows the flag: green for ticketing on, the primary colour for off.
        if(data.isTicketingEnabled){
            ticketingStatus.setText("Ticketing On");
            ticketingStatus.setBackgroundColor(activity.getResources().getColor(R.color.whatsapp_green));
        }
        else{
            ticketingStatus.setText("Ticketing Off");
            ticketingStatus.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }

        // Status checks run in a fixed priority: under review, then disapproved, then unpublished,
        // then published. An event that is both under review and disapproved shows only the review
        // message.
        if(data.isUnderReview){
            publishEventLayout.setVisibility(View.VISIBLE);

            publishEventText.setText("Event will take upto 24 hours to appear on Listing Site");
            goLiveText.setVisibility(View.GONE);
            eventDisapprovedLayout.setVisibility(View.GONE);
        }
        else if(data.isQADisapproved){
            publishEventLayout.setVisibility(View.VISIBLE);

            publishEventText.setText("Event is Disapproved");
            // The disapproval reason box appears only when a comment is present. Otherwise it
            // stays hidden so no empty box shows.
            if(data.eventStateComment!=null){
                eventDisapprovedLayout.setVisibility(View.VISIBLE);
                eventDisapprovedText.setText(data.eventStateComment);
            }
            else{
                eventDisapprovedLayout.setVisibility(View.GONE);
            }
            goLiveText.setVisibility(View.GONE);
        }
        else if(!data.isPublished){
            publishEventLayout.setVisibility(View.VISIBLE);

            publishEventText.setText("Event is not Published");
            goLiveText.setVisibility(View.VISIBLE);
            eventDisapprovedLayout.setVisibility(View.GONE);
            // Only the unpublished case shows "go live". Its tap delegates publishing to the
            // activity.
            goLiveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.publishEvent();
                }
            });
        }
        else{
            // For a published event the whole status banner is hidden.
            publishEventLayout.setVisibility(View.GONE);
            eventDisapprovedLayout.setVisibility(View.GONE);
        }

        eventTitle.setText(data.title);
        if(data.venue!=null){
            eventVenue.setVisibility(View.VISIBLE);
            eventVenue.setText(data.venue);
        }
        else{
            eventVenue.setVisibility(View.GONE);
        }

        // A custom short URL makes the link editable under the "detail" scope. Without one, a
        // default detail URL is built from city and id, and editing is hidden.
        if(data.shortUrl!=null){
            eventUrlLink=data.shortUrl;
            editShortUrl.setVisibility(View.VISIBLE);
            editShortUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateShortUrlDialog(activity,data.id,data.shortUrl,"detail");
                }
            });
        }
        else {
            eventUrlLink=String.format("https://www.listing-site.example/detail/%s/%s",data.city,
                    data.id);
            editShortUrl.setVisibility(View.GONE);
        }
        // The listener reads eventUrlLink when tapped, not the value at bind time.
        copyEventLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("eh_event_link", eventUrlLink);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Event Link Copied",Toast.LENGTH_SHORT).show();
            }
        });
        eventLink.setText(eventUrlLink);
        eventLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("eventDetaillinkClick",null);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(!eventUrlLink.startsWith("http") && !eventUrlLink.startsWith("https")) {
                    eventUrlLink ="http://" +eventUrlLink;
                }
                intent.setData(Uri.parse(eventUrlLink));
                // Wrapping in a chooser makes the user pick a handler each time rather than using
                // a saved default.
                activity.startActivity(Intent.createChooser(intent, "Open With"));
            }
        });

        // Mirrors the event link logic. A checkout short URL is editable under the "checkout"
        // scope, otherwise a default checkout URL is built from the event id.
        if(data.checkoutShortUrl!=null){
            paymentUrlLink=data.checkoutShortUrl;
            editPaymentLinkShortUrl.setVisibility(View.VISIBLE);
            editPaymentLinkShortUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateShortUrlDialog(activity,data.id,data.checkoutShortUrl,"checkout");
                }
            });
        }
        else{
            paymentUrlLink=String.format("https://ticketing.listing-site.example/checkout.jsp?eid=%s",data.id);
            editPaymentLinkShortUrl.setVisibility(View.GONE);
        }
        copyPaymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("eh_event_payment_link", paymentUrlLink);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Event Link Copied",Toast.LENGTH_SHORT).show();
            }
        });
        paymentLink.setText(paymentUrlLink);
        paymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("eventDetaillinkClick",null);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(!paymentUrlLink.startsWith("http") && !paymentUrlLink.startsWith("https")) {
                    paymentUrlLink = "http://" + paymentUrlLink;
                }
                intent.setData(Uri.parse(paymentUrlLink));
                activity.startActivity(Intent.createChooser(intent, "Open With"));
            }
        });

        // Stats default to "0" when the stats object is null. The leads and attendee counts are
        // plain fields and are printed directly.
        eventStatLeads.setText(data.leads2Count+"");
        eventStatFavs.setText(data.stats==null?"0":Integer.toString(data.stats.numAddFavourites));
        eventStatViews.setText(data.stats==null?"0":Integer.toString(data.stats.numViews));

        eventStatSales.setText(data.attendeesCount+"");

        // The activity's share handler gets index 0 for the event link and 1 for the payment link.
        shareEventLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareOptionClicked(0);
            }
        });

        sharePaymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareOptionClicked(1);
            }
        });
    }

    /**
     * Starts the short-URL editing screen with the current URL, the event id and the scope
     * ("detail" or "checkout") that says which link is being edited.
     */
    private void showUpdateShortUrlDialog(NewEventDetailActivity2 activity, String id, String shortUrl, String field){
        Intent i = new Intent(activity, UpdateShortUrlActivity.class);
        i.putExtra("short_url", shortUrl);
        i.putExtra("edit_url_scope", field);
        i.putExtra("event_id", id);
        activity.startActivity(i);
    }

    /**
     * Returns true if the package manager can find the named package, and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(NewEventDetailActivity2 activity, String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends plain text through ACTION_SEND addressed to the package given in shareType. If no
     * activity handles it, a toast shows packageName as the display label.
     */
    public void shareEventUrl(NewEventDetailActivity2 activity, String shareType,String shareData,String packageName){
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(shareType);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareData);
            activity.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e){
            Toast.makeText(activity,packageName+" is not available",Toast.LENGTH_SHORT).show();
        }
    }
}
