/*
 * Lets an organizer choose how commission and GST apply to one event, preview the effect on a
 * sample ticket, and save the choice. onCreate wires the views and creates the EventDetailsUtils
 * loader. Once both the load callback and the first onResume have happened, setData maps the
 * event's specialFees list and chargeConvenienceFee flag onto radio options and input fields.
 * Option clicks and text edits recompute the sample figures through getWhatUserPays and
 * getWhatOrganizerGets. The save menu action runs checkIfFilled, which validates the input and
 * rewrites event.specialFees in place; updateEvent then fetches a token and submits the whole
 * event.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventSpecialFees;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.InputFilterMinMax;
import com.melrazo.pulse.utils.Utils;
import com.google.firebase.database.DatabaseError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// convenience fee means commission in app
public class EventTaxesActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {


    /**
     * Loader for the event's details. It is created in onCreate only when an event id arrives in
     * the intent, and onDestroy calls removeRef on it.
     */
    EventDetailsUtils eventDetailsUtils;
    /**
     * The event being edited, null until onEventDetailsLoadComplete. checkIfFilled and the update
     * helpers change its specialFees and chargeConvenienceFee directly, and updateEvent submits
     * this same object.
     */
    Event event;
    String eventId;

    /**
     * Fee names compared case-insensitively against EventSpecialFees names to find the GST
     * entries. Any other fee whose type equals TYPE_CHARGED is treated as the percentage
     * commission, and checkIfFilled, removePercentageCommission and setData all use that same
     * test.
     */
    public static final String SGST = "SGST";
    public static final String CGST = "CGST";
    public static final String IGST = "IGST";
    public static final String CONVENIENCE_FEE = "Convenience Fee";
    /**
     * Type string given to every fee this screen creates, both the GST entries and the percentage
     * commission.
     */
    public static final String TYPE_CHARGED = "Percentage of Ticket Value";


    public static final String FAQ_URL ="https://support.example/hc/en-us";

    /**
     * Progress dialog shown while an update is in flight. It is dismissed by the response, error
     * and token-failure callbacks, and by onDestroy if it is still showing.
     */
    ProgressDialog dialog;

    LinearLayout percentageCommissionLayout,gstLayout,cgstSgstLayout,commissionLayout;
    TextView chargeCommissionText,readFaqText;
    EditText percentageCommissionET;
    TextInputLayout cgst,sgst,igst;
    TextView commissionHeaderLayout,gstHeaderLayout;
    TextView sampleTicketPrice,sampleUserPays,sampleYouGet;
    View topProgressBar;


    ScrollView parentScrollView;

    RadioGroup commissionOptions,gstRadioGroup;
    RadioButton commissionAsConvenience,noCommission,percentageCommissionAsCon,
            noGST,chargeCgstSgst,chargeIgst;



    /**
     * setData needs both the loaded event and a resumed screen. These flags let whichever of
     * onEventDetailsLoadComplete and the first onResume happens second trigger it.
     */
    boolean isDataLoaded;

    boolean isResumed;
    /**
     * Set in onDestroy and checked by the asynchronous token and network callbacks, so they stop
     * touching the dialog or showing toasts once the screen is gone.
     */
    boolean isDestroyed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_taxes);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Taxes and Commission");

        chargeCommissionText = (TextView) findViewById(R.id.charge_commission_text);
        readFaqText = (TextView) findViewById(R.id.read_faq);
        SpannableString faqString = new SpannableString("Read FAQ's for more information");
        // The underline span covers the whole string, from index 0 to its length, so the FAQ text
        // reads as a link.
        faqString.setSpan(new UnderlineSpan(), 0, faqString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        readFaqText.setText(faqString);
        readFaqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent=new Intent("android.intent.action.VIEW",Uri.parse(FAQ_URL));
                // Wrapping the VIEW intent in a chooser lets the user pick which app opens the FAQ
                // page.
                startActivity(Intent.createChooser(viewIntent, "Open With"));
            }
        });

        commissionOptions = (RadioGroup) findViewById(R.id.commission_options);
        noCommission = (RadioButton) findViewById(R.id.no_commission);
        commissionAsConvenience = (RadioButton) findViewById(R.id.charge_commission_as_con);
        percentageCommissionAsCon = (RadioButton)findViewById(R.id.percentage_commission_con);
        percentageCommissionLayout = (LinearLayout) findViewById(R.id.percentage_commission_layout);
        percentageCommissionET = (EditText) findViewById(R.id.percentage_commission_et);

        gstRadioGroup = (RadioGroup) findViewById(R.id.gst_radio_group);
        noGST = (RadioButton) findViewById(R.id.no_gst);
        chargeCgstSgst = (RadioButton) findViewById(R.id.cgst_sgst);
        chargeIgst = (RadioButton) findViewById(R.id.igst);
        cgstSgstLayout = (LinearLayout) findViewById(R.id.cgst_sgst_layout);

        cgst = (TextInputLayout) findViewById(R.id.cgst_input);
        sgst = (TextInputLayout) findViewById(R.id.sgst_input);
        igst = (TextInputLayout) findViewById(R.id.igst_input);

        sampleTicketPrice = (TextView) findViewById(R.id.sample_ticket_price);
        sampleUserPays = (TextView) findViewById(R.id.sample_user_pays);
        sampleYouGet = (TextView) findViewById(R.id.sample_you_get);
        topProgressBar = findViewById(R.id.top_progress_bar);

        parentScrollView = (ScrollView) findViewById(R.id.parent_scrollview);
        commissionLayout = (LinearLayout) findViewById(R.id.commission_layout);
        gstLayout= (LinearLayout) findViewById(R.id.gst_detail_layout);

        commissionHeaderLayout = (TextView) findViewById(R.id.commission_header);
        commissionHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header toggles its section: a shown section collapses and its arrow points
                // down, and a hidden one expands and its arrow points up.
                if(commissionLayout.isShown())
                {
                    changeDrawable(commissionHeaderLayout,R.drawable.ic_arrow_down);
                    commissionLayout.setVisibility(View.GONE);
                }
                else
                {
                    changeDrawable(commissionHeaderLayout,R.drawable.ic_arrow_up);
                    commissionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        gstHeaderLayout = (TextView) findViewById(R.id.gst_header);
        gstHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gstLayout.isShown())
                {
                    changeDrawable(gstHeaderLayout,R.drawable.ic_arrow_down);
                    gstLayout.setVisibility(View.GONE);
                }
                else
                {
                    changeDrawable(gstHeaderLayout,R.drawable.ic_arrow_up);
                    gstLayout.setVisibility(View.VISIBLE);
                    // Expanding the GST section also scrolls the page to its end.
                    scrollScrollViewToBottom();
                }
            }
        });

        // All six options share one click listener, which sets the related checked states itself
        // and recomputes the sample figures.
        noCommission.setOnClickListener(listener);
        commissionAsConvenience.setOnClickListener(listener);
        percentageCommissionAsCon.setOnClickListener(listener);
        noGST.setOnClickListener(listener);
        chargeCgstSgst.setOnClickListener(listener);
        chargeIgst.setOnClickListener(listener);

        // Each percentage input gets an InputFilterMinMax with bounds 0.0 and 100.0, plus the
        // shared watcher, so any edit refreshes the sample prices.
        percentageCommissionET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        percentageCommissionET.addTextChangedListener(watcher);

        // The GST values are always read through getEditText of their TextInputLayout wrappers.
        // The same reads appear in validation, saving and the sample calculations.
        cgst.getEditText().setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        cgst.getEditText().addTextChangedListener(watcher);

        sgst.getEditText().setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        sgst.getEditText().addTextChangedListener(watcher);

        igst.getEditText().setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        igst.getEditText().addTextChangedListener(watcher);

        // Without an event_id extra no loader is created and event stays null, so checkIfFilled
        // returns false and saving does nothing.
        eventId = getIntent().getStringExtra("event_id");

        if (eventId != null) {
            String organizerId = Preferences.getInstance(this).getUserAccountId();
            eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);
            // The progress bar stays visible until one of the three load callbacks hides it.
            topProgressBar.setVisibility(View.VISIBLE);
        }

    }

    public void changeDrawable(TextView view,int drawableRes)
    {
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic size first. Without this, a freshly loaded drawable keeps empty bounds and the
        // arrow would not show.
        Drawable down = getResources().getDrawable(drawableRes);
        down.setBounds( 0, 0, down.getIntrinsicWidth(),  down.getIntrinsicHeight());
        view.setCompoundDrawables(null,null,down,null);

    }

    public void hideKeyboard()
    {
        // Hides the soft keyboard for whichever input has focus. The checks run in order and at
        // most one branch runs.
        if(percentageCommissionET!=null && percentageCommissionET.hasFocus())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = percentageCommissionET;

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        else if(cgst.getEditText()!=null && cgst.getEditText().hasFocus())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = cgst.getEditText();

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        else if(sgst.getEditText()!=null && sgst.getEditText().hasFocus())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = sgst.getEditText();

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        else if(igst!=null && igst.hasFocus())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = igst;

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void scrollScrollViewToBottom()
    {
        // Posting defers fullScroll until after the pending layout pass, so a section that was
        // just made visible counts in the scroll range.
        parentScrollView.post(new Runnable() {
            @Override
            public void run() {
                parentScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the first onResume may call setData. Later resumes would otherwise reset the fields
        // to the loaded values and drop the user's unsaved changes.
        boolean isFirstResume = !isResumed;
        isResumed=true;
        if(isDataLoaded && isFirstResume)
        {
            setData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The save action uses this menu resource and its action_create_coupon item.
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        else if(item.getItemId()==R.id.action_create_coupon)
        {
            // Validation may show a toast and stop. Only when it returns true does updateEvent
            // send the changed event.
            hideKeyboard();

            if(checkIfFilled()) {
                updateEvent();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the commission and GST choices and writes them into event as it goes. It returns
     * false when no event is loaded or a chosen option's field is empty. The commission section is
     * applied before the GST fields are checked, so a false return for a missing GST value leaves
     * the commission changes already applied to event.
     */
    public boolean checkIfFilled()
    {
        if(event == null)
        {
            return false;
        }

        if(noCommission.isChecked())
        {
            event.chargeConvenienceFee = false;
            removePercentageCommission();
        }
        else if(commissionAsConvenience.isChecked())
        {
            event.chargeConvenienceFee = true;
            removePercentageCommission();
        }
        else if(percentageCommissionAsCon.isChecked())
        {
            // A field that is empty or only whitespace blocks saving. Any other text is parsed
            // with Double.parseDouble.
            if(percentageCommissionET.getText() == null || percentageCommissionET.getText().toString().trim().length() <=0) {
                Toast.makeText(this, "Please enter commission percentage", Toast.LENGTH_SHORT).show();
                return false;
            }
            else
                {
                    // The first fee that counts as the percentage commission gets the new value
                    // and the loop stops. If none exists, a Convenience Fee entry is appended. A
                    // null list is replaced by a new list holding only that entry.
                    if (event.specialFees != null) {
                        boolean isCommissionPresent = false;
                        for (EventSpecialFees fees : event.specialFees) {
                            if (TYPE_CHARGED.equalsIgnoreCase(fees.getType()) && !fees.getName().equalsIgnoreCase("CGST") && !fees.getName().equalsIgnoreCase("SGST") && !fees.getName().equalsIgnoreCase("IGST")) {
                                fees.setValue(Double.parseDouble(percentageCommissionET.getText().toString().trim()));
                                isCommissionPresent=true;
                                break;
                            }
                        }

                    // Stays false when the list has no commission entry, including when the list
                    // is empty.
                    if(!isCommissionPresent)
                    {
                        EventSpecialFees conFee = new EventSpecialFees();
                        conFee.setValue(Double.parseDouble(percentageCommissionET.getText().toString().trim()));
                        conFee.setName(CONVENIENCE_FEE);
                        conFee.setType(TYPE_CHARGED);
                        event.specialFees.add(conFee);
                    }
                }
                else
                {
                    event.specialFees=new ArrayList<EventSpecialFees>();
                    EventSpecialFees conFee = new EventSpecialFees();
                    conFee.setValue(Double.parseDouble(percentageCommissionET.getText().toString().trim()));
                    conFee.setName(CONVENIENCE_FEE);
                    conFee.setType(TYPE_CHARGED);
                    event.specialFees.add(conFee);
                }
            }
        }

            // For GST, the none option removes all CGST, SGST and IGST entries. CGST plus SGST
            // needs both fields filled, and IGST needs its own field. If no GST option is checked,
            // the list is left as it is.
            if(noGST.isChecked())
            {
                removeGSTSpecialFees();
            }
            else if(chargeCgstSgst.isChecked())
            {
                if(cgst.getEditText()==null||cgst.getEditText().getText()==null || cgst.getEditText().getText().toString().trim().length()<=0) {
                    Toast.makeText(this, "Please enter CGST", Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(sgst.getEditText()==null||sgst.getEditText().getText()==null|| sgst.getEditText().getText().toString().trim().length()<=0) {
                    Toast.makeText(this,"Please enter SGST", Toast.LENGTH_SHORT).show();
                    return false;
                }
                else
                {
                    updateCGSTSGSTValues();
                }
            }
            else if(chargeIgst.isChecked())
            {
                if(igst.getEditText()==null||igst.getEditText().getText()==null || igst.getEditText().getText().toString().trim().length()<=0) {
                    Toast.makeText(this, "Please enter IGST", Toast.LENGTH_SHORT).show();
                    return false;
                }
                else
                {
                    updateIGSTValue();
                }
            }

            // Reached only when every checked option had its value, so event now matches the
            // screen.
            return true;

    }

    /**
     * Writes the IGST field into event.specialFees. An existing IGST entry gets the new value,
     * otherwise one is appended, and any CGST or SGST entries are removed in the same pass. For
     * example, [CGST 9, SGST 9] becomes [IGST 18] when the field holds 18.
     */
    public void updateIGSTValue()
    {
        if (event.specialFees != null) {
            boolean isConFeePresent = false;
            // An explicit Iterator is needed because entries are removed during the loop. Removing
            // through the list itself while iterating would throw ConcurrentModificationException.
            Iterator<EventSpecialFees> iterator = event.specialFees.iterator();
            while (iterator.hasNext()) {
                EventSpecialFees fees = iterator.next();

                if (fees.getName().equalsIgnoreCase(IGST)) {
                    fees.setValue(Double.parseDouble(igst.getEditText().getText().toString().trim()));
                    isConFeePresent = true;
                }
                if(fees.getName().equalsIgnoreCase(CGST))
                {
                    iterator.remove();
                }
                if(fees.getName().equalsIgnoreCase(SGST))
                {
                    iterator.remove();
                }
            }
            if (!isConFeePresent) {
                EventSpecialFees conFee = new EventSpecialFees();
                conFee.setName(IGST);
                conFee.setType(TYPE_CHARGED);
                conFee.setValue(Double.parseDouble(igst.getEditText().getText().toString().trim()));
                event.specialFees.add(conFee);
            }
        } else {
            event.specialFees = new ArrayList<EventSpecialFees>();
            EventSpecialFees conFee = new EventSpecialFees();
            conFee.setName(IGST);
            conFee.setType(TYPE_CHARGED);
            conFee.setValue(Double.parseDouble(igst.getEditText().getText().toString().trim()));
            event.specialFees.add(conFee);
        }
    }

    /**
     * Mirror of updateIGSTValue for the pair of taxes. IGST entries are removed, existing CGST and
     * SGST entries take the field values, and each missing one is appended. With a null list, both
     * entries go into a fresh list, CGST first.
     */
    public void updateCGSTSGSTValues()
    {
        if (event.specialFees != null) {
            boolean isCgstApplied = false;
            boolean isSgstApplied = false;
            Iterator<EventSpecialFees> iterator = event.specialFees.iterator();
            while (iterator.hasNext()) {
                EventSpecialFees fees = iterator.next();

                if (fees.getName().equalsIgnoreCase(IGST)) {
                    iterator.remove();
                }
                if(fees.getName().equalsIgnoreCase(CGST))
                {
                    isCgstApplied=true;
                    fees.setValue(Double.parseDouble(cgst.getEditText().getText().toString().trim()));
                }
                if(fees.getName().equalsIgnoreCase(SGST))
                {
                    isSgstApplied=true;
                    fees.setValue(Double.parseDouble(sgst.getEditText().getText().toString().trim()));
                }
            }
            if (!isCgstApplied) {
                EventSpecialFees conFee = new EventSpecialFees();
                conFee.setName(CGST);
                conFee.setType(TYPE_CHARGED);
                conFee.setValue(Double.parseDouble(cgst.getEditText().getText().toString().trim()));
                event.specialFees.add(conFee);
            }
            if (!isSgstApplied) {
                EventSpecialFees conFee = new EventSpecialFees();
                conFee.setName(SGST);
                conFee.setType(TYPE_CHARGED);
                conFee.setValue(Double.parseDouble(sgst.getEditText().getText().toString().trim()));
                event.specialFees.add(conFee);
            }
        } else {
            event.specialFees = new ArrayList<EventSpecialFees>();
            EventSpecialFees conFeeCgst = new EventSpecialFees();
            conFeeCgst.setName(CGST);
            conFeeCgst.setType(TYPE_CHARGED);
            conFeeCgst.setValue(Double.parseDouble(cgst.getEditText().getText().toString().trim()));

            EventSpecialFees conFeeSgst = new EventSpecialFees();
            conFeeSgst.setName(SGST);
            conFeeSgst.setType(TYPE_CHARGED);
            conFeeSgst.setValue(Double.parseDouble(sgst.getEditText().getText().toString().trim()));

            event.specialFees.add(conFeeCgst);
            event.specialFees.add(conFeeSgst);
        }
    }

    /**
     * Removes every fee that counts as the percentage commission and keeps GST entries and fees of
     * other types. A null list stays null.
     */
    public void removePercentageCommission()
    {
        if (event.specialFees != null) {
            Iterator<EventSpecialFees> iterator = event.specialFees.iterator();
            while (iterator.hasNext()) {
                EventSpecialFees fees = iterator.next();

                if (fees.getType().equalsIgnoreCase(TYPE_CHARGED) && !fees.getName().equalsIgnoreCase(CGST) && !fees.getName().equalsIgnoreCase(SGST) && !fees.getName().equalsIgnoreCase(IGST)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes all entries named CGST, SGST or IGST in any letter case and keeps every other fee.
     */
    public void removeGSTSpecialFees()
    {
        if (event.specialFees != null) {
            Iterator<EventSpecialFees> iterator = event.specialFees.iterator();
            while (iterator.hasNext()) {
                EventSpecialFees fees = iterator.next();

                if (fees.getName().equalsIgnoreCase(CGST) || fees.getName().equalsIgnoreCase(SGST)||fees.getName().equalsIgnoreCase(IGST)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Copies the loaded event onto the screen, so event must already be set. Each fee selects and
     * fills its option: the percentage commission, CGST, SGST or IGST. Afterwards, a commission
     * section that no fee selected falls back to chargeConvenienceFee, and a GST section that no
     * fee selected falls back to no GST.
     */
    public void setData()
    {
        float organizerCommission = Preferences.getInstance(this).getPrefOrganizerCommission();

        StringBuilder sb = new StringBuilder();
        // The float is appended with Float.toString, so a stored commission of 10 prints as 10.0
        // in the note.
        sb.append("We charge ")
                .append(organizerCommission)
                .append("%  commission (inclusive of service tax) for tickets sold on Acme Tix platform. We do not charge for free registrations. This fees is also inclusive of payment gateway changes.");
        chargeCommissionText.setText(sb);
        
        if(event.specialFees!=null)
        {
            for(EventSpecialFees fees:event.specialFees)
            {
                if(fees.getType().equalsIgnoreCase(TYPE_CHARGED) && !fees.getName().equalsIgnoreCase(CGST) && !fees.getName().equalsIgnoreCase(SGST) && !fees.getName().equalsIgnoreCase(IGST))
                {
                    chargePercentageCommissionChange(true);

                    noCommission.setChecked(false);
                    commissionAsConvenience.setChecked(false);

                    // Writing into a field fires the shared TextWatcher, which is what refreshes
                    // the sample figures after loading. The setChecked calls here do not fire the
                    // click listener.
                    percentageCommissionET.setText(""+fees.getValue());

                }
                else if(fees.getName().equalsIgnoreCase(CGST))
                {
                    // CGST or SGST entries select the pair option and clear IGST. If the list
                    // holds both pair and IGST entries, whichever comes last decides the
                    // selection, though every field still receives its value.
                    chargeCGSTSGSTStateChange(true);
                    chargeIGSTChange(false);
                    cgst.getEditText().setText(""+fees.getValue());
                }
                else if(fees.getName().equalsIgnoreCase(SGST))
                {
                    chargeCGSTSGSTStateChange(true);
                    chargeIGSTChange(false);
                    sgst.getEditText().setText(""+fees.getValue());
                }
                else if(fees.getName().equalsIgnoreCase(IGST))
                {
                    chargeIGSTChange(true);
                    chargeCGSTSGSTStateChange(false);

                    igst.getEditText().setText(""+fees.getValue());
                }
            }

            // When no percentage commission entry was found, the boolean flag picks between
            // charging the commission as a convenience fee and no commission, and the percentage
            // input is hidden.
            if(!percentageCommissionAsCon.isChecked()) {
                if(event.chargeConvenienceFee)
                {
                    noCommission.setChecked(false);
                    commissionAsConvenience.setChecked(true);
                }
                else
                {
                    noCommission.setChecked(true);
                    commissionAsConvenience.setChecked(false);
                }
                chargePercentageCommissionChange(false);
            }
            // When the list has no GST entry, the no-GST option is selected and both GST inputs
            // are hidden.
            if(!chargeCgstSgst.isChecked() && !chargeIgst.isChecked())
            {
                noGST.setChecked(true);

                chargeCGSTSGSTStateChange(false);
                chargeIGSTChange(false);
            }
        }
            else {

            // Without a fee list the same defaults apply: the flag decides the commission option,
            // and no GST is selected.
            if(event.chargeConvenienceFee)
            {
                commissionAsConvenience.setChecked(true);
                noCommission.setChecked(false);
                chargePercentageCommissionChange(false);
            }
            else
            {
                commissionAsConvenience.setChecked(false);
                noCommission.setChecked(true);
                chargePercentageCommissionChange(false);

            }

                noGST.setChecked(true);
                chargeCGSTSGSTStateChange(false);
                chargeIGSTChange(false);

            }

    }

    /**
     * Checks or unchecks the percentage option and shows or hides its input to match. Callers set
     * the other two commission options.
     */
    public void chargePercentageCommissionChange(boolean val)
    {
        if(val)
        {
            percentageCommissionAsCon.setChecked(true);
            percentageCommissionLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            percentageCommissionAsCon.setChecked(false);
            percentageCommissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks or unchecks the CGST plus SGST option and shows or hides the container holding both
     * fields.
     */
    public void chargeCGSTSGSTStateChange(boolean val)
    {
        if(val)
        {
            chargeCgstSgst.setChecked(true);
            cgstSgstLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            chargeCgstSgst.setChecked(false);
            cgstSgstLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Here the IGST TextInputLayout itself is shown or hidden, because it has no separate
     * container.
     */
    public void chargeIGSTChange(boolean val)
    {
        if(val)
        {
            chargeIgst.setChecked(true);
            igst.setVisibility(View.VISIBLE);
        }
        else
        {
            chargeIgst.setChecked(false);
            igst.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the event and marks it loaded. setData runs now if the screen is already resumed;
     * otherwise the first onResume runs it.
     */
    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event=event;
        topProgressBar.setVisibility(View.GONE);
        isDataLoaded=true;
        if(isResumed) {
            setData();
        }
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        topProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, "No detail found", Toast.LENGTH_SHORT).show();
        finish();

    }

    @Override
    public void onEventDetailsLoadError(DatabaseError error) {

        topProgressBar.setVisibility(View.GONE);
        // Only permission and network errors get a message. Any other error code closes the screen
        // without one.
        if(error.getCode()==DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        } else if(error.getCode()==DatabaseError.NETWORK_ERROR) {
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        }
        finish();

    }

    /**
     * Shared by all six options. Each branch sets the checked state of every option in the tapped
     * section and the visibility of its inputs, leaving exactly one checked choice in that
     * section. Choosing a charged GST option also scrolls to the bottom. Both sample figures are
     * then recomputed from the new state.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        if(view==noCommission)
        {
            noCommission.setChecked(true);
            commissionAsConvenience.setChecked(false);
            chargePercentageCommissionChange(false);
        }
        else if(view==commissionAsConvenience)
        {
            noCommission.setChecked(false);
            commissionAsConvenience.setChecked(true);
            chargePercentageCommissionChange(false);
        }
        else if(view==percentageCommissionAsCon)
        {
            noCommission.setChecked(false);
            commissionAsConvenience.setChecked(false);
            chargePercentageCommissionChange(true);
        }
        else if(view==noGST)
        {
            noGST.setChecked(true);
            chargeCGSTSGSTStateChange(false);
            chargeIGSTChange(false);
        }
        else if(view==chargeCgstSgst)
        {
            noGST.setChecked(false);
            chargeCGSTSGSTStateChange(true);
            chargeIGSTChange(false);
            scrollScrollViewToBottom();
        }
        else if(view == chargeIgst)
        {
            noGST.setChecked(false);
            chargeCGSTSGSTStateChange(false);
            chargeIGSTChange(true);
            scrollScrollViewToBottom();
        }

        sampleUserPays.setText(getWhatUserPays());
        sampleYouGet.setText(getWhatOrganizerGets());

        }
    };

    /**
     * Attached to the commission field and all three GST fields. Only afterTextChanged acts, and
     * it recomputes both samples from the full current state rather than from the changed text
     * alone.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            sampleUserPays.setText(getWhatUserPays());
            sampleYouGet.setText(getWhatOrganizerGets());
        }
    };

       /**
        * Shows what a buyer pays for a sample ticket of 1000. The checked GST option is added
        * first, then the commission: as a convenience fee it grosses the price up by the organizer
        * commission, a custom percentage is added on top, and no commission adds nothing. It
        * returns "-" when a checked option's field is empty. Example: CGST 9 and SGST 9 give 1180.
        * With commission 10 as a convenience fee that becomes 1180 / 90 * 100, about 1311.11, and
        * with a custom 5 percent it becomes 1180 + 59 = 1239.
        */
       public String getWhatUserPays()
    {
            float organizerCommission = Preferences.getInstance(this).getPrefOrganizerCommission();

            float actualTicketPrice = 1000;

            if(chargeCgstSgst.isChecked())
            {
                if(cgst.getEditText()!=null && cgst.getEditText().getText()!=null && cgst.getEditText().getText().toString().trim().length() > 0 &&
                        sgst.getEditText()!=null && sgst.getEditText().getText()!=null && sgst.getEditText().getText().toString().trim().length() >0)
                {
                    // CGST and SGST are summed into one rate before being applied, so 9 and 9 add
                    // 18 percent to the 1000 base.
                    float taxPercentage = Float.parseFloat(cgst.getEditText().getText().toString().trim()) + Float.parseFloat(sgst.getEditText().getText().toString().trim());
                    actualTicketPrice = actualTicketPrice + (taxPercentage * actualTicketPrice)/100;
                }
                else
                {
                    return "-";
                }
            }
            else if(chargeIgst.isChecked())
            {
                if(igst.getEditText()!=null && igst.getEditText().getText()!=null && igst.getEditText().getText().toString().trim().length() > 0)
                {
                    float taxPercentage = Float.parseFloat(igst.getEditText().getText().toString().trim());
                    actualTicketPrice = actualTicketPrice + (taxPercentage * actualTicketPrice)/100;
                }
                else
                {
                        return "-";
                }

            }

            float whatUserPays = actualTicketPrice;

            if(commissionAsConvenience.isChecked())
            {
                // Dividing by (100 - commission) makes the platform's cut of the larger amount
                // leave exactly the taxed price. With commission 10, 1000 becomes 1111.11, and 10
                // percent of that is 111.11. A commission of 100 makes the divisor zero and the
                // float result infinite.
                whatUserPays = (actualTicketPrice/(100-organizerCommission))*100;
            }

            else if(percentageCommissionAsCon.isChecked())
            {
                if(percentageCommissionET.getText()!=null && percentageCommissionET.getText().toString().trim().length()>0)
                {
                    float commissionPercentage = Float.parseFloat(percentageCommissionET.getText().toString().trim());
                    whatUserPays = actualTicketPrice + commissionPercentage*actualTicketPrice/100;
                }
                else
                {
                    return "-";
                }
            }

            return "₹"+Utils.roundToTwoDecimalPlaces(whatUserPays);

    }

    /**
     * Shows what the organizer receives from the same sample ticket of 1000, with GST added the
     * same way. No commission deducts the organizer commission from the taxed price. A custom
     * percentage is added first, and the organizer commission is then taken from that total.
     * Example with CGST 9, SGST 9 and commission 10: no commission gives 1180 - 118 = 1062, a
     * custom 5 gives 1239 - 123.9 = 1115.1, and the convenience fee option gives 1180.
     */
    public String getWhatOrganizerGets()
    {
        float organizerCommission = Preferences.getInstance(this).getPrefOrganizerCommission();

        float tenPercentPrice =0;

        float actualTicketPrice = 1000;

        if(chargeCgstSgst.isChecked())
        {
            if(cgst.getEditText()!=null && cgst.getEditText().getText()!=null && cgst.getEditText().getText().toString().trim().length() > 0 &&
                    sgst.getEditText()!=null && sgst.getEditText().getText()!=null && sgst.getEditText().getText().toString().trim().length() >0)
            {
                float taxPercentage = Float.parseFloat(cgst.getEditText().getText().toString().trim()) + Float.parseFloat(sgst.getEditText().getText().toString().trim());
                actualTicketPrice = actualTicketPrice + (taxPercentage * actualTicketPrice)/100;
            }
            else
            {
                return "-";
            }
        }
        else if(chargeIgst.isChecked())
        {
            if(igst.getEditText()!=null && igst.getEditText().getText()!=null && igst.getEditText().getText().toString().trim().length() > 0)
            {
                float taxPercentage = Float.parseFloat(igst.getEditText().getText().toString().trim());
                actualTicketPrice = actualTicketPrice + (taxPercentage * actualTicketPrice)/100;
            }
            else
            {
                    return "-";
            }

        }

        // when the commission is charged as convenience fee, the organizer keeps the full price
        tenPercentPrice = actualTicketPrice;

        if(noCommission.isChecked())
        {
            tenPercentPrice = actualTicketPrice - organizerCommission*actualTicketPrice/100;
        }
        else if(percentageCommissionAsCon.isChecked())
        {
            if(percentageCommissionET.getText()!=null && percentageCommissionET.getText().toString().trim().length()>0)
            {
                float ticketPricePlusCommission;
                float commissionPercentage = Float.parseFloat(percentageCommissionET.getText().toString().trim());
                ticketPricePlusCommission = actualTicketPrice + commissionPercentage*actualTicketPrice/100;

                tenPercentPrice = ticketPricePlusCommission - organizerCommission*ticketPricePlusCommission/100;
            }
            else
            {
                return "-";
            }
        }

        return "₹ " + Utils.roundToTwoDecimalPlaces(tenPercentPrice);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away. The isDestroyed flag set below then
        // stops any pending callback from touching it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        isDestroyed=true;
        // The loader exists only when an event id was passed, hence the null check.
        if(eventDetailsUtils!=null)
            eventDetailsUtils.removeRef();
    }

    /**
     * Fetches an ID token from the application, then submits the whole event, already changed by
     * checkIfFilled, with IMMEDIATE priority. The progress dialog stays up until the token fetch
     * fails, the request succeeds or the request errors, and each of these paths checks
     * isDestroyed first.
     */
    public void updateEvent()
    {
        reportActionToAnalytics("updateEventClick", null);

        dialog= ProgressDialog.show(this,null,"Updating Event. Please wait..");

        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String jwt, String accessToken, int expire) {

                // If the screen was destroyed while the token was being fetched, no request is
                // sent.
                if(!isDestroyed) {


                    Response.Listener<Void> listener = new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void aVoid, boolean fromCache) {


                            // On success only the dialog closes and a toast appears; the screen
                            // stays open with its current values.
                            if (!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(EventTaxesActivity.this, "Event updated successfully.It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            if (!isDestroyed) {
                                parseNetworkError(volleyError);

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            }
                        }
                    };

                    UpdateEventRequest.submit(EventTaxesActivity.this, event, Request.Priority.IMMEDIATE, jwt, listener, errorListener);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                if(!isDestroyed) {
                    Toast.makeText(EventTaxesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows the server's message when the UTF-8 body is JSON with an error object holding a
     * message string. A valid JSON body without those keys shows nothing, and a body that fails to
     * decode or parse falls back to the generic toast.
     */
    public void parseNetworkError(VolleyError error)
    {
        // errors such as timeouts carry no response body
        if (error.networkResponse == null || error.networkResponse.data == null) {
            Toast.makeText(this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String errorBody = new String(error.networkResponse.data, "UTF-8");
            JSONObject jsonObject = new JSONObject(errorBody);

            if(jsonObject.has("error"))
            {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if(errorObject.has("message"))
                {
                    String message = errorObject.getString("message");

                    // replace removes every occurrence of the prefix text, not only a leading one.
                    // For "java.io.IOException: Event not found", the toast shows the text after
                    // the prefix, leading space included.
                    String tempMessage = message.replace("java.io.IOException:","");
                    String finalStringToShow = tempMessage;
                    
                    Toast.makeText(this, finalStringToShow, Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException | UnsupportedEncodingException e) {

            Toast.makeText(this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();

        }

    }
}
