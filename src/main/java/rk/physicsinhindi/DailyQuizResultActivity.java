/*
 * Shows the result of a daily quiz. It reads the right, wrong and skipped counts, the question
 * ids, the given answers and a status message from the launching intent's extras. It writes the
 * counts into text views and draws them as a three-slice percentage pie chart. If the connectivity
 * checker reports a network during onCreate, it loads a banner and an interstitial ad. Tapping the
 * solution button either shows a loaded interstitial, whose close callback reloads the ad and
 * opens the solution screen, or opens the solution screen directly, passing on the ids and
 * answers.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class DailyQuizResultActivity extends AppCompatActivity {

    Animation fadeAnimation;
    /**
     * Counts come straight from the intent extras and become the three pie slices, in the order
     * correct, incorrect, skipped.
     */
    int rightAnswers, wrongAnswers, unattemptedAnswers;
    String questionIds;
    String givenAnswers;
    String quizStatus;
    PieChart pieChart;
    /**
     * Holds BarEntry objects, which are Entry subclasses, so the same list can feed the
     * PieDataSet.
     */
    ArrayList<Entry> barEntries;
    ArrayList<String> pieLabels;
    PieDataSet pieDataSet;
    PieData pieData;
    DatabaseHelper quizDataHelper;
    ConnectivityChecker networkChecker;


    /**
     * Assigned only when a network is present in onCreate, so it can stay null for the whole life
     * of the screen.
     */
    private AdView adView;

    /**
     * Stays null without a network at creation, which is why showInterstitialAd and viewSolution
     * test for null before using it.
     */
    private InterstitialAd interstitialAd;

    int solutionViewCount = 0;

    /**
     * The listener loads a fresh ad after onAdClosed() so that a later tap on the solution button
     * can show an interstitial again.
     */
    private InterstitialAd createInterstitialAd() {
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reload the ad for the next time, then continue to the solutions
                loadInterstitialAd();
                openSolutionActivity();
            }

            // Load failures are ignored, and isLoaded() then stays false, so viewSolution falls
            // back to opening the solutions directly.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitial;
    }

    private void showInterstitialAd() {
        // Does nothing if no ad is ready, so a tap would show nothing. viewSolution checks the
        // same condition first to avoid that.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void openSolutionActivity() {
        // Forwards the two strings under the same keys they arrived under in onCreate.
        Intent intent = new Intent(DailyQuizResultActivity.this, DailyQuizSolutionActivity.class);
        Bundle b = new Bundle();
        b.putString("quiz_question_ids", questionIds);
        b.putString("quiz_given_answers", givenAnswers);
        intent.putExtras(b);
        DailyQuizResultActivity.this.startActivity(intent);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Dereferences interstitialAd, so it may only run after createInterstitialAd has assigned
        // it, as onCreate does under the network check.
        interstitialAd.loadAd(adRequest);
    }


    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void addBarEntries() {
        // An int is turned into a float by parsing text, for example 7 becomes "7f" and then 7.0.
        // The second argument is the slice index, and it must line up with the label order in
        // addPieLabels.
        barEntries.add(new BarEntry(Float.parseFloat(rightAnswers + "f"), 0));
        barEntries.add(new BarEntry(Float.parseFloat(wrongAnswers + "f"), 1));
        barEntries.add(new BarEntry(Float.parseFloat(unattemptedAnswers + "f"), 2));

    }


    public void addPieLabels() {
        // Both lists need the same length and order, or slices get the wrong names.
        pieLabels.add("Correct");
        pieLabels.add("Incorrect");
        pieLabels.add("Skipped");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_quiz_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        networkChecker = new ConnectivityChecker(getApplicationContext());
        quizDataHelper = new DatabaseHelper(this);
        // The database is opened and closed at once, so no connection stays open from onCreate.
        // The helper is closed again in onDestroy.
        quizDataHelper.openCopiedDatabase().close();

        //LOAD ANSWER DATA
        Bundle dataBundle = getIntent().getExtras();

        // A missing int key reads as 0.
        rightAnswers = dataBundle.getInt("quiz_right_answer");
        wrongAnswers = dataBundle.getInt("quiz_wrong_answer");
        unattemptedAnswers = dataBundle.getInt("quiz_un_attempt_question");
        questionIds = dataBundle.getString("quiz_question_ids");
        givenAnswers = dataBundle.getString("quiz_given_answers");
        quizStatus = dataBundle.getString("quiz_status");


        TextView correctTextView = (TextView) findViewById(R.id.textViewCorrect);
        correctTextView.setText(String.valueOf(rightAnswers));

        TextView incorrectTextView = (TextView) findViewById(R.id.textViewIncorrect);
        incorrectTextView.setText(String.valueOf(wrongAnswers));

        TextView skippedTextView = (TextView) findViewById(R.id.textViewSkipped);
        skippedTextView.setText(String.valueOf(unattemptedAnswers));

        //SHOW MESSAGE WHETHER QUIZ PASSED OR NOT

        TextView quizMessageTextView = (TextView) findViewById(R.id.textViewQuizMessage);
        // An empty status hides the message view entirely, so it takes no layout space.
        if(!quizStatus.equals("")){
            quizMessageTextView.setText(quizStatus);
        }else{
            quizMessageTextView.setVisibility(View.GONE);
        }



        //show result pie graph

        pieChart = (PieChart) findViewById(R.id.chart1);
        barEntries = new ArrayList<>();
        pieLabels = new ArrayList<>();

        addBarEntries();
        addPieLabels();
        pieDataSet = new PieDataSet(barEntries, "");

        pieData = new PieData(pieLabels, pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        // One color per slice, matched to the entries by position.
        int[] colorClassArray = new int[]{Color.parseColor("#7DCEA0"), Color.parseColor("#F1948A"), Color.parseColor("#F7DC6F")};
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : colorClassArray)
            colors.add(c);

        pieDataSet.setColors(colors);


        // Because percent values are on, each slice shows its share of the total. For example, 6
        // right, 3 wrong and 1 skipped displays as 60%, 30% and 10%, and the formatter adds the
        // percent sign.
        pieDataSet.setValueFormatter(new PercentFormatter());
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(false);
        pieChart.setData(pieData);
        pieChart.setDescription("");
        pieChart.getLegend().setEnabled(false);
        pieChart.animateY(1000);


        // The network is checked only once, here. If it comes up later, no ads are created until
        // the activity is recreated.
        if (networkChecker.hasNetwork()) {
            adView = (AdView) findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();

            interstitialAd = createInterstitialAd();
            loadInterstitialAd();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quizDataHelper.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {

            // When the "up" button of the action bar is pressed, close this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void shareApp(View view) {
        fadeAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in);
        view.startAnimation(fadeAnimation);

        // The share text is the share_app string followed directly by the store link. Any space
        // between them has to come from the string resource.
        final String APP_PACKAGE = getApplicationContext().getPackageName();
        String strAppName = getResources().getString(R.string.share_app);
        final String APP_URL = "http://play.google.com/store/apps/details?id="
                + APP_PACKAGE;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strAppName + APP_URL);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

    }

    public void viewSolution(View view) {
        fadeAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in);
        view.startAnimation(fadeAnimation);

        solutionViewCount++;


        // The solution screen is opened from the interstitial listener's onAdClosed() callback on
        // this branch, not here, so it is started once, after the ad; without network, ad or a true
        // isLoaded() it opens directly.
        if (networkChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            // The solutions are opened once the ad is closed
            showInterstitialAd();

        } else {
            openSolutionActivity();
        }


    }

}
