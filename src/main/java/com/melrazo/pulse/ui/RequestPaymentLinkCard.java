/*
 * Renders one payment link as a RecyclerView row and wires every action on it. bindData fills in
 * the purpose, amount and creation date. It chooses the link URL and attaches listeners for
 * opening, copying, sharing to specific apps, email, the QR image, editing and enabling or
 * disabling. The enable switch calls changePaymentLinkStatus, which gets a token from the
 * application, sends the new state and keeps the switch and obj.isEnabled matched to the server's
 * answer. isPackageInstalled and shareEventUrl support the app-specific share buttons.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.network.ChangePaymentLinkStatusRequest;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.CreatePaymentLinkActivity;
import com.melrazo.pulse.screens.RequestPaymentsActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.Locale;

public class RequestPaymentLinkCard extends RecyclerView.ViewHolder {

    /**
     * Set by changePaymentLinkStatus and dismissed from its callbacks, so the progress dialog
     * outlives that method call.
     */
    ProgressDialog dialog;

    LinearLayout copyEventLinkLayout;

    TextView purpose;
    TextView amount;
    TextView createdOn;
    TextView paymentLink;
    ImageView shareWhatsapp;
    ImageView shareFB;
    ImageView shareTwitter;
    ImageView shareEmail;
    ImageView shareGoogle;
    ImageView viewQRCode;
    Switch requestPaymentSwitch;
    ImageView editPaymentLink;

    public static RequestPaymentLinkCard newInstance(Activity activity,
                                           ViewGroup viewGroup) {
        View root = activity.getLayoutInflater().inflate(
                R.layout.card_request_payment_link_layout, viewGroup, false);
        return new RequestPaymentLinkCard(root);
    }

    public RequestPaymentLinkCard(View root) {
        super(root);
        copyEventLinkLayout = root.findViewById(R.id.copy_event_link);
        purpose = root.findViewById(R.id.purpose);
        amount = root.findViewById(R.id.amount);
        createdOn = root.findViewById(R.id.created_on);
        paymentLink = root.findViewById(R.id.payment_link);
        shareWhatsapp = root.findViewById(R.id.share_whatsapp);
        shareFB = root.findViewById(R.id.share_fb);
        shareTwitter = root.findViewById(R.id.share_twitter);
        shareEmail = root.findViewById(R.id.share_email);
        shareGoogle = root.findViewById(R.id.share_google);
        viewQRCode = root.findViewById(R.id.view_qr);
        requestPaymentSwitch = root.findViewById(R.id.request_payment_switch);
        editPaymentLink = root.findViewById(R.id.edit_payment_link);
    }

    public void bindData(final PaymentLinkObject obj, final BaseActivity activity) {
        purpose.setText(obj.getPurpose());
        // A whole amount shows no decimals and a fraction shows two: 2500.0 shows
        // "Amount: ₹2500" and 499.75 shows "Amount: ₹499.75".
        String amountText = "Amount: " +"\u20B9" + (obj.amount % 1 == 0 ? "" + obj.amount.intValue()
                : String.format(Locale.US, "%.2f", obj.amount));
        SpannableString amountSpan = new SpannableString(amountText);
        // Greys only the "Amount:" label and leaves the currency sign and number in the view's own
        // colour.
        amountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")),
                0, "Amount:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amount.setText(amountSpan);
        String createdText = "Created On: " + DateTimeUtils.getDateFromLongTime(obj.createdOn);
        SpannableString createdSpan = new SpannableString(createdText);
        createdSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")),
                0, "Created On:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        createdOn.setText(createdSpan);
        // A one-element array lets the anonymous listeners share one URL value that they can also
        // change. Captured locals must be effectively final, so a plain String could not be
        // reassigned.
        final String[] paymentUrl = new String[1];
        // The short URL wins when present. Otherwise a checkout URL is built from the link's lid.
        if (obj.shortUrl != null && obj.shortUrl.length() > 0) {
            paymentUrl[0] = obj.shortUrl;
        } else {
            paymentUrl[0] = "https://ticketing.example/organizer/checkout.jsp?lid=" + obj.lid;
        }
        paymentLink.setText(paymentUrl[0]);

        paymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (!paymentUrl[0].startsWith("http") && !paymentUrl[0].startsWith("https")) {
                    paymentUrl[0] = "http://" + paymentUrl[0];
                }
                i.setData(Uri.parse(paymentUrl[0]));
                activity.startActivity(Intent.createChooser(i, "Open With"));
            }
        });

        // Set on every bind so a recycled row shows this link's state, not the previous one.
        requestPaymentSwitch.setChecked(obj.isEnabled);

        copyEventLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("eh_payment_link", paymentUrl[0]);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Payment Link Copied", Toast.LENGTH_SHORT).show();
            }
        });

        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each app share follows the same pattern: check the package is installed, log the
                // analytics action, then send the URL to that package. If the app is missing, a
                // toast is shown instead.
                if (isPackageInstalled(activity, "com.whatsapp")) {
                    activity.reportActionToAnalytics("sharePaymentLinkWhatsApp", null);
                    shareEventUrl(activity, "com.whatsapp", paymentUrl[0]);
                } else {
                    Toast.makeText(activity, "WhatsApp app is not available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled(activity, "com.facebook.katana")) {
                    activity.reportActionToAnalytics("sharePaymentLinkFB", null);
                    shareEventUrl(activity, "com.facebook.katana", paymentUrl[0]);
                } else {
                    Toast.makeText(activity, "Facebook app is not available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled(activity, "com.twitter.android")) {
                    activity.reportActionToAnalytics("sharePaymentLinkTwitter", null);
                    shareEventUrl(activity, "com.twitter.android", paymentUrl[0]);
                } else {
                    Toast.makeText(activity, "Twitter app is not available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled(activity, "com.google.android.apps.plus")) {
                    // Here startActivity is also guarded, so a Google+ install with no matching
                    // share activity still ends in the toast.
                    try {
                        activity.reportActionToAnalytics("sharePaymentLinkGooglePlus", null);
                        shareEventUrl(activity, "com.google.android.apps.plus", paymentUrl[0]);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Google plus app is not available",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Google plus app is not available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("sharePaymentLinkEmail", null);
                // Email sharing targets no package, so the system chooses the handler for a
                // text/html send.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, paymentUrl[0]);
                shareIntent.setType("text/html");
                activity.startActivity(shareIntent);
            }
        });

        viewQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("clickPaymentLinkViewQR", null);
                // Builds a Google Chart request for a 256x256 QR code encoding the link and opens
                // it in a viewer.
                Uri uri = Uri.parse("https://chart.googleapis.com/chart").buildUpon()
                        .appendQueryParameter("cht", "qr").appendQueryParameter("chs", "256x256")
                        .appendQueryParameter("chl", paymentUrl[0]).build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        // A click listener, not a checked-change listener, so setChecked calls made in code do not
        // trigger a request. The tap toggles the switch at once, and changePaymentLinkStatus later
        // sets it back to match obj.isEnabled.
        requestPaymentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaymentLinkStatus(activity, obj);
            }
        });

        editPaymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CreatePaymentLinkActivity.class);
                // The whole link object is passed under "payment_link_obj", with the request code
                // the hosting activity uses to receive the result.
                intent.putExtra("payment_link_obj", obj);
                // Request code REQUEST_CODE_CREATE_PAYMENT_LINK. The activity handles the edited link
                // in its result.
                activity.startActivityForResult(intent, RequestPaymentsActivity.REQUEST_CODE_CREATE_PAYMENT_LINK);
            }
        });
    }

    /**
     * Requests the opposite of the current obj.isEnabled. obj.isEnabled changes only after the
     * server confirms. On token failure or request failure the switch is reset to the unchanged
     * value, which undoes the visual toggle from the tap.
     */
    public void changePaymentLinkStatus(final BaseActivity activity, final PaymentLinkObject obj) {
        // Stored in the field so whichever callback runs last can dismiss it.
        dialog = ProgressDialog.show(activity, null, "Updating Link status. Please wait");

        OrganizerApplication app = (OrganizerApplication) activity.getApplication();
        app.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                ChangePaymentLinkStatusRequest.submit(activity, obj.getLid(),
                        !obj.isEnabled, s, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean isIntermediate) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Example: a link enabled (true) sends false. On success
                                // obj.isEnabled becomes false and the switch is unchecked, so the
                                // object and the switch agree.
                                obj.isEnabled = !obj.isEnabled;
                                requestPaymentSwitch.setChecked(obj.isEnabled);
                                Toast.makeText(activity, "Payment link status updated successfully",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Nothing was changed on the server's side, so the switch goes
                                // back to the stored state.
                                requestPaymentSwitch.setChecked(obj.isEnabled);
                                Toast.makeText(activity, "Something went wrong. Try again",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Token retrieval failed before any request was sent, so only the switch and the
                // dialog need resetting.
                requestPaymentSwitch.setChecked(obj.isEnabled);
                Toast.makeText(activity, "Something went wrong. Try again",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the false case here.
     */
    private boolean isPackageInstalled(BaseActivity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * setPackage limits the send to that one app. startActivity throws ActivityNotFoundException
     * if the package has no activity accepting text/plain.
     */
    public void shareEventUrl(BaseActivity activity, String packageName, String url) {
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(shareIntent);
    }
}
