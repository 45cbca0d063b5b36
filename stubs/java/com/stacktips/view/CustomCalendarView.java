/*
 * Stand-in for the CustomCalendarView calendar library (com.stacktips.view), with only the members the app calls.
 */
package com.stacktips.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar built in code: a title with previous/next month buttons, a row of weekday names and a grid of
 * six weeks whose days of the shown month can be tapped. Each refresh gives every day its default look, then runs
 * the decorators on it.
 */
public class CustomCalendarView extends LinearLayout {

    private final Calendar month = Calendar.getInstance();
    private int firstDayOfWeek = month.getFirstDayOfWeek();
    private CalendarListener listener;
    private List<DayDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final TextView[] weekdays = new TextView[7];
    private final DayView[] days = new DayView[42];

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    /**
     * In this stub the attribute set only goes to LinearLayout, and every part gets fixed colours
     * set in code, unlike the library's view, which reads its own styling attributes (such as the
     * calendar's colours) from that set.
     */
    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = addRow();
        header.addView(monthButton("Previous", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#212121"));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthButton("Next", 1));
        LinearLayout names = addRow();
        for (int i = 0; i < 7; i++) {
            weekdays[i] = new TextView(context);
            weekdays[i].setGravity(Gravity.CENTER);
            weekdays[i].setTextColor(Color.parseColor("#757575"));
            names.addView(weekdays[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout week = null;
        for (int i = 0; i < days.length; i++) {
            if (i % 7 == 0) {
                week = addRow();
            }
            days[i] = new DayView(context);
            week.addView(new DayCell(context, days[i]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshCalendar(Calendar.getInstance());
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    /** Shows the month that holds the given day. */
    public void refreshCalendar(Calendar shown) {
        month.setTime(shown.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekdays[i].setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        for (DayView dayView : days) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            dayView.bind(day.getTime());
            ((DayCell) dayView.getParent()).setVisibility(inMonth ? VISIBLE : INVISIBLE);
            if (inMonth) {
                for (DayDecorator decorator : decorators) {
                    decorator.decorate(dayView);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button monthButton(String word, final int months) {
        Button button = new Button(getContext());
        button.setText(word);
        button.setOnClickListener(v -> {
            Calendar next = (Calendar) month.clone();
            next.add(Calendar.MONTH, months);
            refreshCalendar(next);
            if (listener != null) {
                listener.onMonthChanged(month.getTime());
            }
        });
        return button;
    }

    /** The cell of one day: it takes every tap on the day itself and tells the listener which day was tapped. */
    private class DayCell extends FrameLayout {

        DayCell(Context context, final DayView dayView) {
            super(context);
            addView(dayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDateSelected(dayView.getDate());
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
