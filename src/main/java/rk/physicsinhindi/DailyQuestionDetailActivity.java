/*
 * Shows one daily multiple-choice question for a date passed in the launching intent, fetched from
 * a server, and lets the user answer it only once. onCreate sets up ads and a progress dialog,
 * then posts loadQuestions to run a second later. loadQuestions POSTs the date and category,
 * parses the JSON reply into parallel lists, and fills the question and four option views from
 * position 0. Each option's click calls selectAnswer, which locks in the choice and either calls
 * highlightAnswers directly or shows a loaded interstitial whose close callback does so. The
 * report and share menu actions read questionNumber and the lists, so they include question
 * details only after a successful load.
 */
package rk.physicsinhindi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the Volley callbacks, the option click handlers, the ad
 * listener and the menu actions. Volley delivers responses on the main thread, so these fields are
 * read and written from that one thread.
 */
public class DailyQuestionDetailActivity extends AppCompatActivity {

    /*
    Server Variables
     */

    String questionDate;
    /**
     * These are parallel lists filled from the server's results array, where index i in each list
     * describes the same question. They stay null until a Success reply is parsed, and every
     * successful load replaces them with new lists.
     */
    List<String> questions;
    List<String> optionsA;
    List<String> optionsB;
    List<String> optionsC;
    List<String> optionsD;
    List<String> answers;
    List<String> solutions;
    /**
     * Every entry in types is the fixed value "S", and questionNumbers holds the same question_id
     * that questionIds does.
     */
    List<String> types;
    List<String> questionIds;
    List<String> questionNumbers;

    /**
     * It is consulted at creation to decide whether ads are set up, and again before each load and
     * each answer.
     */
    ConnectivityChecker connectionChecker;
    DatabaseHelper database;
    RequestQueue requestQueue;
    LinearLayout contentLayout;
    /**
     * onCreate creates this dialog before the first load and loadQuestions reuses it. Each reply
     * path dismisses it before showing any alert.
     */
    Dialog progressDialog;
    /**
     * Every loadQuestions call rebuilds this builder, so buttons set for an earlier failure do not
     * carry into the next alert.
     */
    AlertDialog.Builder alertBuilder;

    int counter = 0;
    /**
     * Holds the letter A to D for the shown question's answer. onCreate sets "S", which matches no
     * branch in highlightAnswers, and a successful load replaces it.
     */
    String correctAnswer;
    /**
     * Stays empty until a question is shown. reportQuestion and shareApp treat the empty value as
     * meaning nothing is loaded.
     */
    String questionNumber = "";
    /**
     * Holds 0 until the first option tap and 1 for the rest of this screen's life. Nothing here
     * sets it back, so only one answer per screen instance is accepted.
     */
    int answerState = 0;
    /**
     * selectAnswer sets this before highlightAnswers reads it, including the case where
     * highlighting is deferred until the interstitial closes.
     */
    String selectedAnswer;

    /*
    Ads Variables
 */
    private InterstitialAd interstitialAd;
    /**
     * Both ad fields stay null when there was no network during onCreate. That is why the
     * interstitial is null-checked before use.
     */
    private AdView bannerAd;


    /*
    Method used for highlighting correct and wrong answer
     */
    private void highlightAnswers() {

        // The four option views are looked up on each call, and two rounded drawables are built.
        // The tapped option gets the wrong drawable unless it is the correct one, and the correct
        // option always gets the correct drawable plus a blink. For example, selectedAnswer "B"
        // with correctAnswer "D" paints B wrong and D correct, and only D blinks.
        TextView textViewOptionA = (TextView) findViewById(R.id.textViewOptionA);
        TextView textViewOptionB = (TextView) findViewById(R.id.textViewOptionB);
        TextView textViewOptionC = (TextView) findViewById(R.id.textViewOptionC);
        TextView textViewOptionD = (TextView) findViewById(R.id.textViewOptionD);

        // A 2-pixel stroke in the same colour as the fill, with corner radius 50, gives a rounded
        // shape with no separate border colour.
        GradientDrawable correctGradientDrawable = new GradientDrawable();
        correctGradientDrawable.setColor(Color.parseColor("#82E0AA"));
        correctGradientDrawable.setStroke(2, Color.parseColor("#82E0AA"));
        correctGradientDrawable.setCornerRadius(50);

        GradientDrawable wrongGradientDrawable = new GradientDrawable();
        wrongGradientDrawable.setColor(Color.parseColor("#F1948A"));
        wrongGradientDrawable.setStroke(2, Color.parseColor("#F1948A"));
        wrongGradientDrawable.setCornerRadius(50);

        // selectedAnswer must be non-null here, because switching on a null String throws. Both
        // callers reach this point only after selectAnswer has set it.
        switch (selectedAnswer) {

            case "A":

                // If correctAnswer is not one of A to D, for example the initial "S", no branch
                // matches and no option is painted.
                if (correctAnswer.equals("A")) {
                    textViewOptionA.setBackground(correctGradientDrawable);
                    textViewOptionA.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("B")) {
                    textViewOptionA.setBackground(wrongGradientDrawable);
                    textViewOptionB.setBackground(correctGradientDrawable);
                    textViewOptionB.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("C")) {
                    textViewOptionA.setBackground(wrongGradientDrawable);
                    textViewOptionC.setBackground(correctGradientDrawable);
                    textViewOptionC.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("D")) {
                    textViewOptionA.setBackground(wrongGradientDrawable);
                    textViewOptionD.setBackground(correctGradientDrawable);
                    textViewOptionD.startAnimation(this.createBlinkAnimation());
                }

                break;

            case "B":

                if (correctAnswer.equals("A")) {
                    textViewOptionB.setBackground(wrongGradientDrawable);
                    textViewOptionA.setBackground(correctGradientDrawable);
                    textViewOptionA.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("B")) {
                    textViewOptionB.setBackground(correctGradientDrawable);
                    textViewOptionB.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("C")) {
                    textViewOptionB.setBackground(wrongGradientDrawable);
                    textViewOptionC.setBackground(correctGradientDrawable);
                    textViewOptionC.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("D")) {
                    textViewOptionB.setBackground(wrongGradientDrawable);
                    textViewOptionD.setBackground(correctGradientDrawable);
                    textViewOptionD.startAnimation(this.createBlinkAnimation());
                }

                break;

            case "C":

                if (correctAnswer.equals("A")) {
                    textViewOptionC.setBackground(wrongGradientDrawable);
                    textViewOptionA.setBackground(correctGradientDrawable);
                    textViewOptionA.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("B")) {
                    textViewOptionC.setBackground(wrongGradientDrawable);
                    textViewOptionB.setBackground(correctGradientDrawable);
                    textViewOptionB.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("C")) {
                    textViewOptionC.setBackground(correctGradientDrawable);
                    textViewOptionC.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("D")) {
                    textViewOptionC.setBackground(wrongGradientDrawable);
                    textViewOptionD.setBackground(correctGradientDrawable);
                    textViewOptionD.startAnimation(this.createBlinkAnimation());
                }

                break;

            case "D":

                if (correctAnswer.equals("A")) {
                    textViewOptionD.setBackground(wrongGradientDrawable);
                    textViewOptionA.setBackground(correctGradientDrawable);
                    textViewOptionA.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("B")) {
                    textViewOptionD.setBackground(wrongGradientDrawable);
                    textViewOptionB.setBackground(correctGradientDrawable);
                    textViewOptionB.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("C")) {
                    textViewOptionD.setBackground(wrongGradientDrawable);
                    textViewOptionC.setBackground(correctGradientDrawable);
                    textViewOptionC.startAnimation(this.createBlinkAnimation());
                } else if (correctAnswer.equals("D")) {
                    textViewOptionD.setBackground(correctGradientDrawable);
                    textViewOptionD.startAnimation(this.createBlinkAnimation());
                }

                break;

            // This branch runs for a selected letter other than A to D, and every option is then
            // painted with the wrong drawable.
            default:
                textViewOptionA.setBackground(wrongGradientDrawable);
                textViewOptionB.setBackground(wrongGradientDrawable);
                textViewOptionC.setBackground(wrongGradientDrawable);
                textViewOptionD.setBackground(wrongGradientDrawable);
                break;
        }
    }


    /*
    Methods Used for InterstitialAds
     */
    private InterstitialAd createInterstitialAd() {
        // The interstitial is built with this activity as its context, and its ad unit id comes
        // from a string resource.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        // Load success and failure need no handling, because selectAnswer checks isLoaded at tap
        // time. A failed load just means the answer is highlighted without an ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // The highlight for a deferred answer happens here, since selectAnswer returns without
            // highlighting when it shows the ad. The next ad is requested first so that one may be
            // ready for a later show.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                highlightAnswers();
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd() {
        // Nothing is shown when no ad was created or when none has finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // interstitialAd must already exist when this runs. onCreate creates it just before the
        // first call, and onAdClosed calls this on an existing ad.
        interstitialAd.loadAd(adRequest);

    }

    /*
    Method to load BannerAd
     */

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // onCreate looks up bannerAd only when a network is present, and only then calls this.
        bannerAd.loadAd(adRequest);
    }

    /*
    Method to record the chosen answer once and highlight it, showing a loaded interstitial ad first
     */

    public void selectAnswer(String selectedOption) {

        // The check and the switch to 1 happen together on the main thread. A second tap, even one
        // made while the ad is on screen, therefore lands in the else branch.
        if (answerState == 0) {
            answerState = 1;

            this.selectedAnswer = selectedOption;

            // With a network and a ready ad, the method returns right after show().
            // highlightAnswers then runs from the ad listener's onAdClosed instead of here.
            if (connectionChecker.hasNetwork()) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showInterstitialAd();
                    return;
                }
            }
            // The answer is highlighted at once when there is no network, no ad object, or an ad
            // that has not finished loading.
            highlightAnswers();

        } else {
            Toast.makeText(this, "You cannot change your answer.", Toast.LENGTH_SHORT).show();
        }
    }

    /*
   Method to load question from server
    */
    public void loadQuestions() {

        // The builder is non-cancelable, so the user leaves each alert only through its buttons.
        alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setCancelable(false);

        // Without a network no request is made. The else branch offers a retry that re-enters this
        // method.
        if (connectionChecker.hasNetwork()) {

            // onCreate normally has already created the dialog. Once created it is never replaced,
            // so retries show the same instance again.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DailyQuestionDetailActivity.this, "", "Please wait...");
                progressDialog.setCanceledOnTouchOutside(true);
            } else {
                progressDialog.show();
            }

            final String REQUEST_URL;
            // The base address comes from the local database and daily_questions.php is appended
            // to it, so the stored value must supply everything before that file name.
            REQUEST_URL = database.getCategoryExtra() + "daily_questions.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The reply must contain both status and message. If either is
                                // missing, getString throws and the outer catch shows the generic
                                // fetch error with a retry.
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                // There are three outcomes: Success fills the screen, NoQuestions
                                // shows a plain alert with no retry, and any other status shows
                                // the server's own message with a retry.
                                if (status.equals("Success")) {

                                    try {

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        // New lists replace any from an earlier load, so positions
                                        // restart at 0 and no stale entries remain.
                                        questions = new ArrayList<>();
                                        optionsA = new ArrayList<>();
                                        optionsB = new ArrayList<>();
                                        optionsC = new ArrayList<>();
                                        optionsD = new ArrayList<>();
                                        answers = new ArrayList<>();
                                        solutions = new ArrayList<>();
                                        types = new ArrayList<>();
                                        questionIds = new ArrayList<>();
                                        questionNumbers = new ArrayList<>();

                                        JSONArray jsonArray = jsonObject.getJSONArray("results");

                                        // Every result must carry every field read below. One
                                        // missing field throws, and the inner catch then drops the
                                        // whole load with a retry alert, even if earlier results
                                        // were parsed.
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject c = jsonArray.getJSONObject(i);

                                            questions.add(c.getString("question"));
                                            optionsA.add(c.getString("option_a"));
                                            optionsB.add(c.getString("option_b"));
                                            optionsC.add(c.getString("option_c"));
                                            optionsD.add(c.getString("option_d"));
                                            answers.add(c.getString("answer"));
                                            solutions.add(c.getString("solution"));
                                            types.add("S");
                                            questionIds.add(c.getString("question_id"));
                                            questionNumbers.add(c.getString("question_id"));

                                        }

                                        //Question loaded successfully. Display first question stored at position 0 in list
                                        if (questionIds.size() == 0) {
                                            // A Success reply with an empty results array leaves
                                            // the content hidden and questionNumber empty. In that
                                            // case report does nothing and share falls back to the
                                            // generic text.
                                            Toast.makeText(DailyQuestionDetailActivity.this, "No questions", Toast.LENGTH_SHORT).show();

                                        } else {

                                            //Display first question
                                            //Set Question and Options

                                            contentLayout.setVisibility(View.VISIBLE);

                                            // Only position 0 is ever displayed. answers.get(0)
                                            // must be a single letter A to D to match a branch in
                                            // highlightAnswers.
                                            correctAnswer = answers.get(0);
                                            questionNumber = questionIds.get(0);

                                            TextView textViewQuestion = (TextView) findViewById(R.id.textViewQuestion);
                                            // Question, option and solution text all pass through
                                            // Html.fromHtml, so the server may send HTML markup in
                                            // them.
                                            textViewQuestion.setText(Html.fromHtml(questions.get(0)));

                                            TextView textViewOptionA = (TextView) findViewById(R.id.textViewOptionA);
                                            textViewOptionA.setText(Html.fromHtml(optionsA.get(0)));

                                            // Each option view gets its own listener that passes
                                            // its letter. The listeners are set again on every
                                            // successful load.
                                            textViewOptionA.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    selectAnswer("A");
                                                }
                                            });

                                            TextView textViewOptionB = (TextView) findViewById(R.id.textViewOptionB);
                                            textViewOptionB.setText(Html.fromHtml(optionsB.get(0)));

                                            textViewOptionB.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    selectAnswer("B");
                                                }
                                            });

                                            TextView textViewOptionC = (TextView) findViewById(R.id.textViewOptionC);
                                            textViewOptionC.setText(Html.fromHtml(optionsC.get(0)));

                                            textViewOptionC.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    selectAnswer("C");
                                                }
                                            });

                                            TextView textViewOptionD = (TextView) findViewById(R.id.textViewOptionD);
                                            textViewOptionD.setText(Html.fromHtml(optionsD.get(0)));

                                            textViewOptionD.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    selectAnswer("D");
                                                }
                                            });

                                            TextView textViewSolution = (TextView) findViewById(R.id.textViewSolution);
                                            String solutionText;
                                            // An empty or null solution still shows the
                                            // Explanation label, with Not available in place of
                                            // the text.
                                            if (solutions.get(0) == null || solutions.get(0).equals("")) {
                                                solutionText = "Explanation : Not available";
                                            } else {
                                                solutionText = "Explanation : " + solutions.get(0);
                                            }
                                            textViewSolution.setText(Html.fromHtml(solutionText));

                                            //Set animation

                                            Animation downSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.daily_question_slide_down);
                                            // The options alternate sides: A and C share one left
                                            // slide animation object and start together, while B
                                            // and D share the right one.
                                            Animation leftSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                                            Animation rightSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);

                                            textViewQuestion.startAnimation(downSlideIn);
                                            textViewOptionA.startAnimation(leftSlideIn);
                                            textViewOptionB.startAnimation(rightSlideIn);
                                            textViewOptionC.startAnimation(leftSlideIn);
                                            textViewOptionD.startAnimation(rightSlideIn);

                                        }


                                    } catch (JSONException e) {

                                        // Reached when a result entry lacks a field. The progress
                                        // dialog is dismissed before the retry alert appears.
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

                                        // A reply can arrive after the user has left the screen,
                                        // so no alert is shown on an activity that is finishing.
                                        if (!isFinishing()) {
                                            alertBuilder.show();
                                        }

                                    }

                                } else if (status.equals("NoQuestions")) {

                                    // NoQuestions offers only an Ok button, so this alert has no
                                    // retry path.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    alertBuilder.setMessage("No Questions");
                                    alertBuilder.setNegativeButton("Ok", null);

                                    if (!isFinishing()) {
                                        alertBuilder.show();
                                    }


                                } else {

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    // For any status other than Success or NoQuestions, the
                                    // server's own message is shown as the alert text.
                                    alertBuilder.setMessage(message + "");
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadQuestions();
                                        }
                                    });

                                    alertBuilder.setNegativeButton("No", null);

                                    if (!isFinishing()) {
                                        alertBuilder.show();
                                    }

                                }

                            } catch (JSONException e) {

                                // Reached when the reply is not valid JSON or lacks status or
                                // message.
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

                                if (!isFinishing()) {
                                    alertBuilder.show();
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Volley reports network failures, timeouts and HTTP error codes here,
                            // and they all end in the same retry alert.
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

                            if (!isFinishing()) {
                                alertBuilder.show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // These are sent as form fields of the POST: the date from the intent, the
                    // p_num resource string, and the category name read from the database.
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "daily_questions");
                    params.put("questionDate", String.valueOf(questionDate));
                    params.put("p_num", getResources().getString(R.string.p_num));
                    params.put("category_code", database.getCategoryName());
                    return params;
                }
            };

            // One request queue serves every call, including each retry, and is stopped when the screen is
            // destroyed.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(DailyQuestionDetailActivity.this);
            // The request runs in the background and its listeners are called back on the main
            // thread.
            requestQueue.add(stringRequest);

        } else {

            // This dismisses the dialog that onCreate showed, so a first load without a network
            // does not leave it spinning behind the alert.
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

            if (!isFinishing()) {
                alertBuilder.show();
            }

        }
    }

    public Animation createBlinkAnimation() {
        // The view fades from opaque to transparent over 350 ms, then one reverse repeat fades it
        // back, so it takes 700 ms in all and ends visible. Each call returns a new object, so
        // each highlighted view runs its own blink.
        Animation alphaAnimationOut = new AlphaAnimation(1f, 0.0f);
        alphaAnimationOut.setDuration(350);
        alphaAnimationOut.setInterpolator(new LinearInterpolator());
        alphaAnimationOut.setRepeatCount(1);
        alphaAnimationOut.setRepeatMode(Animation.REVERSE);
        return alphaAnimationOut;
    }

    /*
    Method to open mail client to report question
     */

    public void reportQuestion() {

        // Does nothing until a question is shown, because questionNumber is still empty before
        // then.
        if (!questionNumber.equals("")) {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto: reports@quizmail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
            // The question id goes in the body so the report says which question it concerns.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - " + questionNumber + " (Daily Questions)");
            // The chooser lets the user pick a mail app to handle the SENDTO intent.
            startActivity(Intent.createChooser(emailIntent, "Report on question"));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here. The layout must be set before any view is looked up, and the ads and
        // progress dialog are set up before the delayed load starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_question_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        database = new DatabaseHelper(this);
        // The connection opened here is closed at once. Later category reads go through the
        // helper's own methods.
        database.openCopiedDatabase().close();

        correctAnswer = "S";

        contentLayout = (LinearLayout) findViewById(R.id.content_daily_question_detail);
        // Stays hidden until a Success reply with at least one question makes it visible.
        contentLayout.setVisibility(View.GONE);

        //Loading Ads
        connectionChecker = new ConnectivityChecker(getApplicationContext());
        // Ads are set up only when a network is present at creation. Otherwise both ad fields stay
        // null and the banner keeps the visibility its layout gives it.
        if (connectionChecker.hasNetwork()) {
            //Load Ads
            bannerAd = (AdView) findViewById(R.id.banner_AdView);
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras, since getExtras returns null otherwise and this
        // line throws. questionDate is the value sent to the server, and questionDateString
        // becomes the title.
        questionDate = extras.getString("questionDate");

        setTitle(extras.getString("questionDateString"));

        // progressDialog is null on a new instance, so the dialog is shown here each time the
        // screen is created, and loadQuestions later reuses it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(DailyQuestionDetailActivity.this, "", "Please wait...");
            progressDialog.setCanceledOnTouchOutside(true);
        }

        Handler handler = new Handler();
        // The Handler is created on the main thread, so loadQuestions runs there one second after
        // onCreate, while the progress dialog is already up.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadQuestions();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatching for this screen, and closing the database
        // releases the helper created in onCreate.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_daily_question_detail, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // The up arrow enabled in onCreate simply finishes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_report:
                reportQuestion();
                return true;

            case R.id.action_share:
                shareApp();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void shareApp() {
        String message;

        // Once a question is shown, the shared text carries the question and four options from
        // position 0 but not the answer. The text is taken from the lists as received, without the
        // Html.fromHtml step used on screen. Before a question is shown, the generic share_app
        // string is used instead.
        if (!questionNumber.equals("")) {

            message = questions.get(0) + "\n" + "A). " + optionsA.get(0) + "\n" + "B). " + optionsB.get(0) + "\n" + "C). " + optionsC.get(0) + "\n" + "D). " + optionsD.get(0) + "\n\nTo check answer please download app. Link :\n";

        } else {

            message = getResources().getString(R.string.share_app);

        }

        // Both branches end with text that leads into a store link, and the link for this app's
        // own package is appended after it.
        String appLink = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + appLink);
        sendIntent.setType("text/plain");
        // The intent is started directly with ACTION_SEND and a plain text type, so the system
        // chooses or asks for the app that shares it.
        startActivity(sendIntent);
    }
}
