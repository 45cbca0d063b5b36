/*
 * Drives the daily quiz screens end to end on Robolectric: the quiz list, the timed question
 * pages, the result screen and the solutions. Each test starts from a database synced through
 * ContentServer. It steps the main looper, and where a result arrives later it hands
 * ContentServer.idleUntil the condition to wait for. The helpers chain together. loaded() waits
 * for the list's reply and lays the list out so rows exist. startQuiz() opens quiz 1 from that
 * list. play() answers it and returns the intent that opens the result, which the result and
 * solution tests reuse.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyQuizScreensTest {

    /**
     * Background fills the option views are expected to carry: CHOSEN for the picked option while
     * answering and OFF for the rest. In solutions, GREEN marks the right option and RED a wrong
     * given one, as the colour asserts below show.
     */
    private static final int CHOSEN = Color.parseColor("#5DADE2"), OFF = Color.parseColor("#D7DBDD"),
            GREEN = Color.parseColor("#82E0AA"), RED = Color.parseColor("#F1948A");
    /**
     * Indexed by option letter minus 'A', so 'A' maps to index 0 and 'D' to index 3.
     */
    private static final int[] OPTIONS = {R.id.textViewOptionA, R.id.textViewOptionB, R.id.textViewOptionC, R.id.textViewOptionD};

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncFromTheServer() throws Exception {
        // Re-synced before every test, so rows a test changes (played flags, category code) don't
        // carry over to the next test.
        database = ContentServer.sync(context);
    }

    @Test
    public void quizListShowsTheQuizzesMarksPlayedOnesAndOpensOne() {
        DailyQuizActivity activity = Robolectric.buildActivity(DailyQuizActivity.class).setup().get();
        // Passing null accepts the first adapter the list gets.
        RecyclerView list = loaded(activity, null);

        assertEquals("Daily Quiz", activity.getTitle().toString());
        // The list holds two quizzes. Row 0 is the Light quiz with 4 questions and row 1 is quiz
        // 1, "SI Units", with 5 questions.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("दैनिक क्विज़: प्रकाश (Light)", text(row(list, 0), R.id.textViewCategory));
        assertEquals("4 Questions", text(row(list, 0), R.id.textViewCategoryQuestions));
        assertEquals("5 Questions", text(row(list, 1), R.id.textViewCategoryQuestions));
        assertEquals("Not played yet", text(row(list, 1), R.id.textViewQuizStatus));

        // Tapping a row both starts the page activity and records the quiz as played. The row's
        // status text flips at once, without a reload.
        row(list, 1).performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyQuizPageActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getExtras().getInt("mockTestId"));
        assertEquals("Daily Quiz: SI Units", quiz.getStringExtra("mockTestName"));
        assertTrue(database.isDailyQuizPlayed(1));
        assertEquals("Played", text(row(list, 1), R.id.textViewQuizStatus));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_view);
        // The menu item with id action_share shows the swipe indicator and reloads the list.
        // Passing the old adapter makes loaded() wait for the new one.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertTrue(swipe.isRefreshing());
        list = loaded(activity, list.getAdapter());
        // A second reload through onRefresh shows that the played flag comes back from the
        // database. Row 1 stays "Played", row 0 stays unplayed, and the indicator is cleared.
        activity.onRefresh();
        list = loaded(activity, list.getAdapter());
        assertEquals("Not played yet", text(row(list, 0), R.id.textViewQuizStatus));
        assertEquals("Played", text(row(list, 1), R.id.textViewQuizStatus));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aQuizPagesThroughItsQuestionsScoresTheAnswersAndOpensTheResult() {
        // Key A, B, C, D, A against taps A, A, none, D, and B then A gives 3 right, 1 wrong and 1
        // skipped.
        Intent result = play();

        assertEquals(DailyQuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("quiz_right_answer", -1));
        assertEquals(1, result.getIntExtra("quiz_wrong_answer", -1));
        assertEquals(1, result.getIntExtra("quiz_un_attempt_question", -1));
        assertEquals("[1, 2, 3, 4, 5]", result.getStringExtra("quiz_question_ids"));
        // The skipped third question is sent as "S". The fifth holds only the last tap, A.
        assertEquals("[A, A, S, D, A]", result.getStringExtra("quiz_given_answers"));
    }

    @Test
    public void whenTheTimeRunsOutTheQuizIsSubmittedAsItStands() {
        DailyQuizPageActivity quiz = startQuiz();
        // startQuiz already idled 1 s, so about 126 s of the countdown have passed here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        // The title now shows between 07:50 and 07:59 left.
        assertTrue(quiz.getTitle().toString().startsWith("Time Left 07:5"));
        page(quiz.questionPager, 0).findViewById(R.id.textViewOptionA).performClick();

        // 480 s more is past the roughly 475 s the title showed as left, so the countdown runs out
        // and submits on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(480));
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(1, result.getIntExtra("quiz_right_answer", -1));
        // Only the first question's A was tapped, and it matches key A: 1 right and 4 unattempted.
        assertEquals(4, result.getIntExtra("quiz_un_attempt_question", -1));
        // Time-out submission also finishes the quiz screen.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aQuizClosedWithoutBackOrSubmitIsNotSubmittedWhenItsTimeRunsOut() {
        DailyQuizActivity list = Robolectric.buildActivity(DailyQuizActivity.class).setup().get();
        row(loaded(list, null), 1).performClick();
        // Kept as a controller so the test can drive the lifecycle down to destroy.
        ActivityController<DailyQuizPageActivity> quiz = Robolectric.buildActivity(DailyQuizPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContentServer.idleUntil(() -> quiz.get().dataLoaded);
        // Destroyed with no back press and no submit dialog.
        quiz.pause().stop().destroy();

        // 11 minutes is well past the quiz's countdown. Yet nothing may be started from the
        // destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(shadowOf(quiz.get()).getNextStartedActivity());
    }

    @Test
    public void resultShowsTheCountsTheirPieAndSharesOrOpensTheSolutions() {
        Intent intent = play();
        DailyQuizResultActivity result = Robolectric.buildActivity(DailyQuizResultActivity.class, intent).setup().get();

        View screen = result.getWindow().getDecorView();
        // The counts 3 right, 1 wrong and 1 skipped come from the play() intent extras.
        assertEquals("3 1 1", text(screen, R.id.textViewCorrect) + " " + text(screen, R.id.textViewIncorrect)
                + " " + text(screen, R.id.textViewSkipped));
        assertEquals(View.GONE, result.findViewById(R.id.textViewQuizMessage).getVisibility());
        // Gives the chart time to finish its delayed drawing before its labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final List<String> labels = new ArrayList<>();
        // A Canvas whose drawText only records the text collects the chart's slice labels without
        // rendering anything.
        result.findViewById(R.id.chart1).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // Each slice is its share of 5 questions: 3/5 = 60 % and 1/5 = 20 % twice.
        assertEquals(Arrays.asList("60.0 %", "20.0 %", "20.0 %"), labels);

        // Clicked by the button's visible text, as a user finds it.
        click(result, R.string.quiz_share);
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=rk.physicsinhindi"));
        // The solution screen gets the same given answers the result screen received.
        click(result, R.string.quiz_view_solution);
        Intent solution = shadowOf(result).getNextStartedActivity();
        assertEquals(DailyQuizSolutionActivity.class.getName(), solution.getComponent().getClassName());
        assertEquals("[A, A, S, D, A]", solution.getStringExtra("quiz_given_answers"));
    }

    @Test
    public void solutionsShowTheGivenAndRightAnswersWithExplanationsAndReportOrShareThem() {
        DailyQuizResultActivity result = Robolectric.buildActivity(DailyQuizResultActivity.class, play()).setup().get();
        click(result, R.string.quiz_view_solution);
        DailyQuizSolutionActivity solution = Robolectric.buildActivity(DailyQuizSolutionActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The solution screen loads its questions asynchronously; its viewPager field is set only
        // once the data is in.
        ContentServer.idleUntil(() -> solution.viewPager != null);
        // Runs pending main-thread work so the pager's pages are attached before page() searches
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = solution.findViewById(R.id.viewPager);
        TextView status = solution.findViewById(R.id.textViewQuestionStatus);
        Toolbar toolbar = solution.findViewById(R.id.toolbar);

        // The position counter is shown as the title of the menu item with id action_submit_quiz.
        assertEquals("1 / 5", toolbar.getMenu().findItem(R.id.action_submit_quiz).getTitle().toString());
        assertEquals("Correct", status.getText().toString());
        assertEquals("Explanation : The metre.", text(page(pager, 0), R.id.textViewSolution));
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.textViewSolution).getVisibility());
        // On the first page, "previous" only shows a toast.
        solution.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());

        solution.findViewById(R.id.imageViewNext).performClick();
        assertEquals("2 / 5", toolbar.getMenu().findItem(R.id.action_submit_quiz).getTitle().toString());
        assertEquals("Incorrect", status.getText().toString());
        // Question 2 has key B and the given answer A. The right option is green and the given
        // wrong one red.
        assertEquals(GREEN, fill(page(pager, 1).findViewById(R.id.textViewOptionB)));
        assertEquals(RED, fill(page(pager, 1).findViewById(R.id.textViewOptionA)));
        solution.findViewById(R.id.imageViewNext).performClick();
        // The skipped third question shows only its right option, C, in green.
        assertEquals("Not attempted", status.getText().toString());
        assertEquals(GREEN, fill(page(pager, 2).findViewById(R.id.textViewOptionC)));
        assertEquals(View.GONE, solution.findViewById(R.id.imageViewBookmark).getVisibility());

        solution.findViewById(R.id.imageViewReport).performClick();
        // Report and share start a wrapping intent. The real request sits in its EXTRA_INTENT.
        Intent mail = shadowOf(solution).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail text names question 3, the page currently shown.
        assertEquals("I report on Question Number - 3 (Daily Quiz)", mail.getStringExtra(Intent.EXTRA_TEXT));
        solution.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(solution).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("SI unit of time?\nA). minute\n"));
        // Jumps to the last of the 5 pages, where "next" only shows a toast.
        pager.setCurrentItem(4);
        solution.findViewById(R.id.imageViewNext).performClick();
        assertEquals("There is no next questions.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void solutionsOpenedWithoutGivenAnswersShowEveryQuestionNotAttempted() {
        // Only question ids are supplied, no "quiz_given_answers" extra.
        DailyQuizSolutionActivity solution = Robolectric.buildActivity(DailyQuizSolutionActivity.class,
                new Intent(context, DailyQuizSolutionActivity.class).putExtra("quiz_question_ids", "[1, 2, 3, 4, 5]")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContentServer.idleUntil(() -> solution.viewPager != null);

        TextView status = solution.findViewById(R.id.textViewQuestionStatus);
        // With no given answers, each page is treated as unanswered, the first and the next alike.
        assertEquals("Not attempted", status.getText().toString());
        solution.findViewById(R.id.imageViewNext).performClick();
        assertEquals("Not attempted", status.getText().toString());
    }

    @Test
    public void listWithoutNetworkShowsItsDialogAndTryAgainLoads() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the list show its connection dialog instead of loading.
        shadowOf(manager).setActiveNetworkInfo(null);
        DailyQuizActivity activity = Robolectric.buildActivity(DailyQuizActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage().toString());

        // Connectivity is restored before "try again" is pressed, so the retry's load succeeds.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, loaded(activity, null).getAdapter().getItemCount());
    }

    @Test
    public void aRefusedCategoryShowsTheServersMessageAndTryAgainLoadsTheList() {
        // Changes the stored category code so the server refuses the list request.
        setCategory("unknown");
        DailyQuizActivity activity = Robolectric.buildActivity(DailyQuizActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refusal comes back asynchronously, so the test waits until a dialog exists.
        ContentServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server's own message text.
        assertEquals("Unknown category code: unknown", shadowOf(dialog).getMessage().toString());

        // The valid code is restored before retrying, so the same dialog's positive button now
        // loads both quizzes.
        setCategory(ContentServer.CATEGORY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, loaded(activity, null).getAdapter().getItemCount());
    }

    @Test
    public void anUnknownQuizShowsTheServersNoDataMessage() {
        // Quiz id 99 is not one the server knows, so the page activity gets the server's "no data"
        // reply.
        Intent intent = new Intent(context, DailyQuizPageActivity.class).putExtra("mockTestId", 99).putExtra("mockTestName", "?");
        Robolectric.buildActivity(DailyQuizPageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only an AlertDialog counts here, because another kind of dialog may be the latest one
        // before the reply.
        ContentServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No such quiz.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private void setCategory(String code) {
        ContentValues values = new ContentValues();
        values.put("category_code", code);
        // A null where clause updates every row of category_list, not just one.
        database.getWritableDatabase().update("category_list", values, null, null);
    }

    /** Opens quiz 1 from the list (started as MainActivity does, with no extras) and waits for its questions. */
    private DailyQuizPageActivity startQuiz() {
        // Same path as the list test. Row 1 is quiz 1, the five-question SI Units quiz.
        DailyQuizActivity list = Robolectric.buildActivity(DailyQuizActivity.class).setup().get();
        row(loaded(list, null), 1).performClick();
        DailyQuizPageActivity quiz = Robolectric.buildActivity(DailyQuizPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The title shows the quiz name before the questions load and switches to the countdown
        // afterwards, as play() checks.
        assertEquals("Daily Quiz: SI Units", quiz.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContentServer.idleUntil(() -> quiz.dataLoaded);
        // Drains work posted by the load so the question pages exist before callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return quiz;
    }

    /** Plays quiz 1 (key A, B, C, D, A): right, wrong, skipped, right, changed to right; submits from the last page. */
    private Intent play() {
        DailyQuizPageActivity quiz = startQuiz();
        TextView counter = quiz.findViewById(R.id.textViewCurrentQuestion);
        assertTrue(quiz.getTitle().toString().startsWith("Time Left "));
        quiz.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());
        // One string per question: each letter is an option tapped in that order, and an empty
        // string means the question is skipped.
        String[] taps = {"A", "A", "", "D", "BA"};
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + " / 5", counter.getText().toString());
            View page = page(quiz.questionPager, i);
            // 'A' minus 'A' is 0, so a letter maps straight into OPTIONS.
            for (char option : taps[i].toCharArray()) {
                page.findViewById(OPTIONS[option - 'A']).performClick();
            }
            // Skipped pages have no colours to check. Otherwise only the last tapped option is
            // CHOSEN and the rest OFF, so "BA" shows that a later tap replaces an earlier one.
            for (int o = 0; o < 4 && !taps[i].isEmpty(); o++) {
                int last = taps[i].charAt(taps[i].length() - 1) - 'A';
                assertEquals(o == last ? CHOSEN : OFF, fill(page.findViewById(OPTIONS[o])));
            }
            // On the last page, "next" opens the submit confirmation instead of moving on.
            quiz.findViewById(R.id.imageViewNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The confirm dialog is the latest dialog after the fifth "next".
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to submit the test ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started until the confirmation is accepted.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(quiz).getNextStartedActivity();
    }

    /** Lets the list's delayed load run and waits for a new adapter (the reply), then lays the list out. */
    private static RecyclerView loaded(Activity activity, RecyclerView.Adapter old) {
        // Lets the list's one-second delayed request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for an adapter, and when old is given, for one other than it, so a reload's reply
        // is not mistaken for the earlier one.
        ContentServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != old);
        // A RecyclerView creates view holders only when laid out. Without this,
        // findViewHolderForAdapterPosition would return null. The 4000-pixel height leaves room
        // for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Returns the row's inner layout with id layoutCategory, the view tests click and read
        // text from.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutCategory);
    }

    private static View page(ViewPager pager, int i) {
        // Pages are found by the "n. " prefix of their question text instead of by child order.
        // Only pages the pager has attached can be found.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (text(pager.getChildAt(c), R.id.textViewQuestion).startsWith((i + 1) + ". ")) {
                return pager.getChildAt(c);
            }
        }
        // Fails the test when the wanted page isn't attached.
        throw new AssertionError("no page " + i);
    }

    /** Clicks the button showing the text, as a user does. */
    private static void click(Activity activity, int text) {
        // Collects every view in the window whose text matches the string resource.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match. With no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int fill(View option) {
        // Reads the default colour of the option's GradientDrawable background. An option with any
        // other background type makes the cast fail.
        return ((GradientDrawable) option.getBackground()).getColor().getDefaultColor();
    }
}
