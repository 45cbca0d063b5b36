/*
 * Stand-in for the CustomCalendarView calendar library (com.stacktips.view), with only the members the app calls.
 */
package com.stacktips.view.utils;

import java.util.Calendar;
import java.util.Date;

public final class CalendarUtils {

    private CalendarUtils() {
    }

    /** True when the date falls before the start of today (local time); today itself is not a past day. */
    public static boolean isPastDay(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today.getTime());
    }
}
