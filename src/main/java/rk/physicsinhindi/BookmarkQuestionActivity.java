/*
 * Shows every bookmarked question in a swipeable pager, one page each, with its four options, the
 * correct one highlighted and the explanation always visible. onCreate loads the saved ids from
 * the database and then the matching questions. setupViews runs only when at least one question
 * came back; it wires the previous, next, bookmark, report and share buttons and the pager.
 * Bookmark state is kept both in bookmarkedIds and in the database, and toggleBookmark changes
 * both so the icon drawn by showBookmarkState stays in step. The question list is fixed for the
 * activity's lifetime, so removing a bookmark leaves its page in place.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * The saved questions (table my_questions), one a page with the correct answer and the explanation, in the style
 * of QuizSolutionActivity: previous, next, remove or save again the bookmark, report and share.
 */
public class BookmarkQuestionActivity extends AppCompatActivity {

    // Database
    DatabaseHelper database;

    // Layout related variable
    ViewPager viewPager = null;
    /**
     * Set only in setupViews, so it stays null when there are no questions and showBookmarkState
     * must not run before then.
     */
    ImageView bookmarkButton;

    // Menu variable
    private Menu menu;

    /**
     * Loaded once in onCreate and never changed afterwards; pages, the menu counter and every
     * button work on indices into it.
     */
    List<ChapterItem> questions;
    /**
     * Ids as text, the same form questionNumber returns; toggleBookmark adds and removes entries
     * here together with the database rows.
     */
    List<String> bookmarkedIds;

    /*
     * -------------------- Pager View related functions start below --------------------
     * */

    public void setupViews() {

        // Runs only from onCreate when questions is non-empty, which the next-button bound and the
        // first showBookmarkState call rely on.
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        findViewById(R.id.imageViewPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = viewPager.getCurrentItem();
                if (currentIndex != 0) {
                    viewPager.setCurrentItem(currentIndex - 1, true);
                } else {
                    Toast.makeText(BookmarkQuestionActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.imageViewNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = viewPager.getCurrentItem();
                // With 3 questions the last index is 2; at that index the next button only shows a
                // toast.
                if (currentIndex != (questions.size() - 1)) {
                    viewPager.setCurrentItem(currentIndex + 1, true);
                } else {
                    Toast.makeText(BookmarkQuestionActivity.this, "There is no next questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bookmarkButton = (ImageView) findViewById(R.id.imageViewBookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });

        findViewById(R.id.imageViewReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportQuestion();
            }
        });

        findViewById(R.id.imageViewShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQuestion();
            }
        });

        viewPager.setAdapter(new QuestionPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The options menu may not exist yet when a page is selected, so the counter is
                // updated only once menu is set; index 2 of 5 shows "3 / 5".
                if (menu != null) {
                    menu.findItem(R.id.action_submit_quiz).setTitle((i + 1) + " / " + questions.size());
                }
                showBookmarkState(i);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the icon for question 0 is
        // set here.
        showBookmarkState(0);
    }

    /**
     * The question's position field, as text, is the id used for bookmarks and reports; a question
     * with position 1020 yields "1020".
     */
    private String questionNumber(int position) {
        return String.valueOf(questions.get(position).getPosition());
    }

    /**
     * Filled icon when the id is bookmarked, outline otherwise; it has to be called after every
     * change of page or of bookmark.
     */
    private void showBookmarkState(int position) {
        if (bookmarkedIds.contains(questionNumber(position))) {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_white_24dp);
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }
    }

    /**
     * Builds each page on demand from questions; the inflated view is itself the key object
     * returned, so isViewFromObject compares by identity.
     */
    class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            ChapterItem question = questions.get(position);
            // The question text gets its 1-based number, so index 0 reads "1. ...", and options A
            // to D come from subtitle, description, url and author in that order.
            View view = LayoutInflater.from(BookmarkQuestionActivity.this).inflate(R.layout.question_list_view, collection, false);
            ((TextView) view.findViewById(R.id.textViewQuestion)).setText(Html.fromHtml((position + 1) + ". " + question.getTitle()));
            ((TextView) view.findViewById(R.id.textViewOptionA)).setText(Html.fromHtml(question.getSubtitle()));
            ((TextView) view.findViewById(R.id.textViewOptionB)).setText(Html.fromHtml(question.getDescription()));
            ((TextView) view.findViewById(R.id.textViewOptionC)).setText(Html.fromHtml(question.getUrl()));
            ((TextView) view.findViewById(R.id.textViewOptionD)).setText(Html.fromHtml(question.getAuthor()));
            // The explanation is stored in the date field; null or empty shows "Not available".
            String solution = question.getDate();
            ((TextView) view.findViewById(R.id.textViewSolution)).setText(Html.fromHtml(solution == null || solution.equals("")
                    ? "Explanation : Not available" : "Explanation : " + solution));
            // Set explicitly rather than relying on the layout, so the explanation shows without
            // any answer being chosen.
            view.findViewById(R.id.textViewSolution).setVisibility(View.VISIBLE);

            GradientDrawable correctShape = new GradientDrawable();
            correctShape.setColor(Color.parseColor("#82E0AA"));
            correctShape.setCornerRadius(50);
            // The correct option's view is looked up by resource name: imageUrl must hold the
            // letter suffix of an option view, so "C" resolves to textViewOptionC.
            TextView correctOption = (TextView) view.findViewById(getResources().getIdentifier("textViewOption" + question.getImageUrl(), "id", getPackageName()));
            correctOption.setBackground(correctShape);

            collection.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }
    }

    public void reportQuestion() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        emailIntent.setData(Uri.parse("mailto: support@quizapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
        // The current page's id goes into the body so the report names the question.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - " + questionNumber(viewPager.getCurrentItem()));
        startActivity(Intent.createChooser(emailIntent, "Send Mail"));
    }

    public void shareQuestion() {
        // The shared text is plain: fields are joined as stored, without the HTML parsing the
        // pages use, the answer and explanation are left out, and a store link built from this
        // app's package name ends it.
        ChapterItem question = questions.get(viewPager.getCurrentItem());
        String shareBody = question.getTitle() +
                "\nA). " + question.getSubtitle() +
                "\nB). " + question.getDescription() +
                "\nC). " + question.getUrl() +
                "\nD). " + question.getAuthor() +
                "\n\nTo check answer please download app. Link :\n";
        String appLink = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + appLink);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void toggleBookmark() {
        // The page stays in the pager whichever way the bookmark flips; only the list, the
        // database and the icon change.
        String questionNumber = questionNumber(viewPager.getCurrentItem());
        String message;
        if (bookmarkedIds.contains(questionNumber)) {
            bookmarkedIds.remove(questionNumber);
            database.deleteMyQuestion(questionNumber);
            message = "Question removed";
        } else {
            bookmarkedIds.add(questionNumber);
            database.saveMyQuestion(questionNumber);
            message = "Question saved";
        }
        showBookmarkState(viewPager.getCurrentItem());
        Toast.makeText(BookmarkQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_solution);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = new DatabaseHelper(BookmarkQuestionActivity.this);
        // The handle openCopiedDatabase returns is closed straight away; the loads below go
        // through the helper's own methods.
        database.openCopiedDatabase().close();

        bookmarkedIds = database.loadMyQuestionIds();
        // Ids are joined with commas, so ["1020", "1033"] becomes "1020,1033", and all matching
        // questions come back from one call.
        questions = database.loadQuestionsByQuestionIds(TextUtils.join(",", bookmarkedIds));

        // With nothing saved the footer buttons are hidden and setupViews never runs, so viewPager
        // and bookmarkButton stay null.
        if (questions.size() == 0) {
            findViewById(R.id.layoutQuizFooter).setVisibility(View.GONE);
            Toast.makeText(BookmarkQuestionActivity.this, "No Questions", Toast.LENGTH_SHORT).show();
        } else {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        // Empty title with no questions; otherwise the counter starts at "1 / n" to match the
        // first page.
        menu.findItem(R.id.action_submit_quiz).setTitle(questions.size() != 0 ? "1 / " + questions.size() : "");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
