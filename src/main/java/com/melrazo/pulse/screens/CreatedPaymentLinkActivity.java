/*
 * Shows a payment link that has just been created: its purpose, its amount, its creation date and
 * its checkout address. The address is built by appending the link's lid to a fixed checkout page.
 * That single address string is reused by every action: the copy button, the app-specific share
 * buttons, the email share and the QR view. The "payment_obj" extra must be present, because its
 * fields are read as soon as the layout is set. Each share button first checks that its target
 * package is installed, then sends a plain-text ACTION_SEND intent limited to that package.
 */
package com.melrazo.pulse.screens;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.utils.DateTimeUtils;

public class CreatedPaymentLinkActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_link_layout);

        getSupportActionBar().setTitle("Share Payment Link");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Declared final so the click listeners below can capture it.
        final PaymentLinkObject obj = getIntent().getParcelableExtra("payment_obj");

        TextView purpose, amount, createdOn, paymentLink;
        LinearLayout copyLink;
        ImageView shareWhatsApp, shareFB, shareTwitter, shareMail, shareGoogle, viewQR;
        purpose = (TextView) findViewById(R.id.purpose);
        purpose.setText(obj.getPurpose());

        amount = (TextView) findViewById(R.id.amount);
        createdOn = (TextView) findViewById(R.id.created_on);
        copyLink = (LinearLayout) findViewById(R.id.copy_event_link);
        paymentLink = (TextView) findViewById(R.id.payment_link);
        shareWhatsApp = (ImageView) findViewById(R.id.share_whatsapp);
        shareFB = (ImageView) findViewById(R.id.share_fb);
        shareTwitter = (ImageView) findViewById(R.id.share_twitter);
        shareMail = (ImageView) findViewById(R.id.share_email);
        shareGoogle = (ImageView) findViewById(R.id.share_google);
        viewQR = (ImageView) findViewById(R.id.view_qr);

        // For an amount of 500 the text is "Amount: ₹500". Only characters 0 to 6, the "Amount:"
        // label, take the grey span, and the value keeps the default colour.
        SpannableString amountStr = new SpannableString("Amount: \u20b9"+obj.amount.intValue());
        amountStr.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0,
                "Amount:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amount.setText(amountStr);
        SpannableString createdOnStr = new SpannableString("Created On: "+ DateTimeUtils.getDateFromLongTime(obj.createdOn));
        // The span covers the whole "Created On:" label, as with the amount label.
        createdOnStr.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0,
                "Created On:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        createdOn.setText(createdOnStr);
        // The lid is appended without encoding. The resulting string is both displayed and
        // captured by all the listeners.
        final String paymentUrl = "https://checkout.example/organizer/checkout.jsp?lid="+obj.lid;
        paymentLink.setText(paymentUrl);

        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; the payment address alone is copied
                // as plain text.
                ClipData clip = ClipData.newPlainText("eh_payment_link", paymentUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CreatedPaymentLinkActivity.this, "Payment Link Copied", Toast.LENGTH_SHORT).show();
            }
        });

        shareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is bound to one package by setPackage, so the install check comes
                // first. If the app is missing, the user gets a toast instead of a launch.
                // Analytics are reported only when the share goes ahead.
                if (isPackageInstalled(CreatedPaymentLinkActivity.this,"com.whatsapp")) {
                    reportActionToAnalytics("sharePaymentLinkWhatsApp", null);
                    shareEventUrl(CreatedPaymentLinkActivity.this,"com.whatsapp",paymentUrl);
                } else {
                    Toast.makeText(CreatedPaymentLinkActivity.this,
                            "WhatsApp app is not available",Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(CreatedPaymentLinkActivity.this,"com.facebook.katana")) {
                    reportActionToAnalytics("sharePaymentLinkFB", null);
                    shareEventUrl(CreatedPaymentLinkActivity.this,"com.facebook.katana",paymentUrl);
                } else {
                    Toast.makeText(CreatedPaymentLinkActivity.this,
                            "Facebook app is not available",Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(CreatedPaymentLinkActivity.this,"com.twitter.android")) {
                    reportActionToAnalytics("sharePaymentLinkTwitter", null);
                    shareEventUrl(CreatedPaymentLinkActivity.this,"com.twitter.android",paymentUrl);
                }
                else {
                    Toast.makeText(CreatedPaymentLinkActivity.this,
                            "Twitter app is not available",Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button also catches ActivityNotFoundException, which covers the package
                // being installed without any activity for a text/plain ACTION_SEND.
                if (isPackageInstalled(CreatedPaymentLinkActivity.this,"com.google.android.apps.plus")) {
                    try {
                        reportActionToAnalytics("sharePaymentLinkGooglePlus", null);
                        shareEventUrl(CreatedPaymentLinkActivity.this,"com.google.android.apps.plus",paymentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(CreatedPaymentLinkActivity.this,
                                "Google plus app is not available",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(CreatedPaymentLinkActivity.this,
                            "Google plus app is not available",Toast.LENGTH_SHORT).show();
                }                   }
        });
        // Email is not tied to a package or to an install check, so any app handling ACTION_SEND
        // with type text/html can receive the plain address.
        shareMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("sharePaymentLinkEmail", null);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, paymentUrl);
                emailIntent.setType("text/html");
                startActivity(emailIntent);
            }
        });

        viewQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("clickPaymentLinkViewQR", null);
                // The QR image comes from a remote chart service. The parameters ask for a 256x256
                // QR code whose data is the payment address, and appendQueryParameter encodes that
                // address. The resulting URI opens in whichever app handles ACTION_VIEW.
                Uri.Builder builder = Uri.parse("https://chart.googleapis.com/chart").buildUpon()
                        .appendQueryParameter("cht","qr")
                        .appendQueryParameter("chs","256x256")
                        .appendQueryParameter("chl",paymentUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW,builder.build());
                startActivity(intent);
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false. GET_ACTIVITIES only widens the returned info, which is discarded; only whether the
     * call threw matters.
     */
    private boolean isPackageInstalled(BaseActivity activity, String name) {
        PackageManager pm = activity.getPackageManager();
        boolean isInstalled = false;

        try {
            pm.getPackageInfo(name,
                    PackageManager.GET_ACTIVITIES);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * setPackage limits intent resolution to the named app, and the URL travels as EXTRA_TEXT.
     */
    public void shareEventUrl(BaseActivity activity, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
