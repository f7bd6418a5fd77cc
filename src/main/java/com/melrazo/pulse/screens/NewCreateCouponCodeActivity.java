/*
 * Screen for creating a new coupon or editing an existing one, then sending it to the server.
 * onCreate reads the intent extras (coupon type, page type, event id, ticket prices, existing
 * coupon) and calls setUpLayout, which binds the views and labels the X and Y input rows for the
 * coupon type. If an existing coupon was passed, setData switches to edit mode. When the create
 * menu action is chosen, checkIfFilled validates the form, makeCouponCodeRequest copies the form
 * into couponCodeObj, and submitCouponRequest gets an auth token and sends the request. On success
 * the screen returns to OrganizerCouponCodeActivity; on failure it shows the server's message.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.melrazo.pulse.data.CouponAdditiveDiscounts;
import com.melrazo.pulse.data.CouponCodeObj;
import com.melrazo.pulse.data.CouponCodeTypes;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.network.CouponCodeCreateRequest;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields keep views and form state between the UI callbacks. couponCodeObj, isEditingCoupon, the
 * two timestamps and selectedTicketTypes are written by listeners and setData, and read when the
 * request is built.
 */
public class NewCreateCouponCodeActivity extends BaseActivity {

    LinearLayout line1Layout;
    TextView buyPreText;
    TextView buyPostText;
    EditText line1ET;
    LinearLayout line2Layout;
    TextView getPreText;
    TextView getPostText;
    EditText line2ET;
    TextInputLayout couponCodeLayout;
    TextView applicableOnText;
    LinearLayout ticketTypesContainer;
    LinearLayout showHideAdvancedSettings;
    TextInputLayout validFrom;
    TextInputLayout validTill;
    TextInputLayout numOfTimes;
    TextInputLayout customMessage;
    Switch autoApply;

    EventDetailsUtils eventDetailsUtils;
    /**
     * Stays null when the intent has no coupon type. setCouponsAsPerType is then skipped, and
     * addVariablesDependingOnType matches no branch, so no type-specific discount fields are set.
     */
    CouponCodeTypes couponCodeType;
    /**
     * Ticket types for the event. Their names label the applicable-on checkboxes, and getAllPrices
     * uses them as the fallback list when nothing is ticked.
     */
    ArrayList<EhPrices> ehPrices;

    LinearLayout couponDetailsLayout;
    LinearLayout applicableOnLayout;
    LinearLayout advancedSettingsLayout;

    ProgressDialog progress;
    /**
     * Null until a checkbox is first ticked. Null and empty both mean "all ticket types" in
     * makeCouponCodeRequest.
     */
    ArrayList<String> selectedTicketTypes;

    /**
     * Epoch value from the date picker or the edited coupon. It stays 0 when no date is chosen and
     * is sent as is.
     */
    long validFromTimeStamp;
    long validTillTimeStamp;
    ImageView advanceSettingImage;
    String eventId;
    /**
     * The coupon being edited, taken from the intent. For a new coupon it is created lazily in
     * makeCouponCodeRequest.
     */
    CouponCodeObj couponCodeObj;
    /**
     * True only when a coupon object came in the intent. In edit mode, checkIfFilled skips
     * validation and the type-specific X/Y values are not re-read.
     */
    boolean isEditingCoupon=false;
    int couponPageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_create_coupon_code_layout);
        // Keeps the keyboard closed on entry, even though setCouponsAsPerType requests focus on
        // line1ET.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle("Create New Coupon");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("coupon_type")) {
            couponCodeType = CouponCodeTypes.getCouponCodeName(getIntent().getStringExtra("coupon_type"));
        }

        if(getIntent().hasExtra("coupon_page_type")){
            // When the extra is missing, couponPageType stays 0. It is later passed on to the
            // request as couponPageType == COUPON_PAGE_TYPE_ORGANIZER and forwarded to the list
            // screen.
            couponPageType=getIntent().getIntExtra("coupon_page_type",OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_EVENT);
        }

        if (getIntent().hasExtra("event_id")) {
            eventId = getIntent().getStringExtra("event_id");
        }

        if (getIntent().hasExtra("eh_prices")) {
            ehPrices = getIntent().getParcelableArrayListExtra("eh_prices");
        }

        if(getIntent().hasExtra("coupon_code_obj")){
            couponCodeObj = (CouponCodeObj) getIntent().getParcelableExtra("coupon_code_obj");
        }

        // Must run before setData, which writes into the views bound here. couponCodeObj is
        // already read at this point, so a free-tickets layout built here can pre-tick the
        // coupon's existing ticket types.
        setUpLayout();

        // Edit mode is decided only by whether a coupon object was supplied. The title changes to
        // show its code.
        if(couponCodeObj!=null){
            isEditingCoupon =true;
            getSupportActionBar().setTitle("Edit "+couponCodeObj.getCode());
            setData();
        }

    }

    public void setUpLayout() {

        line1Layout = (LinearLayout) findViewById(R.id.line1_layout);
        buyPreText = (TextView) findViewById(R.id.buy_pre_text);
        buyPostText = (TextView) findViewById(R.id.buy_post_text);
        line1ET = (EditText) findViewById(R.id.line_1_edittext);

        line2Layout = (LinearLayout) findViewById(R.id.line2_layout);
        getPreText = (TextView) findViewById(R.id.get_pre_text);
        getPostText = (TextView) findViewById(R.id.get_post_text);
        line2ET = (EditText) findViewById(R.id.line_2_edittext);

        couponCodeLayout = (TextInputLayout) findViewById(R.id.coupon_code);
        // AllCaps turns typed letters to upper case, so the code is submitted in capitals.
        couponCodeLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        applicableOnText = (TextView) findViewById(R.id.applicable_on_text);
        ticketTypesContainer = (LinearLayout) findViewById(R.id.ticket_types_container);
        showHideAdvancedSettings = (LinearLayout) findViewById(R.id.show_hide_advance_settings);
        validFrom = (TextInputLayout) findViewById(R.id.valid_from);
        validTill = (TextInputLayout) findViewById(R.id.valid_till);
        numOfTimes = (TextInputLayout) findViewById(R.id.num_of_times);
        customMessage = (TextInputLayout) findViewById(R.id.custome_message);
        autoApply = (Switch) findViewById(R.id.auto_apply);
        couponDetailsLayout = (LinearLayout) findViewById(R.id.coupon_details_layout);
        applicableOnLayout = (LinearLayout) findViewById(R.id.applicable_on_layout);
        advancedSettingsLayout = (LinearLayout) findViewById(R.id.advanced_settings_layout);

        // Returning false lets the EditText go on handling the touch normally. The picker opens
        // only on ACTION_UP, so one tap opens a single dialog rather than one on press and one on
        // release.
        validFrom.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                hideKeyboard();

                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {

                    DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(0L, false, -1L, -1L, false);
                    datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                        @Override
                        public void onDateSelected(int year, int month, int day) {
                            // The picked date is kept as a timestamp in the field, and the box
                            // shows only its formatted text. The request reads the field, not the
                            // text.
                            validFromTimeStamp = DateTimeUtils.componentTimeToTimestamp(year, month, day);
                            validFrom.getEditText().setText(DateTimeUtils.getDayDateFormat(validFromTimeStamp));
                        }
                    });
                    datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                }
                return false;
            }

        });

        // Same flow as validFrom, writing validTillTimeStamp instead.
        validTill.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                hideKeyboard();

                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {

                    DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(0L, false, -1L, -1L, false);
                    datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                        @Override
                        public void onDateSelected(int year, int month, int day) {
                            validTillTimeStamp = DateTimeUtils.componentTimeToTimestamp(year, month, day);
                            validTill.getEditText().setText(DateTimeUtils.getDayDateFormat(validTillTimeStamp));
                        }
                    });
                    datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                }
                return false;
            }

        });

        advanceSettingImage= (ImageView) findViewById(R.id.advance_settings_img);

        // isShown is true only when the layout and all its ancestors are visible. Each click
        // therefore flips between collapsed (down arrow) and expanded (up arrow). In edit mode
        // this toggle is hidden by setData.
        findViewById(R.id.show_hide_advance_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (advancedSettingsLayout.isShown()) {
                    advancedSettingsLayout.setVisibility(View.GONE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    advancedSettingsLayout.setVisibility(View.VISIBLE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // Without a type, the X/Y rows keep their inflated labels and visibility.
        if(couponCodeType!=null){
            setCouponsAsPerType();
        }

    }

    /**
     * Checks the text fields in a fixed order and hides the soft keyboard for the first one that
     * has focus. The window token tells the input method which window to act on. The date fields
     * are not in the list.
     */
    public void hideKeyboard(){
        if(couponCodeLayout.getEditText()!=null&&couponCodeLayout.getEditText().hasFocus()){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(couponCodeLayout.getEditText().getWindowToken(), 0);
        }
        else if(customMessage.getEditText()!=null&&customMessage.getEditText().hasFocus()){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(customMessage.getEditText().getWindowToken(), 0);
        }
        else if(numOfTimes.getEditText()!=null&&numOfTimes.getEditText().hasFocus()){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(numOfTimes.getEditText().getWindowToken(), 0);
        }
        else if(line1ET!=null&&line1ET.hasFocus()){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(line1ET.getWindowToken(), 0);
        }
        else if(line2ET!=null&&line2ET.hasFocus()){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(line2ET.getWindowToken(), 0);
        }
    }

    /**
     * Each branch sets the labels before and after the X and Y inputs. For example,
     * BUY_X_TICKETS_GET_RS_Y_OFF_OVERALL with 3 and 100 reads "Buy 3 Tickets" and "Get Rs. 100 Off
     * Overall". Single-value types hide line2Layout, which also makes checkIfFilled skip the Y
     * check.
     */
    public void setCouponsAsPerType() {

        if (couponCodeType == CouponCodeTypes.X_PERCENT_OFF) {
            // Here the prefix is hidden instead of relabelled, so the row reads "X % Off".
            buyPreText.setVisibility(View.GONE);
            buyPostText.setText("% Off");
            line1ET.requestFocus();
            line2Layout.setVisibility(View.GONE);
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.RS_X_OFF_PER_TICKET) {
            buyPreText.setText("Rs. ");
            line1ET.requestFocus();
            buyPostText.setText(" Off Per Ticket");
            line2Layout.setVisibility(View.GONE);
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.RS_X_OFF_OVERALL) {
            buyPreText.setText("Rs. ");
            line1ET.requestFocus();
            buyPostText.setText(" Off Overall");
            line2Layout.setVisibility(View.GONE);
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_TICKETS_GET_Y_PERCENT_OFF) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Tickets");
            getPreText.setText("Get ");
            getPostText.setText(" % Off");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_TICKETS_GET_RS_Y_OFF_PER_TICKET) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Tickets");
            getPreText.setText("Get Rs. ");
            getPostText.setText(" Off Per Ticket");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_TICKETS_GET_RS_Y_OFF_OVERALL) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Tickets");
            getPreText.setText("Get Rs. ");
            getPostText.setText(" Off Overall");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_AMOUNT_GET_Y_PERCENT_OFF) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Amount");
            getPreText.setText("Get ");
            getPostText.setText(" % Off");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_AMOUNT_GET_RS_Y_OFF_PER_TICKET) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Amount");
            getPreText.setText("Get Rs. ");
            getPostText.setText(" Off Per Ticket");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_AMOUNT_GET_RS_Y_OFF_OVERALL) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Amount");
            getPreText.setText("Get Rs. ");
            getPostText.setText(" Off Overall");
            applicableOnLayout.setVisibility(View.GONE);
        } else if (couponCodeType == CouponCodeTypes.BUY_X_TICKETS_GET_Y_TICKETS_FREE) {
            line1ET.requestFocus();
            buyPreText.setText("Buy ");
            buyPostText.setText(" Tickets");
            getPreText.setText("Get ");
            getPostText.setText(" Tickets For Free");
            // Only the free-tickets type offers per-ticket-type selection, and only when ticket
            // prices were supplied.
            if (ehPrices != null && ehPrices.size() > 0) {
                applicableOnLayout.setVisibility(View.VISIBLE);
                addTicketTypes();
            } else {
                applicableOnLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds one checkbox per ticket type. It iterates ehPrices, so that list must be set.
     * Removing the old views and resetting the selection lets setData call it a second time
     * without duplicating rows or selections.
     */
    public void addTicketTypes() {
        ticketTypesContainer.setVisibility(View.VISIBLE);
        ticketTypesContainer.removeAllViews();
        selectedTicketTypes = null;

        for (final EhPrices ehPrice : ehPrices) {

            View view = LayoutInflater.from(this).inflate(R.layout.checkbox_text_layout, ticketTypesContainer, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setText(ehPrice.name);
            // The listener is attached before the pre-check below. Ticking a box in code therefore
            // also adds its name to selectedTicketTypes, so existing selections are submitted
            // unless the user unticks them.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The list is created on the first tick. An unticked box must have been
                        // ticked earlier in the same build, so the remove branch finds a list.
                        if(selectedTicketTypes==null){
                            selectedTicketTypes=new ArrayList<>();
                        }
                        selectedTicketTypes.add(ehPrice.name);
                    } else {
                        selectedTicketTypes.remove(ehPrice.name);
                    }

                }
            });

            // Pre-check ticket types the existing coupon already applies to
            if (couponCodeObj != null && couponCodeObj.getAdditiveDiscounts() != null) {
                for (CouponAdditiveDiscounts couponAdditiveDiscounts : couponCodeObj.getAdditiveDiscounts()) {
                    // Names are matched ignoring case. break stops after the first match, so each
                    // box is ticked at most once.
                    if (ehPrice.name.equalsIgnoreCase(couponAdditiveDiscounts.getTicketName())) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }

            ticketTypesContainer.addView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen. Either way the event still goes on to the superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        else if(item.getItemId()==R.id.action_create_coupon){
            if(checkIfFilled()) {
                hideKeyboard();
                makeCouponCodeRequest();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first stops the create action from appearing twice if the menu is rebuilt.
		menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * New coupons need a non-blank code, a non-blank X, and a non-blank Y when the Y row is
     * visible. The first missing value gets its own toast. Edit mode returns true at once. Only
     * presence is checked here; the numbers are parsed later in addVariablesDependingOnType.
     */
    public boolean checkIfFilled(){
        if (!isEditingCoupon) {
            if (couponCodeLayout.getEditText() != null && couponCodeLayout.getEditText().getText() != null && couponCodeLayout.getEditText().getText().toString().trim().length() > 0) {
                if (line1ET.getText() != null && line1ET.getText().toString().trim().length() > 0) {
                    if (line2Layout.getVisibility() == View.VISIBLE) {
                        if (line2ET.getText() == null || line2ET.getText().toString().trim().length() == 0) {
                            Toast.makeText(this, "Please enter a value for Y.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                } else {
                    Toast.makeText(this, "Please enter a value for X.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "Please enter a coupon code", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }



    /**
     * Edit mode hides couponDetailsLayout and the advanced-settings toggle, and shows the advanced
     * settings already expanded. Only positive values are loaded, so a stored 0 leaves its box
     * empty.
     */
    public void setData(){
        couponDetailsLayout.setVisibility(View.GONE);
        showHideAdvancedSettings.setVisibility(View.GONE);
        advancedSettingsLayout.setVisibility(View.VISIBLE);

        // Rebuilding the ticket list here replaces any list built by setCouponsAsPerType, and the
        // pre-check ticks the coupon's existing ticket names.
        if (couponCodeObj.getAdditiveDiscounts() != null&&couponCodeObj.getAdditiveDiscounts().size()>0) {
            applicableOnLayout.setVisibility(View.VISIBLE);
            addTicketTypes();
        } else {
            applicableOnLayout.setVisibility(View.GONE);
        }

        if(couponCodeObj.getValidFromTimestamp()>0){
            validFromTimeStamp=couponCodeObj.getValidFromTimestamp();
            validFrom.getEditText().setText(DateTimeUtils.getDayDateFormat(couponCodeObj.getValidFromTimestamp()));
        }

        if(couponCodeObj.getValidTillTimestamp()>0){
            validTillTimeStamp=couponCodeObj.getValidTillTimestamp();
            validTill.getEditText().setText(DateTimeUtils.getDayDateFormat(couponCodeObj.getValidTillTimestamp()));
        }

        autoApply.setChecked(couponCodeObj.isAutoApply());

        if(couponCodeObj.getNumRemaining()>0){
            // Appending "" turns the count into a String. setText(int) would treat the number as a
            // resource id.
            numOfTimes.getEditText().setText(couponCodeObj.getNumRemaining()+"");
        }

        if(couponCodeObj.getMessage()!=null&&couponCodeObj.getMessage().length()>0){
            customMessage.getEditText().setText(couponCodeObj.getMessage());
        }

    }

    /**
     * Copies the form into couponCodeObj and then submits it. In edit mode the object keeps the
     * discount values it arrived with, and the per-ticket discounts are rebuilt from its first
     * entry.
     */
    public void makeCouponCodeRequest(){
        if(couponCodeObj==null){
            couponCodeObj=new CouponCodeObj();
        }
        if(!isEditingCoupon){
            addVariablesDependingOnType();
        }
        // The event id is stored both as a one-element list and as a single value.
        if(this.eventId!=null){
            ArrayList<String> strings=new ArrayList<>();
            strings.add(eventId);
            this.couponCodeObj.setEventIds(strings);
            this.couponCodeObj.setEventId(this.eventId);
            }
            // The code is set only when the box is non-blank, so an edit that leaves it empty
            // keeps the existing code.
            if (couponCodeLayout.getEditText() != null && couponCodeLayout.getEditText().getText() != null && couponCodeLayout.getEditText().getText().toString().trim().length() > 0) {
                couponCodeObj.setCode(couponCodeLayout.getEditText().getText().toString().trim());
            }

        // Both timestamps are always overwritten, with 0 when no date was picked or loaded.
        couponCodeObj.setValidFromTimestamp(validFromTimeStamp);
        couponCodeObj.setValidTillTimestamp(validTillTimeStamp);
        couponCodeObj.setAutoApply(autoApply.isChecked());

        if(numOfTimes.getEditText()!=null&&numOfTimes.getEditText().getText()!=null&&numOfTimes.getEditText().getText().toString().trim().length()>0){
            couponCodeObj.setNumRemaining(Integer.parseInt(numOfTimes.getEditText().getText().toString().trim()));
        }

        if(customMessage.getEditText()!=null&&customMessage.getEditText().getText()!=null&&customMessage.getEditText().getText().toString().trim().length()>0){
            couponCodeObj.setMessage(customMessage.getEditText().getText().toString().trim());
        }

        // isShown is true only when the section is visible on screen. That happens for a new
        // free-tickets coupon with ticket prices, or an edit whose coupon already has per-ticket
        // discounts.
        if(applicableOnLayout.isShown()){

            int minTickets=0;
            int discoutFlatPerTicket=0;
            int discoutPercntagePerTicket=0;
            int discoutNumFreeTickets=0;

            if(isEditingCoupon){
                // In edit mode setData shows this section only when the discount list has entries,
                // so index 0 exists here.
                if(couponCodeObj.getAdditiveDiscounts()!=null&&couponCodeObj.getAdditiveDiscounts().get(0)!=null){
                    CouponAdditiveDiscounts couponAdditiveDiscounts=couponCodeObj.getAdditiveDiscounts().get(0);
                    minTickets=couponAdditiveDiscounts.getMinTicketCount();
                    discoutFlatPerTicket=couponAdditiveDiscounts.getDiscountFlatPerTicket();
                    discoutPercntagePerTicket=couponAdditiveDiscounts.getDiscountPercentagePerTicket();
                    discoutNumFreeTickets=couponAdditiveDiscounts.getDiscountNumFreeTickets();
                }
            }
            else{
                // Minimum count covers both the bought and the free tickets
                minTickets=Integer.parseInt(line1ET.getText().toString().trim())+Integer.parseInt(line2ET.getText().toString().trim());
                // Example: "Buy 2, get 1 free" gives minTickets 3 and discoutNumFreeTickets 1. The
                // flat and percentage values stay 0 for new coupons.
                discoutNumFreeTickets=Integer.parseInt(line2ET.getText().toString().trim());
            }

            ArrayList<String> applicableTypes = selectedTicketTypes;
            // When nothing is ticked, every ticket type is used. If ehPrices is null this list is
            // empty, and no per-ticket discounts are created.
            if (applicableTypes == null||(applicableTypes!=null&&applicableTypes.size()==0)) {
                applicableTypes = getAllPrices();
            }
            couponCodeObj.setApplicableOn(applicableTypes);

            ArrayList<CouponAdditiveDiscounts> couponAdditiveDiscounts = new ArrayList<>();

            // Each applicable ticket name gets its own entry, all with the same discount numbers.
            for (String s : applicableTypes) {
                CouponAdditiveDiscounts couponAdditiveDiscounts1 = new CouponAdditiveDiscounts();
                couponAdditiveDiscounts1.setDiscountNumFreeTickets(discoutNumFreeTickets);
                couponAdditiveDiscounts1.setDiscountFlatPerTicket(discoutFlatPerTicket);
                couponAdditiveDiscounts1.setMinTicketCount(minTickets);
                couponAdditiveDiscounts1.setDiscountPercentagePerTicket(discoutPercntagePerTicket);
                couponAdditiveDiscounts1.setTicketName(s);
                couponAdditiveDiscounts.add(couponAdditiveDiscounts1);
            }

            couponCodeObj.setAdditiveDiscounts(couponAdditiveDiscounts);

        }

            // Runs whether or not the ticket-type section was processed.
            submitCouponRequest();

    }

    /**
     * Returns the ticket type names in ehPrices order, or an empty list when there are no prices.
     */
    public ArrayList<String> getAllPrices(){
        ArrayList<String> allPrices = new ArrayList<>();
        if (ehPrices != null) {
            for (EhPrices prices : ehPrices) {
                allPrices.add(prices.getName());
            }
        }
        return allPrices;
    }

    public void submitCouponRequest(){
        // The dialog is shown before the async token fetch. Every outcome below dismisses it, so
        // the screen is never left blocked.
        progress = ProgressDialog.show(NewCreateCouponCodeActivity.this, null, isEditingCoupon ? "Updating Coupon Code. Please wait.." : "Creating coupon code. Please wait..");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String refreshToken, int i) {
                // The fresh id token authorises the request. The boolean tells the request whether
                // this is the organizer-level coupon page rather than the event page.
                CouponCodeCreateRequest.submit(NewCreateCouponCodeActivity.this, idToken, couponCodeObj,isEditingCoupon,couponPageType==OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER,Request.Priority.HIGH,new Response.Listener<Void>(){

                    @Override
                    public void onResponse(Void response, boolean isCache) {
                        if(progress!=null){
                            progress.dismiss();
                        }
                        // The progress dialog is dismissed first so it does not stay over the
                        // screen during the delayed return.
                        closeActivityOnTokenCreation();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progress!=null){
                            progress.dismiss();
                        }
                        parseNetworkError(error);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(progress!=null){
                    progress.dismiss();
                }
                Toast.makeText(NewCreateCouponCodeActivity.this, "Error occurred. Try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows error.message from a JSON error body, with the "java.lang.Exception: " prefix removed.
     * For example, "java.lang.Exception: Code exists" becomes "Code exists". A missing body, a
     * non-JSON body or a decoding failure gives the generic toast. Valid JSON without
     * error.message shows nothing.
     */
    public void parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
            Toast.makeText(NewCreateCouponCodeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String responseBody = new String(volleyError.networkResponse.data, "UTF-8");
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if (errorObject.has("message")) {
                    Toast.makeText(NewCreateCouponCodeActivity.this, errorObject.getString("message").replace("java.lang.Exception: ", ""), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(NewCreateCouponCodeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException ex) {
            Toast.makeText(NewCreateCouponCodeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a success toast, then after 2000 ms opens the coupon list with reload_data set so it
     * fetches again, passing the page type and event id back.
     */
    public void closeActivityOnTokenCreation(){
        Toast.makeText(NewCreateCouponCodeActivity.this,isEditingCoupon?"Coupon code updated successfully":"Coupon code created successfully",Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(NewCreateCouponCodeActivity.this,OrganizerCouponCodeActivity.class);
                intent.putExtra("reload_data",true);
                intent.putExtra("coupon_page_type",couponPageType);
                if(eventId!=null) {
                    intent.putExtra("event_id", eventId);
                }
                // CLEAR_TOP reuses a list screen already in the back stack and removes the screens
                // above it, and finish() closes this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        },2000);
    }


    /**
     * Maps the X and Y boxes onto the coupon fields for the chosen type. Counts go through
     * Integer.parseInt and amounts and percentages through Double.parseDouble, so non-numeric text
     * throws NumberFormatException. For example, BUY_X_AMOUNT_GET_Y_PERCENT_OFF with 500 and 10
     * sets minAmountValue 500.0 and discountPercentage 10.0.
     */
    public void addVariablesDependingOnType(){
        if(couponCodeType==CouponCodeTypes.X_PERCENT_OFF){
            couponCodeObj.setDiscountPercentage(Double.parseDouble(line1ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.RS_X_OFF_PER_TICKET){
            couponCodeObj.setDiscountFlatPerTicket(Double.parseDouble(line1ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.RS_X_OFF_OVERALL){
            couponCodeObj.setDiscountFlatPerTransaction(Double.parseDouble(line1ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_TICKETS_GET_Y_PERCENT_OFF){
            couponCodeObj.setNumMinTickets(Integer.parseInt(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountPercentage(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_TICKETS_GET_RS_Y_OFF_PER_TICKET){
            couponCodeObj.setNumMinTickets(Integer.parseInt(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountFlatPerTicket(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_TICKETS_GET_RS_Y_OFF_OVERALL){
            couponCodeObj.setNumMinTickets(Integer.parseInt(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountFlatPerTransaction(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_AMOUNT_GET_Y_PERCENT_OFF){
            couponCodeObj.setMinAmountValue(Double.parseDouble(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountPercentage(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_AMOUNT_GET_RS_Y_OFF_PER_TICKET){
            couponCodeObj.setMinAmountValue(Double.parseDouble(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountFlatPerTicket(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_AMOUNT_GET_RS_Y_OFF_OVERALL){
            couponCodeObj.setMinAmountValue(Double.parseDouble(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountFlatPerTransaction(Double.parseDouble(line2ET.getText().toString().trim()));
        }
        else if(couponCodeType==CouponCodeTypes.BUY_X_TICKETS_GET_Y_TICKETS_FREE){
            // numMinTickets gets X alone here, while the per-ticket discounts built in
            // makeCouponCodeRequest use X plus Y as their minimum count.
            couponCodeObj.setNumMinTickets(Integer.parseInt(line1ET.getText().toString().trim()));
            couponCodeObj.setDiscountNumFreeTickets(Integer.parseInt(line2ET.getText().toString().trim()));
        }
    }

}
