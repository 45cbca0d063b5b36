/*
 * Shows one practice question and its correct answer, and lets the user step to the previous or
 * next question, report it by email, or share it as text. onCreate loads the whole set from
 * DatabaseHelper into parallel lists, one list per field, and reads the entry at currentQuestion -
 * 1. Moving to another question finishes this screen and starts a new instance with startQuestion
 * one lower or higher, so every step reloads the set from the database. The 1-based
 * currentQuestion is shared by the render code, the share and report actions, and the menu
 * counter; a banner ad is requested only when a network is connected.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PracticeSingleActivity extends AppCompatActivity {
    /**
     * Set identity, requested row count and the 1-based question being shown, all read from the
     * launching intent's extras in onCreate.
     */
    String practiceSetName;
    int practiceSetId;
    int totalQuestions;
    int currentQuestion;
    DatabaseHelper database;
    ImageView previousButton, nextButton, reportButton, shareButton;

    /**
     * Parallel lists: entry i of every list describes the same question, so they must always be
     * filled together and have equal length.
     */
    List<String> questionTexts = new ArrayList<>();
    List<String> optionATexts = new ArrayList<>();
    List<String> optionBTexts = new ArrayList<>();
    List<String> optionCTexts = new ArrayList<>();
    List<String> optionDTexts = new ArrayList<>();
    List<String> correctAnswers = new ArrayList<>();
    List<String> explanations = new ArrayList<>();
    List<String> questionIds = new ArrayList<>();
    List<String> questionNumbers = new ArrayList<>();

    // Ad
    private AdView adView;

    /**
     * Replaced with a freshly loaded fade animation on every button tap.
     */
    Animation fadeAnimation;

    /**
     * Requires adView to be assigned, which onCreate does only when a network is connected.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Builds a mailto intent with a fixed subject and a body naming the question's stored position
     * number, which can differ from the index + 1 shown on screen.
     */
    public void reportQuestion(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: reports@app.example"));
        String emailSubject = "Report on question from " + getString(R.string.app_name) + " App";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT,"I report on Question Number - " +
                questionNumbers.get(currentQuestion-1));
        // The chooser lets the user pick a mail app rather than binding to one.
        startActivity(Intent.createChooser(emailIntent, "Send Mail"));
    }

    /**
     * Turns the stored answer letter into that option's text and shares question plus answer as
     * plain text with a store link.
     */
    public void shareQuestion(){
        String questionText = "", correctAnswer = "";
        questionText = questionTexts.get(currentQuestion-1);

        // The letter comparison is exact and case-sensitive; for example "C" selects optionCTexts
        // at the same index, and a value outside A to D leaves correctAnswer empty.
        if (correctAnswers.get(currentQuestion-1).equals("A")) {
            correctAnswer = optionATexts.get(currentQuestion-1);
        } else {
            if (correctAnswers.get(currentQuestion-1).equals("B")) {
                correctAnswer = optionBTexts.get(currentQuestion-1);
            } else {
                if (correctAnswers.get(currentQuestion-1).equals("C")) {
                    correctAnswer = optionCTexts.get(currentQuestion-1);
                } else {
                    if (correctAnswers.get(currentQuestion-1).equals("D")) {
                        correctAnswer = optionDTexts.get(currentQuestion-1);
                    }
                }
            }
        }

        // Adding Texts
        String shareBody = "";
        // The Hindi labels introduce the question and then the answer on the next line.
        shareBody = shareBody + "प्रश्न :- " +  questionText;
        shareBody = shareBody + "\nउत्तर - " +  correctAnswer;

        // Download link
        shareBody = shareBody + "\n\nFor more questions download app. Link :\n";
        // The store URL is built from the running package name, so the shared link matches the
        // installed app's id.
        String appPackageName = getApplicationContext().getPackageName();
        shareBody = shareBody + "http://play.google.com/store/apps/details?id=" + appPackageName;

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");

        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * Order matters: layout and toolbar first, then the database, then extras, then the lists, and
     * only then the views that read from those lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_single);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = new DatabaseHelper(this);
        // The copied database is opened once and its handle closed straight away, before any query
        // goes through the helper.
        database.openCopiedDatabase().close();

        // Extras must be present and carry all four keys; the previous and next buttons put
        // exactly these keys when relaunching.
        Bundle getBundle = getIntent().getExtras();
        practiceSetId = getBundle.getInt("practiceSetId");
        practiceSetName = getBundle.getString("practiceSetName");
        totalQuestions = getBundle.getInt("totalQuestions");
        currentQuestion = getBundle.getInt("startQuestion");

        setTitle(practiceSetName);

        List<ChapterItem> questions = database.loadSingleQuestions(practiceSetId,totalQuestions);

        // The ChapterItem getters are reused for quiz fields: title is the question,
        // subtitle/description/url/author are options A to D, imageUrl is the answer letter, date
        // the explanation, level the id and position the number.
        for(ChapterItem item:questions){
            questionTexts.add(item.getTitle());
            optionATexts.add(item.getSubtitle());
            optionBTexts.add(item.getDescription());
            optionCTexts.add(item.getUrl());
            optionDTexts.add(item.getAuthor());
            correctAnswers.add(item.getImageUrl());
            explanations.add(item.getDate());
            questionIds.add(String.valueOf(item.getLevel()));
            questionNumbers.add(String.valueOf(item.getPosition()));
        }

        // Loading views
        int index = currentQuestion - 1;

        TextView question = (TextView) findViewById(R.id.textViewQuestion);
        // The bold heading shows index + 1, which equals currentQuestion.
        question.setText(Html.fromHtml("<b>प्रश्न " + (index + 1) + "</b>. " + questionTexts.get(index)));

        // Same letter-to-option lookup as shareQuestion, applied to the question being displayed.
        String correctAnswer = "";
        if (correctAnswers.get(index).equals("A")) {
            correctAnswer = optionATexts.get(index);
        } else {
            if (correctAnswers.get(index).equals("B")) {
                correctAnswer = optionBTexts.get(index);
            } else {
                if (correctAnswers.get(index).equals("C")) {
                    correctAnswer = optionCTexts.get(index);
                } else {
                    if (correctAnswers.get(index).equals("D")) {
                        correctAnswer = optionDTexts.get(index);
                    }
                }
            }
        }

        TextView answer = (TextView) findViewById(R.id.textViewAnswer);
        answer.setText(Html.fromHtml("<b>उत्तर</b> - " + correctAnswer));

        // Loading animations
        Animation questionAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.daily_question_option_slide_down);
        Animation answerAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.daily_question_option_slide_down);

        // Animating views
        question.startAnimation(questionAnimation);
        answer.startAnimation(answerAnimation);

        // On click of previous button
        // on the first question show a message
        // else reopen this page with the previous question

        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);

                // Question 1 has no predecessor, so only a toast is shown and the screen stays.
                if (currentQuestion == 1) {
                    Toast.makeText(PracticeSingleActivity.this, "There is no previous questions.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent launchActivity = new Intent(PracticeSingleActivity.this,
                            PracticeSingleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("practiceSetName", practiceSetName);
                    bundle.putInt("practiceSetId", practiceSetId);
                    bundle.putInt("totalQuestions", totalQuestions);
                    // For example, on question 5 the new instance starts at question 4.
                    bundle.putInt("startQuestion", currentQuestion - 1);
                    launchActivity.putExtras(bundle);
                    // Finishing before starting the replacement keeps one copy of this screen on
                    // the back stack however many steps are taken.
                    finish();
                    startActivity(launchActivity);
                }

            }
        });

        // On click of next button
        // on the last loaded question show a message
        // else reopen this page with the next question
        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);

                // The upper limit is the number of rows actually loaded, not the totalQuestions
                // extra; if 20 were requested but 18 came back, next stops at 18.
                int questionCount = questionIds.size();
                if (currentQuestion == questionCount) {
                    Toast.makeText(PracticeSingleActivity.this, "There is no next questions.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent launchActivity = new Intent(PracticeSingleActivity.this,
                            PracticeSingleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("practiceSetName", practiceSetName);
                    bundle.putInt("practiceSetId", practiceSetId);
                    bundle.putInt("totalQuestions", totalQuestions);
                    // For example, on question 7 the new instance starts at question 8.
                    bundle.putInt("startQuestion", currentQuestion + 1);
                    launchActivity.putExtras(bundle);
                    finish();
                    startActivity(launchActivity);
                }
            }
        });

        // On click of report button
        reportButton = (ImageView) findViewById(R.id.imageViewReport);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                reportButton.startAnimation(fadeAnimation);

                reportQuestion();
            }
        });

        // On click of share button
        shareButton = (ImageView) findViewById(R.id.imageViewShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);
                shareButton.startAnimation(fadeAnimation);

                shareQuestion();
            }
        });

        // Ads
        if (isNetworkConnected()) {
            // Load ads
            adView = (AdView) findViewById(R.id.banner_AdView);
            // Without a connection adView stays null and the banner view keeps its layout
            // visibility.
            adView.setVisibility(View.VISIBLE);
            loadAdRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper created in onCreate.
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; it finishes the screen.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The local count shadows the field and uses the loaded row count, so the title reads for
        // example "3 / 18".
        int totalQuestions = questionIds.size();
        MenuItem itemQuestionsInfo = menu.findItem(R.id.action_submit_quiz);
        String questionsInfo = totalQuestions == 0 ? "" : currentQuestion + " / " + totalQuestions;
        // The submit item's title is reused as the position counter; it is empty when no rows were
        // loaded.
        itemQuestionsInfo.setTitle(questionsInfo);

        return true;
    }
}
