/*
 * Stand-in for the CustomCalendarView calendar library (com.stacktips.view), with only the members the app calls.
 */
package com.stacktips.view;

/** Changes a day's look; the calendar calls it for each day of the month after giving the day its default look. */
public interface DayDecorator {

    void decorate(DayView dayView);
}
