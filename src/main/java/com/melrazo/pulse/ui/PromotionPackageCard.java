/*
 * Shows one promotion package in a RecyclerView row and sets what its action button does.
 * newInstance inflates the row and the constructor looks up its views once. bindData then fills
 * those views on every bind, choosing between a fixed-price layout and a customized-package
 * layout. In the customized layout the button places a phone call. In the fixed-price layout the
 * button opens a purchase page in a browser, built from the organizer's email, the event id and
 * the package title.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PromotionPackageObj;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.user.Preferences;

public class PromotionPackageCard extends RecyclerView.ViewHolder {

    TextView packageTitle;
    TextView packagePrice;
    TextView packageDuration;
    TextView totalReach;
    TextView totalClicks;
    LinearLayout featuresLayout;
    TextView buyNow;
    TextView contactusText;

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
     */
    public static PromotionPackageCard newInstance(Activity activity,
                                                   ViewGroup viewGroup) {
        View root = activity.getLayoutInflater().inflate(
                R.layout.card_promotion_package, viewGroup, false);
        return new PromotionPackageCard(root);
    }

    public PromotionPackageCard(View root) {
        super(root);
        packageTitle = root.findViewById(R.id.package_title);
        packagePrice = root.findViewById(R.id.package_price);
        totalClicks = root.findViewById(R.id.total_clicks);
        totalReach = root.findViewById(R.id.total_reach);
        featuresLayout = root.findViewById(R.id.features_container);
        buyNow = root.findViewById(R.id.buy_now);
        packageDuration = root.findViewById(R.id.package_duration);
        contactusText = root.findViewById(R.id.contact_us_text);
    }

    /**
     * Holders are recycled, so both branches set the visibility of every view they touch rather
     * than relying on the layout's defaults.
     */
    public void bindData(final PromotionPackageObj obj, final int position, final BaseActivity activity,
                      final String eventId, final boolean isCustomizedPackage) {
        packageTitle.setText(obj.getTitle());
        // A customized package has no price, duration or stats. Its reach text is shown in the
        // contact view instead.
        if (isCustomizedPackage) {
            packageDuration.setVisibility(View.GONE);
            totalReach.setVisibility(View.GONE);
            totalClicks.setVisibility(View.GONE);
            buyNow.setText("Contact Us");
            packagePrice.setVisibility(View.GONE);
            contactusText.setVisibility(View.VISIBLE);
            contactusText.setText(obj.getReach());
        } else {
            packagePrice.setVisibility(View.VISIBLE);
            packagePrice.setText("\u20B9 " + obj.getPrice());
            packageDuration.setVisibility(View.VISIBLE);
            packageDuration.setText(obj.getDuration());
            // The reach line appears only for a non-null, non-empty value. Otherwise it is hidden
            // so a recycled row cannot show an older package's reach.
            if (obj.getReach() != null && obj.getReach().length() > 0) {
                totalReach.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString("Total Reach: " + obj.getReach());
                StyleSpan bold = new StyleSpan(Typeface.BOLD);
                // Bolds only the label: "Total Reach:".length() is 12, so for "Total Reach: 5000"
                // characters 0–11 are bold and the space and number are not.
                span.setSpan(bold, 0, "Total Reach:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalReach.setText(span);
            } else {
                totalReach.setVisibility(View.GONE);
            }

            if (obj.getClicks() != null && obj.getClicks().length() > 0) {
                totalClicks.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString("Clicks: " + obj.getClicks());
                StyleSpan bold = new StyleSpan(Typeface.BOLD);
                span.setSpan(bold, 0, "Clicks:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalClicks.setText(span);
            } else {
                totalClicks.setVisibility(View.GONE);
            }

            contactusText.setVisibility(View.GONE);
            buyNow.setText("Buy Now");
        }
        // Cleared first because a recycled row still holds the previous package's feature rows.
        featuresLayout.removeAllViews();
        if (obj.getFeatures() != null && obj.getFeatures().size() > 0) {
            featuresLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < obj.getFeatures().size(); i++) {
                View featureLayout = LayoutInflater.from(activity).inflate(R.layout.feature_text_layout, featuresLayout, false);
                TextView featureText = featureLayout.findViewById(R.id.feature_text);
                featureText.setText("\u2022 " + obj.getFeatures().get(i));
                featuresLayout.addView(featureLayout);
            }
        } else {
            featuresLayout.setVisibility(View.GONE);
        }
        // Colours alternate by list position: position 0 gets the green title and button, position
        // 1 the blue, position 2 green again.
        if (position % 2 == 0) {
            packageTitle.setTextColor(Color.parseColor("#2C6807"));
            buyNow.setBackground(activity.getResources().getDrawable(R.drawable.green_btn_bg));
        } else {
            packageTitle.setTextColor(Color.parseColor("#2D45A3"));
            buyNow.setBackground(activity.getResources().getDrawable(R.drawable.blue_btn_bg));
        }

        // A new listener replaces the old one on each bind and captures this bind's package, event
        // id and mode.
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomizedPackage) {
                    activity.callPhone("5550100199");
                } else {
                    String email = Preferences.getInstance(activity).getUserProfile().getEmail();
                    // Spaces in the title become underscores for packageType, so "Gold Plan" is
                    // sent as "Gold_Plan".
                    Uri uri = Uri.parse("https://ticketing.example/promotions/buyPackage.jsp").buildUpon()
                            .appendQueryParameter("organizerEmail",email)
                            .appendQueryParameter("eid", eventId).appendQueryParameter("packageType",
                            obj.title.replace(" ", "_")).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
