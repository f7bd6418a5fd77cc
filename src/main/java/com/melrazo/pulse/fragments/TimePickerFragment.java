/*
 * Shows a time-picker dialog preset from a millisecond offset into the day and reports the chosen
 * time to a registered callback. A caller builds the fragment with newInstance, which stores the
 * offset and the 12/24-hour choice in the fragment arguments, then registers an OnTimeSelected
 * listener. onCreateDialog reads those arguments, adds the offset to today's UTC midnight from
 * toMidnight, and opens the dialog at the resulting hour and minute. When the user confirms,
 * onTimeSet passes the hour and minute on to the listener.
 */
package com.melrazo.pulse.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener{
    /**
     * Set through setOnTimeSelectedlistener; while it is null, onTimeSet reports nothing.
     */
    OnTimeSelected mListener;

    public static TimePickerFragment newInstance(long timestamp,boolean is24Hours){

        Bundle bundle=new Bundle();
        bundle.putLong("timeStamp",timestamp);
        bundle.putBoolean("is_24hour_view",is24Hours);
        TimePickerFragment timePickerFragment=new TimePickerFragment();
        timePickerFragment.setArguments(bundle);
        return timePickerFragment;
    }

    public void setOnTimeSelectedlistener(OnTimeSelected onTimeSelected){
        this.mListener=onTimeSelected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The stored timestamp is an offset from midnight; without one the picker starts at 18:00
        long timeStamp=getArguments().getLong("timeStamp");
        boolean is24Hours=getArguments().getBoolean("is_24hour_view");
        System.out.println("TimeStamp "+timeStamp);
        // UTC has no daylight saving shifts, so the offset added to midnight maps directly to the wall-clock time.
        Calendar calendar=toMidnight(Calendar.getInstance(),"UTC");
        // Example: 34,200,000 ms adds 9 h 30 min, so the dialog opens at 09:30. An offset of
        // exactly 0 also takes the else branch, giving 18:00 rather than midnight.
        if(timeStamp!=0){
            calendar.setTimeInMillis(calendar.getTimeInMillis()+timeStamp);
        }else {
            // 18 h × 3,600,000 ms = 64,800,000 ms past midnight.
            calendar.setTimeInMillis(calendar.getTimeInMillis()+18*60*60*1000);
        }

        // The calendar's zone was switched to UTC, so these fields are UTC wall-clock values,
        // matching how the offset was added.
        int hours=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(),this,hours,minute,is24Hours);
    }
    /**
     * Mutates and returns the Calendar it is given. With a null zone it keeps the calendar's
     * current zone and only zeroes the time fields of its current date.
     */
    public Calendar toMidnight(Calendar calendar,@Nullable String timezone){
        if(timezone!=null){
            calendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar;
    }
    /**
     * Seconds are always passed as 0 because the dialog picks only hours and minutes.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(mListener!=null){
            mListener.onTimeSelected(hourOfDay,minute,0);
        }
    }
    /**
     * Callback through which the picked time leaves the fragment; hours arrive as given by
     * TimePickerDialog's hourOfDay.
     */
    public interface OnTimeSelected{
        public void onTimeSelected(int hours,int mins,int secs);
    }
}
