/*
 * Shows a single-choice dialog that filters events into All, Upcoming or Past, with selectedPos
 * preselected. It reports the tapped index to the callback and then dismisses itself. Cancel or a
 * back press closes it without a callback, and a null activity shows nothing.
 */
package com.melrazo.pulse.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.melrazo.pulse.screens.BaseActivity;

public class EventFilterDialog {

    public interface FilterSelectionCallback {
        void onFilterChanged(int position);
    }

    public static void show(final BaseActivity activity, int selectedPos, final FilterSelectionCallback callback) {
        final String[] listItems = {"All", "Upcoming", "Past"};

        if(activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle("Show Events")
                    .setSingleChoiceItems(listItems, selectedPos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item: 0 for All, 1 for Upcoming and
                            // 2 for Past.
                            callback.onFilterChanged(which);

                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        }
    }
}
