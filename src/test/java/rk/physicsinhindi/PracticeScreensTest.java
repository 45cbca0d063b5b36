/*
 * Robolectric tests of the practice flow: the practice choice screen, the set lists for objective
 * and one-liner questions, an objective set, and the one-liner screen. Each test starts from
 * ContentServer.sync, whose DatabaseHelper is kept so that expected texts are read from the synced
 * tables by column instead of being written into the test. Row, page, colour, text, find and the
 * dialog confirm come from QuizScreensTest, so both test classes find views and read option
 * colours the same way. A test opens a list with startList, taps a row, builds the next activity
 * from the captured intent, answers and steps through pages, and then accepts the submit dialog to
 * get the result intent.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rk.physicsinhindi.QuizScreensTest.GREEN;
import static rk.physicsinhindi.QuizScreensTest.OPTIONS;
import static rk.physicsinhindi.QuizScreensTest.RED;
import static rk.physicsinhindi.QuizScreensTest.colour;
import static rk.physicsinhindi.QuizScreensTest.find;
import static rk.physicsinhindi.QuizScreensTest.page;
import static rk.physicsinhindi.QuizScreensTest.row;
import static rk.physicsinhindi.QuizScreensTest.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test by the helper that the sync returns.
     */
    private DatabaseHelper database;

    @Before
    public void syncFromServer() throws Exception {
        database = ContentServer.sync(context);
    }

    @Test
    public void practiceChoicesOpenTheObjectiveOrTheOneLinerSets() {
        // Passes extras the way the home screen would when opening practice.
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", context.getString(R.string.home_practice));
        Activity practice = Robolectric.buildActivity(PracticeActivity.class,
                new Intent(context, PracticeActivity.class).putExtras(bundle)).setup().get();
        // The activity title comes from the categoryName extra.
        assertEquals("Practice", practice.getTitle().toString());

        // Buttons are found by their visible label, so changing the string breaks the lookup.
        find(practice.getWindow().getDecorView(), context.getString(R.string.practice_objective)).performClick();
        Intent objective = shadowOf(practice).getNextStartedActivity();
        assertEquals(PracticeSetListActivity.class.getName(), objective.getComponent().getClassName());
        // "Objective" and "Single" are the practiceType values the set list reads; categoryName
        // travels on unchanged.
        assertEquals("Objective", objective.getStringExtra("practiceType"));
        assertEquals("Practice", objective.getStringExtra("categoryName"));

        find(practice.getWindow().getDecorView(), context.getString(R.string.practice_one_liner)).performClick();
        assertEquals("Single", shadowOf(practice).getNextStartedActivity().getStringExtra("practiceType"));
    }

    @Test
    public void setListsHoldOneSetPerTenQuestionsAndOpenTheTappedSet() {
        RecyclerView objective = startList("Objective");
        // Sets are listed newest first: row 0 is "Practice Set - 5", and row r has practiceSetId r
        // + 1, so row 1 is set 4 with id 2.
        assertEquals(5, objective.getAdapter().getItemCount());
        assertEquals("Practice Set - 5", text(row(objective, 0), R.id.textViewCategory));
        row(objective, 1).performClick();
        Intent set = shadowOf((Activity) objective.getContext()).getNextStartedActivity();
        assertEquals(PracticeSetQuestionActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("Practice Set - 4", set.getStringExtra("practiceSetName"));
        assertEquals(2, set.getIntExtra("practiceSetId", 0));
        // Every set holds ten questions.
        assertEquals(10, set.getIntExtra("totalQuestions", 0));

        RecyclerView single = startList("Single");
        assertEquals("One Liner", ((Activity) single.getContext()).getTitle().toString());
        // One-liners are split into two sets, and opening one starts at its first question.
        assertEquals(2, single.getAdapter().getItemCount());
        row(single, 0).performClick();
        Intent oneLiner = shadowOf((Activity) single.getContext()).getNextStartedActivity();
        assertEquals(PracticeSingleActivity.class.getName(), oneLiner.getComponent().getClassName());
        assertEquals(1, oneLiner.getIntExtra("practiceSetId", 0));
        assertEquals(1, oneLiner.getIntExtra("startQuestion", 0));
    }

    @Test
    public void setCountingKeepsEveryFullTenAndDropsOnlyTheRemainder() {
        // Keeps only objective rows with id up to 10 and one-liner rows with id up to 19.
        database.getWritableDatabase().execSQL("DELETE FROM question_master WHERE id > 10");
        database.getWritableDatabase().execSQL("DELETE FROM single_question_master WHERE id > 19");
        // Ten rows make exactly one full set, and up to 19 one-liners still give one set, the
        // leftover part of a ten being dropped.
        assertEquals(1, startList("Objective").getAdapter().getItemCount());
        assertEquals(1, startList("Single").getAdapter().getItemCount());
    }

    @Test
    public void objectiveSetMarksAnswersBookmarksReportsSharesAndSubmitsItsCounts() {
        PracticeSetQuestionActivity set = openObjectiveSet(0);
        ViewPager pager = set.findViewById(R.id.viewPager);
        Toolbar toolbar = set.findViewById(R.id.toolbar);
        assertEquals("Practice Set - 5", set.getTitle().toString());
        // Set 5 shows question rows from id 50 down to 41, so page 0 is row 50 and page 1 is row
        // 49.
        assertEquals("1. " + column(50, "question"), text(page(pager, 0), R.id.textViewQuestion));
        // The submit menu item's title doubles as the position counter.
        assertEquals("1 / 10", toolbar.getMenu().findItem(R.id.action_submit_quiz).getTitle().toString());
        // Stepping back from the first page only shows a toast.
        set.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());

        // Page 0 answered right and page 1 wrong, which gives the 1 right, 1 wrong and 8
        // unattempted checked at the end.
        answer(set, 0, true);
        next(set);
        assertEquals("2 / 10", toolbar.getMenu().findItem(R.id.action_submit_quiz).getTitle().toString());
        answer(set, 1, false);

        // Bookmarks, reports and shares use the question_id column, not the row id.
        String questionId = column(49, "question_id");
        set.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question saved", ShadowToast.getTextOfLatestToast());
        // The bookmark list starts empty, so after removal it is empty again.
        assertTrue(database.loadMyQuestionIds().contains(questionId));
        set.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question removed", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().isEmpty());

        set.findViewById(R.id.imageViewReport).performClick();
        // Report opens a chooser; the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("I report on Question Number - " + questionId, mail.getStringExtra(Intent.EXTRA_TEXT));
        set.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the question followed by option lines that start "A). ".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(column(49, "question") + "\nA). "));

        // Nine taps from page 1 reach the last page and tap next once there; nothing else in this
        // test opens a dialog, so the one confirm accepts comes from that last tap.
        for (int i = 1; i < 10; i++) {
            next(set);
        }
        Intent result = confirm(set);
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("quiz_right_answer", -1));
        assertEquals(1, result.getIntExtra("quiz_wrong_answer", -1));
        assertEquals(8, result.getIntExtra("quiz_un_attempt_question", -1));
        // The ids travel as the List text form, in page order.
        assertEquals("[50, 49, 48, 47, 46, 45, 44, 43, 42, 41]", result.getStringExtra("quiz_question_ids"));
        // Practice sets send an empty status, unlike quiz levels.
        assertEquals("", result.getStringExtra("quiz_status"));
    }

    @Test
    public void aLockedWrongAnswerStaysWrongAndTheLastPageSubmitsTheNextTenQuestions() {
        // Row 1 is set 4, with question rows 40 down to 31.
        PracticeSetQuestionActivity set = openObjectiveSet(1);
        answer(set, 0, false);
        for (int i = 0; i < 9; i++) {
            next(set);
        }
        // On the last page the result view is shown and acts as a submit button.
        TextView submit = page((ViewPager) set.findViewById(R.id.viewPager), 9).findViewById(R.id.textViewResult);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        Intent result = confirm(set);
        assertEquals(0, result.getIntExtra("quiz_right_answer", -1));
        assertEquals(1, result.getIntExtra("quiz_wrong_answer", -1));
        // The locked wrong answer still counts as wrong, and the nine skipped pages count as
        // unattempted.
        assertEquals(9, result.getIntExtra("quiz_un_attempt_question", -1));
        assertEquals("[40, 39, 38, 37, 36, 35, 34, 33, 32, 31]", result.getStringExtra("quiz_question_ids"));
    }

    @Test
    public void oneLinerShowsEachQuestionWithItsAnswerAndStepsReportsAndShares() {
        RecyclerView list = startList("Single");
        row(list, 0).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        PracticeSingleActivity first = Robolectric.buildActivity(PracticeSingleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer letter, lowercased, picks the option column; answer "B" reads option_b.
        String answer = column("single_question_master", 20, "option_" + column("single_question_master", 20, "answer").toLowerCase());
        // One-liner set 1 starts at row 20 and the next question is row 19, so these also run from
        // the highest id down.
        assertEquals("प्रश्न 1. " + column("single_question_master", 20, "question"), text(first.getWindow().getDecorView(), R.id.textViewQuestion));
        assertEquals("उत्तर - " + answer, text(first.getWindow().getDecorView(), R.id.textViewAnswer));
        assertEquals("1 / 10", ((Toolbar) first.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_submit_quiz).getTitle().toString());

        first.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.imageViewReport).performClick();
        Intent mail = shadowOf(first).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I report on Question Number - 2020", mail.getStringExtra(Intent.EXTRA_TEXT));
        first.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(first).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("प्रश्न :- " + column("single_question_master", 20, "question") + "\nउत्तर - " + answer + "\n"));

        // Next finishes this screen and starts a new one for startQuestion 2 of the same set.
        first.findViewById(R.id.imageViewNext).performClick();
        assertTrue(first.isFinishing());
        Intent second = shadowOf(first).getNextStartedActivity();
        assertEquals(2, second.getIntExtra("startQuestion", 0));
        assertEquals(1, second.getIntExtra("practiceSetId", 0));
        Activity next = Robolectric.buildActivity(PracticeSingleActivity.class, second).setup().get();
        assertEquals("प्रश्न 2. " + column("single_question_master", 19, "question"), text(next.getWindow().getDecorView(), R.id.textViewQuestion));

        // putExtra changes the original intent; question 10 is the last of the set, so next only
        // shows a toast.
        Activity last = Robolectric.buildActivity(PracticeSingleActivity.class, intent.putExtra("startQuestion", 10)).setup().get();
        last.findViewById(R.id.imageViewNext).performClick();
        assertEquals("There is no next questions.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the set list as PracticeActivity (or, for one-liners, MainActivity) does. */
    private RecyclerView startList(String type) {
        Bundle bundle = new Bundle();
        // One-liner lists get the home_one_linear label as their category name, objective ones the
        // practice label.
        bundle.putString("categoryName", context.getString(type.equals("Single") ? R.string.home_one_linear : R.string.home_practice));
        bundle.putString("practiceType", type);
        Activity list = Robolectric.buildActivity(PracticeSetListActivity.class,
                new Intent(context, PracticeSetListActivity.class).putExtras(bundle)).setup().get();
        // Lets the list load and bind so rows have view holders.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.recycler_view);
    }

    private PracticeSetQuestionActivity openObjectiveSet(int row) {
        RecyclerView list = startList("Objective");
        row(list, row).performClick();
        // Built from the intent the row tap started, so the set gets exactly the extras the list
        // sends.
        PracticeSetQuestionActivity set = Robolectric.buildActivity(PracticeSetQuestionActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    /** Taps the right option of question i (or the next one), checks the colours, then checks a second tap is refused. */
    private void answer(PracticeSetQuestionActivity set, int i, boolean rightOne) {
        View page = page((ViewPager) set.findViewById(R.id.viewPager), i);
        // questionIds holds row ids as strings; the answer letter's place in "ABCD" is the index
        // into OPTIONS.
        int right = "ABCD".indexOf(column(Integer.parseInt(set.questionIds.get(i)), "answer"));
        // A wrong pick is the next option round the four, so right C chooses D, and right D
        // chooses A.
        int chosen = rightOne ? right : (right + 1) % 4;
        page.findViewById(OPTIONS[chosen]).performClick();
        // After any pick the right option turns green; a wrong pick also turns red.
        assertEquals(GREEN, colour(page.findViewById(OPTIONS[right])));
        if (!rightOne) {
            assertEquals(RED, colour(page.findViewById(OPTIONS[chosen])));
        }
        // A second tap, even on the right option, must be refused.
        page.findViewById(OPTIONS[right]).performClick();
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());
    }

    private static void next(Activity set) {
        set.findViewById(R.id.imageViewNext).performClick();
        // Lets the page change and counter update settle before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent confirm(Activity set) {
        // Accepts the newest dialog, which must be the submit confirmation.
        QuizScreensTest.confirm();
        // Submitting finishes the set screen and starts the result screen.
        assertTrue(set.isFinishing());
        return shadowOf(set).getNextStartedActivity();
    }

    private String column(int id, String name) {
        return column("question_master", id, name);
    }

    private String column(String table, int id, String name) {
        // Table and column names are joined into the SQL and only the id is bound; the row must
        // exist, because the moveToFirst result is not checked before getString.
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT " + name + " FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
