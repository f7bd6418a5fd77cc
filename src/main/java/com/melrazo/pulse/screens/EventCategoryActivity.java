/*
 * Lets an organizer choose categories, subcategories and performers for an event, either as a step
 * of the add-event flow or as an edit of a stored event. The event comes from the intent or
 * arrives later through EventDetailsUtils. setData and checkForSelectedTags then split the event's
 * flat categories list into selectedCats and selectedSubCats, which the two multi-choice pickers
 * change in place. Performers show as chips in a flow layout until the edit icon or the layout is
 * tapped, which swaps in a comma-separated text field. updateEventDetail writes everything back
 * into the event and either returns it to the caller or submits it with a fresh token, while
 * isContentEdited drives the menu items and the unsaved-changes prompt.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.EventCategoryUtils;
import com.melrazo.pulse.views.ZCustomFlowLayout;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the load listener so EventDetailsUtils can deliver the stored event, an empty result
 * or a database error back to this screen.
 */
public class EventCategoryActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    EditText catBox, subcatBox;
    /**
     * True when opened from the add-event flow. It chooses the title, which menu item shows,
     * whether the menu action returns the event or submits it, whether back prompts, and whether
     * onPause saves.
     */
    boolean isAddEvent;
    private Event event;
    EventDetailsUtils eventDetailsUtils;
    /**
     * Copied from event.newPreferenceId in setData and read only by onPause in the add flow.
     */
    String eventPreferenceId;

    ProgressDialog dialog;
    EditText performers;
    ImageView editPerformers;
    ZCustomFlowLayout performersLayout;
    Toast toast;

    MenuItem actionDone;
    MenuItem actionNext;
    /**
     * isContentEdited shows Done and arms the back prompt. contentEdited collects comma-separated
     * section names that become sectionsSubjectedToReview on submit.
     */
    boolean isContentEdited;
    StringBuilder contentEdited = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isAddEvent = getIntent().getBooleanExtra("is_add_event", false);

        if (isAddEvent) {
            getSupportActionBar().setTitle("Step 3: Add Category");
        } else {
            getSupportActionBar().setTitle("Event Category");
        }

        catBox = (EditText) findViewById(R.id.cat_box);
        // Both boxes are made non-focusable but clickable, so a tap opens a picker instead of the
        // keyboard.
        catBox.setFocusable(false);
        catBox.setClickable(true);
        catBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managePickerForCats();
            }
        });

        subcatBox = (EditText) findViewById(R.id.subcat_box);
        subcatBox.setFocusable(false);
        subcatBox.setClickable(true);
        subcatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subcategories are listed only for chosen categories, so with none chosen the
                // picker would have nothing to show.
                if (selectedCats.size() > 0) {
                    managePickerForSubCats();
                } else {
                    Toast.makeText(EventCategoryActivity.this, "Please select event category.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //performers
        performers = (EditText) findViewById(R.id.performers);
        performers.addTextChangedListener(watcher);
        performersLayout = (ZCustomFlowLayout) findViewById(R.id.performers_flowlayout);
        editPerformers = (ImageView) findViewById(R.id.edit_performers);

        editPerformers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditMode();
            }
        });

        performersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditMode();
            }
        });


        String eventId = getIntent().getStringExtra("event_id");
        // The category tree must be loaded before either branch below, because
        // checkForSelectedTags looks every tag up in both maps.
        catSubcatMap = EventCategoryUtils.loadEventCategories(EventCategoryActivity.this);
        subCatToCatMap = getSubcatToCatMap(catSubcatMap);

        if (eventId != null) {
            //load tags from firebase
            String accountId = Preferences.getInstance(this).getUserAccountId();
            // The result comes back later through onEventDetailsLoadComplete,
            // onEventDetailsLoadEmpty or onEventDetailsLoadError, which then fill the boxes the
            // same way as the else branch.
            eventDetailsUtils = new EventDetailsUtils(accountId, eventId, this);
        } else {
            //coming from add event
            event = getIntent().getParcelableExtra("event");
            //display tags if exists in event
            setData();
            // setData runs first so eventPreferenceId and the performer views are set before the
            // tags are split into the two lists.
            checkForSelectedTags();
            catBox.setText(getCommaSeparatedString(selectedCats, true));
            subcatBox.setText(getCommaSeparatedString(selectedSubCats, false));
        }
    }

    /**
     * Category name to its subcategory names, and the reverse lookup built from it. Custom tags
     * found on the event are added here with an empty subcategory list.
     */
    Map<String, List<String>> catSubcatMap;
    Map<String, String> subCatToCatMap;

    /**
     * Recomputed by checkForSelectedTags: the number of custom tags on the event, raised to at
     * least 2.
     */
    int catCountLimit = 0;

    List<String> selectedCats = new ArrayList<>();
    List<String> selectedSubCats = new ArrayList<>();
    List<String> preSelectedTags = new ArrayList<>();

    private void managePickerForCats() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final List<String> cats = new ArrayList<>(catSubcatMap.keySet());
        final boolean[] selected = getSelectedCatsArray(cats, selectedCats);
        // "Select Categories(" is 18 characters, so the span over 18 to 23 colors the five
        // characters "Max N" when the limit has one digit, e.g. "Max 2".
        SpannableString spannable = new SpannableString("Select Categories(Max " + catCountLimit + ")");
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                18, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reset to the current selection on every open, so the limit check counts boxes already
        // ticked.
        catsCount = selectedCats.size();
        builder.setTitle(spannable).setMultiChoiceItems(cats.toArray(new CharSequence[cats.size()]), selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                changeContentEditedState(true);
                String cat = cats.get(i);
                if (b) {
                    // With a limit of 2 and two boxes ticked, a third tick goes to the else branch
                    // instead of being added.
                    if (catsCount < catCountLimit) {
                        catsCount++;
                        selectedCats.add(cat);
                    } else {
                        // Both the array backing the dialog and the visible list item are reset,
                        // so the rejected box shows unticked and stays unticked if the list
                        // redraws.
                        selected[i] = false;
                        ((AlertDialog) dialogInterface).getListView().setItemChecked(i, false);
                        Toast.makeText(EventCategoryActivity.this, "Max " + catCountLimit + "categories allowed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    catsCount--;
                    selectedCats.remove(cat);
                }
            }
        }).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Selections were already written to selectedCats as each box toggled. Done
                // refreshes both boxes and drops subcategories whose category is no longer chosen.
                dialogInterface.dismiss();
                catBox.setText(getCommaSeparatedString(selectedCats, true));
                removeSubCatsForUnSelectedCats();
                subcatBox.setText(getCommaSeparatedString(selectedSubCats, false));
            }
        }).show();
    }

    /**
     * Joins with ", ", so ["Music", "Sports"] gives "Music, Sports" and an empty list gives an
     * empty string.
     */
    private String getCommaSeparatedString(List<String> arrayList, boolean isCategory) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String data : arrayList) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(", ");
            stringBuilder.append(data);
        }
        return stringBuilder.toString();
    }

    /**
     * A subcategory name that appears under several categories maps to whichever of them is
     * visited last.
     */
    private Map<String, String> getSubcatToCatMap(Map<String, List<String>> catSubcatMap) {
        Map<String, String> subcatCatmap = new HashMap<>();
        for (String cat : catSubcatMap.keySet()) {
            List<String> subcats = catSubcatMap.get(cat);
            for (String subcat : subcats) {
                subcatCatmap.put(subcat, cat);
            }
        }
        return subcatCatmap;
    }

    /**
     * Running counts of ticked boxes while each picker is open. Each is reset from its list's size
     * when its picker opens.
     */
    int catsCount;
    int countSubCats = 0;

    private void managePickerForSubCats() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Options are the subcategories of each chosen category, concatenated in the order the
        // categories were chosen.
        final List<String> subCats = new ArrayList<>();
        for (String cat : selectedCats) {
            subCats.addAll(catSubcatMap.get(cat));
        }
        final boolean[] selected = getSelectedCatsArray(subCats, selectedSubCats);

        countSubCats = selectedSubCats.size();

        // "Select Sub Categories(" is 22 characters, so the span over 22 to 27 colors "Max 4".
        SpannableString spannable = new SpannableString("Select Sub Categories(Max 4)");
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                22, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(spannable).setMultiChoiceItems(subCats.toArray(new CharSequence[subCats.size()]), selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                changeContentEditedState(true);
                String subCat = subCats.get(i);
                if (b) {
                    // The subcategory limit is fixed at 4, independent of catCountLimit.
                    if (countSubCats < 4) {
                        countSubCats++;
                        selectedSubCats.add(subCat);
                    } else {
                        selected[i] = false;
                        ((AlertDialog) dialogInterface).getListView().setItemChecked(i, false);
                        Toast.makeText(EventCategoryActivity.this, "Max 4 sub categories allowed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    countSubCats--;
                    selectedSubCats.remove(subCat);
                }
            }
        }).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                subcatBox.setText(getCommaSeparatedString(selectedSubCats, false));
            }
        }).show();
    }

    /**
     * Keeps only subcategories that still belong to a chosen category. E.g. with Music and Sports
     * chosen and subcategories Jazz and Cricket selected, unticking Sports removes Cricket.
     */
    private void removeSubCatsForUnSelectedCats() {

        ArrayList<String> subCats = new ArrayList<>();
        for (String cat : selectedCats) {
            subCats.addAll(catSubcatMap.get(cat));
        }

        ArrayList<String> removeThese = new ArrayList<>();
        for (String subCat : selectedSubCats) {
            if (!subCats.contains(subCat))
                removeThese.add(subCat);
        }

        selectedSubCats.removeAll(removeThese);
    }


    /**
     * Builds the checked-state array in the same order as the option list, which is what
     * setMultiChoiceItems expects.
     */
    private boolean[] getSelectedCatsArray(List<String> cats, List<String> selectedCats) {
        boolean[] selected = new boolean[cats.size()];

        int i = 0;
        for (String cat : cats) {
            boolean isSelected = selectedCats.contains(cat);
            selected[i++] = isSelected;
        }

        return selected;
    }

    /**
     * Rebuilds both selection lists from event.categories, which stores categories and
     * subcategories together in one list.
     */
    private void checkForSelectedTags() {

        selectedCats = new ArrayList<>();
        selectedSubCats = new ArrayList<>();
        catCountLimit = 0;
        if (event.categories != null) {
            for (String cat : event.categories) {
                // A tag unknown to both maps is a custom category. A known category is added once.
                // A known subcategory also brings in its parent category if that is not already
                // present.
                if (!catSubcatMap.keySet().contains(cat) && !subCatToCatMap.keySet().contains(cat)) {
                    //custom type
                    catCountLimit++;
                    // Adding the custom tag as a category with no subcategories lets the picker
                    // list it and lets removeSubCatsForUnSelectedCats treat it like any other
                    // category.
                    catSubcatMap.put(cat, new ArrayList<String>());
                    selectedCats.add(cat);
                } else if (catSubcatMap.keySet().contains(cat)) {
                    if (!selectedCats.contains(cat)) {
                        selectedCats.add(cat);
                    }
                } else if (subCatToCatMap.keySet().contains(cat)) {
                    selectedSubCats.add(cat);
                    if (!selectedCats.contains(subCatToCatMap.get(cat))) {
                        selectedCats.add(subCatToCatMap.get(cat));
                    }
                }
            }

        }

        // The limit is at least 2. One custom tag still gives 2, and three custom tags give 3.
        // This also applies when the event has no categories at all.
        if (catCountLimit < 2)
            catCountLimit = 2;
    }

    /**
     * Keeps each section name once, comma-separated. E.g. two performer edits still leave
     * "Performers". The check is a substring match on the whole string.
     */
    public void appendContentEditedString(String tab) {
        if (!contentEdited.toString().contains(tab)) {
            if (contentEdited.length() > 0) { // this means there is already atleast one tab selected
                contentEdited.append(",");
            }
            contentEdited.append(tab);
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int Number_Of_Comma_Allowed = 5;
            // Counts commas as the length lost by deleting them, so "a,b,c" gives 5 - 3 = 2.
            int i = editable.toString().length() - editable.toString().replace(",", "").length();
            // Five commas means five performers. The comma just typed, before the cursor, is
            // dropped (the last comma when there is none there), and the field is then locked to
            // its current length. For example, "a,b,c,d,e," becomes "a,b,c,d,e" and is capped at 9
            // characters.
            if (i == Number_Of_Comma_Allowed) {
                String text = editable.toString();
                int comma = performers.getSelectionStart() - 1;
                if (comma < 0 || text.charAt(comma) != ',')
                    comma = text.lastIndexOf(',');
                // setText re-enters this watcher with four commas, which clears the filters in the
                // else branch. The length filter set just after is therefore the one that stays.
                performers.setText(text.substring(0, comma) + text.substring(comma + 1));
                performers.setSelection(performers.getText().toString().trim().length());
                performers.setFilters(new InputFilter[]{new InputFilter.LengthFilter(performers.getText().toString().trim().length())});
                showToastMessage();
            } else {
                // Any count other than five removes the cap, so deleting text after hitting the
                // limit unlocks the field again.
                performers.setFilters(new InputFilter[]{});
            }
            appendContentEditedString("Performers");
        }
    };

    public void showToastMessage() {
        int Number_Of_Comma_Allowed = 5;
        String message = "Maximum " + Number_Of_Comma_Allowed + " performers are allowed";
        // An on-screen toast is reused by changing its text, so repeated hits do not queue several
        // toasts.
        if (toast != null && toast.getView().isShown())
            toast.setText(message);
        else
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Switches from chips to the text field, seeding it with the chip names joined by ", " and
     * placing the cursor at the end. It also marks the screen edited so Done appears.
     */
    public void openEditMode() {
        changeContentEditedState(true);
        reportActionToAnalytics("editEventPerformersClick", null);
        if (performersLayout != null && performersLayout.getPerformersTags() != null) {
            String performersString = getPerformersString(performersLayout.getPerformersTags());
            performers.setText(performersString);
            performers.setSelection(performersString.length());
        }
        performers.setVisibility(View.VISIBLE);
        performersLayout.setVisibility(View.GONE);
        editPerformers.setVisibility(View.GONE);
    }

    /**
     * Same ", " joining as getCommaSeparatedString, used for the performer chips.
     */
    public String getPerformersString(ArrayList<String> participants) {
        StringBuilder tags = new StringBuilder();
        for (int count = 0; count < participants.size(); count++) {
            if (count != 0)
                tags.append(", ");
            tags.append(participants.get(count));
        }
        return tags.toString();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, and changeContentEditedState(false) then shows
        // Next in the add flow or hides Done until something is edited.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        actionNext = menu.findItem(R.id.action_next_step);
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home, whether Done or Next, saves through updateEventDetail.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else {
            updateEventDetail();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits on commas and trims each part, so "a, b" gives ["a", "b"] and "a,,b" gives ["a", "",
     * "b"].
     */
    public List<String> getPerformersList() {
        List<String> performersList = new ArrayList<>();
        String[] names = performers.getText().toString().split(",");
        for (String item : names) {
            item = item.trim();
            performersList.add(item);
        }
        return performersList;
    }

    public void updateEventDetail() {
        reportActionToAnalytics("updateEventClick", null);

        if (event.categories == null) {
            event.categories = new ArrayList<>();
        }

        // Categories go first, then subcategories, into the single list that checkForSelectedTags
        // later splits apart again.
        event.categories.clear();
        event.categories.addAll(selectedCats);
        event.categories.addAll(selectedSubCats);

        if (event.participants == null) {
            event.participants = new ArrayList<>();
        }

        // Performers are replaced only when the text field is showing. Otherwise the participants
        // already on the event are kept unchanged.
        if (performers.isShown()) {
            event.participants.clear();
            if ((performers.getText() != null) && (performers.getText().length() > 0)) {
                List<String> performersList = getPerformersList();
                event.participants.addAll(performersList);
            }
        }
        // In the add flow the updated event is handed back to the calling screen as the "event"
        // extra and nothing is sent to the server here.
        if (isAddEvent) {
            //coming from add event
            Intent returnIntent = new Intent();
            returnIntent.putExtra("event", event);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            //update event cat
            dialog = ProgressDialog.show(this, null, "Updating event type. Please wait..");
            //first get valid token then call
            ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String idToken, String refreshToken, int expiresIn) {
                    // These callbacks may arrive after the activity is gone, so each one checks
                    // isDestroyed before touching views or the dialog.
                    if (!isDestroyed) {
                        // Edits to a published or in-review event mark it for review and list the
                        // edited sections, e.g. "Performers".
                        if (event.isPublished || event.isUnderReview) {
                            event.isEventSubjectedToReview = true;
                            event.sectionsSubjectedToReview = contentEdited.toString();
                        }
                        UpdateEventRequest.submit(EventCategoryActivity.this, event, Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean isImmediate) {
                                if (!isDestroyed) {
                                    // After a successful update the edit log is reset and Done is
                                    // hidden, then the field is swapped back to chips showing the
                                    // saved participants.
                                    contentEdited = new StringBuilder();
                                    changeContentEditedState(false);
                                    dialog.dismiss();
                                    Toast.makeText(EventCategoryActivity.this, "Event type updated successfully.It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();

                                    if (event.participants != null) {
                                        performersLayout.setRecipientForPerformers((ArrayList<String>) event.participants);
                                    }
                                    performers.setVisibility(View.GONE);
                                    performersLayout.setVisibility(View.VISIBLE);
                                    editPerformers.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isDestroyed) {
                                    dialog.dismiss();
                                    Toast.makeText(EventCategoryActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (!isDestroyed) {
                        Toast.makeText(EventCategoryActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set in onDestroy and read by the asynchronous token and network callbacks in
     * updateEventDetail.
     */
    private boolean isDestroyed;

    @Override
    protected void onDestroy() {
        // The flag is set first so callbacks that land during teardown see it. The loader's
        // removeRef is called and a showing progress dialog is dismissed.
        isDestroyed = true;
        if(eventDetailsUtils!=null){
            eventDetailsUtils.removeRef();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only the edit flow asks before leaving with unsaved changes. In the add flow back leaves
        // directly.
        if (isContentEdited && !isAddEvent) {
            unsavedDataAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the add flow the current event is passed with eventPreferenceId to
        // saveEventToFirebase each time the screen pauses.
        if (isAddEvent) {
            saveEventToFirebase(eventPreferenceId, event);
        }
    }

    public void changeContentEditedState(boolean state) {

        isContentEdited = state;

        // In the add flow Next is always shown and Done hidden. In the edit flow Next is hidden
        // and Done is shown exactly when there are unsaved edits.
        if (isAddEvent) {
            actionNext.setVisible(true);
            if (actionDone != null)
                actionDone.setVisible(false);
        } else {
            if (actionNext != null)
                actionNext.setVisible(false);
            if (actionDone != null) {
                if (isContentEdited) {
                    actionDone.setVisible(true);
                } else {
                    actionDone.setVisible(false);
                }
            }
        }
    }

    public void unsavedDataAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unsaved Data").setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes leaves without calling updateEventDetail, so the edits are dropped.
                        // No only closes the alert.
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        // The loaded event replaces any previous one, and the boxes are refilled the same way as
        // for an event passed in the intent.
        this.event = event;
        setData();
        checkForSelectedTags();
        catBox.setText(getCommaSeparatedString(selectedCats, true));
        subcatBox.setText(getCommaSeparatedString(selectedSubCats, false));
    }

    /**
     * A null event shows a message and finishes the screen. Otherwise it records eventPreferenceId
     * and sets up the performer views.
     */
    public void setData() {
        List<String> tags = new ArrayList<>();
        if (event != null) {
            eventPreferenceId = event.newPreferenceId;

            if (event.categories != null && event.categories.size() > 0) {
                tags.addAll(event.categories);
            }


            // Chips are shown only when the first participant is a non-empty name. The text field
            // stays hidden in both cases until openEditMode.
            if (event.participants != null && event.participants.size() > 0 && event.participants.get(0).length() > 0) {
                performers.setVisibility(View.GONE);
                performersLayout.setVisibility(View.VISIBLE);
                performersLayout.setRecipientForPerformers((ArrayList<String>) event.participants);
            } else {
                performers.setVisibility(View.GONE);
                performersLayout.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(this, "Problem loading event. Try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        // With no stored event there is nothing to edit, so the screen closes.
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError error) {
        // NETWORK_ERROR is reported as no internet. Every other error is reported as a permission
        // problem.
        if(error.getCode()==DatabaseError.NETWORK_ERROR){
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "You don't have permission", Toast.LENGTH_SHORT).show();
        }

        // Any load error closes the screen after the message.
        finish();
    }
}
