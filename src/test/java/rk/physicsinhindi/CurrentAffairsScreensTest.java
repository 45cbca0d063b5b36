/*
 * Robolectric tests for the current-affairs flow: the months list, one month's question list, and
 * the detail screen for a single question, all fed by the real Python server through
 * ContentServer. Each test begins with a fresh sync. It then builds activities with the same
 * extras the app passes, and waits for Volley replies with ContentServer.idleUntil. The helpers
 * chain together: months() starts the first screen, loaded() waits for its adapter and lays the
 * list out so row views exist, and tap() clicks a row and returns the Intent the screen asked to
 * start. Expected titles, counts and texts come from the server's data.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CurrentAffairsScreensTest {

    /**
     * Expected colours: GREY is the status text colour of a played question, RED is the fill of a
     * wrong answer, and GREEN is the fill of the right one.
     */
    private static final int GREY = Color.parseColor("#D7DBDD"), RED = Color.parseColor("#F1948A"),
            GREEN = Color.parseColor("#82E0AA");

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncFromTheServer() throws Exception {
        // Runs before every test, so each test starts from the server's full install data with the
        // stored category and URL.
        database = ContentServer.sync(context);
    }

    /** Started the way MainActivity.openPendingPage starts it. */
    private CurrentAffairsActivity months() {
        Intent intent = new Intent(context, CurrentAffairsActivity.class);
        intent.putExtra("title", context.getString(R.string.home_current_affairs));
        // setup() takes the activity through create, start, resume and visible, so its delayed
        // load is already queued when this returns.
        return Robolectric.buildActivity(CurrentAffairsActivity.class, intent).setup().get();
    }

    /** Lets the screen's delayed load run and waits for a new adapter (the reply), then lays the list out. */
    private static RecyclerView loaded(Activity activity, RecyclerView.Adapter old) {
        // Advancing the paused looper clock by one second fires posted-delayed work. Passing the
        // previous adapter as old makes the wait skip it, because a refresh swaps in a new
        // adapter; null accepts the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ContentServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != old);
        // Without an explicit measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null in text() and tap(). A height of 4000
        // leaves room for every row the server sends.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static TextView text(RecyclerView list, int position, int id) {
        // Works only for positions that loaded() has laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Intent tap(Activity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Pops the next started Intent, which is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent januaryIntent() {
        CurrentAffairsActivity activity = months();
        // The months are listed newest first, so position 1 is January 2025 and position 0 is
        // February 2025.
        return tap(activity, loaded(activity, null), 1);
    }

    private CurrentAffairQuestionDetailActivity question(Intent intent) {
        CurrentAffairQuestionDetailActivity activity =
                Robolectric.buildActivity(CurrentAffairQuestionDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static int fill(View view) {
        // Throws ClassCastException if the view's background is not a GradientDrawable.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void monthsLoadRefreshAndOpenTheirQuestions() {
        CurrentAffairsActivity activity = months();
        RecyclerView list = loaded(activity, null);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_view);

        assertEquals("Current Affairs", activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("February 2025", text(list, 0, R.id.textViewCategory).getText().toString());
        assertEquals("4 Questions", text(list, 0, R.id.textViewQuizStatus).getText().toString());
        assertEquals("3 Questions", text(list, 1, R.id.textViewQuizStatus).getText().toString());

        // Calling onRefresh directly starts a reload; the following loaded() waits for the adapter
        // that replaces the first.
        activity.onRefresh();
        list = loaded(activity, list.getAdapter());
        assertFalse(swipe.isRefreshing());
        // Here the share menu item starts a reload instead of sharing, which the spinner turning
        // on proves.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertTrue(swipe.isRefreshing());
        list = loaded(activity, list.getAdapter());
        assertFalse(swipe.isRefreshing());

        // Tapping January yields both the display name and the yyyy-MM form the question screen
        // queries with.
        Intent next = tap(activity, list, 1);
        assertEquals(CurrentAffairQuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("January 2025", next.getStringExtra("month_name"));
        assertEquals("2025-01", next.getStringExtra("month_string"));
    }

    @Test
    public void aMonthsQuestionsAreNumberedDatedAndMarkedPlayedWhenOpened() {
        Intent intent = januaryIntent();
        CurrentAffairQuestionsActivity activity =
                Robolectric.buildActivity(CurrentAffairQuestionsActivity.class, intent).setup().get();
        RecyclerView list = loaded(activity, null);

        assertEquals("January 2025", activity.getTitle().toString());
        // The rows are numbered counting down from the newest question: row 0 is "3." and row 2 is
        // "1.".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3. ISRO is the space agency of?", text(list, 0, R.id.textViewCategory).getText().toString());
        assertEquals("1. Isaac Newton was born on 4 January (new style) of which year?",
                text(list, 2, R.id.textViewCategory).getText().toString());
        assertEquals("2025-01-28", text(list, 0, R.id.textViewQuizStatus).getText().toString());
        // Before the question is opened, its status shows the date in a colour other than GREY.
        assertNotEquals(GREY, text(list, 0, R.id.textViewQuizStatus).getCurrentTextColor());

        Intent next = tap(activity, list, 0);
        // A tap both records question 3 as played in the database and greys its status in place,
        // without a reload.
        assertTrue(database.isCurrentAffairPlayed(3));
        assertEquals(GREY, text(list, 0, R.id.textViewQuizStatus).getCurrentTextColor());
        assertEquals(CurrentAffairQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("ca_id"));
        // q_string carries only the number prefix. In this Intent, month_string holds the month's
        // display name, not the yyyy-MM form.
        assertEquals("3. ", next.getStringExtra("q_string"));
        assertEquals("January 2025", next.getStringExtra("month_string"));

        // Opened again, the played row shows as played and the others do not, even in a reused row view.
        activity = Robolectric.buildActivity(CurrentAffairQuestionsActivity.class, intent).setup().get();
        list = loaded(activity, null);
        assertEquals(GREY, text(list, 0, R.id.textViewQuizStatus).getCurrentTextColor());
        assertNotEquals(GREY, text(list, 1, R.id.textViewQuizStatus).getCurrentTextColor());
        RecyclerView.ViewHolder played = list.findViewHolderForAdapterPosition(0);
        // Rebinding the played row's holder to an unplayed position checks that the adapter resets
        // the colour instead of leaving GREY from the earlier bind.
        list.getAdapter().onBindViewHolder(played, 1);
        assertNotEquals(GREY, ((TextView) played.itemView.findViewById(R.id.textViewQuizStatus)).getCurrentTextColor());
    }

    @Test
    public void aQuestionTakesOneAnswerAndIsSharedOrReported() {
        CurrentAffairQuestionsActivity questions =
                Robolectric.buildActivity(CurrentAffairQuestionsActivity.class, januaryIntent()).setup().get();
        // Row 0 is question 3, which is opened with the Intent its tap produced.
        CurrentAffairQuestionDetailActivity activity = question(tap(questions, loaded(questions, null), 0));
        View content = activity.findViewById(R.id.content_current_affair_question_detail);
        // The content view becomes visible only after the question has loaded.
        ContentServer.idleUntil(() -> content.getVisibility() == View.VISIBLE);

        assertEquals("January 2025", activity.getTitle().toString());
        assertEquals("3. ISRO is the space agency of?",
                ((TextView) activity.findViewById(R.id.textViewQuestion)).getText().toString());
        assertEquals("Italy", ((TextView) activity.findViewById(R.id.textViewOptionD)).getText().toString());

        // B is wrong for this question, so B turns RED and the right answer A is shown GREEN at
        // the same time.
        activity.findViewById(R.id.textViewOptionB).performClick();
        assertEquals(RED, fill(activity.findViewById(R.id.textViewOptionB)));
        assertEquals(GREEN, fill(activity.findViewById(R.id.textViewOptionA)));
        // The second tap is refused with a toast, and the first answer's colour stays.
        activity.findViewById(R.id.textViewOptionA).performClick();
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());
        assertEquals(RED, fill(activity.findViewById(R.id.textViewOptionB)));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Options are lettered "A). ", one per line after the question text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("3. ISRO is the space agency of?\nA). India\n"));
        shadowOf(activity).clickMenuItem(R.id.action_report);
        // Report starts a chooser, so the mail Intent is found inside its EXTRA_INTENT extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("- 3 (Current Affairs)"));
    }

    @Test
    public void noNetworkShowsItsDialogAndTryAgainLoads() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        CurrentAffairsActivity activity = months();
        // The connection check runs in the delayed load, so the dialog appears only after the
        // clock advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage().toString());

        // Connectivity is restored before Try Again is pressed, so the retry actually reaches the
        // server.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, loaded(activity, null).getAdapter().getItemCount());
    }

    @Test
    public void aMonthWithoutQuestionsShowsTheServersNoDataMessageWithOkOnly() {
        // Built directly with a month the server has no questions for.
        Intent intent = new Intent(context, CurrentAffairQuestionsActivity.class);
        intent.putExtra("month_name", "March 2025");
        intent.putExtra("month_string", "2025-03");
        Robolectric.buildActivity(CurrentAffairQuestionsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContentServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No questions for this month.", shadowOf(dialog).getMessage().toString());
        // The positive button is hidden, leaving OK as the only choice.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void aRefusedCategoryShowsTheServersMessageAndTryAgainLoadsTheQuestion() {
        ContentValues code = new ContentValues();
        code.put("category_code", "unknown");
        // Row 1 of category_list is the row sync() wrote. The code "unknown" makes the server
        // refuse the request.
        database.getWritableDatabase().update("category_list", code, "id = ?", new String[]{"1"});
        Intent intent = new Intent(context, CurrentAffairQuestionDetailActivity.class);
        intent.putExtra("ca_id", "5");
        intent.putExtra("q_string", "3. ");
        intent.putExtra("month_string", "February 2025");
        CurrentAffairQuestionDetailActivity activity = question(intent);
        // This screen shows a support-library AlertDialog, which ShadowAlertDialog does not track,
        // so the generic ShadowDialog is polled instead.
        ContentServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unknown category code: unknown",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        code.put("category_code", ContentServer.CATEGORY);
        // The real code is restored before Try Again, so the retry succeeds.
        database.getWritableDatabase().update("category_list", code, "id = ?", new String[]{"1"});
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentServer.idleUntil(() -> activity.findViewById(R.id.content_current_affair_question_detail)
                .getVisibility() == View.VISIBLE);
        // ca_id 5 is a February question, shown with the prefix passed in q_string.
        assertEquals("3. Galileo Galilei was born on 15 February of?",
                ((TextView) activity.findViewById(R.id.textViewQuestion)).getText().toString());
    }
}
