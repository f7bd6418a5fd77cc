/*
 * Checks the screen that adds one occurrence of an event. Dates and times are set by calling the
 * picker fragments' callbacks directly, the screen's labels are read back, and the create menu
 * item returns the EventTiming in the result Intent.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateEventDateTimeTest {

    /**
     * Adding an occurrence: the picked days show as dates (the pickers' months are 0-based), and
     * the returned timing is the picked day plus the picked time of day.
     */
    @Test
    public void pickedDatesAndTimesShowAndMakeTheOccurrence() {
        CreateEventDateTime activity = open();

        // Months are 0-based, so 0 is January and this picks 5 January 2030.
        pickDate(activity, R.id.start_date, "startDatePicker", 2030, 0, 5);
        pickTime(activity, R.id.start_time, "startTimePicker", 18, 30);
        pickDate(activity, R.id.end_date, "endDatePicker", 2030, 0, 6);
        // The end is 01:05 on the following day.
        pickTime(activity, R.id.end_time, "endTimePicker", 1, 5);

        assertEquals("Sat, 05 Jan 2030", ((TextView) activity.findViewById(R.id.start_date)).getText().toString());
        assertEquals("Sun, 06 Jan 2030", ((TextView) activity.findViewById(R.id.end_date)).getText().toString());
        assertEquals("6:30 PM", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());

        EventTiming timing = create(activity);
        // Each millisecond value is the local-time calendar of the picked day and time, so a pick
        // of 5 January 2030 at 18:30 equals that GregorianCalendar.
        assertEquals(new GregorianCalendar(2030, Calendar.JANUARY, 5, 18, 30).getTimeInMillis(), timing.getStartDateTime());
        assertEquals(new GregorianCalendar(2030, Calendar.JANUARY, 6, 1, 5).getTimeInMillis(), timing.getEndDateTime());
    }

    /** An occurrence that starts at midnight is a chosen time, not a missing one. */
    @Test
    public void aMidnightStartMakesTheOccurrence() {
        CreateEventDateTime activity = open();

        // Month 11 is December, and the 0:00 start shows as 12:00 AM instead of being taken as
        // unset.
        pickDate(activity, R.id.start_date, "startDatePicker", 2030, 11, 31);
        pickTime(activity, R.id.start_time, "startTimePicker", 0, 0);
        // No end date is picked, and the end falls on the start day at 4:00.
        pickTime(activity, R.id.end_time, "endTimePicker", 4, 0);
        assertEquals("12:00 AM", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());

        EventTiming timing = create(activity);
        assertEquals(new GregorianCalendar(2030, Calendar.DECEMBER, 31, 0, 0).getTimeInMillis(), timing.getStartDateTime());
        assertEquals(new GregorianCalendar(2030, Calendar.DECEMBER, 31, 4, 0).getTimeInMillis(), timing.getEndDateTime());
    }

    private CreateEventDateTime open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEventDateTime.class);
        // An empty Event is the only extra the screen opens with.
        intent.putExtra("event", new Event());
        return Robolectric.buildActivity(CreateEventDateTime.class, intent).setup().get();
    }

    /** Presses create and returns the occurrence handed back with RESULT_OK. */
    private EventTiming create(CreateEventDateTime activity) {
        // The screen's create item shares the action_create_coupon id, and the result is read from
        // the shadow after the click.
        shadowOf(activity).clickMenuItem(R.id.action_create_coupon);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("event_timing");
    }

    private void pickDate(CreateEventDateTime activity, int viewId, String tag, int year, int month, int day) {
        activity.findViewById(viewId).performClick();
        // Idling runs the fragment transaction the click started, so findFragmentByTag finds the
        // picker, whose callback then gets a null picker view.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onDateSet(null, year, month, day);
    }

    private void pickTime(CreateEventDateTime activity, int viewId, String tag, int hours, int minutes) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onTimeSet(null, hours, minutes);
    }
}
