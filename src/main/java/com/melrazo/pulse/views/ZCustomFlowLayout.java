/*
 * A flow layout filled with ComposeInterestView chips in one of two modes. In performer mode it
 * shows the given tags unselected and without click handling. In category mode it shows every
 * EventCategory, preselecting those in the given list, and each tap toggles membership in that
 * same list. Each setter removes existing chips first, so calling it again replaces the content
 * rather than appending.
 */
package com.melrazo.pulse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrazo.pulse.data.EventCategory;
import com.melrazo.pulse.screens.EventCategoryActivity;

import java.util.ArrayList;

/**
 * Custom FlowLayout with recipients
 */

public class ZCustomFlowLayout extends ZFlowLayout {
    int viewsWidth;
    OnRecipientRemoveListener mListener;
    OnHashTagClickListener listener;

    private ArrayList<String> performersTags;
    private ArrayList<String> tags;

    public ZCustomFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the recipient removal callback
     */
    public void setOnRecipientRemoveListener(OnRecipientRemoveListener mListener) {
        this.mListener = mListener;
    }

    public void setOnHashTagClickListener(OnHashTagClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getPerformersTags() {
        return performersTags;
    }

    public void setRecipientForPerformers(ArrayList<String> list) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        viewsWidth = 0;
        // Keeps the caller's list reference, so getPerformersTags returns the same list object.
        this.performersTags = list;
        for (int i = 0; i < performersTags.size(); i++) {
            ComposeInterestView view = new ComposeInterestView(getContext());
            view.setContent(performersTags.get(i), false);
            addView(view);
        }
    }

    public void setRecipientForSelectedInterest(final EventCategoryActivity activity, ArrayList<String> list) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        viewsWidth = 0;
        // Stores the caller's list itself; taps add to and remove from it directly, so the caller
        // and getTags both see the changes.
        this.tags = list;
        for (int i = 0; i < EventCategory.values().length; i++) {
            final String categoryName = EventCategory.values()[i].categoryName;
            ComposeInterestView view = new ComposeInterestView(getContext());
            final TextView textView = view.getTextView();
            view.setContent(categoryName, tags.contains(categoryName));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap marks the activity's content as edited before the toggle, even
                    // when it deselects a category.
                    activity.changeContentEditedState(true);
                    activity.appendContentEditedString("Event Category");
                    // Toggles from the label's selected state, which starts equal to list
                    // membership. Example: if "Music" is in the list, its chip starts selected,
                    // and a tap removes "Music" and deselects the chip.
                    if (textView.isSelected()) {
                        tags.remove(categoryName);
                        textView.setSelected(false);
                    } else {
                        tags.add(categoryName);
                        textView.setSelected(true);
                    }
                }
            });
            addView(view);
        }
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Interface to remove the recipient name
     */
    public interface OnRecipientRemoveListener {
        void refreshRecipientNames(String name);
    }

    public interface OnHashTagClickListener {
        void selectedHashTag(String hashTag);
    }
}
