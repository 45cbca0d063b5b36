/*
 * Shows the graded review of a finished quiz, one question per page of a ViewPager. onCreate reads
 * the quiz's question ids and the user's answers from the launching intent and loads the matching
 * rows from DatabaseHelper into parallel lists indexed by page position. It then calls setupViews
 * to wire the pager and the footer buttons. Each page is built by the inner adapter, which colours
 * the correct and chosen options through highlightAnswers. The page-change listener refreshes the
 * status line, the bookmark icon and the counter in the options menu. Bookmark, report and share
 * all act on the pager's current item, so every list must keep the same order and length.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuizSolutionActivity extends AppCompatActivity {

    // Adview variable
    private AdView adView;

    // Database
    DatabaseHelper database;

    // Layout related variable
    ViewPager viewPager = null;
    /**
     * Footer controls; each is assigned in setupViews, which must run before any click handler or
     * toggleBookmark touches them.
     */
    ImageView previousButton, nextButton, bookmarkButton, shareButton, reportButton;
    /**
     * Reloaded on every button click, so each press starts a fresh fade on its own button.
     */
    Animation fadeAnimation;

    // Menu variable
    private Menu menu;

    /**
     * Raw extras from the intent after onCreate strips the list brackets; for example "[12, 7,
     * 30]" becomes "12, 7, 30" for the ids, and "[A, S, C]" becomes "A,S,C" for the answers once
     * spaces are removed too.
     */
    String quizQuestionIds, givenAnswersText;
    /**
     * Parallel lists where index i of every list describes the question on pager page i, so they
     * are filled together in onCreate and read with the same position everywhere. correctAnswers
     * and userAnswers hold option letters that are appended to "textViewOption" to find a view.
     * questionNumbers is the value that is bookmarked, reported and saved. bookmarkedIds is
     * replaced by the database's saved list in onCreate.
     */
    List<String> questionTexts = new ArrayList<>(),
            optionATexts = new ArrayList<>(),
            optionBTexts = new ArrayList<>(),
            optionCTexts = new ArrayList<>(),
            optionDTexts = new ArrayList<>(),
            solutionTexts = new ArrayList<>(),
            correctAnswers = new ArrayList<>(),
            userAnswers = new ArrayList<>(),
            questionIds = new ArrayList<>(),
            questionNumbers = new ArrayList<>(),
            bookmarkedIds = new ArrayList<>();


    /**
     * Requests a banner ad; adView is only assigned in the onCreate branch that found a network,
     * and this is only called from there.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network short-circuits before isConnected is called.
     */
    private boolean isNetworkConnected() {
        // Initializing and getting instance of Connectivity manager.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check if mobile data or wifi is available or not
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Colours options on a page: the correct option always gets a green rounded background, and
     * when the user picked a different letter that option also gets a red one. The view id is
     * resolved by name, so for correct letter "B" the lookup is textViewOptionB; a letter outside
     * A–D would find no view.
     */
    public void highlightAnswers(View page, int position) {
        GradientDrawable correctShape = new GradientDrawable();
        correctShape.setColor(Color.parseColor("#82E0AA"));
        correctShape.setStroke(2, Color.parseColor("#82E0AA"));
        correctShape.setCornerRadius(50);

        GradientDrawable wrongShape = new GradientDrawable();
        wrongShape.setColor(Color.parseColor("#F1948A"));
        wrongShape.setStroke(2, Color.parseColor("#F1948A"));
        wrongShape.setCornerRadius(50);

        // An answer of "S" counts as unattempted, matching showQuestionStatus, so only the right
        // option is marked.
        if(userAnswers.get(position).equals("S")) {
            // calling text view
            TextView textViewOptionRight = (TextView) page.findViewById(getResources().getIdentifier("textViewOption"+correctAnswers.get(position), "id", getPackageName()));
            textViewOptionRight.setBackground(correctShape);
        } else if(userAnswers.get(position).equals(correctAnswers.get(position))) {
            // calling text view
            TextView textViewOptionRight = (TextView) page.findViewById(getResources().getIdentifier("textViewOption"+correctAnswers.get(position), "id", getPackageName()));
            textViewOptionRight.setBackground(correctShape);
        } else {
            // calling text view
            TextView textViewOptionRight = (TextView) page.findViewById(getResources().getIdentifier("textViewOption"+correctAnswers.get(position), "id", getPackageName()));
            textViewOptionRight.setBackground(correctShape);

            // Wrong answer, for example user "A" with correct "C": textViewOptionC turns green and
            // textViewOptionA turns red.
            TextView textViewOptionChosen = (TextView) page.findViewById(getResources().getIdentifier("textViewOption"+userAnswers.get(position), "id", getPackageName()));
            textViewOptionChosen.setBackground(wrongShape);
        }
    }

    /**
     * Sets the status line above the pager for the given index using the same three-way rule as
     * highlightAnswers. "S" is unattempted and grey, a matching letter is correct and green, and
     * anything else is incorrect and red. Called for page 0 from onCreate and for each newly
     * selected page.
     */
    public void showQuestionStatus(int index) {
        TextView result = (TextView) findViewById(R.id.textViewQuestionStatus);
        if(userAnswers.get(index).equals("S")) {
            result.setText(getResources().getString(R.string.quiz_result_un_attempt_question));
            result.setTextColor(Color.parseColor("#B2BABB"));
        } else if(userAnswers.get(index).equals(correctAnswers.get(index))) {
            result.setText(getResources().getString(R.string.quiz_result_correct));
            result.setTextColor(Color.parseColor("#7DCEA0"));
        } else {
            result.setText(getResources().getString(R.string.quiz_result_incorrect));
            result.setTextColor(Color.parseColor("#F1948A"));
        }
    }


    /*
    * -------------------- Pager View related functions start below --------------------
    * */

    public void setupViews() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Handling previous_button click and go to previous position of viewpager
        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set animation on button that started to fade.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);
                int current = viewPager.getCurrentItem();
                // The first page has no predecessor, so a toast is shown instead of calling
                // setCurrentItem with -1.
                if(current != 0) {
                    viewPager.setCurrentItem(current - 1, true);
                } else {
                    Toast.makeText(QuizSolutionActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Handling next_button click and go to next position of viewpager
        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set animation on button that started to fade.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);
                int current = viewPager.getCurrentItem();
                // The last index is size - 1; with 5 questions, page 4 shows the toast instead of
                // advancing.
                if(current != (questionIds.size() - 1)) {
                    viewPager.setCurrentItem(current + 1, true);
                } else {
                    Toast.makeText(QuizSolutionActivity.this, "There is no next questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Handling bookmark click to save the questions
        bookmarkButton = (ImageView) findViewById(R.id.imageViewBookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set animation on button that started to fade.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                bookmarkButton.startAnimation(fadeAnimation);
                toggleBookmark();
            }
        });

        // Handling report click to report the questions
        reportButton = (ImageView) findViewById(R.id.imageViewReport);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set animation on button that started to fade.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                reportButton.startAnimation(fadeAnimation);
                reportQuestion();
            }
        });

        // Handling share click to share the questions
        shareButton = (ImageView) findViewById(R.id.imageViewShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set animation on button that started to fade.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                shareButton.startAnimation(fadeAnimation);
                shareQuestion();
            }
        });

        // Change icon
        if(bookmarkedIds.contains(questionNumbers.get(0))) {
            // The listener below only fires on page changes, so the icon for the first page is set
            // here. setupViews is only reached when at least one question exists, so index 0 is
            // valid.
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_white_24dp);
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }

        // Set Quiz questions with QuestionPagerAdapter class and setUp pager view
        viewPager.setAdapter(new QuestionPagerAdapter());

        // Keep every question page in memory
        viewPager.setOffscreenPageLimit(questionIds.size());

        // Runs whenever a new page is selected and rewrites the counter title, the status line and
        // the bookmark icon for that page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Change the total number of questions
                int current = viewPager.getCurrentItem();
                // Positions are zero-based, so page index 2 of 10 reads "3 / 10". menu is the one
                // stored by onCreateOptionsMenu.
                String questionCount = (current + 1) + " / " + questionIds.size();
                menu.findItem(R.id.action_submit_quiz).setTitle(questionCount);

                showQuestionStatus(i);

                // Change icon
                if(bookmarkedIds.contains(questionNumbers.get(current))) {
                    bookmarkButton.setImageResource(R.drawable.ic_bookmark_white_24dp);
                } else {
                    bookmarkButton.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                }

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                /* Do nothing */
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                /* Do nothing */
            }
        });

    }

    /**
     * Supplies one page per question. Each page is a freshly inflated view that also serves as its
     * key object, which is why isViewFromObject compares by identity.
     */
    class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return questionIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // Inflated without attaching and added to the collection below. Texts pass through
            // Html.fromHtml so stored markup renders, and the question is prefixed with its
            // one-based number.
            View view = LayoutInflater.from(QuizSolutionActivity.this).inflate(R.layout.question_list_view, collection, false);
            ((TextView) view.findViewById(R.id.textViewQuestion)).setText(Html.fromHtml((position+1) + ". " + questionTexts.get(position)));
            ((TextView) view.findViewById(R.id.textViewOptionA)).setText(Html.fromHtml(optionATexts.get(position)));
            ((TextView) view.findViewById(R.id.textViewOptionB)).setText(Html.fromHtml(optionBTexts.get(position)));
            ((TextView) view.findViewById(R.id.textViewOptionC)).setText(Html.fromHtml(optionCTexts.get(position)));
            ((TextView) view.findViewById(R.id.textViewOptionD)).setText(Html.fromHtml(optionDTexts.get(position)));
            TextView textViewSolution = (TextView) view.findViewById(R.id.textViewSolution);
            String sol;

            // A missing or empty explanation still produces a visible line saying none is
            // available.
            if (solutionTexts.get(position) == null || solutionTexts.get(position).equals("")) {
                sol = "Explanation : Not available";
            } else {
                sol = "Explanation : " + solutionTexts.get(position);
            }
            textViewSolution.setText(Html.fromHtml(sol));
            textViewSolution.setVisibility(View.VISIBLE);
            // Highlighting searches the just-built page rather than the activity, so findViewById
            // resolves this question's options only.
            highlightAnswers(view, position);
            collection.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // The object returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) obj);
        }
    }

    /**
     * Opens an email chooser prefilled with the current question's entry from questionNumbers, the
     * same value used for bookmarks.
     */
    public void reportQuestion() {
        int current = viewPager.getCurrentItem();
        // Code for reporting question on email of developer team
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: support@quizapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
        String key = "I report on Question Number - ";
        String emailBody = key + questionNumbers.get(current);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        startActivity(Intent.createChooser(emailIntent, "Send Mail"));
    }

    /**
     * Builds plain text from the current question and its four options, without the answer. It
     * then appends a store page link built from this app's package name and hands the text to a
     * share chooser.
     */
    public void shareQuestion() {
        int current = viewPager.getCurrentItem();
        // Code to share question with other
        String shareBody =
                questionTexts.get(current) +
                        "\nA). " + optionATexts.get(current) +
                        "\nB). " + optionBTexts.get(current) +
                        "\nC). " + optionCTexts.get(current) +
                        "\nD). " + optionDTexts.get(current) +
                        "\n\nTo check answer please download app. Link :\n";
        String appLink = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        // Use Intent to share question
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + appLink);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
    /**
     * Flips the bookmark state of the current question's number in three places that must stay in
     * step: the icon, the in-memory bookmarkedIds list read by the page listener, and the database
     * through deleteMyQuestion or saveMyQuestion.
     */
    public void toggleBookmark() {
        int current = viewPager.getCurrentItem();
        String message;
        if(bookmarkedIds.contains(questionNumbers.get(current))) {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
            // remove(Object) drops the first matching string, not an index.
            bookmarkedIds.remove(questionNumbers.get(current));
            database.deleteMyQuestion(questionNumbers.get(current));
            message = "Question removed";
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_white_24dp);
            bookmarkedIds.add(questionNumbers.get(current));
            database.saveMyQuestion(questionNumbers.get(current));
            message = "Question saved";
        }
        Toast.makeText(QuizSolutionActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /*
   * -------------------- ACTIVITY SPECIFIC FUNCTION START HERE --------------------
   * */

    // Function to initialize thing after creating activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: intent extras are cleaned and the data lists are filled before any
        // views are set up, since setupViews and the adapter index into these lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_solution);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Fetching intent information
        Intent quizIntent = getIntent();
        Bundle bundle = quizIntent.getExtras();
        // The extra holds a bracketed list; the brackets are stripped so the remaining
        // comma-separated ids can be passed to loadQuestionsByIds.
        quizQuestionIds = bundle.getString("quiz_question_ids");
        if(quizQuestionIds != null) {
            quizQuestionIds = quizQuestionIds.replace("[", "");
            quizQuestionIds = quizQuestionIds.replace("]", "");
        }
        givenAnswersText = bundle.getString("quiz_given_answers");
        if (givenAnswersText != null) {
            givenAnswersText = givenAnswersText.replace("[", "");
            givenAnswersText = givenAnswersText.replace("]", "");
            // Spaces are removed as well so that split(",") later yields bare letters; "[A, S]"
            // ends up as "A" and "S".
            givenAnswersText = givenAnswersText.replace(" ", "");
        }

        // Fetching questions
        database = new DatabaseHelper(QuizSolutionActivity.this);
        // Opened and closed once before the other queries; the returned handle is not kept.
        database.openCopiedDatabase().close();

        // Replaces the empty initial list with the saved bookmark ids, which are compared against
        // questionNumbers.
        bookmarkedIds = database.loadMyQuestionIds();

        List<ChapterItem> questions = database.loadQuestionsByIds(quizQuestionIds);

        // Each item's values fill the same index of every parallel list, so page order is the
        // order loadQuestionsByIds returns. The correct letter comes from getImageUrl, the id from
        // getLevel and the number from getPosition.
        for(ChapterItem questionItem: questions) {

            questionTexts.add(questionItem.getTitle());
            optionATexts.add(questionItem.getSubtitle());
            optionBTexts.add(questionItem.getDescription());
            optionCTexts.add(questionItem.getUrl());
            optionDTexts.add(questionItem.getAuthor());
            solutionTexts.add(questionItem.getDate());

            correctAnswers.add(questionItem.getImageUrl());
            questionIds.add(String.valueOf(questionItem.getLevel()));
            questionNumbers.add(String.valueOf(questionItem.getPosition()));
        }

        // Answer i is graded against correctAnswers at index i, so the answers must follow the
        // same question order as the loaded rows.
        List<String> myAnswerArray = Arrays.asList(givenAnswersText.split(","));
        // Copy into a resizable list
        userAnswers = new ArrayList<>(myAnswerArray);

        // With no questions the pager is never set up and the footer is hidden, so no handler that
        // indexes the lists can run.
        if (questionIds.size() == 0) {
            LinearLayout layoutQuizFooter = (LinearLayout) findViewById(R.id.layoutQuizFooter);
            layoutQuizFooter.setVisibility(View.GONE);
            Toast.makeText(QuizSolutionActivity.this, "No questions", Toast.LENGTH_SHORT).show();
        } else {
            setupViews();
            showQuestionStatus(0);

            // The ad view is looked up and shown only when a connection is present; otherwise it
            // keeps its layout visibility.
            if (isNetworkConnected()) {
                adView = (AdView) findViewById(R.id.banner_AdView);
                adView.setVisibility(View.VISIBLE);
                loadAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the page listener can update the counter item later.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Setting the new title of the action
        String questionCount = questionIds.size() != 0 ? 1 + " / " + questionIds.size() : "";
        menu.findItem(R.id.action_submit_quiz).setTitle(questionCount);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen when the Home/Up button is pressed
        int id = item.getItemId();

        // The toolbar's Up arrow, enabled in onCreate, simply ends this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
