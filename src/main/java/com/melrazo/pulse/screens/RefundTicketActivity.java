/*
 * Refunds one attendee ticket passed in through the intent. Choosing a radio option fills in the
 * amount and sets the cancel checkbox. The refund button then validates the type and amount,
 * fetches an auth token from the application, and sends the booking id, reason, amount and
 * keep-ticket flag through RefundTicketRequestApi. A progress dialog covers both the token fetch
 * and the request. The isDestroyed flag stops late callbacks from touching a torn-down screen, and
 * on success the activity returns RESULT_OK and closes.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.network.RefundTicketRequestApi;
import com.melrazo.pulse.user.Preferences;

public class RefundTicketActivity extends BaseActivity {

    TextInputLayout refundAmount;
    TextInputLayout refundReason;
    RadioGroup refundGroup;
    RadioButton refundFull;
    RadioButton refundFullExceptCommission;
    RadioButton partialRefund;
    CheckBox cancelTicket;
    EventData.AttendeeTicket attendeeTicket;
    boolean isDestroyed;
    ProgressDialog dialog;
    /**
     * getRefundText joins these heading and subtext pairs into the labels of the radio buttons;
     * the partial option gets only a heading.
     */
    final String REFUND_FULL_HEADING = "Full Refund";
    final String REFUND_FULL_SUBTEXT = "User will get the full refund, you will still be charged the commission amount";
    final String REFUND_FULL_EXCEPT_COMMISSION_HEADING = "Full Refund Except Commission";
    final String REFUND_FULL_EXCEPT_COMMISSION_SUBTEXT = "User will get the refund deducting the commission amount";
    final String REFUND_PARTIAL_HEADING = "Partial Refund";
    float organizerCommission;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_ticket);
        getSupportActionBar().setTitle("Refund Ticket");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refundGroup = (RadioGroup)findViewById(R.id.refund_group);
        // listener is a field initialised when the activity object is built, so it is already
        // non-null here. It reads the views and attendeeTicket only when the choice changes, which
        // is after the lookups below have run.
        refundGroup.setOnCheckedChangeListener(listener);
        refundFull = (RadioButton)findViewById(R.id.full_refund);
        refundFullExceptCommission = (RadioButton)findViewById(R.id.full_refund_except_commission);
        partialRefund = (RadioButton)findViewById(R.id.partial_refund);
        organizerCommission = Preferences.getInstance(this).getPrefOrganizerCommission();

        refundFull.setText(getRefundText(REFUND_FULL_HEADING,REFUND_FULL_SUBTEXT),TextView.BufferType.SPANNABLE);
        refundFullExceptCommission.setText(getRefundText(REFUND_FULL_EXCEPT_COMMISSION_HEADING,REFUND_FULL_EXCEPT_COMMISSION_SUBTEXT),TextView.BufferType.SPANNABLE);
        partialRefund.setText(getRefundText(REFUND_PARTIAL_HEADING,""),TextView.BufferType.SPANNABLE);


        // The ticket comes from the launching intent under "attendee_ticket". The radio listener
        // and validation read its amounts, and the request uses its bookingId.
        attendeeTicket = getIntent().getParcelableExtra("attendee_ticket");
        refundAmount = (TextInputLayout)findViewById(R.id.enter_amount);
        refundAmount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        refundReason = (TextInputLayout)findViewById(R.id.enter_reason);
        cancelTicket = (CheckBox)findViewById(R.id.cancel_ticket_checkbox);

        TextView refundButton = (TextView)findViewById(R.id.refund_action);
        refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIfFilled()){
                    // The reason is optional: a missing field, or text that is blank after
                    // trimming, becomes an empty string; otherwise the trimmed text is sent.
                    String refundReasonStr = (refundReason.getEditText() == null || refundReason.getEditText().getText() == null || refundReason.getEditText().getText().toString().trim().length() <= 0)?"":refundReason.getEditText().getText().toString().trim();
                    makeRefundRequest(refundReasonStr);
                }
            }
        });
    }

    /**
     * Each refund type sets the amount field and the cancel checkbox together. Both full types
     * force cancellation and lock the amount; partial unlocks both, unticks the box and clears the
     * amount so the user must type one.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == refundFull.getId()){
                cancelTicket.setChecked(true);
                cancelTicket.setEnabled(false);
                refundAmount.setEnabled(false);
                // The field is disabled, but the text written here still feeds checkIfFilled and
                // the amount read when the request is sent.
                refundAmount.getEditText().setText(""+attendeeTicket.amount);
            }
            else if(checkedId == refundFullExceptCommission.getId()){
                cancelTicket.setChecked(true);
                cancelTicket.setEnabled(false);
                refundAmount.setEnabled(false);
                // Uses the ticket's amountForOrganizer value instead of its full amount.
                refundAmount.getEditText().setText(""+attendeeTicket.amountForOrganizer);
            }
            else if(checkedId == partialRefund.getId()){
                cancelTicket.setChecked(false);
                cancelTicket.setEnabled(true);
                refundAmount.setEnabled(true);
                refundAmount.getEditText().setText("");
            }
        }
    };

    /**
     * Builds a label from the heading followed by the subtext in parentheses, scaled to 80% size
     * and coloured grey. For example, ("Partial Refund", "") yields just "Partial Refund", because
     * the subtext branch is skipped when the subtext is empty.
     */
    public SpannableStringBuilder getRefundText(String heading, String subText){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(new SpannableString((heading)));
        if(subText.length() > 0){
            SpannableString subTextSpannable= new SpannableString("("+subText+")");
            subTextSpannable.setSpan(new RelativeSizeSpan(0.8f),0,subTextSpannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subTextSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, subTextSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(subTextSpannable);
        }
        return builder;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: a refund type is
     * chosen, the amount is not blank, and the amount is not above the ticket amount.
     */
    public boolean checkIfFilled(){
        // RadioGroup returns -1 when no button is checked.
        if(refundGroup.getCheckedRadioButtonId() == -1){
            Toast.makeText(this,"Please select a refund type",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            if(refundAmount.getEditText() == null || refundAmount.getEditText().getText() == null || refundAmount.getEditText().getText().toString().trim().length() <= 0){
                Toast.makeText(this,"Please enter a refund amount",Toast.LENGTH_SHORT).show();
                return false;
            }else{
                //refund amount should not be more than transaction amount
                double amount = Double.parseDouble(refundAmount.getEditText().getText().toString());
                // Only an amount strictly greater than the ticket's fails. With a ticket amount of
                // 500, entering 500 passes and 600 is rejected.
                if(amount > attendeeTicket.amount){
                    Toast.makeText(this,"Refund amount should be less than \u20b9 "+attendeeTicket.amount,Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the window while a request
        // callback may still be pending.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Every asynchronous callback in makeRefundRequest checks this flag before touching views
        // or the dialog.
        isDestroyed = true;
    }

    public void makeRefundRequest(final String refundReason){
        // The dialog stays up through both the token fetch and the refund call. Each success and
        // failure path that runs while the activity is alive dismisses it.
        dialog = ProgressDialog.show(this,null,"Making refund request.Please wait..");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(!isDestroyed) {
                    // The amount is read from the field again when the token arrives, not taken at
                    // click time; a blank field becomes 0.
                    double amount = (refundAmount.getEditText() == null || refundAmount.getEditText().getText() == null || refundAmount.getEditText().getText().toString().trim().length() <= 0)?0:Double.parseDouble(refundAmount.getEditText().getText().toString());
                    // keepTicket is the inverse of the checkbox. Both full refund types force the
                    // box on, so they always send keepTicket as false.
                    boolean keepTicket = !cancelTicket.isChecked();
                    // s is the token handed over by getToken; the other two callback values are
                    // not used here.
                    RefundTicketRequestApi.submit(RefundTicketActivity.this, attendeeTicket.bookingId, refundReason, amount, keepTicket, s, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isError) {
                            if(!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(RefundTicketActivity.this, "Refund request submitted successfully.", Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the calling screen that a refund request went
                                // through before this one closes.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(RefundTicketActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    Toast.makeText(RefundTicketActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
