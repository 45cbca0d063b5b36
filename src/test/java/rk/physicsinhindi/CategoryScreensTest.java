/*
 * Robolectric tests that walk the category screens: from the parameter list through subjects and
 * categories to the paged question list, then into the single-question pager with its answer,
 * bookmark, report, share and move buttons. Before each test, ContentServer.sync loads fixed
 * content into the database. Screens are launched with real intents, and the tests check both what
 * each screen shows and the intent it starts. Each step's started intent is fed to the next
 * screen, so the chain checks that the extras each screen sends match what the next one reads.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncContent() throws Exception {
        // Runs before every test, so each starts from the same synced content and the returned
        // helper can check bookmarks directly.
        database = ContentServer.sync(context);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs work already queued on the main thread.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent(Class<?> screen, Bundle extras) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView binds no holders until it is measured and laid out; the tall 480 by 4000
        // box gives room for the rows these tests read, so findViewHolderForAdapterPosition
        // returns one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity activity, View view) {
        // Returns the intent the click started, or null if none; each call consumes one started
        // intent from the shadow's list.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page of the pager whose question carries the shown number. */
    private static View page(Activity activity, int number) {
        // The pager keeps several neighbouring pages as children in no fixed order, so the page is
        // found by its "N. " prefix rather than by child index.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.textViewQuestion).startsWith(number + ". ")) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + number);
    }

    private static int colour(View view, int id) {
        // Reads the solid colour set on a GradientDrawable background; a view with any other
        // background type fails the cast.
        return ((GradientDrawable) view.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static int icon(Activity activity) {
        ImageView bookmark = activity.findViewById(R.id.imageViewBookmark);
        // The resource id the shown icon was created from, which tells the filled bookmark from
        // the outline one.
        return shadowOf(bookmark.getDrawable()).getCreatedFromResId();
    }

    /** The list screen as CategoryActivity opens it: a category on its first page. */
    private static Intent questionList(int categoryId, String name) {
        Bundle extras = new Bundle();
        extras.putInt("categoryId", categoryId);
        extras.putString("categoryName", name);
        extras.putInt("startPage", 0);
        return intent(CategoryQuestionListActivity.class, extras);
    }

    /** The pager as the list screen opens it for a row of the first page of category 1. */
    private Intent questionPager(int questionView) {
        Bundle extras = new Bundle();
        extras.putString("categoryName", "गति (Motion)");
        extras.putInt("startPage", 0);
        extras.putInt("categoryId", 1);
        extras.putInt("totalQuestions", 20);
        extras.putInt("questionView", questionView);
        return intent(CategoryWiseQuestionActivity.class, extras);
    }

    @Test
    public void browseFromParametersThroughSubjectsAndCategoriesToTheQuestions() {
        // Row 0 of the parameters carries subject ids "3,4"; row 1 of the subjects opens
        // CategoryActivity, whose row 1 shows the 1-based number "2" and opens category 4 on page
        // 0.
        Bundle extras = new Bundle();
        extras.putString("title", context.getString(R.string.home_category));
        ParametersActivity parameters = start(ParametersActivity.class, intent(ParametersActivity.class, extras));
        assertEquals("कक्षा 12 (Class 12)", text(row(parameters, 1), R.id.textViewCategory));

        Intent subjectsIntent = tap(parameters, row(parameters, 0));
        assertEquals("3,4", subjectsIntent.getStringExtra("subjectIds"));
        SubjectsActivity subjects = start(SubjectsActivity.class, subjectsIntent);
        assertEquals("कक्षा 11 (Class 11)", subjects.getTitle().toString());
        assertEquals("यांत्रिकी (Mechanics)", text(row(subjects, 0), R.id.textViewCategory));

        Intent categoriesIntent = tap(subjects, row(subjects, 1));
        assertEquals(CategoryActivity.class.getName(), categoriesIntent.getComponent().getClassName());
        CategoryActivity categories = start(CategoryActivity.class, categoriesIntent);
        assertEquals("ऊष्मा (Heat)", categories.getTitle().toString());
        assertEquals("2", text(row(categories, 1), R.id.textViewNumber));

        Intent listIntent = tap(categories, row(categories, 1));
        assertEquals(4, listIntent.getIntExtra("categoryId", -1));
        assertEquals(0, listIntent.getIntExtra("startPage", -1));
        CategoryQuestionListActivity list = start(CategoryQuestionListActivity.class, listIntent);
        assertEquals("Thermodynamics", list.getTitle().toString());
        assertEquals("4. A Carnot engine's efficiency depends on?", text(row(list, 0), R.id.textViewCategory));
    }

    @Test
    public void aSubjectListOfOneOpensItsCategoriesAtOnce() {
        // A single id leaves SubjectsActivity nothing to choose, so it starts the category screen
        // for subject 6 at once and finishes itself.
        Bundle extras = new Bundle();
        extras.putString("subjectIds", "6");
        extras.putString("subjectTitle", "कक्षा 12 (Class 12)");
        SubjectsActivity subjects = start(SubjectsActivity.class, intent(SubjectsActivity.class, extras));

        Intent opened = shadowOf(subjects).getNextStartedActivity();
        assertEquals("6", opened.getStringExtra("categoryId"));
        assertEquals("प्रकाश एवं आधुनिक भौतिकी (Optics)", opened.getStringExtra("categoryTitle"));
        assertTrue(subjects.isFinishing());
    }

    @Test
    public void questionListPagesThroughTheCategoryAndOpensTheTappedQuestion() {
        // Category 1 holds 22 questions in pages of 20: page 0 shows 20 rows labelled "1-20" with
        // previous hidden; next opens page 1, labelled "21-22", with next hidden and previous
        // shown.
        CategoryQuestionListActivity first = start(CategoryQuestionListActivity.class, questionList(1, "गति (Motion)"));
        assertEquals(20, ((RecyclerView) first.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("22. A car's odometer shows?", text(row(first, 0), R.id.textViewCategory));
        assertEquals("1-20", text(first.getWindow().getDecorView(), R.id.textViewCurrentQuestion));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imageViewPrevious).getVisibility());

        Intent next = tap(first, first.findViewById(R.id.imageViewNext));
        assertEquals(1, next.getIntExtra("startPage", -1));
        CategoryQuestionListActivity last = start(CategoryQuestionListActivity.class, next);
        assertEquals("2. SI unit of acceleration?", text(row(last, 0), R.id.textViewCategory));
        assertEquals("21-22", text(last.getWindow().getDecorView(), R.id.textViewCurrentQuestion));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.imageViewNext).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.imageViewPrevious).getVisibility());

        // Tapping the second row of page 1 passes that page, the row index 1 and 20 as
        // totalQuestions to the pager.
        Intent question = tap(last, row(last, 1));
        assertEquals(CategoryWiseQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(1, question.getIntExtra("startPage", -1));
        assertEquals(1, question.getIntExtra("questionView", -1));
        assertEquals(20, question.getIntExtra("totalQuestions", -1));
    }

    @Test
    public void aCategoryWithoutQuestionsOffersNoPages() {
        // Category 9999 has no questions, so the page footer is hidden.
        CategoryQuestionListActivity list = start(CategoryQuestionListActivity.class, questionList(9999, "Empty"));

        assertEquals(View.GONE, list.findViewById(R.id.layoutFooter).getVisibility());
    }

    @Test
    public void questionPagerJudgesTheFirstAnswerBookmarksReportsSharesAndMoves() {
        // questionView 2 puts the pager on item 2, whose page the test finds by its shown number
        // 20; the explanation stays hidden until an answer is chosen.
        CategoryWiseQuestionActivity pager = start(CategoryWiseQuestionActivity.class, questionPager(2));
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(2, viewPager.getCurrentItem());
        View shown = page(pager, 20);
        assertEquals(View.GONE, shown.findViewById(R.id.textViewSolution).getVisibility());

        // Choosing option A marks it with the wrong-answer colour and D with the correct one,
        // reveals the explanation, and a second choice is refused with a toast.
        shown.findViewById(R.id.textViewOptionA).performClick();
        assertEquals(Color.parseColor("#F1948A"), colour(shown, R.id.textViewOptionA));
        assertEquals(Color.parseColor("#82E0AA"), colour(shown, R.id.textViewOptionD));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.textViewSolution).getVisibility());
        assertEquals("Explanation : It stops rising there.", text(shown, R.id.textViewSolution));
        shown.findViewById(R.id.textViewOptionD).performClick();
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());

        // The bookmark stores question id 1020 and switches to the filled icon; report and share
        // then carry that same question.
        pager.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question saved", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().contains("1020"));
        assertEquals(R.drawable.ic_bookmark_white_24dp, icon(pager));

        Intent report = tap(pager, pager.findViewById(R.id.imageViewReport));
        Intent mail = report.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("I report on Question Number - 1020", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent share = tap(pager, pager.findViewById(R.id.imageViewShare)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "At the highest point of a projectile the vertical velocity is?\nA). maximum"));

        // Item 3 shows the outline icon because its question is not saved; moving back and
        // toggling removes 1020, leaving no bookmarks.
        pager.findViewById(R.id.imageViewNext).performClick();
        assertEquals(3, viewPager.getCurrentItem());
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, icon(pager));
        pager.findViewById(R.id.imageViewPrevious).performClick();
        pager.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question removed", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().isEmpty());
    }

    @Test
    public void theBookmarkIconShowsTheOpenedQuestionsStateAndTogglesIt() {
        // Saved before the pager opens, so the icon must reflect the database from the start, and
        // one tap clears it.
        database.saveMyQuestion("1020");
        CategoryWiseQuestionActivity pager = start(CategoryWiseQuestionActivity.class, questionPager(2));
        assertEquals(R.drawable.ic_bookmark_white_24dp, icon(pager));

        pager.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question removed", ShadowToast.getTextOfLatestToast());
        assertTrue(database.loadMyQuestionIds().isEmpty());
    }
}
