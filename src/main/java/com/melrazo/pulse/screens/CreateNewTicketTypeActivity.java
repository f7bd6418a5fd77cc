/*
 * Lets the user create or edit one ticket price for an event, and hands the result back to the
 * calling screen. onCreate reads the event and an optional edit_position from the intent extras.
 * It then wires up the free/paid radio group, one checkbox per event date, the advanced-settings
 * toggle and the date and time pickers, and fills in the fields when editing. Each picked date and
 * each picked time of day is kept in its own long field, and the pairs are added together only
 * when saving. Any menu item other than home runs checkIfFilled and then updateEvent, which
 * rejects duplicate names and unreadable numbers before returning an EhPrices and the edit
 * position.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;

public class CreateNewTicketTypeActivity extends BaseActivity {


    TextInputLayout ticketName;
    TextInputLayout ticketPrice;
    TextInputLayout ticketNote;
    RadioGroup paidOrFreeEvent;
    RadioButton freeEvent;
    /**
     * -1 means a new ticket. Any other value is an index into event.ehPrices and is used to fill
     * in the form, to skip that entry in the duplicate-name check, and to return it as edited_pos.
     */
    int editingPos = -1;
    RadioButton paidEvent;
    TextView endDate;
    TextView startDate;
    TextView startTime;
    TextView endTime;
    ImageView advanceSettingImage;
    LinearLayout advanceSettingLayout;
    LinearLayout ticketInfoLayout;
    private Event event;
    LinearLayout ticketPriceType;
    CheckBox markDonation;
    private LinearLayout applicableOnLayout;
    private TextView capacity;
    ProgressDialog dialog;
    private boolean isDestroyed;

    private LinearLayout datesContainer;
    /**
     * Stays null until a date is checked or filled in, and is passed to EhPrices as it is. If
     * nothing is ever chosen the ticket gets null, but checking and then unchecking every date
     * leaves an empty list.
     */
    ArrayList<EventTiming> selectedEventTimings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket_type);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ticketName = (TextInputLayout) findViewById(R.id.ticket_name);
        ticketPrice = (TextInputLayout) findViewById(R.id.ticket_price);
        ticketNote = (TextInputLayout) findViewById(R.id.ticket_note);
        Bundle b = getIntent().getExtras();
        // Later code reads event with no null check, so the starting intent must carry an "event"
        // parcelable.
        event = b.getParcelable("event");

        // The default of -1 puts the screen in create mode when no position is passed.
        editingPos = b.getInt("edit_position", -1);

        freeEvent = (RadioButton) findViewById(R.id.free_event);
        paidEvent = (RadioButton) findViewById(R.id.paid_event);
        paidOrFreeEvent = (RadioGroup) findViewById(R.id.free_paid_group);
        ticketPriceType = (LinearLayout) findViewById(R.id.ticket_price_type);

        markDonation = (CheckBox) findViewById(R.id.mark_donation);

        capacity = (EditText) findViewById(R.id.capacity);

        ticketInfoLayout = (LinearLayout) findViewById(R.id.ticket_info_layout);
        // Both branches show ticketInfoLayout, which create mode hides until a type is chosen, and
        // both reset the name to "Per Person", replacing anything already typed.
        paidOrFreeEvent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Free sets the price to "0" and locks it, so checkIfFilled still passes. Paid
                // clears the price so the user must enter one.
                if (checkedId == R.id.free_event) {

                    ticketInfoLayout.setVisibility(View.VISIBLE);
                    ticketName.getEditText().setText("Per Person");
                    ticketPrice.getEditText().setText("0");
                    ticketPrice.getEditText().setEnabled(false);

                } else if (checkedId == R.id.paid_event) {
                    ticketInfoLayout.setVisibility(View.VISIBLE);
                    ticketName.getEditText().setText("Per Person");
                    ticketPrice.getEditText().setText("");
                    ticketPrice.getEditText().setEnabled(true);
                }
            }
        });
        advanceSettingLayout = (LinearLayout) findViewById(R.id.advance_settings_layout);
        advanceSettingImage = (ImageView) findViewById(R.id.advance_settings_img);

        startDate = (TextView) findViewById(R.id.start_date);
        startTime = (TextView) findViewById(R.id.start_time);
        endDate = (TextView) findViewById(R.id.end_date);
        endTime = (TextView) findViewById(R.id.end_time);

        applicableOnLayout = (LinearLayout) findViewById(R.id.applicable_on_layout);
        TextView applicableOnText = (TextView) findViewById(R.id.applicable_on_text);
        datesContainer = (LinearLayout) findViewById(R.id.dates_container);

        // Evergreen events get no per-date choice, so selectedEventTimings stays null for them.
        if (event.isEverGreen) {
            applicableOnLayout.setVisibility(View.GONE);
            datesContainer.setVisibility(View.GONE);
        } else {
            applicableOnLayout.setVisibility(View.VISIBLE);
            datesContainer.setVisibility(View.VISIBLE);

            SpannableString s = new SpannableString("Applicable on which event dates? Leave empty to apply on all event dates.");
            // "Applicable on which event dates?" is exactly 32 characters, so indices 0 to 32 make
            // the question bold and larger. The grey span starts at 33, skipping the separating
            // space.
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(1.2f), 0, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 33, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            applicableOnText.setText(s);

            // Builds one checkbox per event duration. In edit mode a box starts checked when the
            // edited entry's occurrences contains that timing, and the timing is added to the
            // selection, so saving without touching the boxes keeps the earlier choice.
            for (int i = 0; i < event.getDurations().size(); i++) {
                final EventTiming timing = event.getDurations().get(i);
                View ll = LayoutInflater.from(this).inflate(R.layout.checkbox_text_layout, datesContainer, false);
                CheckBox cb = (CheckBox) ll.findViewById(R.id.checkbox);
                cb.setText(DateTimeUtils.getDateTimeFromLongTime(event.getDurations().get(i).getStartDateTime()) + " - " + DateTimeUtils.getDateTimeFromLongTime(event.getDurations().get(i).getEndDateTime()));
                if (editingPos != -1) {
                    if (event.ehPrices.get(editingPos).occurrences != null
                            && event.ehPrices.get(editingPos).occurrences.contains(timing)) {
                        cb.setChecked(true);
                        if (selectedEventTimings == null) {
                            selectedEventTimings = new ArrayList<>();
                        }

                        selectedEventTimings.add(timing);
                    } else {
                        cb.setChecked(false);
                    }
                } else {
                    cb.setChecked(false);
                }
                // The listener is attached after setChecked, so filling in the checked state does
                // not fire it and add the same timing twice. An uncheck always follows an earlier
                // check, so the list exists when remove runs.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {

                            if (selectedEventTimings == null) {
                                selectedEventTimings = new ArrayList<>();
                            }

                            selectedEventTimings.add(timing);
                        } else {
                            selectedEventTimings.remove(timing);
                        }
                    }
                });
                datesContainer.addView(ll);
            }
        }

        TextView quantityText = (TextView) findViewById(R.id.capacity_text);
        SpannableString s = new SpannableString("Number of Seats Keep it empty for unlimited seats");
        // "Number of Seats" is 15 characters, so the title is styled over 0 to 15 and the grey
        // hint starts at 16, after the space.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 16, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        quantityText.setText(s);


        TextView ticketSalesStart = (TextView) findViewById(R.id.ticket_sales_start_text);
        SpannableString ticketSalesStartSpan = new SpannableString("Ticket sales start Keep it empty for always on");
        // "Ticket sales start" is 18 characters, so the styling runs over 0 to 18 and the grey
        // hint starts at 19.
        ticketSalesStartSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesStartSpan.setSpan(new RelativeSizeSpan(1.2f), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesStartSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 19, ticketSalesStartSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesStart.setText(ticketSalesStartSpan);

        TextView ticketSalesEnd = (TextView) findViewById(R.id.ticket_sales_end_text);
        SpannableString ticketSalesEndSpan = new SpannableString("Ticket sales end Keep it empty for always on");
        // "Ticket sales end" is 16 characters, so the styling runs over 0 to 16 and the grey hint
        // starts at 17.
        ticketSalesEndSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesEndSpan.setSpan(new RelativeSizeSpan(1.2f), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesEndSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 17, ticketSalesEndSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketSalesEnd.setText(ticketSalesEndSpan);

        findViewById(R.id.show_hide_advance_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon follows the layout's state: down when collapsed, up when
                // expanded.
                if (advanceSettingLayout.isShown()) {
                    advanceSettingLayout.setVisibility(View.GONE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    advanceSettingLayout.setVisibility(View.VISIBLE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // Edit mode hides the free/paid choice. ticketInfoLayout is never hidden on this path, so
        // the fields being filled in stay visible.
        if (getIntent() != null && editingPos != -1) {

            getSupportActionBar().setTitle("Edit Ticket");
            EhPrices price = event.ehPrices.get(editingPos);

            ticketName.getEditText().setText(price.name);
            ticketPrice.getEditText().setText("" + price.price);

            ticketNote.getEditText().setText(price.note);

            ticketPriceType.setVisibility(View.GONE);

            // The advanced section opens when any advanced value is set: capacity above zero, a
            // sales start or end, the donation flag, or selected occurrences.
            if (price.capacity > 0) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                capacity.setText("" + price.capacity);
            }

            if (price.validityStart != 0) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                // Splits validityStart into a date part and whatever remains as a time offset, so
                // each picker can edit its own half. updateEvent adds the two back together, so an
                // unchanged value saves exactly as loaded.
                startsAtDateStamp = DateTimeUtils.getDateMillisFromMillisTime(price.validityStart);
                startAtTimeStamp = price.validityStart - startsAtDateStamp;
                startDate.setText(DateTimeUtils.getDayDateFormat(startsAtDateStamp));
                startTime.setText(DateTimeUtils.getTimeStringFromTimeStamp(startAtTimeStamp));
            }

            if (price.validityEnd != 0) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                // Same split as for the start: the remainder after the date part goes to
                // endsAtTimeStamp, and saving adds the two back together.
                endsAtDateStamp = DateTimeUtils.getDateMillisFromMillisTime(price.validityEnd);
                endsAtTimeStamp = price.validityEnd - endsAtDateStamp;
                endDate.setText(DateTimeUtils.getDayDateFormat(endsAtDateStamp));
                endTime.setText(DateTimeUtils.getTimeStringFromTimeStamp(endsAtTimeStamp));
            }

            if (price.isDonationTypeTicket) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
            }

            if (price.occurrences != null && price.occurrences.size() > 0) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
            }

            markDonation.setChecked(price.isDonationTypeTicket);

        } else {
            // In create mode the name and price fields stay hidden until the user picks free or
            // paid.
            ticketInfoLayout.setVisibility(View.GONE);
            ticketPriceType.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Create Ticket");
        }

        startDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current start date, which is 0 if none has been picked
                // yet.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(startsAtDateStamp, false, -1, -1, false);
                datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {
                        startsAtDateStamp = DateTimeUtils.componentTimeToTimestamp(year, month, dayOfMonth);
                        // Only the date halves are compared. If an end date was already picked and
                        // is earlier than the new start, it is moved to the start date and the end
                        // time is left alone; for example, an end on day 10 with a start picked on
                        // day 12 becomes day 12. An unset end (0) is not touched.
                        if (endsAtDateStamp != 0 && endsAtDateStamp < startsAtDateStamp) {
                            endsAtDateStamp = startsAtDateStamp;
                            endDate.setText(DateTimeUtils.getDayDateFormat(endsAtDateStamp));
                        }
                        startDate.setText(DateTimeUtils.getDayDateFormat(startsAtDateStamp));
                    }
                });

                datePickerFragment.show(getSupportFragmentManager(), "startDatePicker");
            }
        });

        startTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(startAtTimeStamp, false);
                timePickerFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                    @Override
                    public void onTimeSelected(int hours, int minutes, int seconds) {
                        setTimeText(startTime, hours, minutes);
                        // Stores the picked time, seconds included, as an offset that is later
                        // added to startsAtDateStamp.
                        startAtTimeStamp = DateTimeUtils.timeToTimestamp(hours, minutes, seconds);
                    }
                });

                timePickerFragment.show(getSupportFragmentManager(), "startTimePicker");
            }
        });

        endDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the start picker, choosing an end date does not check it against the
                // start date, so an end before the start can still be saved.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(endsAtDateStamp, false, -1, -1, false);
                datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {
                        endsAtDateStamp = DateTimeUtils.componentTimeToTimestamp(year, month, dayOfMonth);
                        endDate.setText(DateTimeUtils.getDayDateFormat(endsAtDateStamp));
                    }
                });

                datePickerFragment.show(getSupportFragmentManager(), "endDatePicker");
            }
        });

        endTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(endsAtTimeStamp, false);
                timePickerFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                    @Override
                    public void onTimeSelected(int hours, int minutes, int seconds) {
                        setTimeText(endTime, hours, minutes);
                        // Stores the picked time as an offset that is added to endsAtDateStamp
                        // when saving.
                        endsAtTimeStamp = DateTimeUtils.timeToTimestamp(hours, minutes, seconds);
                    }
                });

                timePickerFragment.show(getSupportFragmentManager(), "endTimePicker");
            }
        });

    }

    /**
     * Shows a 24-hour time in 12-hour form with a zero-padded minute. Hour 0 shows "12 AM", 12
     * shows "12 PM", 13 with 5 minutes shows "1:05 PM", and any hour of 24 or more falls into the
     * else branch and shows "12 PM".
     */
    public void setTimeText(TextView text, int hour, int minutes) {
        String amPm = "AM";
        if (hour >= 12) {
            amPm = "PM";
            if (hour >= 13 && hour < 24) {
                hour -= 12;
            } else {
                hour = 12;
            }
        } else if (hour == 0) {
            hour = 12;
        }
        text.setText(hour + ":" + (minutes >= 10 ? minutes : "0" + minutes) + " " + amPm);

    }

    /**
     * Zero means a half has not been picked. Each saved sales boundary is its date plus its time,
     * so when only one half is picked the saved value is that half alone, for example a bare time
     * offset with no date.
     */
    private long startAtTimeStamp;
    private long startsAtDateStamp;
    private long endsAtDateStamp;
    private long endsAtTimeStamp;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops the items from doubling up if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back. Any other item saves, and the result of the superclass call is returned
        // either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            if (checkIfFilled()) {

                updateEvent();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean checkIfFilled() {
        // Whitespace-only input fails because the text is trimmed, and the name is checked first
        // so at most one toast shows. A free ticket passes the price check because its price field
        // holds "0".
        if (ticketName.getEditText().getText() == null || ticketName.getEditText().getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please enter a Ticket Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (ticketPrice.getEditText().getText() == null || ticketPrice.getEditText().getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please enter a Ticket Price", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public void updateEvent() {

        // On a duplicate name the screen stays open with its input unchanged, so the user can
        // rename the ticket and save again.
        if (checkIfPriceNameExists()) {
            Toast.makeText(this, "Ticket name " + ticketName.getEditText().getText().toString().trim() + " already exists. Please add another name", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent();
            // An empty capacity saves as 0, meaning unlimited. Text that Double.parseDouble or
            // Integer.parseInt can't read is refused with a toast. The name
            // is stored untrimmed, though the duplicate check compares it trimmed. The value
            // passed after the end timestamp is always ehPrices.size() + 1, even when editing.
            EhPrices price;
            try {
                price = new EhPrices(ticketName.getEditText().getText().toString(), ticketNote.getEditText().getText().toString(), Double.parseDouble(ticketPrice.getEditText().getText().toString()), (capacity.getText() != null && capacity.getText().toString().trim().length() > 0) ? Integer.parseInt(capacity.getText().toString().trim()) : 0, markDonation.isChecked(), startAtTimeStamp + startsAtDateStamp, endsAtDateStamp + endsAtTimeStamp, (event.ehPrices.size() + 1), selectedEventTimings);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
                return;
            }
            // edited_pos is -1 for a new ticket, so the caller can tell a new entry from one that
            // replaces an existing index.
            i.putExtra("price", price);
            i.putExtra("edited_pos", editingPos);
            setResult(RESULT_OK, i);
            finish();

        }
    }


    /**
     * Compares each stored name, case-insensitively, with the trimmed typed name, skipping the
     * entry being edited so it can be saved under its own name. Null entries and null names are
     * skipped, and a null list gives false. Stored names are not trimmed, so a stored "Gold " does
     * not match a typed "gold".
     */
    public boolean checkIfPriceNameExists() {
        if (event.ehPrices != null) {
            for (int i = 0; i < event.ehPrices.size(); i++) {
                if (editingPos != i && (event.ehPrices.get(i) != null && event.ehPrices.get(i).getName() != null)) {
                    if (ticketName.getEditText().getText() != null && event.ehPrices.get(i).getName().equalsIgnoreCase(ticketName.getEditText().getText().toString().trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }



}
