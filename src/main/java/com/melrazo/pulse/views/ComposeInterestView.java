/*
 * A FrameLayout that inflates a single-label layout and adds it as its only child, used as one tag
 * chip. Every constructor goes through init to setupView, so the label exists before setContent or
 * getTextView is called. setContent writes capitalized text and sets the label's selected state.
 * getTextView exposes the label so that callers can attach click handlers to it.
 */
package com.melrazo.pulse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.utils.Utils;

/**
 * A runtime view which is displayed as a tag or category
 */

public class ComposeInterestView extends FrameLayout implements ZRuntimeView {

    Context context;
    private View view;
    private TextView textView;

    public ComposeInterestView(Context context) {
        super(context);
        init(context);

    }

    public ComposeInterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComposeInterestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        setupView(context);
    }

    @Override
    public void setupView(Context context) {
        // Right padding of 5 pixels, not dp, keeps neighbouring chips apart.
        this.setPadding(0, 0, 5, 0);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null root means the XML root's layout parameters are dropped, and addView then gives the
        // child FrameLayout's default parameters.
        this.view = inflater.inflate(R.layout.compose_interest_layout, null);
        textView = (TextView) view.findViewById(R.id.interest_name);
        addView(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setContent(final String content, boolean selected) {
        this.textView.setText(Utils.capitalize(content));
        textView.setSelected(selected);
    }

    /**
     * Returns the label itself, so click listeners and selection changes made by the caller act on
     * the shown view.
     */
    public TextView getTextView() {
        return textView;
    }
}
