/*
 * Shows the solutions of a finished daily quiz. It takes the quiz's question ids and the user's
 * chosen answers from intent extras, posts the ids to a server script and pages through the
 * returned questions one per page. Each page highlights the correct option and any wrong pick and
 * shows an explanation. onCreate shows a progress dialog and schedules loadSolutions a second
 * later; a successful reply fills ten parallel lists indexed by question position, then setupViews
 * wires the pager, its adapter and the toolbar buttons. The adapter, the status line, the page
 * counter and the share and report actions all read one current position from those shared lists,
 * and each failure path shows a retry alert that calls loadSolutions again.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyQuizSolutionActivity extends AppCompatActivity
{
    /**
     * Stays null unless there was network when onCreate ran.
     */
    private AdView adView;
    private Menu optionsMenu;
    LinearLayout contentLayout;
    DatabaseHelper database;
    RequestQueue requestQueue;
    ConnectivityChecker networkChecker;
    /**
     * Created in onCreate and reused by loadSolutions; every reply path dismisses it before
     * showing content or an alert, and a touch outside it also dismisses it.
     */
    Dialog progressDialog;
    AlertDialog.Builder alertBuilder;
    Animation fadeAnimation;
    /**
     * Parallel lists indexed by question position, from 0 to size-1. All are rebuilt on each
     * successful load and must keep the same length, because one index is read from several of
     * them at once.
     */
    List<String> questions, optionA, optionB, optionC, optionD, correctAnswers, solutions, selectedAnswers, questionIds, questionNumbers;
    /**
     * Raw intent extras in list form such as "[12, 15]" and "[A, S]". loadSolutions strips their
     * brackets in place, so a retry works on text that is already stripped, which changes nothing.
     */
    String quizQuestionIds, givenAnswers;
    ImageView previousButton, nextButton, bookmarkButton, shareButton, reportButton;
    ViewPager viewPager = null;

    /**
     * Builds a request with no extra settings and loads it into the banner; only onCreate calls
     * it, after adView has been looked up.
     */
    private void loadAd()
    {
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Colors the option views of one question page. The correct option gets the correct-answer
     * background in every case, and a different pick also gets the wrong-answer background. Option
     * views are found by id name, so answers must be letters that complete textViewOption: for
     * example, answer C with pick A marks textViewOptionC and textViewOptionA.
     */
    public void highlightOptions(View view, int i)
    {
        GradientDrawable correctAnswer = new GradientDrawable();
        correctAnswer.setColor(Color.parseColor("#82E0AA"));
        correctAnswer.setStroke(2, Color.parseColor("#82E0AA"));
        correctAnswer.setCornerRadius(50);
        GradientDrawable wrongAnswer = new GradientDrawable();
        wrongAnswer.setColor(Color.parseColor("#F1948A"));
        wrongAnswer.setStroke(2, Color.parseColor("#F1948A"));
        wrongAnswer.setCornerRadius(50);
        // "S" marks a question that was not attempted
        if(selectedAnswers.get(i).equals("S"))
        {
            ((TextView)view.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(i), "id", getPackageName()))).setBackground(correctAnswer);
        }
        else
        {
            // When the pick matches, only one view is marked; otherwise the correct view is set
            // first and the picked view second.
            if(selectedAnswers.get(i).equals(correctAnswers.get(i)))
            {
                ((TextView)view.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(i) , "id", getPackageName()))).setBackground(correctAnswer);
            }
            else
            {
                ((TextView)view.findViewById(getResources().getIdentifier("textViewOption" + correctAnswers.get(i) , "id", getPackageName()))).setBackground(correctAnswer);
                ((TextView)view.findViewById(getResources().getIdentifier("textViewOption" + selectedAnswers.get(i) , "id", getPackageName()))).setBackground(wrongAnswer);
            }
        }
    }

    /**
     * Sets the status line for the question at index using the same comparison as
     * highlightOptions: S gives the not-attempted text, a match gives the correct text, and
     * anything else gives the incorrect text, each in its own color. loadSolutions calls it once
     * for index 0, and the pager listener calls it on later page changes.
     */
    public void showQuestionStatus(int index)
    {
        TextView questionStatus = (TextView)findViewById(R.id.textViewQuestionStatus);
        String textColor;
        if(selectedAnswers.get(index).equals("S"))
        {
            questionStatus.setText(getResources().getString(R.string.quiz_result_un_attempt_question));
            textColor = "#B2BABB";
        }
        else
        {
            if(selectedAnswers.get(index).equals(correctAnswers.get(index)))
            {
                questionStatus.setText(getResources().getString(R.string.quiz_result_correct));
                textColor = "#7DCEA0";
            }
            else
            {
                questionStatus.setText(getResources().getString(R.string.quiz_result_incorrect));
                textColor = "#F1948A";
            }
        }
        questionStatus.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Wires the pager and the five toolbar buttons. It reads questionIds, so it must run only
     * after a successful load with at least one question, which loadSolutions checks.
     */
    public void setupViews()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        previousButton = (ImageView)findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each button loads the fade-in animation into the shared field and plays it on
                // itself before it acts.
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);
                int current = viewPager.getCurrentItem();
                // Page 0 has no predecessor, so a toast is shown instead of a move.
                if (current != 0)
                {
                    viewPager.setCurrentItem((current - 1), true);
                }
                else
                {
                    Toast.makeText(DailyQuizSolutionActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextButton = (ImageView)findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);
                int current = viewPager.getCurrentItem();
                // The last index is size-1: with 5 questions, page 4 shows the toast instead of
                // moving on.
                if (current != (questionIds.size() - 1))
                {
                    viewPager.setCurrentItem((current + 1), true);
                }
                else
                {
                    Toast.makeText(DailyQuizSolutionActivity.this, "There is no next questions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bookmarkButton = (ImageView)findViewById(R.id.imageViewBookmark);
        // Hidden here; its handler only plays the animation.
        bookmarkButton.setVisibility(View.GONE);
        bookmarkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                bookmarkButton.startAnimation(fadeAnimation);
            }
        });

        reportButton = (ImageView)findViewById(R.id.imageViewReport);
        reportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                reportButton.startAnimation(fadeAnimation);
                reportQuestion();
            }
        });

        shareButton = (ImageView)findViewById(R.id.imageViewShare);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                shareButton.startAnimation(fadeAnimation);
                shareQuestion();
            }
        });

        // The adapter reads the lists directly, so they must be filled before this point.
        QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter();
        viewPager.setAdapter(questionPagerAdapter);
        // A limit equal to the question count keeps every page alive once it is built, so pages
        // are not rebuilt while paging back and forth.
        viewPager.setOffscreenPageLimit(questionIds.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int currentPage)
            {
                // 1-based counter for the toolbar item: page index 2 of 5 questions gives "3 / 5".
                // optionsMenu must already be set by onCreateOptionsMenu.
                String question = (viewPager.getCurrentItem() + 1) + " / " + questionIds.size();
                optionsMenu.findItem(R.id.action_submit_quiz).setTitle(question);
                showQuestionStatus(currentPage);
            }

            @Override
            public void onPageScrolled(int position, float v, int i1)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Opens a mail chooser with a fixed recipient and a body naming the current question's number.
     * That number comes from questionNumbers, which holds the same question_id values as
     * questionIds.
     */
    public void reportQuestion()
    {
        int current = viewPager.getCurrentItem();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto: quiz.reports@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from " + getString(R.string.app_name) + " App");
        intent.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - " + questionNumbers.get(current) + " (Daily Quiz)");
        startActivity(Intent.createChooser(intent, "Send Mail"));
    }

    /**
     * Shares the current question and its four options as plain text, followed by a store page
     * address built from the package name; the answer is left out.
     */
    public void shareQuestion()
    {
        int current = viewPager.getCurrentItem();
        String question = questions.get(current) +
                "\nA). " + optionA.get(current) +
                "\nB). " + optionB.get(current) +
                "\nC). " + optionC.get(current) +
                "\nD). " + optionD.get(current) +
                "\n\nTo check answer please download app. Link :\n";
        String appLink = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, question + appLink);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    /**
     * Fetches the solution questions and renders them. Without network it dismisses the progress
     * dialog and shows a retry alert. Otherwise it posts the ids to a server script, and Volley
     * delivers the reply or the error to the listeners on the main thread.
     */
    public void loadSolutions()
    {
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        if(!networkChecker.hasNetwork())
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
            alertBuilder.setMessage("Please check your internet connection.");
            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    loadSolutions();
                }
            });
            alertBuilder.setNegativeButton("No", null);
            // The isFinishing check keeps an alert from being shown on an activity that is
            // closing; all four alert paths use it.
            if(!isFinishing())
            {
                alertBuilder.show();
            }
        }
        else
        {
            // The dialog from onCreate is reused, so this creates one only if none exists yet and
            // otherwise shows it again. The reference is never cleared after dismiss.
            if (progressDialog == null)
            {
                progressDialog = ProgressDialog.show(this, "", "Please wait...");
                progressDialog.setCanceledOnTouchOutside(true);
            }
            else
            {
                progressDialog.show();
            }
            // The base address is read from the local database helper, and the script name is
            // appended to it.
            String url = database.getCategoryExtra() + "daily_quiz_solution_questions.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                JSONObject json = new JSONObject(response);
                                String status = json.getString("status");
                                String message = json.getString("message");
                                // Any status other than the exact string Success goes to the retry
                                // alert, which shows the server's message.
                                if (status.equals("Success"))
                                {
                                    if(progressDialog != null)
                                    {
                                        progressDialog.dismiss();
                                    }
                                    contentLayout.setVisibility(View.VISIBLE);

                                    // New lists on each success, so a retry never appends to the
                                    // data of an earlier load.
                                    questions = new ArrayList<>();
                                    optionA = new ArrayList<>();
                                    optionB = new ArrayList<>();
                                    optionC = new ArrayList<>();
                                    optionD = new ArrayList<>();
                                    correctAnswers = new ArrayList<>();
                                    solutions = new ArrayList<>();
                                    selectedAnswers = new ArrayList<>();
                                    questionIds = new ArrayList<>();
                                    questionNumbers = new ArrayList<>();

                                    JSONArray quiz = json.getJSONArray("results");
                                    for (int i = 0; i < quiz.length(); i++)
                                    {
                                        JSONObject res = quiz.getJSONObject(i);
                                        questions.add(res.getString("question"));
                                        optionA.add(res.getString("option_a"));
                                        optionB.add(res.getString("option_b"));
                                        optionC.add(res.getString("option_c"));
                                        optionD.add(res.getString("option_d"));
                                        correctAnswers.add(res.getString("answer"));
                                        solutions.add(res.getString("solution"));
                                        // Every question defaults to S, not attempted, for the
                                        // case where no answers were passed.
                                        selectedAnswers.add("S");
                                        questionIds.add(res.getString("question_id"));
                                        // Both lists get question_id, so the number used in
                                        // reports is the id itself.
                                        questionNumbers.add(res.getString("question_id"));
                                    }
                                    // Brackets are stripped but spaces are kept, so [12, 15]
                                    // becomes "12, 15" before it is posted.
                                    if(quizQuestionIds != null)
                                    {
                                        quizQuestionIds = quizQuestionIds.replace("[", "");
                                        quizQuestionIds = quizQuestionIds.replace("]", "");
                                    }
                                    if(givenAnswers != null)
                                    {
                                        givenAnswers = givenAnswers.replace("[", "");
                                        givenAnswers = givenAnswers.replace("]", "");
                                        givenAnswers = givenAnswers.replace(" ", "");
                                        // For example, [A, S, C] becomes A,S,C and then the list
                                        // A, S, C. This replaces the defaults, so the given
                                        // answers must follow the order of the returned questions
                                        // and have one entry for each question.
                                        selectedAnswers = new ArrayList<>(Arrays.asList(givenAnswers.split(",")));
                                    }
                                    // With no questions the pager is never set up, so viewPager
                                    // stays null and the footer with the buttons is hidden.
                                    if(questionIds.size() == 0)
                                    {
                                        LinearLayout quizLayoutFooter = (LinearLayout)findViewById(R.id.layoutQuizFooter);
                                        quizLayoutFooter.setVisibility(View.GONE);
                                        Toast.makeText(DailyQuizSolutionActivity.this, "No questions", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // setupViews must come first, because showQuestionStatus
                                        // and the menu refresh both rely on the lists and the
                                        // pager it prepares.
                                        setupViews();
                                        showQuestionStatus(0);
                                        // Rebuilds the menu so that onPrepareOptionsMenu, now that
                                        // viewPager is set, shows 1 / n.
                                        invalidateOptionsMenu();
                                    }
                                }
                                else
                                {
                                    if(progressDialog != null)
                                    {
                                        progressDialog.dismiss();
                                    }
                                    alertBuilder.setMessage(message + "");
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadSolutions();
                                        }
                                    });
                                    alertBuilder.setNegativeButton("No", null);
                                    if(!isFinishing())
                                    {
                                        alertBuilder.show();
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                // A body that does not parse, or that lacks status, message or
                                // results, ends up here, because the JSON getters throw on a
                                // missing key.
                                if(progressDialog != null)
                                {
                                    progressDialog.dismiss();
                                }
                                alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        loadSolutions();
                                    }
                                });
                                alertBuilder.setNegativeButton("No", null);
                                if(!isFinishing())
                                {
                                    alertBuilder.show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Network and HTTP failures from Volley reach this listener instead of
                            // onResponse.
                            if (progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }
                            alertBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    loadSolutions();
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);
                            if(!isFinishing())
                            {
                                alertBuilder.show();
                            }
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley sends these as form fields in the POST body.
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "daily_quiz");
                    // The stripped id list goes as one comma-separated field.
                    params.put("quiz_question_ids", String.valueOf(quizQuestionIds));
                    params.put("category_code", database.getCategoryName());
                    return params;
                }
            };
            // The queue is created on the first request and reused by retries; onDestroy stops it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sets up the toolbar, the database helper and the extras, hides the content until it has
     * loaded, shows the progress dialog and schedules the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_quiz_solution);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();
        networkChecker = new ConnectivityChecker(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so this screen must be started with extras. A
        // missing key gives null, which loadSolutions checks before stripping.
        quizQuestionIds = bundle.getString("quiz_question_ids");
        givenAnswers = bundle.getString("quiz_given_answers");
        contentLayout = (LinearLayout)findViewById(R.id.content_daily_quiz_solution);
        contentLayout.setVisibility(View.GONE);
        if(progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
            progressDialog.setCanceledOnTouchOutside(true);
        }

        // The first load runs one second after creation, behind the progress dialog that is
        // already showing.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadSolutions();
            }
        }, 1000);

        // The banner is looked up and loaded only if there is network at creation; otherwise
        // adView stays null.
        if (networkChecker.hasNetwork())
        {
            adView = findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            loadAd();
        }
    }

    /**
     * Stops the request queue so pending requests are no longer dispatched once the activity is
     * gone, then closes the database helper.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept so that the page listener can retitle the counter item directly.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The toolbar up arrow just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after invalidateOptionsMenu from loadSolutions. A non-null viewPager means questionIds
     * has already been filled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The counter shows the current page of the loaded questions; before they load it is empty.
        String question = "";
        if (viewPager != null)
        {
            question = (viewPager.getCurrentItem() + 1) + " / " + questionIds.size();
        }
        menu.findItem(R.id.action_submit_quiz).setTitle(question);
        return true;
    }

    /**
     * Builds one page per question from the parallel lists at the same position.
     */
    private class QuestionPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // Reads the live list, so the count matches the questions of the latest load.
            return questionIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = LayoutInflater.from(DailyQuizSolutionActivity.this);
            View layout = inflater.inflate(R.layout.question_list_view, container, false);
            TextView question = layout.findViewById(R.id.textViewQuestion);
            // The question text gets a 1-based prefix, so position 0 shows "1. " before it, and
            // Html.fromHtml renders any markup in the server strings.
            question.setText(Html.fromHtml((position + 1) + ". " + questions.get(position)));
            TextView optionA = layout.findViewById(R.id.textViewOptionA);
            optionA.setText(Html.fromHtml(DailyQuizSolutionActivity.this.optionA.get(position)));
            TextView optionB = layout.findViewById(R.id.textViewOptionB);
            optionB.setText(Html.fromHtml(DailyQuizSolutionActivity.this.optionB.get(position)));
            TextView optionC = layout.findViewById(R.id.textViewOptionC);
            optionC.setText(Html.fromHtml(DailyQuizSolutionActivity.this.optionC.get(position)));
            TextView optionD = layout.findViewById(R.id.textViewOptionD);
            optionD.setText(Html.fromHtml(DailyQuizSolutionActivity.this.optionD.get(position)));
            TextView solution = layout.findViewById(R.id.textViewSolution);
            // A null or empty solution shows a fixed "Not available" text instead of an empty
            // explanation.
            solution.setText((solutions.get(position) != null && !solutions.get(position).equals("")) ? Html.fromHtml("Explanation : " + solutions.get(position)) : Html.fromHtml("Explanation : Not available"));
            solution.setVisibility(View.VISIBLE);
            // Highlighting runs on the inflated page before it is attached, and the id-name lookup
            // searches only this layout.
            highlightOptions(layout, position);
            container.addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View layout, Object object)
        {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return layout == object;
        }
    }
}
