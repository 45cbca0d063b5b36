/*
 * Stand-in for the CustomCalendarView calendar library (com.stacktips.view), with only the members the app calls.
 */
package com.stacktips.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.Calendar;
import java.util.Date;

/** One day of the calendar's grid: shows the day of the month of the date bound to it. */
public class DayView extends android.widget.TextView {

    private Date date;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    public Date getDate() {
        return date;
    }

    /** Binds the date and gives the day its default look: white, today in bold blue, other days dark. */
    void bind(Date date) {
        this.date = date;
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar now = Calendar.getInstance();
        boolean today = day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        setBackgroundColor(Color.WHITE);
        setTextColor(today ? Color.parseColor("#1565C0") : Color.parseColor("#212121"));
        setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
    }
}
