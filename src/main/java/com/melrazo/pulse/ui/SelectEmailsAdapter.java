/*
 * Backs a RecyclerView of checkable email rows whose first row toggles the whole selection.
 * setEmails supplies the list, and each click edits selectedEmails and then rebinds every row.
 * Checkbox state is read back from that list on every bind.
 */
package com.melrazo.pulse.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;

import java.util.ArrayList;

public class SelectEmailsAdapter extends RecyclerView.Adapter<SelectEmailsAdapter.EmailHolder> {


    ArrayList<String> emails;

    /**
     * Holds the selected strings, and it also contains the row-0 entry whenever everything is
     * selected. getSelectedEmails returns this list itself.
     */
    ArrayList<String> selectedEmails;

    Context mContext;

    public SelectEmailsAdapter(Context context) {
        mContext = context;
        selectedEmails = new ArrayList<>();
    }

    /**
     * Leaves selectedEmails untouched, so selections made against an earlier list remain.
     */
    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
        notifyDataSetChanged();
    }

    @Override
    public EmailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_select_email_layout, parent, false);
        return new EmailHolder(view);
    }

    public ArrayList<String> getSelectedEmails() {
        return selectedEmails;
    }

    @Override
    public void onBindViewHolder(EmailHolder holder, int position) {
        holder.emailString.setText(emails.get(position));

        // first row is the "select all" entry
        if (position == 0) {
            // Both branches set the typeface because holders are recycled, and a row reused from
            // position 0 would otherwise stay bold.
            holder.emailString.setTypeface(null, Typeface.BOLD);
        } else {
            holder.emailString.setTypeface(null, Typeface.NORMAL);
        }

        holder.emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When every string, row 0's included, is already selected, clicking row 0 clears
                // everything; otherwise it selects the whole list.
                if (position == 0) {
                    if (selectedEmails.size() == emails.size()) {
                        // clear all selected
                        selectedEmails.clear();

                    } else {
                        selectedEmails.clear();
                        selectedEmails.addAll(emails);
                    }
                } else {
                    if (selectedEmails.contains(emails.get(position))) {
                        // After addAll(emails), index 0 is the row-0 entry r0, and it is dropped
                        // together with the clicked row. For example, a full [r0, a, b] becomes
                        // [a] after clicking b.
                        if (selectedEmails.size() == emails.size()) {
                            selectedEmails.remove(0);
                        }
                        selectedEmails.remove(emails.get(position));
                        holder.emailCheckBox.setChecked(false);
                    } else {
                        selectedEmails.add(emails.get(position));
                        holder.emailCheckBox.setChecked(true);

                        // Picking the last unselected row fills the whole list, r0 included. For
                        // example, with [a] selected, clicking b gives [r0, a, b].
                        if (selectedEmails.size() == emails.size()-1) {
                            selectedEmails.clear();
                            selectedEmails.addAll(emails);
                        }
                    }
                }

                // Rebinds every row so that the other checkboxes reflect the change.
                notifyDataSetChanged();
            }
        });

        if (selectedEmails.contains(emails.get(position))) {
            holder.emailCheckBox.setChecked(true);
        } else {
            holder.emailCheckBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // Shows zero rows until setEmails supplies a list.
        if (emails != null)
            return emails.size();
        return 0;
    }

    public class EmailHolder extends RecyclerView.ViewHolder {
        TextView emailString;
        CheckBox emailCheckBox;
        LinearLayout emailLayout;

        public EmailHolder(View itemView) {
            super(itemView);
            emailString = itemView.findViewById(R.id.email_string);
            emailCheckBox = itemView.findViewById(R.id.checkbox);
            emailLayout = itemView.findViewById(R.id.email_parent);

        }
    }
}
