/*
 * An Android screen that creates or edits one price addon of an event and hands the result back to
 * whoever launched it. onCreate builds the form, reads "event_id" and "edit_position" from the
 * launching intent, and registers this activity as the listener of an EventDetailsUtils for the
 * signed-in account's event. When the event arrives, setData fills the form if a valid position is
 * being edited. A save from the menu runs checkIfFilled, then updateEvent, which returns an
 * EhPriceAddon plus the position as the activity result. An empty or failed load closes the
 * screen.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EhPriceAddon;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

public class AddAddonActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    TextInputLayout nameLayout, priceLayout, notesLayout;
    EditText capacity;
    /**
     * Stays null until onEventDetailsLoadComplete assigns it, so setData may only run after the
     * load finishes.
     */
    Event event;
    /**
     * Index into event.ehPriceAddons of the addon being edited, or -1 in create mode; it is sent
     * back unchanged as "edited_pos".
     */
    int editingPos;
    ImageView advanceSettingImage;
    LinearLayout advanceSettingLayout;
    EventDetailsUtils eventDetailsUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_addon_activity_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.ticket_name);
        priceLayout = findViewById(R.id.ticket_price);
        notesLayout = findViewById(R.id.ticket_note);

        Bundle bundle = getIntent().getExtras();

        advanceSettingLayout = findViewById(R.id.advance_settings_layout);
        capacity = findViewById(R.id.capacity);
        TextView capacityText = findViewById(R.id.capacity_text);

        SpannableString capacityTextString = new SpannableString("Per transaction capacity. Keep it empty or zero for no limits");
        // Offsets 0 to 25 cover exactly "Per transaction capacity.", which becomes bold and
        // larger. The grey span starts at 26, past the space at index 25. Editing the sentence
        // means recomputing these offsets.
        capacityTextString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        capacityTextString.setSpan(new RelativeSizeSpan(1.2f), 0, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        capacityTextString.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 26, capacityTextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        capacityText.setText(capacityTextString);

        String eventId = getIntent().getStringExtra("event_id");

        // The -1 default puts the screen in create mode when no position was passed.
        editingPos = bundle.getInt("edit_position", -1);

        if (getIntent() == null || editingPos == -1) {
            getSupportActionBar().setTitle("Create Addon");
        } else {
            getSupportActionBar().setTitle("Edit Addon");
        }

        advanceSettingImage = findViewById(R.id.advance_settings_img);
        findViewById(R.id.show_hide_advance_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the optional capacity section and flips the arrow icon to match its
                // state.
                if (advanceSettingLayout.isShown()) {
                    advanceSettingLayout.setVisibility(View.GONE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    advanceSettingLayout.setVisibility(View.VISIBLE);
                    advanceSettingImage.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        String organizerId = Preferences.getInstance(this).getUserAccountId();
        // Passing this as the listener makes the load results arrive through the
        // onEventDetailsLoad callbacks below.
        eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);
    }


    public void setData() {
        // The size check keeps the index in range: editing position 2 needs at least 3 addons.
        // Otherwise the form stays blank, as in create mode.
        if (getIntent() != null && editingPos != -1 && event.ehPriceAddons.size() >= editingPos + 1) {
            nameLayout.getEditText().setText(event.ehPriceAddons.get(editingPos).getName());
            priceLayout.getEditText().setText("" + event.ehPriceAddons.get(editingPos).getValue());
            notesLayout.getEditText().setText(event.ehPriceAddons.get(editingPos).getNote() != null ? event.ehPriceAddons.get(editingPos).getNote() : "");

            // A limit of 0 means no limit, so the advanced section stays hidden and the capacity
            // field empty. A positive value, say 4, opens the section showing "4".
            if (event.ehPriceAddons.get(editingPos).getMaxAddonsPerTransaction() > 0) {
                advanceSettingLayout.setVisibility(View.VISIBLE);
                capacity.setText("" + event.ehPriceAddons.get(editingPos).getMaxAddonsPerTransaction());
            } else {
                advanceSettingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing before inflating keeps the items from being added twice when the menu is
        // rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item other than Up is treated as save; nothing is returned until both required
        // fields pass checkIfFilled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (checkIfFilled()) {
            updateEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateEvent() {
        // Empty notes become "" and empty capacity becomes 0, matching the "empty or zero for no
        // limits" hint. Price and capacity go through Integer.parseInt; other text is refused
        // with a toast.
        EhPriceAddon addon;
        try {
            addon = new EhPriceAddon(nameLayout.getEditText().getText().toString().trim(),
                (notesLayout.getEditText() != null && notesLayout.getEditText().getText().toString().trim().length() > 0) ? notesLayout.getEditText().getText().toString().trim() : "",
                Integer.parseInt(priceLayout.getEditText().getText().toString().trim()),
                capacity.getText() != null && capacity.getText().toString().trim().length() > 0 ? Integer.parseInt(capacity.getText().toString().trim()) : 0);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
            return;
        }

        // The caller reads the new or edited addon from "addon" and its index, -1 for a new one,
        // from "edited_pos".
        Intent intent = new Intent();
        intent.putExtra("addon", addon);
        intent.putExtra("edited_pos", editingPos);
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean checkIfFilled() {
        // Fields are checked in order, name before price, and only the first missing one is
        // reported. Text that is only whitespace counts as missing because of trim.
        if (nameLayout.getEditText().getText() == null || nameLayout.getEditText().getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please enter addon name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (priceLayout.getEditText().getText() == null || priceLayout.getEditText().getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please enter addon price", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onDestroy() {
        eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        // With no event there is nothing to edit, so the screen closes at once.
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Errors other than network or permission close the screen without a message.
        if (databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        } else if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "You don't have the permission.", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
