/*
 * Builds a question form from a JSON template of nested question maps, records the answers in that
 * map and saves it back into the event. The template comes from the event's saved
 * "questionsTemplate", from a server request, or from event details loaded by event id. The
 * template is parsed into templateHashmap, and createTemplatePage walks the "configs" subtree for
 * the chosen node type in rank order. mapHashMapToTemplate then inflates one row per question into
 * a single flat container. Each answer widget writes its answer back through setValueInMap.
 * saveEventDetails serializes only the "configs" entry for the current node type and either
 * returns the event to the caller or sends an update request.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.network.GetQuestionTemplateRequest;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTemplateActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Question kinds, matched case-insensitively against a question's "type" field; the three
     * input types after them are matched against a textbox's "input_type".
     */
    public static final String QUESTION_TYPE_CHECKBOX = "checkbox";
    public static final String QUESTION_TYPE_RADIO = "radio";
    public static final String QUESTION_TYPE_MULTI_SELECT = "multi-select";
    public static final String QUESTION_TYPE_DROPDOWN = "dropdown";
    public static final String QUESTION_TYPE_TEXTBOX = "textbox";
    public static final String TEXTBOX_INPUT_TYPE_TEXT = "text";
    public static final String TEXTBOX_INPUT_TYPE_TIME = "time";
    public static final String TEXTBOX_INPUT_TYPE_NUMBER = "number";
    /**
     * The getaway node type is replaced by the outdoor type in onCreate, so both use the same
     * template subtree.
     */
    public static final String NODE_TYPE_NEW_YEAR_GETAWAY = "new_year_getaway_event";
    public static final String NODE_TYPE_NEW_YEAR_PARTY = "new_year_party_event";
    public static final String NODE_TYPE_OUTDOOR = "outdoor";

    /**
     * Template parsed by Gson, rooted at "configs". Nested objects become LinkedTreeMap and
     * numbers become Double, which is why ranks are cast through double. All answers are written
     * here under a "value" key.
     */
    HashMap<String, Object> templateHashmap;
    /**
     * Answers from an earlier save whose root is the node type itself, with no "configs" level. It
     * is set only when the saved template lacks a configs subtree for this node type.
     */
    HashMap<String, Object> filledTemplateHashmap;
    LinearLayout containerLayout;
    /**
     * Maps each question row to the rows of its direct sub-questions, so a yes/no change can show
     * or hide them. Deeper descendants are not in the parent's list.
     */
    HashMap<View, ArrayList<View>> parentChildViewMap;
    String nodeType;
    View topProgressBar;
    /**
     * Text box that currently has focus. Its answer is stored only when focus leaves it, so saving
     * clears this focus first.
     */
    EditText focussedEditText;
    MenuItem actionDone;
    boolean isContentEdited;
    /**
     * True when opened as a step of event creation. Results then go back to the caller instead of
     * to the server, and unsaved edits are not guarded on back.
     */
    boolean isAddEvent;
    Event event;
    ProgressDialog dialog;

    String eventPreferenceId;

    EventDetailsUtils eventDetailsUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Three sources feed the form. With an event id, the event is loaded asynchronously and
        // onEventDetailsLoadComplete continues. Otherwise the event arrives as a parcelable extra.
        // A saved template that already holds configs for this node type is rendered directly.
        // Otherwise the fresh template is fetched, and any earlier answers are kept in
        // filledTemplateHashmap so getValueForKey can carry them over.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_template_layout);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        isAddEvent = getIntent().getBooleanExtra("is_add_event",false);
        if(isAddEvent)
            getSupportActionBar().setTitle("Step 7: Answer Questions");
        else
            getSupportActionBar().setTitle("Answer Questions");
        topProgressBar = findViewById(R.id.top_progress_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nodeType = getIntent().getStringExtra("node_type") ;
        if(NODE_TYPE_NEW_YEAR_GETAWAY.equals(nodeType)) {
            nodeType = NODE_TYPE_OUTDOOR;
        }
        String eventId = getIntent().getStringExtra("event_id");
        if(eventId != null) {
            Preferences preferences = Preferences.getInstance(this);
            String userAuthId = preferences.getUserAccountId();
            eventDetailsUtils = new EventDetailsUtils(userAuthId, eventId, this);
            topProgressBar.setVisibility(View.VISIBLE);
        } else {
            event = getIntent().getParcelableExtra("event");
            eventPreferenceId = event.newPreferenceId;
            if (event.questionsTemplate != null && event.questionsTemplate.length() > 0) {
                templateHashmap = new Gson().fromJson(event.questionsTemplate, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // The cast assumes "configs" parsed as a JSON object. Gson turns nested objects
                // into LinkedTreeMap when the target type is HashMap.
                if (templateHashmap.containsKey("configs") && ((LinkedTreeMap) templateHashmap.get("configs")).containsKey(nodeType)) {
                    createTemplatePage();
                } else {
                    // A top-level key equal to the node type marks an earlier save without the
                    // configs wrapper.
                    if (templateHashmap.containsKey(nodeType))
                        filledTemplateHashmap = templateHashmap;
                    topProgressBar.setVisibility(View.VISIBLE);
                    makeServerRequest();
                }
            } else {
                topProgressBar.setVisibility(View.VISIBLE);
                makeServerRequest();
            }

        }

    }

    /**
     * Needs a fresh id token before the template request can be sent. On success the response
     * replaces templateHashmap wholesale and the page is rebuilt. Either failure shows a toast and
     * closes the screen, since the form cannot be built without a template.
     */
    public void makeServerRequest() {

        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String newIdToken, String accessToken, int expiration) {
                GetQuestionTemplateRequest.submit(QuestionTemplateActivity.this, newIdToken,
                    Request.Priority.HIGH, new Response.Listener<HashMap<String, Object>>() {
                @Override
                public void onResponse(HashMap<String, Object> response, boolean immediate) {
                    templateHashmap = response;
                    createTemplatePage();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    topProgressBar.setVisibility(View.GONE);
                    Toast.makeText(QuestionTemplateActivity.this, "Problem loading question template. Try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            }
            @Override
            public void onFailure(Throwable error) {
                topProgressBar.setVisibility(View.GONE);
                Toast.makeText(QuestionTemplateActivity.this, "Could not load question template. Try again.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Removing all views first lets a rebuild replace the page rather than append to it. Top-level
     * questions get ids of the form "configs.<nodeType>.<key>", which setValueInMap and
     * getValueForKey split on dots. Null slots in the ranked list come from unused ranks and are
     * skipped.
     */
    public void createTemplatePage() {
        containerLayout.removeAllViews();
        LinkedTreeMap nodeTypeSubHashMap = (LinkedTreeMap)((LinkedTreeMap) templateHashmap.get("configs")).get(nodeType);
        String[] list = sortHashMap(nodeTypeSubHashMap);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    mapHashMapToTemplate("configs." + nodeType + "." + list[i], (LinkedTreeMap) nodeTypeSubHashMap.get(list[i]), null, true);
                }
            }

        }
        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing avoids duplicate items if the menu is recreated. Inflating also resets the
        // edited state, so Done stays hidden until the next answer change.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.action_create_coupon) {
            saveEventDetails();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing focus on the active text box fires its focus listener, which stores the typed text
     * before serialization. Without that step the last edit would be lost. Only the current node
     * type's subtree is written. The result has the shape {"configs":{"<nodeType>":{...}}}, so
     * other keys in templateHashmap are not kept in the saved template.
     */
    public void saveEventDetails() {
        try {
            if(focussedEditText != null && focussedEditText.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focussedEditText.getWindowToken(), 0);
                focussedEditText.clearFocus();
            }
            // Drops sub-answers under yes/no questions not answered true before the map is
            // serialized.
            formatTemplateHashMap();
            JSONObject configObject = new JSONObject();
            LinkedTreeMap hashMap = (LinkedTreeMap)((LinkedTreeMap) templateHashmap.get("configs")).get(nodeType);
            configObject.put(nodeType, new JSONObject(new Gson().toJson(hashMap)));
            JSONObject configsObject = new JSONObject();
            configsObject.put("configs", configObject);
            event.setQuestionsTemplate(configsObject.toString());

            // In the creation flow the updated event goes back to the caller through the activity
            // result. In the edit flow it is sent to the server.
            if (isAddEvent) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("event", event);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                dialog = ProgressDialog.show(this, null, "Updating Event Questionnaire. Please wait..");
                ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String newIdToken, String accessToken, int expiration) {
                        // isDestroyed guards each asynchronous callback so none touches the dialog
                        // or shows a toast after the activity is gone.
                        if(!isDestroyed) {
                        UpdateEventRequest.submit(QuestionTemplateActivity.this, event, Request.Priority.IMMEDIATE, newIdToken, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean immediate) {
                                if(!isDestroyed) {
                                    // Resetting the edited state hides Done and lets back
                                    // navigation pass without the unsaved-data prompt.
                                    changeContentEditedState(false);
                                    dialog.dismiss();

                                    Toast.makeText(QuestionTemplateActivity.this, "Event Questionnaire updated successfully successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(!isDestroyed) {
                                    dialog.dismiss();
                                    Toast.makeText(QuestionTemplateActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if(!isDestroyed) {
                            Toast.makeText(QuestionTemplateActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });
            }

        } catch (JSONException e) {

        }
    }

    /**
     * The Done item exists only after the menu is inflated, so edits made before that only set the
     * flag.
     */
    public void changeContentEditedState(boolean isEdited) {
        isContentEdited = isEdited;
        if(actionDone != null) {
            if (isContentEdited)
                actionDone.setVisible(true);
            else
                actionDone.setVisible(false);
        }
    }

    /**
     * Renders one question and then, recursively, its sub-questions. Sub-questions are the entries
     * that are themselves maps. Each gets an id extended by ".<key>". Every row is added to the
     * same flat container, so a child row comes right after its parent. Questions marked
     * "private": true are skipped together with their whole subtree.
     */
    public void mapHashMapToTemplate(String parentId, LinkedTreeMap<String, Object> jsonObject, View parentView, boolean isVisible) {
        if(jsonObject.containsKey("private") && (boolean)jsonObject.get("private")) {
            return;
        }
        String type = (String)jsonObject.get("type");
        String display_text = (String)jsonObject.get("display_text");
        String default_value = jsonObject.get("default_value") != null ? String.valueOf(jsonObject.get("default_value")) : null;
        // An empty string from getValueForKey means no answer, so it is normalised to null and the
        // default value can apply.
        String value = getValueForKey(parentId);
        if(value.length() == 0) value = null;
        String helper_text = (String)jsonObject.get("note");
        ArrayList<String> optionsList = jsonObject.containsKey("options") ? (ArrayList<String>)jsonObject.get("options") : null;
        // input_type is read only for textboxes and is null for all other types.
        String input_type = type.equalsIgnoreCase(QUESTION_TYPE_TEXTBOX) ? (String)jsonObject.get("input_type") : null;
        View mView = getViewAsPerCondition(parentId, type, display_text, input_type, helper_text, default_value, value, optionsList, parentView == null);
        if(parentView != null) {
            if (parentChildViewMap == null)
                parentChildViewMap = new HashMap<>();
            if (parentChildViewMap.containsKey(parentView)) {
                parentChildViewMap.get(parentView).add(mView);
            } else {
                ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(mView);
                parentChildViewMap.put(parentView, viewArrayList);
            }
        }
        containerLayout.addView(mView);
        // Hidden children stay in the layout with GONE, so a later yes/no change can show them
        // without rebuilding.
        mView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        String[] list = sortHashMap(jsonObject);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    // A child is shown when this question's answer, or failing that its default,
                    // is "true" ignoring case. For example, no saved value and default_value
                    // "true" gives visible children. Visibility depends on this question's answer
                    // only, not on whether this question itself is visible.
                    boolean isVisible2 = value != null ? value.equalsIgnoreCase("true") : default_value != null ? default_value.equalsIgnoreCase("true") : false;
                    if(parentChildViewMap == null)
                        parentChildViewMap = new HashMap<>();
                    mapHashMapToTemplate(parentId + "." + list[i], (LinkedTreeMap) jsonObject.get(list[i]), mView, isVisible2);
                }
            }
        }
    }

    // Orders the child question keys by their 1-based "rank" value.
    public String[] sortHashMap(LinkedTreeMap<String, Object> jsonObject) {
        int maxRankValue = getMaxValueOfRankfromMap(jsonObject);
        if (maxRankValue != -1) {
            String[] list = new String[maxRankValue];

            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                if (entry.getValue() instanceof LinkedTreeMap) {
                    list[(int) (double) ((LinkedTreeMap) entry.getValue()).get("rank") - 1] = entry.getKey();
                }
            }
            return list;
        }
        else return null;
    }

    /**
     * Starts at -1 so that a map without nested questions reports -1, which sortHashMap treats as
     * having no children. Ranks are compared as doubles and stored truncated to int.
     */
    private int getMaxValueOfRankfromMap(LinkedTreeMap<String, Object> jsonObject) {
        int maxRank = -1;
        for(Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            if(entry.getValue() instanceof LinkedTreeMap) {
                if(maxRank < (double)((LinkedTreeMap) entry.getValue()).get("rank"))
                    maxRank = (int)(double)((LinkedTreeMap) entry.getValue()).get("rank");
            }
        }
        return maxRank;

    }

    /**
     * Returns one inflated row for the question type, with any saved answer or default already
     * applied. The answer listener captures parentId so each change is written to the right
     * template node. The row is tagged with the id.
     */
    public View getViewAsPerCondition(final String parentId, String type, final String displayText, String input_type, final String helper_text, final String defaultValue, final String savedValue, final ArrayList<String> arrayList, boolean isTopLevelQuestion) {
        View myView = null;
        // Only top-level questions after the first get a divider, so the page does not start with
        // a line.
        boolean showDivider = containerLayout.getChildCount() != 0 && isTopLevelQuestion;
        // Label format is "Q: " for top-level questions, then the text, then the note in
        // parentheses. For example, text "Pets" and note "dogs" give "Q: Pets(dogs)".
        String displayText2 = (isTopLevelQuestion ? "Q: " : "") + displayText + ((helper_text != null && helper_text.length() > 0) ? "(" + helper_text + ")" : "");
        SpannableString spannableString = new SpannableString(displayText2);
        // Bolds the "Q:" prefix, characters 0 and 1.
        if(isTopLevelQuestion)
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if(helper_text != null && helper_text.length() > 0) {
            // The smaller size covers just the note, between the parentheses. In "Q: Pets(dogs)"
            // (length 13) the start is 4+4=8 and the end is 13-1=12, which spans "dogs". The extra
            // 3 in the top-level offset is the "Q: " prefix.
            spannableString.setSpan(new RelativeSizeSpan(0.8f), isTopLevelQuestion ? displayText.length() + 4 : displayText.length() + 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (type.equalsIgnoreCase(QUESTION_TYPE_CHECKBOX) || type.equalsIgnoreCase(QUESTION_TYPE_RADIO)) {
            myView = getLayoutInflater().inflate(R.layout.layout_yes_no_checkbox, containerLayout, false);
            final View checkboxContainerView = myView.findViewById(R.id.divider);
            checkboxContainerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            TextView textView = (TextView)myView.findViewById(R.id.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopLevelQuestion ? 16 : 14);
            textView.setTypeface(Typeface.create(isTopLevelQuestion ? "sans-serif" : "sans-serif-light", Typeface.NORMAL));
            textView.setText(spannableString);
            RadioGroup radioGroup = (RadioGroup) myView.findViewById(R.id.yes_no_rg);
            RadioButton yesButton = (RadioButton) myView.findViewById(R.id.yes_rb);
            RadioButton noButton = (RadioButton) myView.findViewById(R.id.no_rb);
            // A saved answer takes precedence over the template default. Empty strings count as
            // absent.
            String defaultValueToCheck = null;
            if (savedValue != null && savedValue.length() > 0)
                defaultValueToCheck = savedValue;
            else if (defaultValue != null && defaultValue.length() > 0)
                defaultValueToCheck = defaultValue;

            if(defaultValueToCheck != null && defaultValueToCheck.length() > 0) {
                // Any value other than "true" (ignoring case) selects No.
                if (Boolean.parseBoolean(defaultValueToCheck)) {
                    yesButton.setChecked(true);
                    noButton.setChecked(false);
                } else {
                    yesButton.setChecked(false);
                    noButton.setChecked(true);
                }
            }

            final View parentView = myView;
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    boolean valueToCheck;
                    if (i == R.id.yes_rb)
                        valueToCheck = true;
                    else
                        valueToCheck = false;
                    // Shows or hides only the direct sub-questions of this row, matching the
                    // visibility rule used when the page was built.
                    if(parentChildViewMap != null && parentChildViewMap.containsKey(parentView)) {
                        ArrayList<View> arrayList = parentChildViewMap.get(parentView);
                        for(View view : arrayList) {
                            view.setVisibility(valueToCheck ? View.VISIBLE : View.GONE);
                        }
                    }
                    // Stored as the string "true" or "false", which formatTemplateHashMap and the
                    // child-visibility rule read back.
                    setValueInMap(parentId, valueToCheck ? "true" : "false");
                }
            });


        } else if (type.equalsIgnoreCase(QUESTION_TYPE_TEXTBOX)) {
            if(input_type.equalsIgnoreCase(TEXTBOX_INPUT_TYPE_TEXT) || input_type.equalsIgnoreCase(TEXTBOX_INPUT_TYPE_NUMBER)) {
                myView = getLayoutInflater().inflate(R.layout.textbox_input_layout, containerLayout, false);
                final View checkboxContainerView = myView.findViewById(R.id.divider);
                checkboxContainerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
                TextView textView = (TextView)myView.findViewById(R.id.title);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopLevelQuestion ? 16 : 14);
                textView.setTypeface(Typeface.create(isTopLevelQuestion ? "sans-serif" : "sans-serif-light", Typeface.NORMAL));
                textView.setText(spannableString);
                final EditText editText = (EditText) myView.findViewById(R.id.edittext);
                if(input_type.equalsIgnoreCase(TEXTBOX_INPUT_TYPE_TEXT))
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                String defaultValueToCheck = null;
                if (savedValue != null && savedValue.length() > 0)
                    defaultValueToCheck = savedValue;
                else if (defaultValue != null && defaultValue.length() > 0)
                    defaultValueToCheck = defaultValue;
                if(defaultValueToCheck != null && defaultValueToCheck.length() > 0) {
                    editText.setText(defaultValueToCheck);
                }

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // The answer is written when focus leaves, not on every keystroke. The
                        // trimmed text is stored, so leading and trailing spaces are dropped.
                        if (!hasFocus) {
                            if (editText.getText() != null) {
                                setValueInMap(parentId, editText.getText().toString().trim());
                            }

                            focussedEditText = null;
                        } else {
                            focussedEditText = editText;
                        }

                    }
                });
            } else if(input_type.equalsIgnoreCase(TEXTBOX_INPUT_TYPE_TIME)) {
                myView = getLayoutInflater().inflate(R.layout.uneditable_edittext_layout, containerLayout, false);
                final View checkboxContainerView = myView.findViewById(R.id.divider);
                checkboxContainerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
                TextView textView = (TextView)myView.findViewById(R.id.title_text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopLevelQuestion ? 16 : 14);
                textView.setTypeface(Typeface.create(isTopLevelQuestion ? "sans-serif" : "sans-serif-light", Typeface.NORMAL));
                textView.setText(spannableString);
                final EditText editText = (EditText) myView.findViewById(R.id.edittext);
                String defaultValueToCheck = null;
                if (savedValue != null && savedValue.length() > 0)
                    defaultValueToCheck = savedValue;
                else if (defaultValue != null && defaultValue.length() > 0)
                    defaultValueToCheck = defaultValue;
                if(defaultValueToCheck != null && defaultValueToCheck.length() > 0) {
                    // Saved times are "HH:MM" in 24-hour form, so the first part is hours and the
                    // second minutes.
                    String[] timeSplitted = defaultValueToCheck.split(":");
                    setTimeText(editText, Integer.parseInt(timeSplitted[0]), Integer.parseInt(timeSplitted[1]));
                }

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picked time is shown in 12-hour form but stored as zero-padded
                        // 24-hour "HH:MM". For example, 9:05 in the evening is stored as "21:05",
                        // which the split above reads back.
                        TimePickerFragment fragment = TimePickerFragment.newInstance(0L, false);
                        fragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                            @Override
                            public void onTimeSelected(int newHours, int newMinutes, int newSeconds) {
                                setTimeText(editText, newHours, newMinutes);
                                StringBuilder stringBuilder = new StringBuilder();
                                if(newHours < 10)
                                    stringBuilder.append("0");
                                stringBuilder.append(newHours);
                                stringBuilder.append(":");
                                if(newMinutes < 10)
                                    stringBuilder.append("0");
                                stringBuilder.append(newMinutes);
                                setValueInMap(parentId, stringBuilder.toString());
                            }
                        });
                        fragment.show(getSupportFragmentManager(), "startTimePicker");
                    }
                });
            }
        } else if (type.equalsIgnoreCase(QUESTION_TYPE_DROPDOWN)) {
            myView = getLayoutInflater().inflate(R.layout.uneditable_edittext_layout, containerLayout, false);
            final View checkboxContainerView = myView.findViewById(R.id.divider);
            checkboxContainerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            TextView textView = (TextView)myView.findViewById(R.id.title_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopLevelQuestion ? 16 : 14);
            textView.setTypeface(Typeface.create(isTopLevelQuestion ? "sans-serif" : "sans-serif-light", Typeface.NORMAL));
            textView.setText(spannableString);
            final EditText editText = (EditText) myView.findViewById(R.id.edittext);
            String defaultValueToCheck = null;
            if (savedValue != null && savedValue.length() > 0)
                defaultValueToCheck = savedValue;
            else if (defaultValue != null && defaultValue.length() > 0)
                defaultValueToCheck = defaultValue;
            if(defaultValueToCheck != null && defaultValueToCheck.length() > 0) {
                editText.setText(defaultValueToCheck);
            }

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No item is preselected (index -1). Tapping an option stores its text and
                    // closes the dialog at once.
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuestionTemplateActivity.this).setTitle("Select").setSingleChoiceItems(arrayList.toArray(new CharSequence[arrayList.size()]), -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String selectedItem = arrayList.get(i);
                            editText.setText(selectedItem);
                            setValueInMap(parentId, selectedItem);
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                }
            });
        } else if (type.equalsIgnoreCase(QUESTION_TYPE_MULTI_SELECT)) {
            myView = getLayoutInflater().inflate(R.layout.uneditable_edittext_layout, containerLayout, false);
            final View checkboxContainerView = myView.findViewById(R.id.divider);
            checkboxContainerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            TextView textView = (TextView)myView.findViewById(R.id.title_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopLevelQuestion ? 16 : 14);
            textView.setTypeface(Typeface.create(isTopLevelQuestion ? "sans-serif" : "sans-serif-light", Typeface.NORMAL));
            textView.setText(spannableString);
            final EditText editText = (EditText) myView.findViewById(R.id.edittext);
            String defaultValueToCheck = null;
            if (savedValue != null && savedValue.length() > 0)
                defaultValueToCheck = savedValue;
            else if (defaultValue != null && defaultValue.length() > 0)
                defaultValueToCheck = defaultValue;
            if(defaultValueToCheck != null && defaultValueToCheck.length() > 0) {
                editText.setText(defaultValueToCheck);
            }

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the current answer from the map instead of the field, so a selection
                    // made since the page was built is reflected. With no answer the default is
                    // used. The split on ", " matches the separator written by
                    // getCommaSeparatedString.
                    String multiselectValue = getValueForKey(parentId);
                    if(multiselectValue.length() == 0)
                        multiselectValue = defaultValue != null ? defaultValue : "";
                    String[] stringArray = multiselectValue.split(", ");
                    final boolean[] selectedArrayList = getBooleanArray(arrayList, Arrays.asList(stringArray));
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuestionTemplateActivity.this).setTitle("Select").setMultiChoiceItems(arrayList.toArray(new CharSequence[arrayList.size()]), selectedArrayList, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            // Ticks update the shared array only. Nothing is stored until Accept,
                            // so Cancel leaves the answer unchanged.
                            selectedArrayList[i] = b;
                        }
                    }).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String selectedString = getCommaSeparatedString(arrayList, selectedArrayList);
                            editText.setText(selectedString);
                            setValueInMap(parentId, selectedString);
                            dialogInterface.cancel();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                }
            });
        }
        myView.setTag(parentId);
        return myView;
    }


    /**
     * Joins the ticked options in option order with ", ". For example, options [A, B, C] and flags
     * [true, false, true] give "A, C". No ticks give an empty string.
     */
    public String getCommaSeparatedString(ArrayList<String> arrayList, boolean[] booleanArray) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < arrayList.size(); i++) {
            if(booleanArray[i]) {
                if(builder.length() > 0)
                    builder.append(", ");
                builder.append(arrayList.get(i));
            }
        }
        return builder.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the creation flow the event is saved to the database whenever the screen pauses.
        if(isAddEvent)
            saveEventToFirebase(eventPreferenceId, event);
    }


    /**
     * Converts a 24-hour time to 12-hour text. Hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
     * lose 12 and become PM. For example, 14 and 5 give "2:05 PM" and 0 and 30 give "12:30 AM".
     * Hours of 24 or more show as 12 PM.
     */
    public void setTimeText(TextView view, int hours, int minutes) {
        int amValue = 0;
        if(hours >= 12) {
            amValue = 1;
            if(hours >= 13 && hours < 24) {
                hours -= 12;
            } else {
                hours = 12;
            }
        } else if(hours == 0)
            hours = 12;
        view.setText(hours + ":" + (minutes >= 10 ? minutes : ("0" + minutes)) + " " + (amValue == 0 ? "AM" : "PM"));
    }

    /**
     * Every answer change passes through here, so it also marks the content as edited. Top-level
     * ids have three dot-separated parts and sub-question ids four. The node at that path gets its
     * "value" replaced.
     */
    public void setValueInMap(String parentId, String value) {
        changeContentEditedState(true);
        String[] idArray = parentId.split(Pattern.quote("."));
        if(idArray.length > 3)
            ((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap) templateHashmap.get(idArray[0])).get(idArray[1])).get(idArray[2])).get(idArray[3])).put("value", value);
        else if(idArray.length > 2)
            ((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap) templateHashmap.get(idArray[0])).get(idArray[1])).get(idArray[2])).put("value", value);
        else
            ((LinkedTreeMap)((LinkedTreeMap) templateHashmap.get(idArray[0])).get(idArray[1])).put("value", value);
    }

    /**
     * Flags each option found in the given list. Matching is exact and case-sensitive, so an
     * option absent from the list stays false.
     */
    public boolean[] getBooleanArray(ArrayList<String> stringArrayToBeChecked, List<String> valueString) {
        boolean[] booleanArray = new boolean[stringArrayToBeChecked.size()];
        for(int i = 0; i < stringArrayToBeChecked.size(); i++) {
            if(valueString.contains(stringArrayToBeChecked.get(i)))
                booleanArray[i] = true;
        }
        return booleanArray;
    }

    @Override
    public void onBackPressed() {
        // Only edits in the edit flow are guarded. The creation flow saves on pause and returns
        // through the result.
        if (isContentEdited && !isAddEvent) {
            unsavedDataAlert();
        } else
            super.onBackPressed();
    }

    public void unsavedDataAlert() {
        new AlertDialog.Builder(this).setTitle("Unsaved Data").setMessage("You have unsaved changes. Are you sure you want to continue ? ").setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).show();
    }

    // A previously filled template has no "configs" root, so its lookup skips the first key part.
    public String getValueForKey(String id) {
        // Looks up the earlier answers first, then the live template. Returns an empty string,
        // never null, when no answer exists. The four-part branch tolerates a missing parent
        // question in the earlier answers. The shorter branches do not.
        String[] idArray = id.split(Pattern.quote("."));
        LinkedTreeMap jsonObject;
        if(filledTemplateHashmap != null) {
            if(idArray.length > 3) {
                LinkedTreeMap questionMap = (LinkedTreeMap)((LinkedTreeMap)filledTemplateHashmap.get(idArray[1])).get(idArray[2]);
                jsonObject = questionMap != null ? (LinkedTreeMap)questionMap.get(idArray[3]) : null;
            } else if(idArray.length > 2)
                jsonObject = ((LinkedTreeMap)((LinkedTreeMap)filledTemplateHashmap.get(idArray[1])).get(idArray[2]));
            else
                jsonObject = ((LinkedTreeMap)filledTemplateHashmap.get(idArray[1]));
            if(jsonObject != null && jsonObject.containsKey("value")) {
                // An earlier answer is moved into templateHashmap on first read, so later reads
                // return the current answer from there. During page build this marks the content
                // edited, because setValueInMap always does.
                String filledValue = (String)jsonObject.remove("value");
                setValueInMap(id, filledValue);
                return filledValue;
            }
        }
        // The live template keeps the "configs" root, so its lookup starts at the first part.
        if(idArray.length > 3)
            jsonObject = ((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap)templateHashmap.get(idArray[0])).get(idArray[1])).get(idArray[2])).get(idArray[3]));
        else if(idArray.length > 2)
            jsonObject = ((LinkedTreeMap)((LinkedTreeMap)((LinkedTreeMap)templateHashmap.get(idArray[0])).get(idArray[1])).get(idArray[2]));
        else
            jsonObject = ((LinkedTreeMap)((LinkedTreeMap)templateHashmap.get(idArray[0])).get(idArray[1]));
        if(jsonObject != null && jsonObject.containsKey("value")) {
            return (String)jsonObject.get("value");
        } else
            return "";
    }


    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        if(this.event != null) {
            eventPreferenceId = event.newPreferenceId;
            if (this.event.questionsTemplate != null && this.event.questionsTemplate.length() > 0) {
                templateHashmap = new Gson().fromJson(event.questionsTemplate, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if(templateHashmap.containsKey("configs") && ((LinkedTreeMap)templateHashmap.get("configs")).containsKey(nodeType)) {
                    createTemplatePage();
                } else {
                    topProgressBar.setVisibility(View.VISIBLE);
                    if(templateHashmap.containsKey(nodeType)) {
                        filledTemplateHashmap = templateHashmap;
                    }
                    makeServerRequest();
                }
            } else {
                makeServerRequest();
                topProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        // The event has no details, so there is nothing to answer and the screen closes.
        Toast.makeText(this, "No details found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError error) {
        // PERMISSION_DENIED shows a permission message and NETWORK_ERROR a retry message; any
        // other code closes the screen without a message.
        if(error.getCode()== DatabaseError.PERMISSION_DENIED)
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        else if(error.getCode() == DatabaseError.NETWORK_ERROR)
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean isDestroyed;

    @Override
    protected void onDestroy() {
        // Set before anything else so that pending token or request callbacks see it and skip UI
        // work.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Detaches the database listener so no load callback arrives after the activity is gone.
        if(eventDetailsUtils != null)
            eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    // Clears the answers of sub-questions whose yes/no parent is not answered "true".
    public void formatTemplateHashMap() {
        LinkedTreeMap<String, Object> jsonObjectConfigs = (LinkedTreeMap)((LinkedTreeMap) templateHashmap.get("configs")).get(nodeType);
        Set<Map.Entry<String, Object>> set = jsonObjectConfigs.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            // Assumes every entry under the node type is a question map.
            LinkedTreeMap<String, Object> dropValue = (LinkedTreeMap<String, Object>) entry.getValue();
            if (!dropValue.containsKey("value"))
                continue;
            if (!((String) dropValue.get("type")).equalsIgnoreCase(QUESTION_TYPE_CHECKBOX) && !((String) dropValue.get("type")).equalsIgnoreCase(QUESTION_TYPE_RADIO))
                continue;
            if (Boolean.parseBoolean((String) dropValue.get("value")))
                continue;
            Set<Map.Entry<String, Object>> set1 = dropValue.entrySet();
            for (Map.Entry<String, Object> entry1 : set1) {
                if (entry1.getValue() instanceof LinkedTreeMap)
                    ((LinkedTreeMap<String, Object>)entry1.getValue()).remove("value");
            }
        }
    }
}
