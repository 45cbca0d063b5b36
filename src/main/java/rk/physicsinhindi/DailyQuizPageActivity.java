/*
 * Runs a timed daily quiz: it fetches the questions for one quiz id from a server, shows one
 * question per page with four tappable options, and turns the chosen answers into a score for a
 * result screen. loadQuestions posts the request and, on success, fills a set of parallel lists
 * and then calls setupViewPager and starts a ten-minute countdown. Option taps go through
 * selectOption, which records the letter for the current page in givenAnswers. submitQuiz reads
 * those lists, counts right, wrong and unattempted answers, and hands them to the result activity.
 * The submitted flag is shared by the timer and the exit paths, so leaving the screen stops the
 * countdown on its next tick.
 */
package rk.physicsinhindi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyQuizPageActivity extends AppCompatActivity {
    ViewPager questionPager = null;
    LinearLayout contentLayout;
    TextView questionCounter;
    ImageView previousButton, nextButton;
    int quizId;
    String quizName;
    DatabaseHelper database;
    RequestQueue requestQueue;
    Dialog progressDialog;
    ConnectivityChecker connectionDetector;
    AlertDialog.Builder alertBuilder;
    /**
     * Parallel lists rebuilt on each successful load: index i in every list refers to the same
     * question, so they must always be added to together and stay the same size.
     */
    List<String> questions, optionsA, optionsB, optionsC, optionsD, answers, solutions, givenAnswers, questionIds, allQuestionIds;
    /**
     * Set by submitQuiz, the back key and the home button; the countdown checks it on each tick
     * and cancels itself once it is true.
     */
    private boolean submitted = false;
    /** The quiz countdown, cancelled when the screen is destroyed. */
    private CountDownTimer quizTimer;
    private AdView bannerAdView;
    Animation fadeAnimation;
    /**
     * Becomes true once the server answers with a success status, and gates the submit menu item
     * so the quiz cannot be scored before the lists exist.
     */
    boolean dataLoaded = false;

    /**
     * Needs bannerAdView to be assigned already; onCreate calls this only after finding the view,
     * and only when a network is present.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Records and highlights the chosen option for the page currently shown by the pager, so it
     * assumes the tapped page is the current item. One drawable pair serves as the selected style
     * and another as the unselected style.
     */
    public void selectOption(View questionView, String optionSelected) {
        int currentIndex = questionPager.getCurrentItem();
        GradientDrawable selected = new GradientDrawable();
        int selectedColor = Color.parseColor("#5DADE2");
        selected.setColor(selectedColor);
        selected.setStroke(2, Color.parseColor("#5DADE2"));
        selected.setCornerRadius(50);
        GradientDrawable unselected = new GradientDrawable();
        unselected.setColor(Color.parseColor("#D7DBDD"));
        unselected.setStroke(2, Color.parseColor("#D7DBDD"));
        unselected.setCornerRadius(50);
        TextView optionA, optionB, optionC, optionD;
        optionA = (TextView) questionView.findViewById(R.id.textViewOptionA);
        optionB = (TextView) questionView.findViewById(R.id.textViewOptionB);
        optionC = (TextView) questionView.findViewById(R.id.textViewOptionC);
        optionD = (TextView) questionView.findViewById(R.id.textViewOptionD);
        // Maps the letter to 0 to 3. Any other text leaves -1, which the default branch stores as
        // "S" and shows with every option cleared.
        int condition = -1;
        switch (optionSelected) {
            case "A":
                condition = 0;
                break;
            case "B":
                condition = 1;
                break;
            case "C":
                condition = 2;
                break;
            case "D":
                condition = 3;
                break;
        }
        // Example: "C" gives 2, so givenAnswers at the current index becomes "C", C is
        // highlighted, A and B are cleared, and the break falls through to the shared reset of D
        // below.
        switch (condition) {
            case 0:
                givenAnswers.set(currentIndex, "A");
                optionA.setBackground(selected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                break;
            case 1:
                givenAnswers.set(currentIndex, "B");
                optionA.setBackground(unselected);
                optionB.setBackground(selected);
                optionC.setBackground(unselected);
                break;
            case 2:
                givenAnswers.set(currentIndex, "C");
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(selected);
                break;
            case 3:
                givenAnswers.set(currentIndex, "D");
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                optionD.setBackground(selected);
                // Returns early because D has just been highlighted and the shared reset after the
                // switch would otherwise clear it again.
                return;
            default:
                givenAnswers.set(currentIndex, "S");
                optionA.setBackground(unselected);
                optionB.setBackground(unselected);
                optionC.setBackground(unselected);
                break;
        }
        // Clears D for every case except 3, which has already returned.
        optionD.setBackground(unselected);
    }

    /**
     * Must run only after the lists are filled, because the counter, button bounds and page count
     * all read questionIds.size(). It wires both arrow buttons, installs the adapter and keeps the
     * "n / total" counter in step with paging.
     */
    public void setupViewPager() {
        String questionCount = "1 / " + questionIds.size();
        questionCounter.setText(questionCount);
        questionPager = (ViewPager) findViewById(R.id.viewPager);
        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);
                int currentPosition = questionPager.getCurrentItem();
                // On the first page the pager is not moved and a toast explains why.
                if (currentPosition != 0)
                    questionPager.setCurrentItem(currentPosition - 1, true);
                else
                    Toast.makeText(DailyQuizPageActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
            }
        });
        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);
                int currentPosition = questionPager.getCurrentItem();
                // On the last page the next arrow does not move; it asks for confirmation and
                // submits the quiz only on YES.
                if (currentPosition != questionIds.size() - 1)
                    questionPager.setCurrentItem(currentPosition + 1, true);
                else {
                    fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    alertBuilder = new AlertDialog.Builder(DailyQuizPageActivity.this);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage("Do you want to submit the test ?");
                    alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitQuiz();
                        }
                    });
                    alertBuilder.setNegativeButton("No", null);
                    // Skips showing the dialog when the activity is already closing, since a
                    // window cannot be shown for a finishing activity.
                    if (!DailyQuizPageActivity.this.isFinishing())
                        alertBuilder.show();
                }
            }
        });
        questionPager.setAdapter(new QuestionPagerAdapter());
        // Keeps every page alive. instantiateItem draws the options without reading givenAnswers,
        // so a destroyed and re-made page would lose its highlight.
        questionPager.setOffscreenPageLimit(questionIds.size());
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The counter is one-based: page index 0 of 10 shows "1 / 10".
                String questionCount = String.valueOf(questionPager.getCurrentItem() + 1) + " / " + String.valueOf(questionIds.size());
                questionCounter.setText(questionCount);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Scores the quiz from the parallel lists, opens the result screen and closes this one. It can
     * be reached from the confirmation dialogs or from the timer running out.
     */
    public void submitQuiz() {
        submitted = true;

        // The first loop counts exact matches with the key.
        int right = 0, wrong, unattempt;
        // Example: key A, B, C, D, A and given A, C, S, D, S give right 2 from indices 0 and 3.
        for (int i = 0, j = questionIds.size(); i < j; i++) {
            if (givenAnswers.get(i).equals(answers.get(i)))
                right += 1;
        }
        wrong = 0;
        for (int i = 0, j = questionIds.size(); i < j; i++) {
            // A mismatch counts as wrong only if the question was answered, so in the example
            // index 1 is wrong and indices 2 and 4 are not counted.
            if (!givenAnswers.get(i).equals(answers.get(i))) {
                if (!givenAnswers.get(i).equals("S"))
                    wrong += 1;
            }
        }
        // Whatever is neither right nor wrong is unattempted: 5 minus 2 minus 1 gives 2 in the
        // example.
        unattempt = questionIds.size() - right - wrong;
        // List toString gives the bracketed, comma-separated form, so ids and answers reach the
        // result screen as two strings in the same order.
        String questionIdStr = questionIds.toString();
        String givenAnswerStr = givenAnswers.toString();
        Intent intent = new Intent(DailyQuizPageActivity.this, DailyQuizResultActivity.class);
        Bundle resultParameters = new Bundle();
        resultParameters.putString("quiz_status", "");
        resultParameters.putInt("quiz_right_answer", right);
        resultParameters.putInt("quiz_wrong_answer", wrong);
        resultParameters.putInt("quiz_un_attempt_question", unattempt);
        resultParameters.putString("quiz_question_ids", questionIdStr);
        resultParameters.putString("quiz_given_answers", givenAnswerStr);
        intent.putExtras(resultParameters);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Finishes first so this screen leaves the back stack. The two
        // overridePendingTransition(0, 0) calls together with the no-animation flag suppress both
        // the closing and the opening transitions.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Builds one page per question from the parallel lists by position and removes pages when the
     * pager drops them.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return questionIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View pageView = LayoutInflater.from(DailyQuizPageActivity.this).inflate(R.layout.question_list_view, container, false);
            // Question, options and solution texts are rendered as HTML, and the question is
            // numbered from 1.
            String questionEntries = String.valueOf(position + 1) + ". " + questions.get(position);
            TextView questionText = (TextView) pageView.findViewById(R.id.textViewQuestion);
            questionText.setText(Html.fromHtml(questionEntries));
            TextView optionATextView = (TextView) pageView.findViewById(R.id.textViewOptionA);
            optionATextView.setText(Html.fromHtml(optionsA.get(position)));
            optionATextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(pageView, "A");
                }
            });
            TextView optionBTextView = (TextView) pageView.findViewById(R.id.textViewOptionB);
            optionBTextView.setText(Html.fromHtml(optionsB.get(position)));
            optionBTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(pageView, "B");
                }
            });
            TextView optionCTextView = (TextView) pageView.findViewById(R.id.textViewOptionC);
            optionCTextView.setText(Html.fromHtml(optionsC.get(position)));
            optionCTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(pageView, "C");
                }
            });
            TextView optionDTextView = (TextView) pageView.findViewById(R.id.textViewOptionD);
            optionDTextView.setText(Html.fromHtml(optionsD.get(position)));
            optionDTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(pageView, "D");
                }
            });
            TextView questionSolution = (TextView) pageView.findViewById(R.id.textViewSolution);
            String solution = "Explanation : ";
            // A null or empty solution from the server is shown as "Not available" after the
            // label.
            if (solutions.get(position) != null && !solutions.get(position).equals("")) {
                solution += solutions.get(position);
            } else {
                solution += "Not available";
            }
            questionSolution.setText(Html.fromHtml(solution));
            final TextView textViewResult = (TextView) pageView.findViewById(R.id.textViewResult);
            // The submit link on a page is made visible only on the last page; other pages keep
            // whatever visibility the layout gives it.
            if (position == questionIds.size() - 1) {
                textViewResult.setVisibility(View.VISIBLE);
            }
            textViewResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    textViewResult.startAnimation(fadeAnimation);
                    alertBuilder = new AlertDialog.Builder(DailyQuizPageActivity.this);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage("Do you want to submit the test ?");
                    alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitQuiz();
                        }
                    });
                    alertBuilder.setNegativeButton("No", null);
                    if (!DailyQuizPageActivity.this.isFinishing())
                        alertBuilder.show();
                }
            });
            // The page view must be added to the container and also returned, because
            // isViewFromObject matches the two by identity.
            container.addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view, so removing it from the container is all the
            // cleanup a page needs.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back sets the flag so a running countdown cancels itself instead of
        // submitting later; no result is computed.
        submitted = true;
        finish();
    }

    /**
     * Sets up the toolbar, reads the quiz id and name from the launching intent, hides the content
     * until questions arrive, and schedules the first load. The intent must carry extras, because
     * getExtras is dereferenced without a check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_quiz_page);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        database = new DatabaseHelper(DailyQuizPageActivity.this);
        // The helper's database is opened and then closed straight away, before getCategoryExtra
        // and getCategoryName are used by loadQuestions.
        database.openCopiedDatabase().close();
        connectionDetector = new ConnectivityChecker(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        quizId = extras.getInt("mockTestId");
        quizName = extras.getString("mockTestName");
        setTitle(quizName);
        questionCounter = (TextView) findViewById(R.id.textViewCurrentQuestion);
        contentLayout = (LinearLayout) findViewById(R.id.content_daily_quiz_page);
        // Stays hidden until a success response makes it visible, so an empty or failed load never
        // shows the pager.
        contentLayout.setVisibility(View.GONE);

        // Made once here. loadQuestions only creates one when the field is null, so a retry shows
        // this one again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(DailyQuizPageActivity.this, "", "Please wait...");
            progressDialog.setCanceledOnTouchOutside(true);
        }
        // The first load runs one second after creation, while the progress dialog is already
        // showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuestions();
            }
        }, 1000);
        // The banner is made visible and requested only when a network is present at creation.
        if (connectionDetector.hasNetwork()) {
            bannerAdView = (AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
    }

    /**
     * Cancelling the countdown keeps onFinish from calling submitQuiz after the screen is gone,
     * stopping the queue stops pending responses from reaching this activity, and the helper is
     * closed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (quizTimer != null)
            quizTimer.cancel();
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    /**
     * Fetches the quiz and builds the screen, or shows a dialog whose Try Again button calls this
     * method again. A new builder is made on each call, so each branch below sets its own message
     * and buttons on it.
     */
    public void loadQuestions() {
        alertBuilder = new AlertDialog.Builder(DailyQuizPageActivity.this);
        alertBuilder.setCancelable(false);

        // Without a network, no request is sent; the progress dialog is dismissed and the retry
        // dialog is shown at once.
        if (!connectionDetector.hasNetwork()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            alertBuilder.setMessage("Please check your internet connection.");
            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadQuestions();
                }
            });
            alertBuilder.setNegativeButton("No", null);
            if (!DailyQuizPageActivity.this.isFinishing())
                alertBuilder.show();
        } else {
            // Reuses the dialog made in onCreate, so a retry shows the same progress window again
            // instead of creating a new one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DailyQuizPageActivity.this, "", "Please wait...");
                progressDialog.setCanceledOnTouchOutside(true);
            } else {
                progressDialog.show();
            }
            // The endpoint is the prefix returned by the helper with the script name appended.
            String url = database.getCategoryExtra() + "daily_quiz_questions.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(response);
                                // Both keys are read before the status check, so a reply missing
                                // "message" fails into the JSON error branch even when its status
                                // is "Success".
                                String status = jsonObj.getString("status");
                                String message = jsonObj.getString("message");
                                if (status.equals("Success")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    dataLoaded = true;
                                    contentLayout.setVisibility(View.VISIBLE);

                                    // Fresh lists are made on each success, so a later load
                                    // replaces the earlier data instead of adding to it.
                                    questions = new ArrayList<>();
                                    optionsA = new ArrayList<>();
                                    optionsB = new ArrayList<>();
                                    optionsC = new ArrayList<>();
                                    optionsD = new ArrayList<>();
                                    answers = new ArrayList<>();
                                    solutions = new ArrayList<>();
                                    givenAnswers = new ArrayList<>();
                                    questionIds = new ArrayList<>();
                                    allQuestionIds = new ArrayList<>();
                                    JSONArray quizQuestionsArray = jsonObj.getJSONArray("results");
                                    // Each result object must have every key read here; a missing
                                    // one throws and sends the whole load to the error dialog.
                                    for (int i = 0; i < quizQuestionsArray.length(); i++) {
                                        JSONObject quizQuestionObj = quizQuestionsArray.getJSONObject(i);
                                        questions.add(quizQuestionObj.getString("question"));
                                        optionsA.add(quizQuestionObj.getString("option_a"));
                                        optionsB.add(quizQuestionObj.getString("option_b"));
                                        optionsC.add(quizQuestionObj.getString("option_c"));
                                        optionsD.add(quizQuestionObj.getString("option_d"));
                                        answers.add(quizQuestionObj.getString("answer"));
                                        solutions.add(quizQuestionObj.getString("solution"));
                                        // "S" marks a question that has not been answered yet
                                        givenAnswers.add("S");
                                        questionIds.add(quizQuestionObj.getString("question_id"));
                                        allQuestionIds.add(quizQuestionObj.getString("question_id"));
                                    }
                                    // With no questions the footer is hidden and the method
                                    // returns before the pager or timer is set up. dataLoaded is
                                    // already true, so the submit menu still opens and would score
                                    // zero on every count.
                                    if (questionIds.size() == 0) {
                                        LinearLayout quizFooter = (LinearLayout) findViewById(R.id.layoutQuizFooter);
                                        quizFooter.setVisibility(View.GONE);
                                        Toast.makeText(DailyQuizPageActivity.this, "No Questions", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    setupViewPager();
                                    // Ten minutes in total (600000 ms), ticking once a second,
                                    // started only after the pager exists.
                                    quizTimer = new CountDownTimer(600000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Stops the countdown on the first tick after the quiz
                                            // was submitted or left, so onFinish cannot score it a
                                            // second time.
                                            if (submitted) {
                                                cancel();
                                                return;
                                            }
                                            long exactSeconds, secondsLeft, minutesLeft;
                                            String leftTime;
                                            // Example: 125000 ms left gives 125 seconds, 2 minutes
                                            // and 5 seconds, which the padding below turns into
                                            // "Time Left 02:05" shown as the title.
                                            secondsLeft = millisUntilFinished / 1000;
                                            minutesLeft = secondsLeft / 60;
                                            exactSeconds = (secondsLeft % 60);
                                            leftTime = "Time Left ";
                                            // Values from 0 to 9 get a leading zero so minutes and
                                            // seconds always show two digits.
                                            if (minutesLeft <= 9 && minutesLeft >= 0) {
                                                leftTime += "0" + minutesLeft;
                                            } else {
                                                leftTime += minutesLeft;
                                            }
                                            if (exactSeconds <= 9 && exactSeconds >= 0) {
                                                leftTime += ":0" + exactSeconds;
                                            } else {
                                                leftTime += ":" + exactSeconds;
                                            }
                                            setTitle(leftTime);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // When time runs out the quiz is scored with whatever
                                            // answers were given; unanswered questions still hold
                                            // "S".
                                            submitQuiz();
                                        }
                                    }.start();
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // A non-success status shows the server's own message with a
                                    // retry option.
                                    alertBuilder.setMessage("" + message);
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadQuestions();
                                        }
                                    });
                                    alertBuilder.setNegativeButton("No", null);
                                    if (!DailyQuizPageActivity.this.isFinishing())
                                        alertBuilder.show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends here with a generic message
                                // and a retry option.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadQuestions();
                                    }
                                });
                                alertBuilder.setNegativeButton("No", null);
                                if (!DailyQuizPageActivity.this.isFinishing())
                                    alertBuilder.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley errors such as a failed connection or an error status code
                            // get the same generic message and retry option as a parse failure.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            alertBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadQuestions();
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);
                            if (!DailyQuizPageActivity.this.isFinishing())
                                alertBuilder.show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields of the POST: a fixed type, the quiz id from the intent,
                    // a value from string resources, and the category name from the helper.
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("type", "daily_quiz");
                    requestParams.put("quiz_id", String.valueOf(quizId));
                    requestParams.put("p_num", getResources().getString(R.string.p_num));
                    requestParams.put("category_code", database.getCategoryName());
                    return requestParams;
                }
            };
            // One request queue serves every load of this screen and is stopped when it is destroyed.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(DailyQuizPageActivity.this);
            // The request is dispatched here, and its listeners run on the main thread once the
            // response or error arrives.
            requestQueue.add(stringRequest);
        }
    }

    /**
     * The menu supplies the submit action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    /**
     * Handles the submit action and the toolbar's up arrow; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_submit_quiz:
                // Before a successful load the tap is consumed but does nothing, because the lists
                // the scoring reads do not exist yet.
                if (dataLoaded) {
                    alertBuilder = new AlertDialog.Builder(DailyQuizPageActivity.this);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage("Do you want to submit the test ?");
                    alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitQuiz();
                        }
                    });
                    alertBuilder.setNegativeButton("No", null);
                    if (!DailyQuizPageActivity.this.isFinishing())
                        alertBuilder.show();
                }
                return true;
            case android.R.id.home:
                // Like the back key, the up arrow sets the flag so the countdown stops, then
                // closes the screen without scoring.
                submitted = true;
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
