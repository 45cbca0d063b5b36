/*
 * Runs the mock test flow on Robolectric: a list built from the synced questions, the timed test
 * pages, the result screen and the solutions. Expected question text and answer letters are read
 * from question_master through column(), so the asserts follow the synced data, not fixed strings.
 * startList() and startTest() open the screens as the app does. answer() then taps a right or
 * wrong option by looking up each question's answer. The page, row, text and colour helpers come
 * from QuizScreensTest.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rk.physicsinhindi.QuizScreensTest.colour;
import static rk.physicsinhindi.QuizScreensTest.page;
import static rk.physicsinhindi.QuizScreensTest.row;
import static rk.physicsinhindi.QuizScreensTest.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MockTestScreensTest {

    /**
     * OTHER is the fill of each option that isn't the current choice.
     */
    private static final int CHOSEN = Color.parseColor("#5DADE2"), OTHER = Color.parseColor("#D7DBDD");
    private static final int[] OPTIONS = {R.id.textViewOptionA, R.id.textViewOptionB, R.id.textViewOptionC, R.id.textViewOptionD};

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncFromServer() throws Exception {
        // A fresh sync per test, so answers and state from one test don't leak into another.
        database = ContentServer.sync(context);
    }

    @Test
    public void listHasOneTestPerFullTwentyQuestionsAndTappingOneOpensItsBlock() {
        RecyclerView list = startList().findViewById(R.id.recycler_view);

        // One test per complete block of twenty: 50 questions / 20 = 2 rows, and the 10 left over
        // get no row.
        assertEquals(database.countQuestions() / 20, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemCount());
        // The newest block is listed first, so "Mock Test - 2" is row 0.
        assertEquals("Mock Test - 2", text(row(list, 0), R.id.textViewCategory));
        assertEquals("20 प्रश्न", text(row(list, 0), R.id.textViewCategoryQuestions));
        assertEquals("Mock Test - 1", text(row(list, 1), R.id.textViewCategory));

        row(list, 1).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MockTestPageActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1, "Mock Test - 1", sends mockTestId 2 along with its name and its question count.
        assertEquals(2, intent.getIntExtra("mockTestId", 0));
        assertEquals("Mock Test - 1", intent.getStringExtra("mockTestName"));
        assertEquals(20, intent.getIntExtra("totalQuestions", 0));
        MockTestPageActivity test = Robolectric.buildActivity(MockTestPageActivity.class, intent).setup().get();
        ViewPager pager = test.findViewById(R.id.viewPager);
        assertEquals(20, pager.getAdapter().getCount());
        // This block runs from question id 30 on page 1 down to id 11 on page 20.
        assertEquals("1. " + column("30", "question"), text(page(pager, 0), R.id.textViewQuestion));
        assertEquals("20. " + column("11", "question"), text(page(pager, 19), R.id.textViewQuestion));
    }

    @Test
    public void takingATestMarksChoicesCountsDownAndSubmitsToTheResultAndItsSolutions() {
        MockTestPageActivity test = startTest();
        ViewPager pager = test.findViewById(R.id.viewPager);
        TextView counter = test.findViewById(R.id.textViewCurrentQuestion);
        assertEquals("1 / 20", counter.getText().toString());
        assertEquals("1. " + column("50", "question"), text(page(pager, 0), R.id.textViewQuestion));
        // The countdown starts at 14:59, and 65 s later it reads 13:54.
        assertEquals("Time Left 14:59", test.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("Time Left 13:54", test.getTitle().toString());

        test.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());
        // The answer column holds a letter, and its position in "ABCD" is the right option's
        // index. Any other value gives -1.
        int right = "ABCD".indexOf(column("50", "answer"));
        // Tapping a wrong option first and then the right one shows that only the last choice
        // stays CHOSEN.
        page(pager, 0).findViewById(OPTIONS[(right + 1) % 4]).performClick();
        page(pager, 0).findViewById(OPTIONS[right]).performClick();
        for (int o = 0; o < 4; o++) {
            assertEquals(o == right ? CHOSEN : OTHER, colour(page(pager, 0).findViewById(OPTIONS[o])));
        }
        test.findViewById(R.id.imageViewNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 20", counter.getText().toString());
        // Question 2 gets a wrong answer, so the totals below are 1 right, 1 wrong and 20 - 2 = 18
        // unattempted.
        answer(test, 1, false);
        test.findViewById(R.id.imageViewPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 20", counter.getText().toString());

        // Submitting from the menu waits for confirmation before starting anything.
        shadowOf(test).clickMenuItem(R.id.action_submit_quiz);
        assertNull(shadowOf(test).getNextStartedActivity());
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(test).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), intent.getComponent().getClassName());
        // A normal submission sends an empty quiz_status.
        assertEquals("", intent.getStringExtra("quiz_status"));
        assertEquals(1, intent.getIntExtra("quiz_right_answer", -1));
        assertEquals(1, intent.getIntExtra("quiz_wrong_answer", -1));
        assertEquals(18, intent.getIntExtra("quiz_un_attempt_question", -1));

        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
        assertEquals("1", text(result.getWindow().getDecorView(), R.id.textViewCorrect));
        assertEquals("18", text(result.getWindow().getDecorView(), R.id.textViewSkipped));
        ArrayList<View> buttons = new ArrayList<>();
        result.getWindow().getDecorView().findViewsWithText(buttons, context.getString(R.string.quiz_view_solution), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The solution screen opens from the intent the result screen started.
        QuizSolutionActivity solution = Robolectric.buildActivity(QuizSolutionActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager solutions = solution.findViewById(R.id.viewPager);
        TextView status = solution.findViewById(R.id.textViewQuestionStatus);
        assertEquals(20, solutions.getAdapter().getCount());
        assertEquals("1. " + column("50", "question"), text(page(solutions, 0), R.id.textViewQuestion));
        assertEquals("20. " + column("31", "question"), text(page(solutions, 19), R.id.textViewQuestion));
        assertEquals("Correct", status.getText().toString());
        // The status line follows the pager's current page: question 2 was answered wrong and
        // question 3 left alone.
        solutions.setCurrentItem(1);
        assertEquals("Incorrect", status.getText().toString());
        solutions.setCurrentItem(2);
        assertEquals("Not attempted", status.getText().toString());
    }

    @Test
    public void scoringCountsTheLastChoiceRightOrWrongAndTheRestAsSkippedFromTheLastPage() {
        MockTestPageActivity test = startTest();
        ViewPager pager = test.findViewById(R.id.viewPager);
        // Questions 0-2 and 6-8 get the right option and 3-5 a wrong one.
        for (int i = 0; i < 9; i++) {
            answer(test, i, i < 3 || i >= 6);
        }
        // Question 3 is changed to right and question 6 to wrong. Only the last choice counts:
        // right 0,1,2,3,7,8 = 6, wrong 4,5,6 = 3, skipped 20 - 9 = 11.
        answer(test, 3, true);
        answer(test, 6, false);
        pager.setCurrentItem(19);
        // The submit text view with id textViewResult appears only on the last page.
        TextView submit = page(pager, 19).findViewById(R.id.textViewResult);
        assertEquals(View.GONE, page(pager, 18).findViewById(R.id.textViewResult).getVisibility());
        assertEquals(View.VISIBLE, submit.getVisibility());

        // Declining the confirmation leaves the test open and starts nothing.
        submit.performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(test).getNextStartedActivity());
        assertFalse(test.isFinishing());
        // "Next" on the last page also asks for confirmation.
        test.findViewById(R.id.imageViewNext).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(test).getNextStartedActivity();
        assertTrue(test.isFinishing());
        assertEquals(6, intent.getIntExtra("quiz_right_answer", -1));
        assertEquals(3, intent.getIntExtra("quiz_wrong_answer", -1));
        assertEquals(11, intent.getIntExtra("quiz_un_attempt_question", -1));
        // This test uses the newest block, ids 50 down to 31, in page order.
        assertEquals("[50, 49, 48, 47, 46, 45, 44, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 31]",
                intent.getStringExtra("quiz_question_ids"));
        // The eleven untouched questions, 10 to 20, are each sent as "S".
        assertTrue(intent.getStringExtra("quiz_given_answers").endsWith(", S, S, S, S, S, S, S, S, S, S, S]"));
    }

    @Test
    public void theEndOfTheTimeSubmitsWithoutAsking() {
        MockTestPageActivity test = startTest();
        answer(test, 0, true);
        // The full 15 minutes submits without a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

        Intent intent = shadowOf(test).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), intent.getComponent().getClassName());
        // Only question 1 was answered, and correctly: 1 right and 19 unattempted.
        assertEquals(1, intent.getIntExtra("quiz_right_answer", -1));
        assertEquals(19, intent.getIntExtra("quiz_un_attempt_question", -1));
        // The time-out starts the result screen exactly once.
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void leavingAsksFirstAndAConfirmedExitSubmitsNothingLater() {
        MockTestPageActivity test = startTest();
        test.onBackPressed();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(test.isFinishing());

        // The toolbar's home item asks the same exit question that back does.
        shadowOf(test).clickMenuItem(android.R.id.home);
        assertEquals("Are you sure you want to exit?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
        // After a confirmed exit, running out the clock must not submit anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void aTestClosedWithoutExitOrSubmitIsNotSubmittedWhenItsTimeRunsOut() {
        Activity list = startList();
        row((RecyclerView) list.findViewById(R.id.recycler_view), 0).performClick();
        ActivityController<MockTestPageActivity> test = Robolectric.buildActivity(MockTestPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Destroyed through the lifecycle with no exit dialog at all.
        test.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        // 16 minutes is past the 15-minute countdown. Still nothing may start.
        assertNull(shadowOf(test.get()).getNextStartedActivity());
    }

    /** Opens the list as MainActivity.practiceTest does: no extras. */
    private Activity startList() {
        Activity list = Robolectric.buildActivity(MockTestListActivity.class,
                new Intent(context, MockTestListActivity.class)).setup().get();
        // Drains the list's pending main-thread work so its rows exist before a caller taps one.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps the list's first row (the newest twenty questions) and opens that test. */
    private MockTestPageActivity startTest() {
        Activity list = startList();
        row((RecyclerView) list.findViewById(R.id.recycler_view), 0).performClick();
        MockTestPageActivity test = Robolectric.buildActivity(MockTestPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Lets the page activity's posted work run before the test reads its pager or counter.
        shadowOf(Looper.getMainLooper()).idle();
        return test;
    }

    /** Goes to question i and taps its right option or the next one. */
    private void answer(MockTestPageActivity test, int i, boolean rightOne) {
        ViewPager pager = test.findViewById(R.id.viewPager);
        pager.setCurrentItem(i);
        // questionIds gives the id of the question on page i, and its answer letter picks the
        // right option.
        int right = "ABCD".indexOf(column(test.questionIds.get(i), "answer"));
        // A wrong answer is the option after the right one, wrapping D around to A. An answer that
        // isn't A-D makes right -1, so a right tap would index out of range.
        page(pager, i).findViewById(OPTIONS[rightOne ? right : (right + 1) % 4]).performClick();
    }

    /**
     * Presses the given button on the latest AlertDialog and drains the looper so the result of
     * the press has happened.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String column(String id, String name) {
        // The id is bound as a parameter, but the column name is pasted into the SQL text. The
        // cursor closes when the block exits.
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT " + name + " FROM question_master WHERE id = ?", new String[]{id})) {
            // Assumes the id exists. With no row, moveToFirst is false and getString fails.
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
