/*
 * Orders event cards so that dated events come before evergreen or undated ones. Dated events are
 * ordered by the start time of their first duration that has not yet started, and two evergreen or
 * undated events count as equal.
 */
package com.melrazo.pulse.ui;

import com.melrazo.pulse.data.EventCardObject;

import java.util.Comparator;

public class EventComparator implements Comparator<EventCardObject> {
    @Override
    public int compare(EventCardObject o1, EventCardObject o2) {
        // Two evergreen or undated events compare as equal.
        boolean undated1 = o1.isEverGreen || o1.durations == null || o1.durations.isEmpty();
        boolean undated2 = o2.isEverGreen || o2.durations == null || o2.durations.isEmpty();
        // Only o1 undated gives 1 and only o2 undated gives -1, which pushes undated events to the
        // end.
        if (undated1) {
            return undated2 ? 0 : 1;
        } else if (undated2) {
            return -1;
        }

        // Each index stays 0 when no duration starts at or after now, so a fully past event
        // compares by its first duration. Durations starting at now minus 1 h and now plus 2 h
        // select index 1.
        int index1 = 0;
        int index2 = 0;

        if (o1.durations != null) {
            for (int i= 0; i < o1.durations.size(); i++) {
                if (o1.durations.get(i).getStartDateTime() >= System.currentTimeMillis()) {
                    index1 = i;
                    break;
                }
            }
        }

        if (o2.durations != null) {
            for (int i= 0; i < o2.durations.size(); i++) {
                if (o2.durations.get(i).getStartDateTime() >= System.currentTimeMillis()) {
                    index2 = i;
                    break;
                }
            }
        }

        // Equal start times, or a null duration at a chosen index, fall through to 0.
        if (o1.durations.get(index1) != null
                && o2.durations.get(index2) != null
                && o1.durations.get(index1).getStartDateTime() < o2.durations.get(index2).getStartDateTime()) {
            return -1;
        } else if (o1.durations.get(index1) != null
                && o2.durations.get(index2) != null
                && o1.durations.get(index1).getStartDateTime() > o2.durations.get(index2).getStartDateTime()) {
            return 1;
        }
        return 0;
    }
}
