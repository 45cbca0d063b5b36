/*
 * Robolectric tests of the level quiz: which levels the list unlocks, playing and scoring a level,
 * leaving before the end, a destroyed quiz whose timer runs out, the result screen with its pie
 * chart, and the solutions screen. Each test starts from ContentServer.sync and keeps its
 * DatabaseHelper to seed scores, check saved levels and bookmarks, and read answers by column.
 * playLevel carries most tests: it opens the level list, taps a level, builds QuizPageActivity
 * from the captured intent, answers a given number right and wrong, submits from the menu, accepts
 * the dialog and returns the result intent. The static helpers and colour constants are shared
 * with PracticeScreensTest.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizScreensTest {

    /**
     * Option background colours for the right answer and a wrong pick, compared with colour().
     */
    static final int GREEN = Color.parseColor("#82E0AA"), RED = Color.parseColor("#F1948A");
    /**
     * Indexed by the answer letter's place in "ABCD".
     */
    static final int[] OPTIONS = {R.id.textViewOptionA, R.id.textViewOptionB, R.id.textViewOptionC, R.id.textViewOptionD};

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncFromServer() throws Exception {
        database = ContentServer.sync(context);
    }

    @Test
    public void levelListOpensOneLevelPastThosePassedAndLocksTheRest() {
        // Two saved scores stand for two passed levels, so level 3 opens and level 4 stays locked.
        database.saveQuizLevelScore(20);
        database.saveQuizLevelScore(18);
        Activity levels = startLevels();
        RecyclerView list = levels.findViewById(R.id.recycler_view);

        assertEquals("Choose Level", levels.getTitle().toString());
        // The list always shows 30 levels, labelled from 1.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("लेवल 4", text(row(list, 3), R.id.textViewCategory));
        row(list, 3).performClick();
        assertEquals("You have not unlocked this level.", ShadowToast.getTextOfLatestToast());
        // A locked row shows a toast and starts nothing.
        assertNull(shadowOf(levels).getNextStartedActivity());

        row(list, 2).performClick();
        Intent quiz = shadowOf(levels).getNextStartedActivity();
        assertEquals(QuizPageActivity.class.getName(), quiz.getComponent().getClassName());
        // quiz_level is 1-based: row 2 opens level 3.
        assertEquals(3, quiz.getIntExtra("quiz_level", 0));
        assertEquals("Game Level - 3", quiz.getStringExtra("quiz_title"));
    }

    @Test
    public void passingALevelScoresItSavesThePointsAndOpensTheNextLevel() {
        // Six right, two wrong and, of ten, two left unanswered.
        Intent result = playLevel(1, 6, 2);

        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(6, result.getIntExtra("quiz_right_answer", -1));
        assertEquals(2, result.getIntExtra("quiz_wrong_answer", -1));
        assertEquals(2, result.getIntExtra("quiz_un_attempt_question", -1));
        assertEquals("Success! You have unlocked the next level", result.getStringExtra("quiz_status"));
        // A pass saves exactly one entry for the level.
        assertEquals(Arrays.asList("16"), database.loadQuizLevels());

        // After passing level 1, row 1 opens level 2.
        RecyclerView list = startLevels().findViewById(R.id.recycler_view);
        row(list, 1).performClick();
        assertEquals(2, shadowOf((Activity) list.getContext()).getNextStartedActivity().getIntExtra("quiz_level", 0));
    }

    @Test
    public void fourRightFailTheLevelAndSaveNothingWhileFivePass() {
        // Four right is a fail and saves nothing, while five right passes and saves an entry.
        Intent fail = playLevel(1, 4, 6);
        assertEquals("Level 1 not completed please try again", fail.getStringExtra("quiz_status"));
        assertEquals(0, database.loadQuizLevels().size());

        playLevel(1, 5, 0);
        assertEquals(Arrays.asList("15"), database.loadQuizLevels());
    }

    @Test
    public void leavingAQuizAfterConfirmingSubmitsAndSavesNothing() {
        QuizPageActivity quiz = startQuiz(1);
        answer(quiz, 0, true);
        // Back asks for confirmation; accepting it finishes the quiz without a result screen or a
        // saved score.
        quiz.onBackPressed();
        confirm();

        assertTrue(quiz.isFinishing());
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertEquals(0, database.loadQuizLevels().size());
    }

    @Test
    public void aQuizClosedWithoutSubmitOrExitIsNotScoredWhenItsTimeRunsOut() {
        Activity levels = startLevels();
        row((RecyclerView) levels.findViewById(R.id.recycler_view), 0).performClick();
        ActivityController<QuizPageActivity> quiz = Robolectric.buildActivity(QuizPageActivity.class,
                shadowOf(levels).getNextStartedActivity()).setup();
        // The quiz is destroyed without submitting or confirming an exit.
        quiz.pause().stop().destroy();

        // Moving the main looper clock eleven minutes runs any delayed callbacks; none may start a
        // result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(shadowOf(quiz.get()).getNextStartedActivity());
    }

    @Test
    public void resultShowsTheCountsTheirPieAndSharesOrOpensTheSolutions() {
        Intent intent = playLevel(1, 6, 2);
        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();

        assertEquals("6", text(result.getWindow().getDecorView(), R.id.textViewCorrect));
        assertEquals("2", text(result.getWindow().getDecorView(), R.id.textViewIncorrect));
        assertEquals("2", text(result.getWindow().getDecorView(), R.id.textViewSkipped));
        TextView message = result.findViewById(R.id.textViewQuizMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Success! You have unlocked the next level", message.getText().toString());

        // Lets delayed work on the main looper run before the chart is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final List<String> labels = new ArrayList<>();
        final List<Integer> colours = new ArrayList<>();
        final float[] sweep = {0};
        // A Canvas subclass that records labels and arc colours and sweeps instead of drawing.
        result.findViewById(R.id.chart1).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweepAngle, boolean useCenter, Paint paint) {
                colours.add(paint.getColor());
                sweep[0] += sweepAngle;
            }
        });
        // Slices are shares of ten questions: 6 right gives 60.0 %, 2 wrong and 2 skipped give
        // 20.0 % each.
        assertEquals(Arrays.asList("60.0 %", "20.0 %", "20.0 %"), labels);
        assertEquals(Arrays.asList(Color.parseColor("#7DCEA0"), RED, Color.parseColor("#F7DC6F")), colours);
        // The arcs together must make a full circle.
        assertEquals(360f, sweep[0], 0.01f);

        find(result.getWindow().getDecorView(), context.getString(R.string.quiz_share)).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.share_app) + "http://play.google.com/store/apps/details?id=rk.physicsinhindi",
                share.getStringExtra(Intent.EXTRA_TEXT));

        find(result.getWindow().getDecorView(), context.getString(R.string.quiz_view_solution)).performClick();
        Intent solution = shadowOf(result).getNextStartedActivity();
        assertEquals(QuizSolutionActivity.class.getName(), solution.getComponent().getClassName());
        // The result screen passes the question ids and given answers on to the solutions
        // unchanged.
        assertEquals(intent.getStringExtra("quiz_question_ids"), solution.getStringExtra("quiz_question_ids"));
        assertEquals(intent.getStringExtra("quiz_given_answers"), solution.getStringExtra("quiz_given_answers"));
    }

    @Test
    public void solutionsShowEachAnswerAndExplanationAndBookmarkReportAndShareIt() {
        Intent intent = playLevel(1, 6, 2);
        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
        find(result.getWindow().getDecorView(), context.getString(R.string.quiz_view_solution)).performClick();
        QuizSolutionActivity solution = Robolectric.buildActivity(QuizSolutionActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = solution.findViewById(R.id.viewPager);
        // Turns the list text, such as "[50, 49]", into plain ids by removing brackets and spaces,
        // then splitting on commas.
        List<String> ids = Arrays.asList(intent.getStringExtra("quiz_question_ids").replaceAll("[\\[\\] ]", "").split(","));
        TextView status = solution.findViewById(R.id.textViewQuestionStatus);

        assertEquals("Correct", status.getText().toString());
        TextView explanation = page(pager, 0).findViewById(R.id.textViewSolution);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        // The expected explanation is the solution column with HTML tags stripped.
        assertEquals("Explanation : " + column(ids.get(0), "solution").replaceAll("<[^>]*>", ""), explanation.getText().toString());
        solution.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("There is no previous questions.", ShadowToast.getTextOfLatestToast());

        // Six steps reach page 6, the first answered wrongly by playLevel.
        for (int i = 0; i < 6; i++) {
            solution.findViewById(R.id.imageViewNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Incorrect", status.getText().toString());
        int right = "ABCD".indexOf(column(ids.get(6), "answer"));
        assertEquals(GREEN, colour(page(pager, 6).findViewById(OPTIONS[right])));
        // A wrong pick is the next option after the right one, as in answer().
        assertEquals(RED, colour(page(pager, 6).findViewById(OPTIONS[(right + 1) % 4])));
        // Page 8 was skipped; the status follows the pager's current item.
        pager.setCurrentItem(8);
        assertEquals("Not attempted", status.getText().toString());
        // Back to page 6, so the bookmark, report and share act on that question.
        pager.setCurrentItem(6);

        String questionId = column(ids.get(6), "question_id");
        solution.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question saved", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().contains(questionId));
        solution.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question removed", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().isEmpty());

        solution.findViewById(R.id.imageViewReport).performClick();
        Intent mail = shadowOf(solution).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("I report on Question Number - " + questionId, mail.getStringExtra(Intent.EXTRA_TEXT));
        solution.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(solution).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(column(ids.get(6), "question") + "\nA). "));
    }

    /** Opens the level list as MainActivity does. */
    private Activity startLevels() {
        Bundle bundle = new Bundle();
        // The level list reads its title from categoryName, as checked in the first test.
        bundle.putString("categoryName", "Choose Level");
        Activity levels = Robolectric.buildActivity(QuizLevelActivity.class,
                new Intent(context, QuizLevelActivity.class).putExtras(bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return levels;
    }

    private QuizPageActivity startQuiz(int level) {
        Activity levels = startLevels();
        // Levels are 1-based while rows are 0-based.
        row((RecyclerView) levels.findViewById(R.id.recycler_view), level - 1).performClick();
        QuizPageActivity quiz = Robolectric.buildActivity(QuizPageActivity.class,
                shadowOf(levels).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return quiz;
    }

    /** Answers the first questions right, the next ones wrong, skips the rest, submits from the menu: the result intent. */
    private Intent playLevel(int level, int right, int wrong) {
        QuizPageActivity quiz = startQuiz(level);
        TextView counter = quiz.findViewById(R.id.textViewCurrentQuestion);
        assertEquals("1 / 10", counter.getText().toString());
        // Answers pages 0 to right+wrong-1, stepping to the next page after each one.
        for (int i = 0; i < right + wrong; i++) {
            answer(quiz, i, i < right);
            quiz.findViewById(R.id.imageViewNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The counter stops at the last page: after 8 answers it reads "9 / 10", and after 10 it
        // stays at "10 / 10".
        assertEquals((Math.min(right + wrong, 9) + 1) + " / 10", counter.getText().toString());
        // Submits from the menu, then accepts the dialog that the menu opens.
        shadowOf(quiz).clickMenuItem(R.id.action_submit_quiz);
        confirm();
        return shadowOf(quiz).getNextStartedActivity();
    }

    /** Taps an option of question i (the right one or the next one) and checks the colouring and that it stays. */
    private void answer(QuizPageActivity quiz, int i, boolean rightOne) {
        View page = page((ViewPager) quiz.findViewById(R.id.viewPager), i);
        // Unlike the practice helper, the ids here are passed to column as strings.
        int right = "ABCD".indexOf(column(quiz.questionIds.get(i), "answer"));
        int chosen = rightOne ? right : (right + 1) % 4;
        page.findViewById(OPTIONS[chosen]).performClick();
        assertEquals(GREEN, colour(page.findViewById(OPTIONS[right])));
        if (!rightOne) {
            assertEquals(RED, colour(page.findViewById(OPTIONS[chosen])));
        }
        // (chosen + 2) % 4 is never the chosen option nor the right one, so this checks that a
        // third option is refused.
        page.findViewById(OPTIONS[(chosen + 2) % 4]).performClick();
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String column(String id, String name) {
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT " + name + " FROM question_master WHERE id = ?", new String[]{id})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static View row(RecyclerView list, int position) {
        // layoutCategory is the row's tappable part; a position with no view holder yet gives
        // null, so the list must already be laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutCategory);
    }

    static View page(ViewPager pager, int i) {
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Pages are matched by the "n. " prefix of their question text, since child order need
            // not follow page order and only pages the pager keeps are children; any other index
            // fails.
            if (text(pager.getChildAt(c), R.id.textViewQuestion).startsWith((i + 1) + ". ")) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no page " + i);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
            View found = find(((ViewGroup) view).getChildAt(c), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int colour(View option) {
        // The option background must be a GradientDrawable; its colour list's default colour is
        // what the screens set.
        return ((GradientDrawable) option.getBackground()).getColor().getDefaultColor();
    }
}
