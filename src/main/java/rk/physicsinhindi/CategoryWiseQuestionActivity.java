/*
 * Shows a page of multiple-choice questions from one category, one question per swipeable pager
 * page, and lets the user answer each question once and bookmark, share or report it. onCreate
 * reads the category, page and starting question from the intent extras and loads that page
 * through DatabaseHelper. It fills parallel lists indexed by pager position, and
 * QuestionPagerAdapter and every footer action read those lists at viewPager.getCurrentItem().
 * setupViews runs only when at least one question was loaded, and a banner ad loads only when a
 * network connection is active.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CategoryWiseQuestionActivity extends AppCompatActivity {

    /**
     * Created in onCreate and closed in onDestroy; toggleBookmark also writes bookmarks through
     * it.
     */
    DatabaseHelper database;

    ViewPager viewPager = null;

    ImageView imageViewPrevious, imageViewBookmark, imageViewShare, imageViewReport, imageViewNext;
    AlertDialog.Builder alertBuilder;
    Animation fadeAnimation;

    private Menu optionsMenu;

    /**
     * startPage and pageSize choose which page of the category is loaded, questionCount is the
     * category total used to number questions, and startQuestion is the pager index to open at,
     * from the "questionView" extra.
     */
    int categoryId, startPage, pageSize, questionCount, startQuestion;
    String categoryName;

    /**
     * Index i of every list except bookmarkedIds belongs to pager position i, and all of them are
     * filled in one pass in onCreate. userAnswers holds "S" until an option is chosen, then the
     * chosen letter. bookmarkedIds is replaced by the stored ids in onCreate and is compared
     * against questionIds entries as strings.
     */
    List<String> questions = new ArrayList<>(),
            optionA = new ArrayList<>(),
            optionB = new ArrayList<>(),
            optionC = new ArrayList<>(),
            optionD = new ArrayList<>(),
            correctAnswers = new ArrayList<>(),
            solutions = new ArrayList<>(),
            userAnswers = new ArrayList<>(),
            serialNumbers = new ArrayList<>(),
            questionIds = new ArrayList<>(),
            bookmarkedIds = new ArrayList<>();

    /**
     * Assigned and loaded only when isNetworkAvailable() returns true in onCreate.
     */
    private AdView adView;

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns true only when the system reports an active network that is connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return ((connectivityManager.getActiveNetworkInfo() != null)
                && (connectivityManager.getActiveNetworkInfo().isConnected()));
    }

    /**
     * Handles a tap on option A to D inside the page view passed in. An answer can be set only
     * while this question's entry is still "S", so the first tap locks it and later taps only show
     * a toast. After recording the choice, the correct option turns green and blinks; if the
     * choice differs, the tapped option turns red. The solution text is then shown.
     */
    public void selectOption(View view, String option) {

        int currentQuestion = viewPager.getCurrentItem();

        if (userAnswers.get(currentQuestion).equals("S")) {

            // Fill and stroke share one colour with a large corner radius, so a highlighted option
            // appears as a solid rounded pill.
            GradientDrawable correctOptionDrawable = new GradientDrawable();
            correctOptionDrawable.setColor(Color.parseColor("#82E0AA"));
            correctOptionDrawable.setStroke(2, Color.parseColor("#82E0AA"));
            correctOptionDrawable.setCornerRadius(50);

            GradientDrawable wrongOptionDrawable = new GradientDrawable();
            wrongOptionDrawable.setColor(Color.parseColor("#F1948A"));
            wrongOptionDrawable.setStroke(2, Color.parseColor("#F1948A"));
            wrongOptionDrawable.setCornerRadius(50);

            // Only the four letters are recorded; any other value leaves the question unanswered
            // as "S".
            switch (option) {
                case "A":
                    userAnswers.set(currentQuestion, "A");
                    break;
                case "B":
                    userAnswers.set(currentQuestion, "B");
                    break;
                case "C":
                    userAnswers.set(currentQuestion, "C");
                    break;
                case "D":
                    userAnswers.set(currentQuestion, "D");
                    break;
                default:
                    userAnswers.set(currentQuestion, "S");
                    break;
            }

            // Walks every loaded question, but only the entry at the current index changes the
            // view passed in.
            int size = serialNumbers.size();

            for (int question = 0; question < size; question++) {

                if (userAnswers.get(question).equals(correctAnswers.get(question))) {
                    if (currentQuestion == question) {
                        // Option views are found by building their id name, so correct answer "B"
                        // resolves the id textViewOptionB in this package.
                        TextView textViewOption = view.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(question), "id", getPackageName()));
                        textViewOption.setBackground(correctOptionDrawable);
                        textViewOption.startAnimation(createBlinkAnimation());
                    }
                } else if (!userAnswers.get(question).equals("S")) {
                    if (currentQuestion == question) {

                        // The tapped letter gets the red background first, then the correct option
                        // is painted green and blinks, so the user sees both at once.
                        TextView textViewOptionWrong = view.findViewById(this.getResources().getIdentifier("textViewOption" + option, "id", getPackageName()));
                        textViewOptionWrong.setBackground(wrongOptionDrawable);

                        TextView textViewOptionCorrect = view.findViewById(this.getResources().getIdentifier("textViewOption" + correctAnswers.get(question), "id", getPackageName()));
                        textViewOptionCorrect.setBackground(correctOptionDrawable);
                        textViewOptionCorrect.startAnimation(createBlinkAnimation());

                    }
                }
            }

            // The explanation stays hidden in the page until an answer is given.
            TextView textViewSolution = view.findViewById(R.id.textViewSolution);
            textViewSolution.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(CategoryWiseQuestionActivity.this, "You cannot change your answer.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads questionIds at startQuestion, so onCreate calls it only after at least one question is
     * loaded. Shows a one-time hint, binds the five footer buttons, sets the first bookmark icon,
     * attaches the adapter, and keeps the counter title and bookmark icon in step with page
     * changes.
     */
    public void setupViews() {

        SharedPreferences sharedPreferences = getSharedPreferences("welcome_msg", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The "slide_question" key in the "welcome_msg" preferences stays 0 until the hint is
        // shown. It is set to 1 before the dialog opens, so the hint appears only the first time
        // this screen is set up.
        Long counter = sharedPreferences.getLong("slide_question", 0);

        if (counter == 0) {
            editor.putLong("slide_question", 1);
            editor.apply();

            alertBuilder = new AlertDialog.Builder(CategoryWiseQuestionActivity.this);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage("Slide to left or right to change question.");
            alertBuilder.setPositiveButton("Ok", null);
            alertBuilder.show();

        }

        viewPager = findViewById(R.id.viewPager);

        imageViewPrevious = findViewById(R.id.imageViewPrevious);
        imageViewPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each footer button loads the fade_in animation again on every tap and plays it
                // on itself as click feedback.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                imageViewPrevious.startAnimation(fadeAnimation);

                int currentQuestion = viewPager.getCurrentItem();

                // Index 0 is the first loaded question, so a move before it is refused with a
                // toast.
                if (currentQuestion != 0) {
                    viewPager.setCurrentItem(currentQuestion - 1, true);
                } else {
                    Toast.makeText(CategoryWiseQuestionActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        imageViewNext = findViewById(R.id.imageViewNext);
        imageViewNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                imageViewNext.startAnimation(fadeAnimation);

                int currentQuestion = viewPager.getCurrentItem();

                // The last index is size - 1; with 10 questions, a tap while on index 9 shows the
                // toast.
                if (currentQuestion != serialNumbers.size() - 1) {
                    viewPager.setCurrentItem(currentQuestion + 1, true);
                } else {
                    Toast.makeText(CategoryWiseQuestionActivity.this, "There is no next questions.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        imageViewBookmark = findViewById(R.id.imageViewBookmark);
        imageViewBookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                imageViewBookmark.startAnimation(fadeAnimation);

                toggleBookmark();
            }
        });

        imageViewReport = findViewById(R.id.imageViewReport);
        imageViewReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                imageViewReport.startAnimation(fadeAnimation);

                reportQuestion();
            }
        });

        imageViewShare = findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                imageViewShare.startAnimation(fadeAnimation);

                shareQuestion();
            }
        });

        // The icon starts from the state of the question the pager opens at ("questionView").
        if(bookmarkedIds.contains(questionIds.get(startQuestion))){
            imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
        }
        else {
            imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }

        viewPager.setAdapter(new QuestionPagerAdapter());
        // An offscreen limit equal to the page count keeps every page's views alive, so answers
        // and highlights painted into a page stay when swiping away and back.
        viewPager.setOffscreenPageLimit(serialNumbers.size());
        viewPager.setCurrentItem(startQuestion, true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets the menu title to a 1-based counter, e.g. position 4 of 10 shows "5 / 10",
                // then redraws the bookmark icon for the question now shown.
                int currentQuestion = viewPager.getCurrentItem();
                String questionCounter = (currentQuestion + 1) + " / " + serialNumbers.size();
                optionsMenu.findItem(R.id.action_submit_quiz).setTitle(questionCounter);
                if(bookmarkedIds.contains(questionIds.get(currentQuestion))){
                    imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
                }
                else {
                    imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Builds each page on demand from the parallel lists at the same position; a page's root view
     * is also the object that identifies it.
     */
    class QuestionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return serialNumbers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching; the view is added to the container below and removed
            // again in destroyItem.
            final View itemView = LayoutInflater.from(CategoryWiseQuestionActivity.this).inflate(R.layout.question_list_view, container, false);

            TextView textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            // Question numbers count down from the category total. The page offset is
            // pageSize * startPage, and the ternary gives the same 0 as that product when
            // startPage is 0. For example, questionCount 50, pageSize 10, startPage 2 and
            // position 3 give 50 - (20 + 3) = 27.
            int questionNumber = questionCount - ((startPage == 0 ? 0 : (pageSize * startPage)) + position);
            textViewQuestion.setText(Html.fromHtml( String.valueOf(questionNumber) + ". " + questions.get(position)));

            // Question, option and solution text are parsed as HTML, so markup stored with a
            // question renders as styled text.
            TextView textViewOptionA = itemView.findViewById(R.id.textViewOptionA);
            textViewOptionA.setText(Html.fromHtml(optionA.get(position)));
            // Each listener passes this page's root view, so selectOption paints the options of
            // the page that was tapped, not a neighbouring one.
            textViewOptionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(itemView, "A");
                }
            });

            TextView textViewOptionB = itemView.findViewById(R.id.textViewOptionB);
            textViewOptionB.setText(Html.fromHtml(optionB.get(position)));
            textViewOptionB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(itemView, "B");
                }
            });

            TextView textViewOptionC = itemView.findViewById(R.id.textViewOptionC);
            textViewOptionC.setText(Html.fromHtml(optionC.get(position)));
            textViewOptionC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(itemView, "C");
                }
            });

            TextView textViewOptionD = itemView.findViewById(R.id.textViewOptionD);
            textViewOptionD.setText(Html.fromHtml(optionD.get(position)));
            textViewOptionD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(itemView, "D");
                }
            });

            TextView textViewSolution = itemView.findViewById(R.id.textViewSolution);
            // A null or empty solution falls back to the fixed "Not available" explanation.
            textViewSolution.setText(Html.fromHtml(solutions.get(position) != null && !solutions.get(position).equals("") ? "Explanation : " +  solutions.get(position) : "Explanation : Not available"));

            container.addView(itemView, 0);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Opens an email chooser whose body carries the current question's id from questionIds, not
     * its displayed number.
     */
    public void reportQuestion() {

        int currentQuestion = viewPager.getCurrentItem();

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: reports@quizapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - " + questionIds.get(currentQuestion));
        startActivity(Intent.createChooser(emailIntent, "Report on question"));
    }

    /**
     * Shares the current question and its four options as plain text, followed by a store link
     * built from the package name; the correct answer and solution are not included.
     */
    public void shareQuestion() {

        int currentQuestion = viewPager.getCurrentItem();

        String shareContent = questions.get(currentQuestion) + "\nA). " + optionA.get(currentQuestion) + "\nB). " + optionB.get(currentQuestion) + "\nC). " + optionC.get(currentQuestion) + "\nD). " + optionD.get(currentQuestion) + "\n\nTo check answer please download app. Link :\n";
        String shareAppLink = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent + shareAppLink);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share using"));

    }

    /**
     * Fades from full to zero opacity over 350 ms and back once through a single reverse repeat,
     * about 700 ms in all. A new instance is made per call, so each highlighted view gets its own
     * animation.
     */
    public Animation createBlinkAnimation() {
        Animation blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(350);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(1);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        return blinkAnimation;
    }

    /**
     * Flips the bookmark of the current question in three places together: the icon, the in-memory
     * bookmarkedIds list and the database, then shows a toast. Both the check and the removal
     * match by id string, so bookmarkedIds must hold ids in the same string form as questionIds.
     */
    public void toggleBookmark() {
        int currentItem = viewPager.getCurrentItem();
        String message="";
        if(bookmarkedIds.contains(questionIds.get(currentItem))){
            imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
            bookmarkedIds.remove(questionIds.get(currentItem));
            database.deleteMyQuestion(questionIds.get(currentItem));
            message = "Question removed";
        }
        else{
            imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
            bookmarkedIds.add(questionIds.get(currentItem));
            database.saveMyQuestion(questionIds.get(currentItem));
            message = "Question saved";
        }
        Toast.makeText(CategoryWiseQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back finishes the activity directly, the same as the toolbar's up arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_question);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // openCopiedDatabase() is called once before any query and its result is closed at once;
        // later reads and writes go through the helper's own methods.
        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        Bundle extras = getIntent().getExtras();

        // The "totalQuestions" extra is stored as the page size; the category total is counted
        // from the database below instead.
        categoryId = extras.getInt("categoryId");
        startPage = extras.getInt("startPage");
        pageSize = extras.getInt("totalQuestions");
        startQuestion = extras.getInt("questionView");
        categoryName = extras.getString("categoryName");

        setTitle(categoryName);

        questionCount = database.countQuestionsByCategory(categoryId);
        bookmarkedIds = database.loadMyQuestionIds();

        // Loads only the page of this category chosen by startPage and pageSize.
        List<ChapterItem> chapterItemList = database.loadQuestionPageByCategory(categoryId, startPage, pageSize);

        // ChapterItem fields carry quiz data: title is the question, subtitle, description, url
        // and author are options A to D, imageUrl is the correct letter, date is the solution,
        // level is the serial number and position is the question id.
        for (ChapterItem chapterItem : chapterItemList) {

            questions.add(chapterItem.getTitle());
            optionA.add(chapterItem.getSubtitle());
            optionB.add(chapterItem.getDescription());
            optionC.add(chapterItem.getUrl());
            optionD.add(chapterItem.getAuthor());
            correctAnswers.add(chapterItem.getImageUrl());
            solutions.add(chapterItem.getDate());
            // Every question starts unanswered as "S", which is what lets selectOption accept the
            // first tap.
            userAnswers.add("S");
            serialNumbers.add(String.valueOf(chapterItem.getLevel()));
            questionIds.add(String.valueOf(chapterItem.getPosition()));
        }

        // With no questions the footer is hidden and setupViews is skipped, since it indexes
        // questionIds; the early return also skips the banner ad.
        if (serialNumbers.size() == 0) {
            LinearLayout layoutQuizFooter = findViewById(R.id.layoutQuizFooter);
            layoutQuizFooter.setVisibility(View.GONE);
            Toast.makeText(CategoryWiseQuestionActivity.this, "No Questions", Toast.LENGTH_SHORT).show();
            return;
        } else {
            setupViews();
        }

        // The ad view is shown and loaded only while a connection is active; otherwise it keeps
        // its layout visibility.
        if (isNetworkAvailable()) {
            adView = findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate once the activity is torn down.
        super.onDestroy();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        this.optionsMenu = menu;
        // The menu is kept so onPageSelected can retitle the counter item after the menu exists.
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {

            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Uses startQuestion rather than the live pager position, e.g. startQuestion 2 of 10 shows
        // "3 / 10"; with no questions the title is left blank.
        String questionCounter = serialNumbers.size() != 0 ? (startQuestion + 1) + " / " + serialNumbers.size() : "";
        menu.findItem(R.id.action_submit_quiz).setTitle(questionCounter);
        return true;
    }

}
