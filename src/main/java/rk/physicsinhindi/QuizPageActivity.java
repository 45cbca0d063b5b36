/*
 * Runs a timed multiple-choice quiz. onCreate loads random questions from DatabaseHelper into
 * parallel lists indexed by question position. setupViewPager then shows one page per question,
 * and a ten-minute CountDownTimer shows the time left in the title. Tapping an option calls
 * selectAnswer, which records the letter once and colours the chosen and correct options.
 * submitQuiz compares the given letters with the correct ones, saves a score when at least five
 * are right, and hands the tallies and the id and answer lists to QuizResultActivity. The
 * submitted flag is shared by submission, the exit dialogs and the timer so the countdown stops
 * once the quiz ends.
 */
package rk.physicsinhindi;

import android.content.Context;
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

public class QuizPageActivity extends AppCompatActivity {

    private AdView bannerAdView;

    ViewPager viewPager = null;
    DatabaseHelper database;
    int level;
    String title;
    AlertDialog.Builder dialogBuilder;
    android.view.animation.Animation fadeAnimation;
    ImageView previousButton, nextButton;
    TextView questionCounter;

    /**
     * Parallel lists: entry i of each list belongs to the question on pager page i. They must be
     * filled together and keep the same length, which is why onCreate appends to all of them in
     * one loop.
     */
    List<String> questions = new ArrayList<>();
    List<String> optionsA = new ArrayList<>();
    List<String> optionsB = new ArrayList<>();
    List<String> optionsC = new ArrayList<>();
    List<String> optionsD = new ArrayList<>();
    List<String> correctAnswers = new ArrayList<>();
    List<String> solutions = new ArrayList<>();
    /**
     * Holds "S" until the question is answered, then one of A to D. selectAnswer only accepts a
     * choice while the entry is still "S".
     */
    List<String> givenAnswers = new ArrayList<>();
    List<String> questionIds = new ArrayList<>();
    List<String> questionTimes = new ArrayList<>();
    List<String> levelQuestions = new ArrayList<>();

    /**
     * Set by submitQuiz and by confirming exit. The timer's onTick checks it and cancels itself.
     */
    private boolean submitted = false;

    /** The quiz countdown, cancelled when the screen is destroyed. */
    private CountDownTimer quizTimer;

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connection only when an active network exists and is connected. The banner
        // stays hidden otherwise.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds one page per question id on demand. Because setupViewPager keeps every page alive,
     * each page is inflated once and keeps the colours selectAnswer applies.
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View page = LayoutInflater.from(QuizPageActivity.this).inflate(R.layout.question_list_view, container, false);

            TextView textViewQuestion = (TextView) page.findViewById(R.id.textViewQuestion);
            // The number shown is position + 1, so page 0 reads "1. ...". Question and option
            // texts are parsed as HTML.
            textViewQuestion.setText(Html.fromHtml((position + 1) + ". " + questions.get(position)));

            TextView textViewOptionA = (TextView) page.findViewById(R.id.textViewOptionA);
            textViewOptionA.setText(Html.fromHtml(optionsA.get(position)));
            // Each option passes its own letter. selectAnswer maps the letter back to the view
            // named textViewOptionA to textViewOptionD, so the letters must match the layout ids.
            textViewOptionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAnswer(page, "A");
                }
            });

            TextView textViewOptionB = (TextView) page.findViewById(R.id.textViewOptionB);
            textViewOptionB.setText(Html.fromHtml(optionsB.get(position)));
            textViewOptionB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAnswer(page, "B");
                }
            });

            TextView textViewOptionC = (TextView) page.findViewById(R.id.textViewOptionC);
            textViewOptionC.setText(Html.fromHtml(optionsC.get(position)));
            textViewOptionC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAnswer(page, "C");
                }
            });

            TextView textViewOptionD = (TextView) page.findViewById(R.id.textViewOptionD);
            textViewOptionD.setText(Html.fromHtml(optionsD.get(position)));
            textViewOptionD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAnswer(page, "D");
                }
            });

            TextView textViewSolution = (TextView) page.findViewById(R.id.textViewSolution);
            // A null or empty solution falls back to a fixed "Not available" explanation.
            textViewSolution.setText(Html.fromHtml(solutions.get(position) != null && !solutions.get(position).equals("") ? "Explanation : " +
                    solutions.get(position) : "Explanation : Not available"));

           final TextView resultView = (TextView) page.findViewById(R.id.textViewResult);
            // The submit link is made visible only on the page at index 9, the tenth question. On
            // other pages it keeps the layout's own visibility.
            if(position == 9) {
                resultView.setVisibility(View.VISIBLE);
            }
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    resultView.startAnimation(fadeAnimation);

                    // Only YES submits, and the dialog cannot be dismissed by tapping outside it
                    // or pressing back.
                    dialogBuilder = new AlertDialog.Builder(QuizPageActivity.this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage("Do you want to submit the quiz ?");
                    dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            submitQuiz();
                        }
                    });
                    dialogBuilder.setNegativeButton("No", null);
                    dialogBuilder.show();
                }
            });

            // The page is both added to the container and returned as the key, so isViewFromObject
            // can match the two by identity.
            container.addView(page, 0);
            return page;
        }
    }
    /**
     * Records the tapped letter for the current pager page and colours the outcome. Example: the
     * correct answer is B and the user taps A. The entry becomes "A", which equals neither B nor
     * "S", so option A gets the wrong colour and option B gets the correct colour and blinks.
     * Tapping B instead colours only B and blinks it.
     */
    public void selectAnswer(View page, String optionSelected) {
        int currentIndex = viewPager.getCurrentItem();

        // A second tap on an answered question goes to the else branch and only shows a toast.
        if (givenAnswers.get(currentIndex).equals("S")) {
            GradientDrawable correct = new GradientDrawable();
            correct.setColor(Color.parseColor("#82E0AA"));//green
            correct.setStroke(2, Color.parseColor("#82E0AA"));
            correct.setCornerRadius(50);

            GradientDrawable wrong = new GradientDrawable();
            wrong.setColor(Color.parseColor("#F1948A"));
            wrong.setStroke(2, Color.parseColor("#F1948A"));
            wrong.setCornerRadius(50);

           // A letter other than A to D leaves the question marked as skipped.
           switch (optionSelected) {
                case "A":
                    givenAnswers.set(currentIndex, "A");
                    break;
                case "B":
                    givenAnswers.set(currentIndex, "B");
                    break;
                case "C":
                    givenAnswers.set(currentIndex, "C");
                    break;
                case "D":
                    givenAnswers.set(currentIndex, "D");
                    break;
                default:
                    givenAnswers.set(currentIndex, "S");
                    break;
            }

            // The loop covers every question but only touches views when i is the current page,
            // since page holds only that page's views.
            for (int i = 0, questionCount = questionIds.size(); i < questionCount; i++) {

                if (givenAnswers.get(i).equals(correctAnswers.get(i))) {
                    if (currentIndex == i) {
                        // The view id is looked up by name, so each correctAnswers entry must be
                        // one of the letters A to D.
                        TextView textViewOption = (TextView) page.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(i), "id", getPackageName()));
                        textViewOption.setBackground(correct);
                        textViewOption.startAnimation(createFadeAnimation());
                    }

                } else {
                    // Reached only for a wrong letter. A question still marked "S" is left
                    // uncoloured.
                    if (!givenAnswers.get(i).equals("S")) {
                        if (currentIndex == i) {
                            TextView textViewOptionChosen = (TextView) page.findViewById(getResources().getIdentifier("textViewOption" + optionSelected, "id", getPackageName()));
                            textViewOptionChosen.setBackground(wrong);

                            TextView textViewOptionRight = (TextView) page.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(i), "id", getPackageName()));
                            textViewOptionRight.setBackground(correct);
                            textViewOptionRight.startAnimation(createFadeAnimation());
                        }
                    }
                }
            }
        } else {
            Toast.makeText(QuizPageActivity.this, "You cannot change your answer.", Toast.LENGTH_SHORT).show();
        }
    }

    public void setupViewPager() {
        // The counter starts at the first question, and onPageSelected keeps it current
        // afterwards. questionCounter must already be set, which onCreate does before calling this
        // method.
        questionCounter.setText("1" + " / " + questionIds.size());

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);

                int currentIndex = viewPager.getCurrentItem();
                // On the first page there is no earlier question, so only a toast is shown.
                if (currentIndex != 0)
                    viewPager.setCurrentItem((currentIndex - 1), true);
                else {
                    Toast.makeText(QuizPageActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);

                int currentIndex = viewPager.getCurrentItem();
                // On the last page the next arrow becomes a submit prompt instead of moving.
                if (currentIndex != questionIds.size() - 1)
                    viewPager.setCurrentItem((currentIndex + 1), true);
                else {

                    dialogBuilder = new AlertDialog.Builder(QuizPageActivity.this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage("Do you want to submit the quiz ?");
                    dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            submitQuiz();
                        }
                    });
                    dialogBuilder.setNegativeButton("No", null);
                    dialogBuilder.show();
                }
            }
        });

        viewPager.setAdapter(new QuestionPagerAdapter());
        // The offscreen limit equals the number of questions, so no page is destroyed and rebuilt.
        // This keeps the answer colours set by selectAnswer on each page.
        viewPager.setOffscreenPageLimit(questionIds.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Shows the 1-based position; for example, page index 3 of 10 reads "4 / 10".
                questionCounter.setText((viewPager.getCurrentItem() + 1) + " / " + questionIds.size());
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Tallies the answers, builds the result message and replaces this screen with the result
     * screen. Example with 10 questions: 6 correct, 2 wrong and 2 left as "S" give 2 not attempted
     * and points of 6*3 - 2 = 16. Since 6 is at least 5, the 16 points are saved and the success
     * message is used.
     */
    public void submitQuiz() {
        // Set first so the timer cancels itself on its next tick.
        submitted = true;
        int tot_ques = questionIds.size();
        int total_correct = 0;
        int total_wrong = 0;

        for (int i = 0; i < tot_ques; i++) {
            // An answer is correct only when its letter equals the stored correct letter. Any
            // other answer except "S" counts as wrong.
            if (givenAnswers.get(i).equals(correctAnswers.get(i)))
                ++total_correct;
            else if (!givenAnswers.get(i).equals("S"))
                ++total_wrong;
        }

        int total_not_attempted_question = tot_ques - total_correct - total_wrong;
        int points = total_correct * 3 - total_wrong;

        // The lists are passed on as their bracketed, comma-separated text, such as "[12, 40, 7]".
        String questionIdsStringList = questionIds.toString();
        String givenAnswersStringList = givenAnswers.toString();
        String msg = "";

        // Five correct answers is the pass mark; below it no score is saved.
        if (total_correct >= 5) {
            database.saveQuizLevelScore(points);
            msg = "Success! You have unlocked the next level";
        } else {
            msg = "Level " + level + " not completed please try again";
        }

        Intent intent = new Intent(QuizPageActivity.this, QuizResultActivity.class);
        Bundle extras = new Bundle();

        extras.putString("quiz_status", msg);
        extras.putInt("quiz_right_answer", total_correct);
        extras.putInt("quiz_wrong_answer", total_wrong);
        extras.putInt("quiz_un_attempt_question", total_not_attempted_question);
        extras.putString("quiz_question_ids", questionIdsStringList);
        extras.putString("quiz_given_answers", givenAnswersStringList);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // finish removes the quiz from the back stack, so leaving the result screen does not
        // return to it. The zero transitions together with FLAG_ACTIVITY_NO_ANIMATION suppress the
        // switch animation.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Fades a view from opaque to transparent over 350 ms, then reverses once. One blink therefore
     * lasts about 700 ms and ends fully visible.
     */
    public Animation createFadeAnimation(){
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(350); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);

        return anim;
    }

    /**
     * Back asks for confirmation. Confirming marks the quiz submitted so the timer stops, then
     * closes the screen without scoring or saving.
     */
    @Override
    public void onBackPressed(){
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Are you sure you want to exit?");
        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                submitted = true;
                finish();
            }
        });
        dialogBuilder.setNegativeButton("No", null);
        dialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        Bundle extra = getIntent().getExtras();
        // The level is used only in submitQuiz's failure message.
        level = extra.getInt("quiz_level");
        title = extra.getString("quiz_title");
        // This title is shown until the countdown replaces it with the time left.
        this.setTitle(title);

        levelQuestions = database.loadMyQuestionIds();

        List<ChapterItem> quizItems = database.loadRandomQuestions();

        for (ChapterItem item : quizItems) {
            // ChapterItem fields are reused for quiz data. Title is the question, subtitle through
            // author are options A to D, imageUrl is the correct letter and date is the solution.
            questions.add(item.getTitle());
            optionsA.add(item.getSubtitle());
            optionsB.add(item.getDescription());
            optionsC.add(item.getUrl());
            optionsD.add(item.getAuthor());
            correctAnswers.add(item.getImageUrl());
            solutions.add(item.getDate());
            givenAnswers.add("S");// S means "SKIPPED", not answered yet
            // Question ids come from the item's level field and times from its position field;
            // both are stored as strings.
            questionIds.add(String.valueOf(item.getLevel()));
            questionTimes.add(String.valueOf(item.getPosition()));
        }

        questionCounter = (TextView) findViewById(R.id.textViewCurrentQuestion);

        // With no questions the footer is hidden, and neither the pager nor the timer is created.
        if (questionIds.size() == 0) {
            LinearLayout footer = (LinearLayout) findViewById(R.id.layoutQuizFooter);
            footer.setVisibility(View.GONE);
            Toast.makeText(QuizPageActivity.this, "No Questions", Toast.LENGTH_SHORT).show();
        } else {
            setupViewPager();
            // Counts down 600000 ms, ten minutes, ticking once a second. Reaching zero submits the
            // quiz automatically.
            quizTimer = new CountDownTimer(600000, 1000) {

                @Override
                public void onFinish() {
                    //call submitQuiz here because quiz time is over.
                    submitQuiz();
                }

                String sec, min;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Cancelling here stops the countdown once the quiz has been submitted or
                    // exited.
                    if(submitted) {//quiz already submitted so stop timer.
                        cancel();
                    } else {
                        // Example: 125000 ms left is 125 s, which gives 2 minutes and 5 seconds,
                        // shown as "Time Left 02:05".
                        long diffSec = (millisUntilFinished / 1000) % 60;
                        long diffMin = (millisUntilFinished / 1000) / 60;

                        // Single digits get a leading zero.
                        sec = diffSec <= 9 && diffSec >= 0 ? ("0" + diffSec) : String.valueOf(diffSec);
                        min = diffMin <= 9 && diffMin >= 0 ? ("0" + diffMin) : String.valueOf(diffMin);
                        QuizPageActivity.this.setTitle("Time Left " + min + ":" + sec);
                    }
                }
            }.start();
        }

        // The banner is shown and loaded only when a connection is present.
        if(isNetworkAvailable()) {
            bannerAdView = (AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous timer refers to this activity and would keep ticking unless cancelled. It
        // is null when there were no questions.
        if (quizTimer != null)
            quizTimer.cancel();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like back: it asks for confirmation, marks the quiz
        // submitted and finishes without scoring.
        if (id == android.R.id.home) {

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage("Are you sure you want to exit?");
            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    submitted = true;
                    finish();
                }
            });
            dialogBuilder.setNegativeButton("No", null);
            dialogBuilder.show();

            return true;
        } else if (id == R.id.action_submit_quiz) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage("Do you want to submit the quiz ?");
            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    submitQuiz();
                }
            });
            dialogBuilder.setNegativeButton("No", null);
            dialogBuilder.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
