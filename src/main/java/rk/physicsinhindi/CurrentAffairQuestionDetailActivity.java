/*
 * Shows one multiple-choice current-affairs question fetched from a server and lets the user
 * answer it once. onCreate reads the question id, prefix and title from the intent extras, sets up
 * ads when a network is present, shows a progress dialog and calls fetchQuestions after a
 * one-second delay. fetchQuestions posts a Volley request and fills a set of parallel lists from
 * the JSON reply, of which only the first entry is displayed. Tapping an option goes through
 * selectAnswer, which locks the answer and colours the options either at once or after an
 * interstitial ad closes. The fields questionNumber, correctAnswer and selectedAnswer are shared
 * between the response handler, the styling code and the share and report menu actions.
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

public class CurrentAffairQuestionDetailActivity extends AppCompatActivity {

    /**
     * Created in onCreate and closed in onDestroy; fetchQuestions reads the server base URL and
     * the category code from it.
     */
    DatabaseHelper database;
    RequestQueue requestQueue;
    /**
     * Parallel lists where the same index describes the same question; they are rebuilt on every
     * Success reply and only index 0 is ever shown, shared or reported. types always receives "S",
     * and questionIds and questionNumbers both receive the question_id field.
     */
    List<String> questions, optionsA, optionsB, optionsC, optionsD, answers, solutions, types, questionIds, questionNumbers;
    /**
     * correctAnswer holds the answer letter of the first result and starts as "S", which matches
     * none of A to D; selectedAnswer is set only by selectAnswer; questionPrefix is prepended to
     * every question text.
     */
    String correctAnswer, questionPrefix, selectedAnswer;
    String currentAffairId;
    LinearLayout contentLayout;
    /**
     * Its hasNetwork() result decides whether ads are set up, whether fetchQuestions sends a
     * request, and whether selectAnswer may show an ad.
     */
    ConnectivityChecker connectionChecker;
    /**
     * Shared by onCreate and fetchQuestions; every reply, error and no-network path dismisses it
     * before showing anything else.
     */
    Dialog progressDialog;
    /**
     * Replaced at the start of each fetchQuestions call, so the message and buttons set during an
     * earlier attempt are not carried into the next alert.
     */
    android.support.v7.app.AlertDialog.Builder alertBuilder;
    int attempts = 0;
    /**
     * Stays empty until a question is displayed; shareApp and reportQuestion use emptiness as the
     * test for whether a question is loaded.
     */
    String questionNumber = "";
    /**
     * 0 until the first option tap, then 1 for the life of this activity instance, which locks the
     * answer.
     */
    int answered = 0;

    /**
     * Created only when a network is present in onCreate; otherwise it stays null, which
     * selectAnswer and showInterstitialAd both check.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned only in the network branch of onCreate, so loadBannerAd is called only from there.
     */
    private AdView bannerAd;


    /**
     * Colours the options by comparing selectedAnswer with correctAnswer: the correct option gets
     * a green rounded background and blinks, and a wrong choice turns red. For example, selected
     * "B" with correct "D" makes B red and D green and blinking; selected "C" with correct "C"
     * makes only C green. Called directly from selectAnswer or from the interstitial's onAdClosed.
     */
    private void applyOptionStyles() {
        // Both drawables are built on each call, with a stroke of the same colour as the fill and
        // a 50-pixel corner radius.
        GradientDrawable correctAnswerDrawable = new GradientDrawable();
        correctAnswerDrawable.setColor(Color.parseColor("#82E0AA"));
        correctAnswerDrawable.setStroke(2, Color.parseColor("#82E0AA"));
        correctAnswerDrawable.setCornerRadius(50);

        GradientDrawable wrongAnswerDrawable = new GradientDrawable();
        wrongAnswerDrawable.setColor(Color.parseColor("#F1948A"));
        wrongAnswerDrawable.setStroke(2, Color.parseColor("#F1948A"));
        wrongAnswerDrawable.setCornerRadius(50);

        TextView textViewOptionA = (TextView) findViewById(R.id.textViewOptionA);
        TextView textViewOptionB = (TextView) findViewById(R.id.textViewOptionB);
        TextView textViewOptionC = (TextView) findViewById(R.id.textViewOptionC);
        TextView textViewOptionD = (TextView) findViewById(R.id.textViewOptionD);

        // Outer switch on the chosen letter, inner switch on the correct letter; if correctAnswer
        // is not one of A to D, such as the initial "S", the inner switch matches nothing and no
        // option changes.
        switch (selectedAnswer) {
            case "A":
                switch (correctAnswer) {
                    case "A":
                        textViewOptionA.setBackground(correctAnswerDrawable);
                        textViewOptionA.startAnimation(createBlinkAnimation());
                        break;
                    case "B":
                        textViewOptionA.setBackground(wrongAnswerDrawable);
                        textViewOptionB.setBackground(correctAnswerDrawable);
                        textViewOptionB.startAnimation(createBlinkAnimation());
                        break;
                    case "C":
                        textViewOptionA.setBackground(wrongAnswerDrawable);
                        textViewOptionC.setBackground(correctAnswerDrawable);
                        textViewOptionC.startAnimation(createBlinkAnimation());
                        break;
                    case "D":
                        textViewOptionA.setBackground(wrongAnswerDrawable);
                        textViewOptionD.setBackground(correctAnswerDrawable);
                        textViewOptionD.startAnimation(createBlinkAnimation());
                        break;
                }
                break;
            case "B":
                switch (correctAnswer) {
                    case "A":
                        textViewOptionB.setBackground(wrongAnswerDrawable);
                        textViewOptionA.setBackground(correctAnswerDrawable);
                        textViewOptionA.startAnimation(createBlinkAnimation());
                        break;
                    case "B":
                        textViewOptionB.setBackground(correctAnswerDrawable);
                        textViewOptionB.startAnimation(createBlinkAnimation());
                        break;
                    case "C":
                        textViewOptionB.setBackground(wrongAnswerDrawable);
                        textViewOptionC.setBackground(correctAnswerDrawable);
                        textViewOptionC.startAnimation(createBlinkAnimation());
                        break;
                    case "D":
                        textViewOptionB.setBackground(wrongAnswerDrawable);
                        textViewOptionD.setBackground(correctAnswerDrawable);
                        textViewOptionD.startAnimation(createBlinkAnimation());
                        break;
                }
                break;
            case "C":
                switch (correctAnswer) {
                    case "A":
                        textViewOptionC.setBackground(wrongAnswerDrawable);
                        textViewOptionA.setBackground(correctAnswerDrawable);
                        textViewOptionA.startAnimation(createBlinkAnimation());
                        break;
                    case "B":
                        textViewOptionC.setBackground(wrongAnswerDrawable);
                        textViewOptionB.setBackground(correctAnswerDrawable);
                        textViewOptionB.startAnimation(createBlinkAnimation());
                        break;
                    case "C":
                        textViewOptionC.setBackground(correctAnswerDrawable);
                        textViewOptionC.startAnimation(createBlinkAnimation());
                        break;
                    case "D":
                        textViewOptionC.setBackground(wrongAnswerDrawable);
                        textViewOptionD.setBackground(correctAnswerDrawable);
                        textViewOptionD.startAnimation(createBlinkAnimation());
                        break;
                }
                break;
            case "D":
                switch (correctAnswer) {
                    case "A":
                        textViewOptionD.setBackground(wrongAnswerDrawable);
                        textViewOptionA.setBackground(correctAnswerDrawable);
                        textViewOptionA.startAnimation(createBlinkAnimation());
                        break;
                    case "B":
                        textViewOptionD.setBackground(wrongAnswerDrawable);
                        textViewOptionB.setBackground(correctAnswerDrawable);
                        textViewOptionB.startAnimation(createBlinkAnimation());
                        break;
                    case "C":
                        textViewOptionD.setBackground(wrongAnswerDrawable);
                        textViewOptionC.setBackground(correctAnswerDrawable);
                        textViewOptionC.startAnimation(createBlinkAnimation());
                        break;
                    case "D":
                        textViewOptionD.setBackground(correctAnswerDrawable);
                        textViewOptionD.startAnimation(createBlinkAnimation());
                        break;
                }
                break;
            // A chosen value outside A to D paints all four options red; the click listeners in
            // fetchQuestions only ever pass "A", "B", "C" or "D".
            default:
                textViewOptionA.setBackground(wrongAnswerDrawable);
                textViewOptionB.setBackground(wrongAnswerDrawable);
                textViewOptionC.setBackground(wrongAnswerDrawable);
                textViewOptionD.setBackground(wrongAnswerDrawable);
                break;
        }
    }

    /**
     * Builds the interstitial with the unit id from a string resource and a listener whose load
     * and failure callbacks do nothing. The close callback is what reveals the result of the
     * user's tap when an ad was shown.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Requests a fresh ad first so another one is loading, then colours the options so
                // the result appears as the ad is dismissed.
                loadInterstitialAd();
                applyOptionStyles();
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd() {
        // Guards both a missing ad (no network at launch) and one that has not finished loading;
        // in either case nothing is shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Requires interstitialAd to be non-null; it is called only after createInterstitialAd in
     * onCreate and from the ad's own close callback.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Only the first call has an effect: it stores the letter, sets answered to 1 and then styles
     * the options, possibly after an ad. For example, tapping C and then A stores "C", and the
     * second tap only shows a toast while C's colouring stays.
     */
    public void selectAnswer(String option) {
        if (this.answered == 0) {
            this.answered = 1;
            selectedAnswer = option;
            // Without a network, or when no ad is ready, the options are coloured immediately so
            // the user always sees the result.
            if (connectionChecker.hasNetwork()) {
                // When this condition holds, the options are not styled here. They are styled only
                // from the listener's onAdClosed() callback in createInterstitialAd, which is the only
                // other caller of applyOptionStyles.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showInterstitialAd();
                } else {
                    applyOptionStyles();
                }
            } else {
                applyOptionStyles();
            }
        } else {
            Toast.makeText(CurrentAffairQuestionDetailActivity.this, "You cannot change your answer.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entered from the delayed call in onCreate and from every "Try Again" button. Without a
     * network it skips the request and shows a retry alert; otherwise it shows the progress dialog
     * and posts the request, whose listeners either display the first question or show an alert.
     */
    public void fetchQuestions() {
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        // Not cancelable, so the alert can only be closed with one of its buttons.
        alertBuilder.setCancelable(false);
        if (!connectionChecker.hasNetwork()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            alertBuilder.setMessage("Please check your internet connection.");
            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchQuestions();
                }
            });
            // "No" just closes the alert; the content layout stays hidden and no further fetch
            // happens.
            alertBuilder.setNegativeButton("No", null);
            // The alert is skipped while the activity is finishing, because its window is being
            // torn down.
            if (!isFinishing()) {
                alertBuilder.show();
            }
        } else {
            // onCreate normally creates this dialog already, so it is only made here if
            // fetchQuestions is reached with progressDialog still null; a retry shows it again.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(CurrentAffairQuestionDetailActivity.this, "", "Please wait...");
                progressDialog.setCanceledOnTouchOutside(true);
            } else {
                progressDialog.show();
            }
            // The endpoint is the base address stored in the database followed by this script
            // name.
            final String url = database.getCategoryExtra() + "current_affair_question_detail.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply must be a JSON object with "status" and "message"; if
                                // either is missing a JSONException is thrown and the catch block
                                // shows the retry alert.
                                JSONObject jsonRootObject = new JSONObject(response);
                                String status = jsonRootObject.getString("status");
                                String message = jsonRootObject.getString("message");

                                // Three outcomes: "Success" displays data, "NoData" shows the
                                // server message with only an Ok button, and any other status
                                // shows the message with a retry option.
                                if (status.equals("Success")) {

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    // Fresh lists on each success keep a retried fetch from
                                    // appending to the results of an earlier one.
                                    questions = new ArrayList<String>();
                                    optionsA = new ArrayList<String>();
                                    optionsB = new ArrayList<String>();
                                    optionsC = new ArrayList<String>();
                                    optionsD = new ArrayList<String>();
                                    answers = new ArrayList<String>();
                                    solutions = new ArrayList<String>();
                                    types = new ArrayList<String>();
                                    questionIds = new ArrayList<String>();
                                    questionNumbers = new ArrayList<String>();

                                    JSONArray jsonArray = jsonRootObject.getJSONArray("results");
                                    // Each result must carry all the read keys; a missing key
                                    // throws midway, leaving the lists partly filled and showing
                                    // the error alert. With three results every list ends with
                                    // size 3, but only index 0 is displayed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        questions.add(questionPrefix + jsonObject.getString("question"));
                                        optionsA.add(jsonObject.getString("option_a"));
                                        optionsB.add(jsonObject.getString("option_b"));
                                        optionsC.add(jsonObject.getString("option_c"));
                                        optionsD.add(jsonObject.getString("option_d"));
                                        answers.add(jsonObject.getString("answer"));
                                        solutions.add(jsonObject.getString("solution"));
                                        types.add("S");
                                        questionIds.add(jsonObject.getString("question_id"));
                                        questionNumbers.add(jsonObject.getString("question_id"));
                                    }

                                    // With an empty results array only a toast appears: the
                                    // content stays hidden and questionNumber stays empty, so
                                    // sharing sends the generic text and reporting does nothing.
                                    if (questionIds.size() == 0) {
                                        Toast.makeText(CurrentAffairQuestionDetailActivity.this, "No questions", Toast.LENGTH_SHORT).show();
                                    } else {

                                        contentLayout.setVisibility(View.VISIBLE);

                                        // Setting questionNumber here marks the question as loaded
                                        // for shareApp and reportQuestion, and correctAnswer
                                        // becomes the letter applyOptionStyles compares against.
                                        correctAnswer = answers.get(0);
                                        questionNumber = questionIds.get(0);

                                        TextView questionTextView = (TextView) findViewById(R.id.textViewQuestion);
                                        // Question, options and solution are passed through
                                        // Html.fromHtml, so markup in the server text is rendered
                                        // rather than shown literally.
                                        questionTextView.setText(Html.fromHtml(questions.get(0)));

                                        TextView optionA = (TextView) findViewById(R.id.textViewOptionA);
                                        optionA.setText(Html.fromHtml(optionsA.get(0)));
                                        // The click listeners are attached only once a question is
                                        // displayed, so no answer can be selected before data
                                        // arrives.
                                        optionA.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectAnswer("A");
                                            }
                                        });

                                        TextView optionB = (TextView) findViewById(R.id.textViewOptionB);
                                        optionB.setText(Html.fromHtml(optionsB.get(0)));
                                        optionB.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectAnswer("B");
                                            }
                                        });

                                        TextView optionC = (TextView) findViewById(R.id.textViewOptionC);
                                        optionC.setText(Html.fromHtml(optionsC.get(0)));
                                        optionC.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectAnswer("C");
                                            }
                                        });

                                        TextView optionD = (TextView) findViewById(R.id.textViewOptionD);
                                        optionD.setText(Html.fromHtml(optionsD.get(0)));
                                        optionD.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectAnswer("D");
                                            }
                                        });

                                        TextView textViewSolution = (TextView) findViewById(R.id.textViewSolution);
                                        // A null or empty solution is replaced by a placeholder,
                                        // so the explanation line is never left blank.
                                        String solutionText = solutions.get(0) == null || solutions.get(0).equals("") ?
                                                "Explanation : Not available" :
                                                "Explanation : " + solutions.get(0);
                                        textViewSolution.setText(Html.fromHtml(solutionText));

                                        questionTextView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.daily_question_slide_down));

                                        // Options A and C slide in from the left and B and D from
                                        // the right, each pair sharing one Animation instance.
                                        Animation slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                                        Animation slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);

                                        optionA.startAnimation(slideInLeft);
                                        optionB.startAnimation(slideInRight);
                                        optionC.startAnimation(slideInLeft);
                                        optionD.startAnimation(slideInRight);
                                    }

                                } else if (status.equals("NoData")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    alertBuilder.setMessage(message + "");
                                    alertBuilder.setNegativeButton("Ok", null);
                                    if (!isFinishing()) {
                                        alertBuilder.show();
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    alertBuilder.setMessage(message + "");
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fetchQuestions();
                                        }
                                    });
                                    alertBuilder.setNegativeButton("No", null);
                                    if (!isFinishing()) {
                                        alertBuilder.show();
                                    }
                                }
                            } catch (JSONException e) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchQuestions();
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
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            alertBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchQuestions();
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);
                            if (!isFinishing()) {
                                alertBuilder.show();
                            }
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    //Type is always daily_questions for current affairs
                    params.put("type", "daily_questions");
                    // String.valueOf turns a null id into the text "null" rather than failing.
                    params.put("ca_id", String.valueOf(currentAffairId));
                    params.put("p_num", getResources().getString(R.string.p_num));
                    params.put("category_code", database.getCategoryName());

                    return params;
                }
            };

            // The queue is created once and reused by every retry; onDestroy stops it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fades a view from fully opaque to invisible over 350 ms and, with one reversed repeat, back
     * to opaque, about 700 ms in all, ending visible. A new instance is returned per call so each
     * view runs its own animation.
     */
    public Animation createBlinkAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(350);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Does nothing until a question is loaded; then opens a chooser for mail apps with a subject
     * naming the app and a body carrying the question id.
     */
    public void reportQuestion() {
        if (!questionNumber.equals("")) {
            Intent emailApp = new Intent(Intent.ACTION_SENDTO);
            emailApp.setData(Uri.parse("mailto: support@mail.example"));
            emailApp.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
            emailApp.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - " + questionNumber + " (Current Affairs)");
            startActivity(Intent.createChooser(emailApp, "Report on question"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affair_question_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The database must be opened here because fetchQuestions reads getCategoryExtra() and
        // getCategoryName() from it.
        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        // A placeholder that matches none of A to D until a question is loaded.
        correctAnswer = "S";

        contentLayout = (LinearLayout) findViewById(R.id.content_current_affair_question_detail);
        // Hidden until a Success reply with at least one question makes it visible.
        contentLayout.setVisibility(View.GONE);

        connectionChecker = new ConnectivityChecker(getApplicationContext());

        // Ads are set up only if a network is present at launch; otherwise interstitialAd stays
        // null and selectAnswer colours options directly.
        if (connectionChecker.hasNetwork()) {
            bannerAd = (AdView) findViewById(R.id.banner_AdView);
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();

            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }

        // The launching intent must carry the extras "ca_id", "q_string" and "month_string";
        // getExtras() returns null when none were set, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        currentAffairId = bundle.getString("ca_id");
        questionPrefix = bundle.getString("q_string");
        setTitle(bundle.getString("month_string"));

        // Shown right away so the one-second wait before fetching is covered; fetchQuestions
        // reuses and dismisses this same dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(CurrentAffairQuestionDetailActivity.this, "", "Please wait...");
            progressDialog.setCanceledOnTouchOutside(true);
        }

        // The Handler is created on the main thread, so fetchQuestions runs there 1000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchQuestions();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the share and report items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_daily_question_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button simply finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_share) {
            shareApp();
            return true;
        } else if (id == R.id.action_report) {
            reportQuestion();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With a question loaded, the shared text is the question and its four options, without the
     * answer, followed by the store link; otherwise it is the generic share text from resources.
     * The server text is sent as raw strings, not passed through Html.fromHtml, and the question
     * includes questionPrefix.
     */
    public void shareApp() {
        String msg;
        if (!questionNumber.equals("")) {
            msg = questions.get(0) + "\nA). " + optionsA.get(0) + "\nB). " + optionsB.get(0) + "\nC). " + optionsC.get(0) + "\nD). " + optionsD.get(0) + "\n\nTo check answer please download app. Link :\n";
        } else {
            msg = getResources().getString(R.string.share_app);
        }
        // The store link is built from this app's package name and appended directly after the
        // message.
        String linkApp = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg + linkApp);
        // A plain-text send intent started without a chooser, unlike reportQuestion.
        intent.setType("text/plain");
        startActivity(intent);
    }
}
