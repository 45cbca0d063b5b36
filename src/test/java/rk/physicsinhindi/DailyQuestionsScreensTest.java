/*
 * Robolectric tests for the daily-question screens. One is a calendar screen that shows today's
 * question and opens any day up to today. The other is a detail screen that loads one day's
 * question by date. Each test syncs fresh data from the server, starts a screen, and waits until
 * either its content is shown or an AlertDialog appears, so the same helpers serve both the
 * success cases and the failure cases. Dates are computed relative to the current day and
 * formatted like the app's extras: yyyy-MM-dd for querying and dd-MMM-yyyy for the title.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stacktips.view.DayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DailyQuestionsScreensTest {

    /**
     * Fill colours that the detail screen gives a right and a wrong answer.
     */
    private static final int RIGHT = Color.parseColor("#82E0AA"), WRONG = Color.parseColor("#F1948A");

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncFromTheServer() throws Exception {
        // Runs before every test, so edits to category_list in one test do not carry into the
        // next.
        database = ContentServer.sync(context);
    }

    @Test
    public void todaysQuestionIsShownAndShowAnswerOpensItInFull() {
        DailyQuestionsActivity screen = startDailyQuestions();
        assertEquals("Which colour of light has the longest wavelength?", text(screen, R.id.textViewQuestion));

        screen.findViewById(R.id.textViewShowAnswer).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Show Answer opens today's question, passing the date in yyyy-MM-dd form.
        assertEquals(day(new Date()), opened.getStringExtra("questionDate"));

        DailyQuestionDetailActivity detail = openDetail(opened);
        assertEquals(title(new Date()), detail.getTitle().toString());
        assertEquals("Which colour of light has the longest wavelength?", text(detail, R.id.textViewQuestion));
        assertEquals("red", text(detail, R.id.textViewOptionB));
    }

    @Test
    public void aTapOnTodayOrAPastDayOpensItsQuestionAndAFutureDayIsRefused() {
        DailyQuestionsActivity screen = startDailyQuestions();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DayView future = dayView(screen, tomorrow.getTime());
        // A future cell keeps a plain ColorDrawable in the calendar's disabled colour, and tapping
        // it only raises a toast.
        assertEquals(Color.parseColor("#f4f7f9"), ((ColorDrawable) future.getBackground()).getColor());
        tap(future);
        assertEquals("Selected date is disabled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Day 28 exists in every month, so the date is always valid. It is always in the previous
        // month, which makes dayView page back with Previous.
        lastMonth.set(Calendar.DAY_OF_MONTH, 28);
        tap(dayView(screen, lastMonth.getTime()));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(day(lastMonth.getTime()), opened.getStringExtra("questionDate"));
        assertEquals(title(lastMonth.getTime()), opened.getStringExtra("questionDateString"));

        // The calendar now shows last month, so finding today pages forward with Next.
        tap(dayView(screen, new Date()));
        assertEquals(day(new Date()), shadowOf(screen).getNextStartedActivity().getStringExtra("questionDate"));
    }

    @Test
    public void oneDaysQuestionIsAnsweredOnceSharedAndReported() {
        DailyQuestionDetailActivity screen = startDetail(1);
        assertEquals("Which quantity has the SI unit watt?", text(screen, R.id.textViewQuestion));
        // The four options are joined with spaces so one assertion checks their order.
        assertEquals("energy force power work", text(screen, R.id.textViewOptionA) + " " + text(screen, R.id.textViewOptionB)
                + " " + text(screen, R.id.textViewOptionC) + " " + text(screen, R.id.textViewOptionD));

        // For yesterday's question A is wrong and C is right, so one tap colours both.
        screen.findViewById(R.id.textViewOptionA).performClick();
        assertEquals(WRONG, background(screen, R.id.textViewOptionA));
        assertEquals(RIGHT, background(screen, R.id.textViewOptionC));
        screen.findViewById(R.id.textViewOptionC).performClick();
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());
        assertEquals(WRONG, background(screen, R.id.textViewOptionA));

        shadowOf(screen).clickMenuItem(R.id.action_share);
        String shared = shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Which quantity has the SI unit watt?\nA). energy\n"));
        shadowOf(screen).clickMenuItem(R.id.action_report);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I report on Question Number - 2 (Daily Questions)", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRightAnswerTurnsOnlyItselfGreen() {
        DailyQuestionDetailActivity screen = startDetail(3);
        screen.findViewById(R.id.textViewOptionA).performClick();
        assertEquals(RIGHT, background(screen, R.id.textViewOptionA));
        // Only the tapped option gets a GradientDrawable; an untouched option keeps its plain
        // ColorDrawable background.
        assertTrue(screen.findViewById(R.id.textViewOptionB).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void aDateWithoutAQuestionGetsTheNoQuestionsDialog() {
        // The day seven days back has no question on the server, which answers with the "No
        // Questions" message.
        startDetail(7);
        assertEquals("No Questions", message(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .getVisibility());
    }

    @Test
    public void withoutNetworkBothScreensAskToCheckTheConnection() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startDailyQuestions();
        assertEquals("Please check your internet connection.", message(ShadowDialog.getLatestDialog()));
        // Clears the first screen's dialog, so the next assertion reads the detail screen's own
        // dialog.
        ShadowDialog.reset();
        startDetail(0);
        assertEquals("Please check your internet connection.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aFailedReplyShowsItsMessageAndTryAgainLoadsTheQuestion() {
        // An unknown category makes the server refuse, and the screen shows the server's message
        // in its dialog.
        database.getWritableDatabase().execSQL("UPDATE category_list SET category_code = ? WHERE id = 1",
                new Object[] {"chemistry"});
        DailyQuestionDetailActivity screen = startDetail(2);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unknown category code: chemistry", message(failed));

        database.getWritableDatabase().execSQL("UPDATE category_list SET category_code = ? WHERE id = 1",
                new Object[] {ContentServer.CATEGORY});
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isShown requires the view and all its ancestors to be visible, so the wait ends only
        // once the loaded question is displayed.
        ContentServer.idleUntil(() -> screen.findViewById(R.id.content_daily_question_detail).isShown());
        assertEquals("Sound cannot travel through?", text(screen, R.id.textViewQuestion));
    }

    @Test
    public void anUnreachableServerGetsTheErrorDialog() {
        // Points the stored server address at a local port with no listener, so Volley's error
        // path runs instead of a server reply.
        database.getWritableDatabase().execSQL("UPDATE category_list SET wu = ? WHERE id = 1",
                new Object[] {"http://127.0.0.1:1/"});
        startDailyQuestions();
        assertEquals("An error occurred while fetching data from the server.", message(ShadowDialog.getLatestDialog()));
    }

    private DailyQuestionsActivity startDailyQuestions() {
        DailyQuestionsActivity screen = Robolectric.buildActivity(DailyQuestionsActivity.class,
                new Intent(context, DailyQuestionsActivity.class)).setup().get();
        // Also ends on a shown alert, so tests that expect a failure dialog return instead of
        // timing out.
        ContentServer.idleUntil(() -> screen.findViewById(R.id.textViewQuestion).isShown() || alertShown());
        return screen;
    }

    private DailyQuestionDetailActivity startDetail(int daysAgo) {
        Calendar date = Calendar.getInstance();
        // daysAgo is subtracted, so 0 is today and 1 is yesterday.
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Intent intent = new Intent(context, DailyQuestionDetailActivity.class);
        intent.putExtra("questionDate", day(date.getTime()));
        intent.putExtra("questionDateString", title(date.getTime()));
        return openDetail(intent);
    }

    private DailyQuestionDetailActivity openDetail(Intent intent) {
        DailyQuestionDetailActivity screen = Robolectric.buildActivity(DailyQuestionDetailActivity.class, intent)
                .setup().get();
        // Advancing the paused clock first lets the screen's delayed load start before polling
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContentServer.idleUntil(() -> screen.findViewById(R.id.content_daily_question_detail).isShown() || alertShown());
        return screen;
    }

    /** The day's cell in the calendar, moving it to the day's month first. */
    private static DayView dayView(Activity screen, Date date) {
        // Collects every DayView cell. Only cells whose parent is visible count, and the first of
        // them marks where the shown month starts. If the date is not among them, the method
        // clicks Previous when the date lies before that first day, otherwise Next, then searches
        // again until the month holding the date is on screen.
        ViewGroup calendar = screen.findViewById(R.id.calendar_view);
        List<DayView> days = new ArrayList<>();
        collect(calendar, days);
        Date first = null;
        for (DayView dayView : days) {
            if (((View) dayView.getParent()).getVisibility() == View.VISIBLE) {
                first = first == null ? dayView.getDate() : first;
                if (day(dayView.getDate()).equals(day(date))) {
                    return dayView;
                }
            }
        }
        ArrayList<View> buttons = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, a view matches when its text contains the word, ignoring
        // case. The first match is clicked.
        calendar.findViewsWithText(buttons, date.before(first) ? "Previous" : "Next", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return dayView(screen, date);
    }

    private static void collect(View view, List<DayView> days) {
        // A depth-first walk, so the cells come out in layout order.
        if (view instanceof DayView) {
            days.add((DayView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }

    /** A finger's tap on the day's cell. */
    private static void tap(DayView dayView) {
        // The touch goes to the cell's parent view rather than the DayView. A down and an up at
        // the same point 50 ms apart make a tap. The idle then runs the resulting handlers.
        View cell = (View) dayView.getParent();
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean alertShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Needs both the support AlertDialog type and a showing dialog, so a dismissed or
        // non-alert dialog does not end a wait.
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int background(Activity screen, int id) {
        return ((GradientDrawable) screen.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static String day(Date date) {
        // Default-locale yyyy-MM-dd, the form passed as questionDate and compared with each cell's
        // date in dayView.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private static String title(Date date) {
        // The dd-MMM-yyyy form used for questionDateString and the detail screen's title.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
    }
}
