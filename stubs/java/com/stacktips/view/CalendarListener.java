/*
 * Stand-in for the CustomCalendarView calendar library (com.stacktips.view), with only the members the app calls.
 */
package com.stacktips.view;

import java.util.Date;

/** Told of a tap on a day of the shown month, and of a move to another month. */
public interface CalendarListener {

    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
