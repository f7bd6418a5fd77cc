/*
 * Builds a DatePickerDialog that opens at a given timestamp, with date limits chosen from its
 * arguments, and passes the picked date to a listener set by the caller. newInstance stores every
 * value in the argument bundle, and onCreateDialog reads them back to set the limits. onDateSet
 * passes year, month and day on unchanged.
 */
package com.melrazo.pulse.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    public interface OnDateSelected {
        void onDateSelected(int year, int month, int day);
    }

    OnDateSelected mListener;
    long endDate;

    public static DatePickerFragment newInstance(long timestamp, boolean isFilterCalendar
            , long startTime, long endTime, boolean isStartDate) {
        Bundle args = new Bundle();
        args.putLong("timestamp", timestamp);
        args.putBoolean("is_filter_calendar", isFilterCalendar);
        args.putLong("end_date", endTime);
        args.putLong("start_date", startTime);
        args.putBoolean("is_start_date", isStartDate);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSelectedlistener(OnDateSelected listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long millis = getArguments().getLong("timestamp");
        long startMillis = getArguments().getLong("start_date");
        long endMillis = getArguments().getLong("end_date");
        boolean isFilterCalendar = getArguments().getBoolean("is_filter_calendar");
        boolean isStartDate = getArguments().getBoolean("is_start_date");
        Calendar c = Calendar.getInstance();
        // A timestamp of 0 leaves the calendar at the current time, so the dialog opens on today.
        if (millis != 0) {
            c.setTimeInMillis(millis);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (!isFilterCalendar) {
            // Allow dates up to roughly three months ahead
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 7889238000L);
            // The minimum sits one second before now, so today itself stays inside the range.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
        } else {
            // In the filter, a start date may not go past the chosen end date. An end date may not
            // come before the start date or go past the current time.
            if (isStartDate) {
                dialog.getDatePicker().setMaxDate(endMillis);
            } else {
                // A start of -1 means no start date is set, so the earliest end date has no limit.
                if (startMillis != -1) {
                    dialog.getDatePicker().setMinDate(startMillis);
                }
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mListener != null) {
            // The month is zero-based, as DatePicker reports it; for example, 0 is January. With
            // no listener set, the pick is dropped.
            mListener.onDateSelected(year, month, day);
        }
    }
}
