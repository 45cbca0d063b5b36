/*
 * Runs one timed mock test. onCreate reads the test id, name and size from the intent extras,
 * loads that page of questions into parallel lists, and builds a ViewPager with one page per
 * question. Tapping an option stores "A" to "D" in userAnswers at the pager's current index, with
 * "S" standing for unanswered. Submitting, through the last page's next arrow, the result link,
 * the menu or the 15 minute countdown running out, scores the answers and passes the counts, ids
 * and answers to QuizResultActivity, finishing this screen. quizFinished is set on submit or
 * confirmed exit and cancels the timer at its next tick.
 */
package rk.physicsinhindi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MockTestPageActivity extends AppCompatActivity {

    ViewPager viewPager = null;
    /**
     * Parallel lists indexed by question position, all appended to in one loop in onCreate;
     * userAnswers gets "S" for each question up front so set() in selectOption always has an entry
     * to replace.
     */
    List<String> questionTexts = new ArrayList<String>();
    List<String> optionATexts = new ArrayList<String>();
    List<String> optionBTexts = new ArrayList<String>();
    List<String> optionCTexts = new ArrayList<String>();
    List<String> optionDTexts = new ArrayList<String>();
    List<String> correctAnswers = new ArrayList<String>();
    List<String> solutions = new ArrayList<String>();
    List<String> userAnswers = new ArrayList<String>();
    List<String> questionIds = new ArrayList<String>();
    List<String> questionNumbers = new ArrayList<String>();
    List<String> bookmarkedIds = new ArrayList<String>();
    DatabaseHelper dbHelper;

    Animation fadeAnimation;
    AlertDialog.Builder alertBuilder;

    ImageView previousButton;
    ImageView nextButton;
    TextView positionText;

    String mockTestName;
    int mockTestId;

    /**
     * Set when the test is submitted or left, and checked on every timer tick so the countdown
     * stops itself.
     */
    private boolean quizFinished = false;

    /** The test countdown, cancelled when the screen is destroyed. */
    private CountDownTimer testTimer;

    private AdView bannerAdView;

    private void loadBannerAd(){
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAdView.loadAd(adRequest);

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * The answer is stored at the pager's current item, not at the page that owns the view, so
     * this relies on the tapped page being the one on screen. Only the four options inside the
     * given page view are recoloured: the chosen one gets the blue rounded background and the rest
     * grey.
     */
    public void selectOption(View view, String option) {

        int position = viewPager.getCurrentItem();

        GradientDrawable selected = new GradientDrawable();
        selected.setColor(Color.parseColor("#5DADE2")); // Changes this drawbale to use a single color instead of a gradient
        selected.setStroke(2, Color.parseColor("#5DADE2"));
        selected.setCornerRadius(50);

        GradientDrawable unselected = new GradientDrawable();
        unselected.setColor(Color.parseColor("#D7DBDD"));
        unselected.setStroke(2, Color.parseColor("#D7DBDD"));
        unselected.setCornerRadius(50);

        // get optionsA,B,C,D from view
        TextView optionA = (TextView) view.findViewById(R.id.textViewOptionA);
        TextView optionB = (TextView) view.findViewById(R.id.textViewOptionB);
        TextView optionC = (TextView) view.findViewById(R.id.textViewOptionC);
        TextView optionD = (TextView) view.findViewById(R.id.textViewOptionD);
        switch (option)
        {
            case "A":
            {
                userAnswers.set(position, "A");

                optionA.setBackground(selected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                optionD.setBackground(unselected);
                break;
            }
            case "B":
            {
                userAnswers.set(position, "B");

                optionA.setBackground(unselected);
                optionB.setBackground(selected);
                optionC.setBackground(unselected);
                optionD.setBackground(unselected);
                break;
            }
            case "C":
            {
                userAnswers.set(position, "C");
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(selected);
                optionD.setBackground(unselected);
                break;
            }
            case "D":
            {
                userAnswers.set(position, "D");
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                optionD.setBackground(selected);
                break;
            }
            // Any string other than A to D records "S" and clears every highlight, so that
            // question counts as unattempted when scored.
            default:
            {
                userAnswers.set(position, "S"); // expect S in case of error
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                optionD.setBackground(unselected);
                break;
            }
        }
    }

    /**
     * Needs positionText to be found already, which onCreate does before calling this; the counter
     * starts at "1 / n" for n questions.
     */
    public void setupViewPager() {

        String count = "1 / " + String.valueOf(questionIds.size());
        positionText.setText(count);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);
                int position = viewPager.getCurrentItem();
                // On the first page the previous arrow only shows a toast.
                if (position != 0) {
                    viewPager.setCurrentItem(position - 1, true);
                }
                else {
                    Toast.makeText(MockTestPageActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);
                int position = viewPager.getCurrentItem();
                // On the last page the next arrow does not move; it asks whether to submit
                // instead.
                if(position != questionIds.size()-1) {
                    viewPager.setCurrentItem(position + 1, true);
                }
                else
                {
                    // Last question reached: ask whether to submit
                    fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    alertBuilder = new AlertDialog.Builder(MockTestPageActivity.this);

                    // The dialog cannot be dismissed by tapping outside it; "No" has no listener
                    // and just closes it, leaving the test running.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage("Do you want to submit the test ?");

                    alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    submitQuiz();
                                }
                            });

                    alertBuilder.setNegativeButton("No", null);
                    alertBuilder.show();
                }
            }
        });

        viewPager.setAdapter(new QuestionPagerAdapter());
        // Keeping every page alive preserves the option highlights, which live only in the page
        // views; a page that was destroyed and rebuilt by instantiateItem would come back with no
        // highlight even though userAnswers still holds the choice.
        viewPager.setOffscreenPageLimit(questionIds.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager items are zero-based, so one is added for the displayed counter, for
                // example item 4 of 20 shows "5 / 20".
                String count = viewPager.getCurrentItem() + 1 + " / " + String.valueOf(questionIds.size());
                positionText.setText(count);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Entries equal to the correct answer count as right, other entries that are not "S" count as
     * wrong, and the rest are unattempted. For example, with 20 questions, 12 matching and 5 other
     * answers, the counts are 12 right, 5 wrong and 3 unattempted.
     */
    public void submitQuiz() {
        quizFinished = true;

        int gotRightAnswer = 0;
        int wrongAnswer = 0;
        int totalQuestion = questionIds.size();

        for (int j = 0; j < totalQuestion; j++) {
            if (userAnswers.get(j).equals(correctAnswers.get(j))) {
                gotRightAnswer++;
            }
            else if (!userAnswers.get(j).equals("S")){
                wrongAnswer++;
            }
        }

        // The lists travel as their toString form, such as "[12, 45, 7]", so the receiver has to
        // parse that text.
        String questionIdsString = questionIds.toString();
        String userAnswersString = userAnswers.toString();

        Intent myResultIntent = new Intent(this, QuizResultActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("quiz_status", "");
        bundle.putInt("quiz_right_answer", gotRightAnswer);
        bundle.putInt("quiz_wrong_answer", wrongAnswer);
        bundle.putInt("quiz_un_attempt_question", totalQuestion - gotRightAnswer - wrongAnswer);
        bundle.putString("quiz_question_ids", questionIdsString);
        bundle.putString("quiz_given_answers", userAnswersString);

        myResultIntent.putExtras(bundle);
        myResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // This screen finishes before the result screen starts, so going back from the results
        // does not return to the test; both transitions and the intent flag turn off the
        // animations.
        finish();
        overridePendingTransition(0, 0);
        startActivity(myResultIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Back always asks first; confirming sets quizFinished and leaves without scoring or opening
     * results.
     */
    @Override
    public void onBackPressed() {
        alertBuilder = new AlertDialog.Builder(MockTestPageActivity.this);

        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("Are you sure you want to exit?");

        alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        quizFinished = true;
                        finish();
                    }
                });

        alertBuilder.setNegativeButton("No", null);
        alertBuilder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_test_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        dbHelper = new DatabaseHelper(this);
        dbHelper.openCopiedDatabase().close();

        Bundle bundle = getIntent().getExtras();
        // These keys match the extras set by MockTestListActivity.openMockTestPage; totalQuestions
        // is the page size used to fetch this test's questions.
        mockTestId = bundle.getInt("mockTestId");
        mockTestName = bundle.getString("mockTestName");
        int loadQuestionCount = bundle.getInt("totalQuestions");
        setTitle(mockTestName);
        bookmarkedIds = dbHelper.loadMyQuestionIds();

        List<ChapterItem> chapterItems = dbHelper.loadQuestionsPaged(mockTestId, loadQuestionCount);
        // ChapterItem fields carry quiz data here: title is the question, subtitle, description,
        // url and author are options A to D, imageUrl is the correct letter, date is the
        // explanation, level is the question id and position is its number.
        for(ChapterItem chapterItem:chapterItems){
            questionTexts.add(chapterItem.getTitle());
            optionATexts.add(chapterItem.getSubtitle());
            optionBTexts.add(chapterItem.getDescription());
            optionCTexts.add(chapterItem.getUrl());
            optionDTexts.add(chapterItem.getAuthor());
            correctAnswers.add(chapterItem.getImageUrl());
            solutions.add(chapterItem.getDate());
            userAnswers.add("S"); // default selected is S, expected A,B,C,D
            questionIds.add(String.valueOf(chapterItem.getLevel()));
            questionNumbers.add(String.valueOf(chapterItem.getPosition()));
        }

        positionText = (TextView) findViewById(R.id.textViewCurrentQuestion);
        // With no questions, the footer is hidden and neither the pager nor the timer is created,
        // so testTimer stays null.
        if(questionIds.size() == 0){
            LinearLayout quizFooter = (LinearLayout) findViewById(R.id.layoutQuizFooter);
            quizFooter.setVisibility(View.GONE);
            Toast.makeText(this, "No Questions", Toast.LENGTH_SHORT).show();
        }

        else{
                setupViewPager();
            
                // 15 minute test timer, shown in the title as mm:ss
                testTimer = new CountDownTimer(900000, 1000){
            
                    public void onTick(long millisUntilFinished) {
                        if(quizFinished){
                            cancel();
                        }
                        else{
                            long totalSeconds = millisUntilFinished / 1000;
                            long minutes = totalSeconds / 60;
                            long seconds = totalSeconds % 60;
                            // Single-digit values get a leading zero, for example 65 s left shows
                            // "01:05".
                            String minutesText = (minutes <= 9 && minutes >= 0) ? "0" + minutes : String.valueOf(minutes);
                            String secondsText = (seconds <= 9 && seconds >= 0) ? "0" + seconds : String.valueOf(seconds);
                            MockTestPageActivity.this.setTitle("Time Left " + minutesText + ":" + secondsText);
                        }
            
                    }
           
                    // Reached only if the timer was never cancelled, that is, when time ran out
                    // with the test still open and not destroyed.
                    public void onFinish() {
                        submitQuiz();
                    }
                }.start();
        }

        
        if(isNetworkAvailable()) {
            bannerAdView = (AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // testTimer is null when the test had no questions, so the cancel is guarded.
        if (testTimer != null)
            testTimer.cancel();
        // Closes the helper opened in onCreate.
        dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    /**
     * Each page is the inflated view itself, which is why isViewFromObject compares by identity.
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
        public Object instantiateItem(ViewGroup container, final int position) {
            final LayoutInflater inflater = LayoutInflater.from(MockTestPageActivity.this);
            final View view = inflater.inflate(R.layout.question_list_view,
                    container, false);

            TextView questionText = (TextView) view
                    .findViewById(R.id.textViewQuestion);
            // Question and options may hold HTML, so they are rendered through Html.fromHtml, and
            // the question is numbered from position plus one.
            questionText.setText(Html.fromHtml(String.valueOf(position + 1) + ". " + questionTexts.get(position)));

            TextView optionATextView = (TextView) view
                    .findViewById(R.id.textViewOptionA);
            optionATextView.setText(Html.fromHtml(optionATexts.get(position)));

            // i have used selectOption method here
            optionATextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page root is passed so selectOption recolours only this page's options.
                    selectOption(view, "A");
                }
            });

            TextView optionBTextView = (TextView) view
                    .findViewById(R.id.textViewOptionB);
            optionBTextView.setText(Html.fromHtml(optionBTexts.get(position)));

            // i have used selectOption method here
            optionBTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(view, "B");
                }
            });

            TextView optionCTextView = (TextView) view
                    .findViewById(R.id.textViewOptionC);
            optionCTextView.setText(Html.fromHtml(optionCTexts.get(position)));

            // i have used selectOption method here
            optionCTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(view, "C");
                }
            });

            TextView optionDTextView = (TextView) view
                    .findViewById(R.id.textViewOptionD);
            optionDTextView.setText(Html.fromHtml(optionDTexts.get(position)));

            // i have used selectOption method here
            optionDTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(view, "D");
                }
            });

            TextView solutionTextView = (TextView) view
                    .findViewById(R.id.textViewSolution);

            // A null or empty explanation shows "Not available" instead.
            if (solutions.get(position) == null || solutions.get(position).equals("")) {
                String solString = "Explanation : Not available";
                solutionTextView.setText(Html.fromHtml(solString));
            } else {
                String solString = "Explanation : " + solutions.get(position);
                solutionTextView.setText(Html.fromHtml(solString));
            }

            final TextView resultTextView = (TextView) view
                    .findViewById(R.id.textViewResult);

            // The submit link is shown only on the final page.
            if (position == questionIds.size() - 1) {
                resultTextView.setVisibility(View.VISIBLE);
            }

            resultTextView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Ask whether to submit and calculate the result
                      fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                      resultTextView.startAnimation(fadeAnimation);
                      alertBuilder = new AlertDialog.Builder(MockTestPageActivity.this);

                      alertBuilder.setCancelable(false);
                      alertBuilder.setMessage("Do you want to submit the test ?");

                      alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialogInterface, int i) {
                                      submitQuiz();
                                  }
                              });

                      alertBuilder.setNegativeButton("No", null);
                      alertBuilder.show();
                  }
              });

            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, matching the identity check above.
            container.removeView((View) object);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow asks the same exit question as the back key.
                alertBuilder = new AlertDialog.Builder(MockTestPageActivity.this);
            
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage("Are you sure you want to exit?");
            
                alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                quizFinished = true;
                                finish();
                            }
                        });
            
                alertBuilder.setNegativeButton("No", null);
                alertBuilder.show();
                return true;

            // The submit menu item asks for confirmation before scoring, like the last page's
            // controls.
            case R.id.action_submit_quiz:
                alertBuilder = new AlertDialog.Builder(MockTestPageActivity.this);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage("Do you want to submit the test ?");

                alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitQuiz();
                            }
                        });

                alertBuilder.setNegativeButton("No", null);
                alertBuilder.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
