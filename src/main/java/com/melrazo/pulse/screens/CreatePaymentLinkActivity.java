/*
 * Lets an organizer create a new payment link, or edit an existing one, from a purpose and a
 * whole-rupee amount. An edit is signalled by a "payment_link_obj" extra, which prefills the form
 * and turns the button into UPDATE. A tap validates the form, shows a progress dialog, fetches an
 * ID token from the application and submits the request. On success, an edit returns RESULT_OK to
 * the caller, and a new link opens the share screen. The isDestroyed flag set in onDestroy makes
 * every late callback skip its UI work.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.network.CreatePaymentLinkRequest;

public class CreatePaymentLinkActivity extends BaseActivity {

    TextInputLayout purpose, amount;
    TextView nextBtn;
    ProgressDialog dialog;
    /**
     * Null when creating; when editing, it supplies the prefill values and the lid sent with the
     * request.
     */
    PaymentLinkObject obj;
    /**
     * Set only in onDestroy and read by the async callbacks, which may arrive after the screen is
     * gone.
     */
    boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payment_link);

        getSupportActionBar().setTitle("Create Payment Link");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        obj = getIntent().getParcelableExtra("payment_link_obj");

        purpose = findViewById(R.id.purpose);
        // The example phrases are placed in the layout's error slot, so they show beneath the
        // purpose field from the start.
        purpose.setError("Eg: Invoice, Ticket Price, Entry amount");
        amount = findViewById(R.id.amount);
        nextBtn = findViewById(R.id.next_btn);

        amount.getEditText().setHint("Amount (\u20b9)");

        if (obj!=null) {
            purpose.getEditText().setText(obj.getPurpose());
            // intValue drops any fractional part, so a stored 99.5 is prefilled as 99.
            amount.getEditText().setText(""+obj.amount.intValue());
            nextBtn.setText("UPDATE");
        }
        else {
            nextBtn.setText("NEXT");
        }

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when every check passes; on the first failure
                // checkIfDetailsFilled has already shown its own toast.
                if (checkIfDetailsFilled())
                    submitCreateLinkRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Purpose must be non-blank and at least 5 characters after trimming, so "  Fee  " fails.
     * Amount must be non-blank and parse as an int; it is parsed again at submit time. A toast
     * is shown for the first rule that fails.
     */
    public boolean checkIfDetailsFilled() {
        if (purpose.getEditText()!=null && purpose.getEditText().getText().toString()!=null
                && purpose.getEditText().getText().toString().trim().length()>0) {
            if (purpose.getEditText().getText().toString().trim().length()<5) {
                Toast.makeText(CreatePaymentLinkActivity.this,
                        "Purpose should be atleast 5 characters long.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else {
            Toast.makeText(CreatePaymentLinkActivity.this, "Please enter a purpose", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (amount.getEditText()!=null && amount.getEditText().getText().toString()!=null
                && amount.getEditText().getText().toString().trim().length()>0) {
            try {
                Integer.parseInt(amount.getEditText().getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(CreatePaymentLinkActivity.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else {
            Toast.makeText(CreatePaymentLinkActivity.this, "Please enter an amount", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The dialog opens before the token fetch and is dismissed on every guarded path: token
     * failure, request error or success. The fields are read when the token arrives, not when the
     * button is tapped. That is why the earlier validation matters: parseInt here relies on the
     * amount having passed checkIfDetailsFilled. A null lid asks for a new link, and a non-null
     * lid updates obj.
     */
    public void submitCreateLinkRequest() {
        dialog = ProgressDialog.show(CreatePaymentLinkActivity.this,
                null, obj!=null ? "Updating Payment Link. Please wait.." : "Creating Payment Link. Please wait..");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String s, int i) {
                if (!isDestroyed) {
                    CreatePaymentLinkRequest.submit(CreatePaymentLinkActivity.this, idToken, purpose.getEditText().getText().toString().trim(),
                            Integer.parseInt(amount.getEditText().getText().toString().trim()), obj!=null ? obj.getLid() : null, Request.Priority.HIGH,
                            new Response.Listener<PaymentLinkObject>() {
                                @Override
                                public void onResponse(PaymentLinkObject response, boolean isRequestFresh) {
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(CreatePaymentLinkActivity.this, obj!=null ? "Payment Link updated successfully" : "Payment Link created successfully", Toast.LENGTH_SHORT).show();
                                        // After an edit the caller gets RESULT_OK. A new link
                                        // instead goes to the share screen, carrying the server's
                                        // returned object.
                                        if (obj!=null)
                                            movebackToListingsPage();
                                        else
                                            moveToPaymentLinkDetailsPage(response);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(CreatePaymentLinkActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isDestroyed) {
                    Toast.makeText(CreatePaymentLinkActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that any callback arriving later ignores the UI. An open dialog
        // is dismissed so it does not outlive the activity's window.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    public void movebackToListingsPage() {
        // RESULT_OK tells the activity that started this one for a result that the link changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The parameter shadows the field, so the server response, not the edited object, is passed
     * on. This activity finishes after launching the share screen, so Back from there skips the
     * form.
     */
    public void moveToPaymentLinkDetailsPage(PaymentLinkObject obj) {
        Intent intent = new Intent(CreatePaymentLinkActivity.this, CreatedPaymentLinkActivity.class);
        intent.putExtra("payment_obj", obj);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
