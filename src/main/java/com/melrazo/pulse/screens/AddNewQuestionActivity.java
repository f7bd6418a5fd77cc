/*
 * Lets the user create a new question for an event, or edit an existing one, and hands the result
 * back to the calling screen instead of saving it here. onCreate reads the event id and optional
 * edit position from the launching intent, builds the type spinner and starts loading the event
 * through EventDetailsUtils. When the event arrives, onEventDetailsLoadComplete stores it and
 * calls setData, which builds one checkbox per ticket price and, when editing, fills the form from
 * the stored field. Spinner position, selectedType and the stored type code share one index order
 * that onCreate, the spinner listener, setData and getSelectedTypeText must all follow. A save
 * menu tap runs checkIfFilled, then updateEvent, which returns an EventAdditionalDetails together
 * with the edit position.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventAdditionalDetails;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddNewQuestionActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {
    /**
     * Labels come in pairs: the plain constant is the text shown in the spinner, and its FB_
     * partner is the type code written into the question and matched when an existing question is
     * loaded.
     */
    public static final String FILE_BOX = "File Box (Allows file upload)";
    public static final String FB_FILE_BOX = "FILE";
    public static final String TEXT_BOX = "Text Box";
    public static final String FB_TEXT_BOX = "TEXT";
    public static final String NUMBER_BOX = "Number Box (Allows only Numeric Values)";
    public static final String FB_NUMBER_BOX = "NUMBER";
    public static final String MOBILE_NUMBER = "Mobile Number (Allows only Mobile Numbers)";
    public static final String FB_MOBILE_NUMBER = "PHONE_NUMBER";
    public static final String DROPDOWN = "Dropdown";
    public static final String FB_DROPDOWN = "ONE_OF";
    public static final String RADIO_BUTTONS = "Radio Buttons";
    public static final String FB_RADIO_BUTTONS = "RADIO";
    public static final String DATE_BOX = "Date Box";
    public static final String FB_DATE_BOX = "DATE";
    public static final String CHECKBOX = "Checkbox";
    public static final String FB_CHECKBOX = "CHECKBOX";
    public static final String EMAIL = "Email";
    public static final String FB_EMAIL = "EMAIL";
    public static final String URL = "URL";
    public static final String FB_URL = "URL";
    public static final String TERMS_CONDITIONS = "Terms & Conditions";
    public static final String FB_TERMS_CONDITIONS = "TERMS_CONDITIONS";
    public static final String TEXT_AREA = "Text Area";
    public static final String TEXT_AREA_SPECIAL_TEXT = "Textarea";
    public static final String FB_TEXT_AREA = "TEXT_AREA";
    public static final String MULTI_SELECT = "Multi-select";
    public static final String FB_MULTI_SELECT = "MULTI_SELECT";
    /**
     * Created at the end of onCreate with this activity as its listener, so event data only
     * reaches this screen through the three onEventDetailsLoad callbacks.
     */
    EventDetailsUtils eventDetailsUtils;
    TextInputLayout nameLayout, optionsLayout;
    /**
     * Index of the chosen type, 0 to 12, matching the spinner order built in onCreate; -1 means no
     * type has been chosen, which checkIfFilled rejects.
     */
    int selectedType = -1;
    /**
     * Set just before a selection made from code so the next listener call is swallowed; otherwise
     * changeOptionsLayoutVisibility would clear the options text that setData has just filled in.
     */
    boolean isSpinnerManualAdjusted;
    Spinner typeSpinner;
    Switch markOptional;
    Event event;
    LinearLayout ticketTypesContainer;
    /**
     * Names of the ticket prices whose checkboxes are ticked; stays null until the first box is
     * ticked, and updateEvent falls back to every ticket name when it is null or empty.
     */
    List<String> selectedTicketTypes;
    /**
     * -1 means a new question; any other value is the index into event.additionalFields of the
     * question being edited, and it is sent back unchanged in the result.
     */
    int editPosition = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_question_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add New Question");
        // A missing edit_position extra defaults to -1, so a launch without it always opens an
        // empty form.
        String eventId = getIntent().getStringExtra("event_id");
        editPosition = getIntent().getIntExtra("edit_position", -1);
        nameLayout = findViewById(R.id.name);
        optionsLayout = findViewById(R.id.type_options);
        typeSpinner = findViewById(R.id.type_spinner);
        TextView textView = findViewById(R.id.applicable_on_text);
        markOptional = findViewById(R.id.mark_optional);
        // The order of these adds fixes the meaning of each position: 0 text box through 12
        // multi-select, the same numbering used by selectedType.
        List<String> spinnerOptions = new ArrayList<>();
        spinnerOptions.add(TEXT_BOX);
        spinnerOptions.add(NUMBER_BOX);
        spinnerOptions.add(MOBILE_NUMBER);
        spinnerOptions.add(DROPDOWN);
        spinnerOptions.add(RADIO_BUTTONS);
        spinnerOptions.add(DATE_BOX);
        spinnerOptions.add(FILE_BOX);
        spinnerOptions.add(CHECKBOX);
        spinnerOptions.add(EMAIL);
        spinnerOptions.add(URL);
        spinnerOptions.add(TERMS_CONDITIONS);
        spinnerOptions.add(TEXT_AREA);
        spinnerOptions.add(MULTI_SELECT);
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerOptions);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapterSpinner);
        // Turns a spinner position into selectedType and shows the options field for the types
        // that need extra input.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made by the user resets the options field; a selection made from
                // code in setData has set the flag, so this call only clears it.
                if(!isSpinnerManualAdjusted) {
                    switch (position) {
                        case 0:
                            selectedType = 0;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 1:
                            selectedType = 1;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 2:
                            selectedType = 2;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 3:
                            selectedType = 3;
                            // The options field is shown for positions 3, 4, 7, 10 and 12, the
                            // same set that checkIfFilled and getOptionalLayoutList treat as
                            // having options.
                            changeOptionsLayoutVisibility(View.VISIBLE);
                            break;
                        case 4:
                            selectedType = 4;
                            changeOptionsLayoutVisibility(View.VISIBLE);
                            break;
                        case 5:
                            selectedType = 5;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 6:
                            selectedType = 6;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 7:
                            selectedType = 7;
                            changeOptionsLayoutVisibility(View.VISIBLE);
                            break;
                        case 8:
                            selectedType = 8;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 9:
                            selectedType = 9;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 10:
                            selectedType = 10;
                            changeOptionsLayoutVisibility(View.VISIBLE);
                            break;
                        case 11:
                            selectedType = 11;
                            changeOptionsLayoutVisibility(View.GONE);
                            break;
                        case 12:
                            selectedType = 12;
                            changeOptionsLayoutVisibility(View.VISIBLE);
                            break;
                    }
                }else{
                    // Selection was set from code; skip the reset once
                    isSpinnerManualAdjusted = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first 28 characters, "Applicable on which Tickets.", form the heading; the rest
        // after the space is the hint.
        SpannableString ss = new SpannableString("Applicable on which Tickets. Leave empty to apply on all tickets");
        // Characters 0 to 27 are drawn 1.2 times larger; the end offset 28 is exclusive.
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint starts at 29, after the space at index 28, and runs to the end of the text in
        // grey.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 29, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        ticketTypesContainer = findViewById(R.id.ticket_types_container);
        String userId = Preferences.getInstance(this).getUserAccountId();
        // Nothing in the form depends on the event until the load callback runs, so setData is
        // never called from onCreate.
        eventDetailsUtils = new EventDetailsUtils(userId, eventId, this);
    }

    /**
     * Needs event to be set, because it reads ehPrices and additionalFields directly; it is only
     * called from onEventDetailsLoadComplete.
     */
    public void setData(){
        if(event.ehPrices.size() > 0){
            ticketTypesContainer.setVisibility(View.VISIBLE);
            // Existing checkboxes are removed first so that a repeated load does not add a second
            // row for each ticket.
            ticketTypesContainer.removeAllViews();
            for(EhPrices price : event.ehPrices){
                View view = LayoutInflater.from(this).inflate(R.layout.checkbox_text_layout, ticketTypesContainer, false);
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.setText(price.name);
                // Adds or removes this ticket's name in selectedTicketTypes; price is captured per
                // loop pass, so each box tracks its own ticket.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            if(selectedTicketTypes == null)
                                selectedTicketTypes = new ArrayList<>();
                            selectedTicketTypes.add(price.name);
                        }else{
                            selectedTicketTypes.remove(price.name);
                        }
                    }
                });
                // Guards the lookup: with 2 stored fields, editPosition 1 passes (2 >= 2) and
                // editPosition 2 is skipped.
                if(editPosition != -1 && event.additionalFields.size() >= editPosition + 1) {
                    // Ticking happens after the listener is attached, so the tickets the edited
                    // question already applies to also end up in selectedTicketTypes.
                    checkBox.setChecked(event.additionalFields.get(editPosition).priceSlabs.contains(price.name));
                }
                ticketTypesContainer.addView(view);
            }
        }else{
            ticketTypesContainer.setVisibility(View.GONE);
        }

        if(editPosition != -1 && event.additionalFields.size() > editPosition)
        {
            EventAdditionalDetails field = event.additionalFields.get(editPosition);
            nameLayout.getEditText().setText(field.name);
            // Both sides are lower-cased and underscores become hyphens, so a stored
            // "phone_number" or "PHONE-NUMBER" both become "phone-number" and match
            // FB_MOBILE_NUMBER.
            if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_TEXT_BOX.toLowerCase().replace("_", "-"))){
                selectedType = 0;
                // For position 0 the flag is set only when the spinner is elsewhere, because
                // selecting the current position fires no listener call that would clear the flag.
                isSpinnerManualAdjusted = typeSpinner.getSelectedItemPosition() != 0;
                typeSpinner.setSelection(0);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_NUMBER_BOX.toLowerCase().replace("_", "-"))){
                selectedType = 1;
                // Here the flag is set without checking the current position, so it relies on the
                // spinner not already showing this position.
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(1);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_MOBILE_NUMBER.toLowerCase().replace("_", "-"))){
                selectedType = 2;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(2);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_DROPDOWN.toLowerCase().replace("_", "-"))){
                selectedType = 3;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(3);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_RADIO_BUTTONS.toLowerCase().replace("_", "-"))){
                selectedType = 4;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(4);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_DATE_BOX.toLowerCase().replace("_", "-"))){
                selectedType = 5;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(5);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_FILE_BOX.toLowerCase().replace("_", "-"))){
                selectedType = 6;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(6);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_CHECKBOX.toLowerCase().replace("_", "-"))){
                selectedType = 7;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(7);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_EMAIL.toLowerCase().replace("_", "-"))){
                selectedType = 8;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(8);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_URL.toLowerCase().replace("_", "-"))){
                selectedType = 9;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(9);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_TERMS_CONDITIONS.toLowerCase().replace("_", "-"))){
                selectedType = 10;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(10);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.TEXT_AREA_SPECIAL_TEXT.toLowerCase())
                    || field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_TEXT_AREA.toLowerCase().replace("_", "-"))){
                // Text areas match either the stored code "TEXT_AREA" or the spelling "Textarea"
                // through TEXT_AREA_SPECIAL_TEXT, which is compared lower-cased as "textarea".
                selectedType = 11;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(11);
            }else if(field.type.toLowerCase().replace("_", "-").equalsIgnoreCase(AddNewQuestionActivity.FB_MULTI_SELECT.toLowerCase().replace("_", "-"))){
                selectedType = 12;
                isSpinnerManualAdjusted = true;
                typeSpinner.setSelection(12);
            }else{
                // A stored type that matches none of the codes is shown as a text box, and saving
                // the question will then write it back as TEXT.
                selectedType = 0;
                isSpinnerManualAdjusted = typeSpinner.getSelectedItemPosition() != 0;
                typeSpinner.setSelection(0);
            }

            // The listener call was swallowed by the flag, so visibility and hint are set here
            // directly for the option types.
            if(selectedType == 3 || selectedType == 4 || selectedType == 7
                    || selectedType == 12 || selectedType == 10) {
                optionsLayout.setVisibility(View.VISIBLE);
                if(selectedType == 10){
                    optionsLayout.setHint("Link to the Terms & Conditions Document");
                }else {
                    optionsLayout.setHint("Options(Add Comma Separated List)");
                }
                // Saved options are joined back into one comma-separated string, such as
                // ["S","M","L"] shown as "S,M,L".
                if(field.options != null && field.options.size() > 0){
                    optionsLayout.getEditText().setText(getOptionsText(field.options));
                }
            }else{
                optionsLayout.setVisibility(View.GONE);
            }
            // The Optional switch is only filled in when editing; for a new question it keeps its
            // layout default.
            markOptional.setChecked(field.isOptional);
        }else{
            // New question: default to the text box. The flag is set only when the selection
            // changes, since only then does the listener run; the options field stays hidden and empty.
            selectedType = 0;
            isSpinnerManualAdjusted = typeSpinner.getSelectedItemPosition() != 0;
            optionsLayout.setVisibility(View.GONE);
            typeSpinner.setSelection(0);
        }
    }

    /**
     * Joins with a comma and no space and adds no trailing comma; an empty list gives "". It is
     * the reverse of the split in getOptionalLayoutList.
     */
    private String getOptionsText(List<String> options){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i <options.size(); i++){
            sb.append(options.get(i));
            if(i != options.size() - 1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Always empties the options field, which is why setData must stop the listener from calling
     * this after it fills the field.
     */
    public void changeOptionsLayoutVisibility(int code){
        if(selectedType == 10){
            optionsLayout.setHint("Link to the Terms & Conditions Document");
        }else {
            optionsLayout.setHint("Options(Add Comma Separated List)");
        }
        optionsLayout.getEditText().setText("");
        optionsLayout.setVisibility(code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so a repeated call does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the back arrow is treated as save, so every item in the inflated
        // menu leads to validation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (checkIfFilled()) {
            updateEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the form can be saved. On the first failing check it
     * shows a toast and returns false: a blank name, an empty option list for types 3, 4, 7 and
     * 12, an empty or malformed link for type 10, or no type.
     */
    public boolean checkIfFilled() {
        // The name must contain something other than whitespace; "   " fails and shows "Please add
        // a name".
        if (nameLayout.getEditText() != null && nameLayout.getEditText().getText() != null &&
                nameLayout.getEditText().getText().toString().trim().length() > 0) {
            if (selectedType == 3 || selectedType == 4 || selectedType == 7 || selectedType == 12) {
                if (optionsLayout.getEditText() != null && optionsLayout.getEditText().getText() != null &&
                        optionsLayout.getEditText().getText().toString().trim().length() > 0) {
                    return true;
                } else {
                    Toast.makeText(AddNewQuestionActivity.this, "Please add options", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if(selectedType == 10) {
                if (optionsLayout.getEditText() != null && optionsLayout.getEditText().getText() != null &&
                        optionsLayout.getEditText().getText().toString().trim().length() > 0) {
                    // The trimmed text must pass URLUtil.isValidUrl; a plain word such as "terms"
                    // fails and shows the valid-url toast.
                    if(URLUtil.isValidUrl(optionsLayout.getEditText().getText().toString().trim())){
                        return true;
                    }else{
                        Toast.makeText(AddNewQuestionActivity.this, "Please enter a valid url to Terms & Conditions page", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(AddNewQuestionActivity.this, "Please enter link to Terms & Conditions", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }else{
                // Types without options pass once any type has been chosen.
                if(selectedType == -1){
                    Toast.makeText(AddNewQuestionActivity.this, "Please select a type", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        } else {
            Toast.makeText(AddNewQuestionActivity.this, "Please add a name", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds the question from the form and returns it as the activity result; nothing is written
     * to the database here.
     */
    public void updateEvent() {
        int index = 1;
        // The index is one more than the number of stored questions: with 3 questions it is 4. The
        // same count is used when editing.
        if (event.additionalFields != null && event.additionalFields.size() > 0) index += event.additionalFields.size();
        // If no ticket box is ticked, the question applies to every ticket: with prices "Early"
        // and "VIP" and none ticked, the list is ["Early","VIP"].
        EventAdditionalDetails eventAdditionalDetails = new EventAdditionalDetails(
                markOptional.isChecked(),
                nameLayout.getEditText().getText().toString().trim(),
                getSelectedTypeText(),
                index,
                getOptionalLayoutList(),
                selectedTicketTypes != null && selectedTicketTypes.size() > 0 ? selectedTicketTypes : getTicketsTyesList()
        );
        // The caller receives the question under "question" and uses "edit_position" to tell a new
        // question (-1) from a replacement.
        Intent intent = new Intent();
        intent.putExtra("question", eventAdditionalDetails);
        intent.putExtra("edit_position", editPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Maps selectedType back to the stored code in the same order as the spinner list; for example
     * 2 gives "PHONE_NUMBER".
     */
    public String getSelectedTypeText() {
        switch (selectedType) {
            case 0:
                return FB_TEXT_BOX;
            case 1:
                return FB_NUMBER_BOX;
            case 2:
                return FB_MOBILE_NUMBER;
            case 3:
                return FB_DROPDOWN;
            case 4:
                return FB_RADIO_BUTTONS;
            case 5:
                return FB_DATE_BOX;
            case 6:
                return FB_FILE_BOX;
            case 7:
                return FB_CHECKBOX;
            case 8:
                return FB_EMAIL;
            case 9:
                return FB_URL;
            case 10:
                return FB_TERMS_CONDITIONS;
            case 11:
                return FB_TEXT_AREA;
            case 12:
                return FB_MULTI_SELECT;
        }
        // Reached only for -1; checkIfFilled rejects that before updateEvent is called from the
        // menu.
        return null;
    }

    /**
     * Returns options only for the option types 3, 4, 7, 10 and 12 and only when the field has
     * text; every other case gives null.
     */
    public List<String> getOptionalLayoutList() {
        if ((selectedType == 3 || selectedType == 4 || selectedType == 7 || selectedType == 12 || selectedType == 10) &&
                optionsLayout != null && optionsLayout.getEditText() != null &&
                optionsLayout.getEditText().getText() != null && optionsLayout.getEditText().getText().toString().trim().length() > 0) {
            // Only the whole text is trimmed, so "Red, Blue" splits into "Red" and " Blue" with
            // its leading space; Arrays.asList gives a fixed-size list.
            return Arrays.asList(optionsLayout.getEditText().getText().toString().trim().split(","));
        }else{
            return null;
        }
    }

    /**
     * Collects every ticket price name in order; a null ehPrices gives an empty list rather than
     * null.
     */
    public List<String> getTicketsTyesList(){
        List<String> prices = new ArrayList<>();
        // An empty ehPrices list also yields an empty result.
        if(event.ehPrices != null){
            for(EhPrices ehPrice : event.ehPrices){
                prices.add(ehPrice.name);
            }
        }
        return prices;
    }

    @Override
    protected void onDestroy() {
        // removeRef is called before super.onDestroy on the same object created in onCreate.
        eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        // The event is stored before setData runs, because setData and updateEvent read it through
        // the field.
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        // A missing event closes the screen, since the form cannot be filled without it.
        Toast.makeText(this, "No event found.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Only PERMISSION_DENIED gets its own message; every other database error is reported as a
        // network problem before the screen closes.
        if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "You don't have the permission", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
