/*
 * Shows the quiz result. onCreate reads the correct, wrong and skipped counts, the status message
 * and the question-id and given-answer strings from the intent. It fills three text views and
 * draws a three-slice pie chart of the counts as percentages. When a network is present it loads a
 * banner and an interstitial ad. Viewing solutions either shows the loaded interstitial, whose
 * close handler opens the solution screen, or opens that screen directly, passing the id and
 * answer strings on unchanged.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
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

public class QuizResultActivity extends AppCompatActivity {

    /**
     * Filled once from the intent extras in onCreate and read by addEntries.
     */
    int correctCount, wrongCount, skippedCount;
    String status;
    String questionIds;
    String givenAnswers;
    android.view.animation.Animation fadeAnimation;

    DatabaseHelper database;
    int solutionViews = 0;

    PieChart pieChart;
    /**
     * entries and labels are parallel: index 0 is correct, 1 is incorrect and 2 is skipped.
     */
    ArrayList<Entry> entries;
    ArrayList<String> labels;

    PieDataSet dataSet;
    PieData pieData;

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdFailedToLoad(int errorCode) {}
            // When an interstitial is shown, closing it is the path to the solution screen, so
            // openSolution is called here. A fresh ad is also requested for the next tap.
            @Override public void onAdClosed() {
                // Load the next ad and open the solution screen.
                loadInterstitialAd();
                openSolution();
            }
        });

        return interstitialAd;
    }

    private void showInterstitialAd() {
        // Shows nothing when the ad is missing or not yet loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        Bundle extra = getIntent().getExtras();
        correctCount = extra.getInt("quiz_right_answer");
        wrongCount = extra.getInt("quiz_wrong_answer");
        skippedCount = extra.getInt("quiz_un_attempt_question");
        questionIds = extra.getString("quiz_question_ids");
        givenAnswers = extra.getString("quiz_given_answers");
        status = extra.getString("quiz_status");

        ((TextView) findViewById(R.id.textViewCorrect)).setText(String.valueOf(correctCount));
        ((TextView) findViewById(R.id.textViewIncorrect)).setText(String.valueOf(wrongCount));
        ((TextView) findViewById(R.id.textViewSkipped)).setText(String.valueOf(skippedCount));
        TextView textViewStatus = (TextView) findViewById(R.id.textViewQuizMessage);

        // An empty status hides the message view.
        if(!status.equals("")){
            textViewStatus.setText(status);
        }else{
            textViewStatus.setVisibility(View.GONE);
        }

        pieChart = (PieChart) findViewById(R.id.chart1);
        entries = new ArrayList<>();
        labels = new ArrayList<>();

        addEntries();
        addLabels();

        dataSet = new PieDataSet(entries, "");
        // PieData pairs labels with dataSet entries by index, so addLabels must keep the same
        // order as addEntries.
        pieData = new PieData(labels, dataSet);

        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

       int[] COLORFUL_COLORSFULL = {
                Color.parseColor("#7DCEA0"),
                Color.parseColor("#F1948A"),
                Color.parseColor("#F7DC6F")
        };

        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : COLORFUL_COLORSFULL) {
            colors.add(c);
        }

        // This later call sets the colours that are drawn, one per entry in entry order.
        dataSet.setColors(colors);

        dataSet.setValueFormatter(new PercentFormatter());
        // Slices show shares of the total; for example, counts of 6, 2 and 2 become 60%, 20% and
        // 20%.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(false);

        pieChart.setData(pieData);

        pieChart.setDescription("");
        pieChart.getLegend().setEnabled(false);

        pieChart.animateY(1000);


        // Ads are created only with a connection. Without one, interstitialAd stays null and
        // viewSolution opens the solution directly.
        if(isNetworkAvailable()) {
            bannerAdView = (AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();

            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Needs interstitialAd to exist, so it is called only after createInterstitialAd and from the
     * ad's close handler.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    public void addEntries() {
        // Appending "f" and parsing turns the int count into a float; for example, 6 becomes 6.0.
        // The second argument is the slice index.
        entries.add(new BarEntry(Float.parseFloat(correctCount + "f"), 0));
        entries.add(new BarEntry(Float.parseFloat(wrongCount + "f"), 1));
        entries.add(new BarEntry(Float.parseFloat(skippedCount + "f"), 2));
    }

    public void addLabels() {
        labels.add("Correct");
        labels.add("Incorrect");
        labels.add("Skipped");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends plain text made of the share message followed by the store page address for this
     * package, and lets the user choose the receiving app.
     */
    public void shareApp(View view) {
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(fadeAnimation);

        String packageName = getApplicationContext().getPackageName();
        String msg = getResources().getString(R.string.share_app);
        String link = "http://play.google.com/store/apps/details?id="+packageName;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,msg + link);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Forwards the id and answer strings exactly as they were received from the quiz screen.
     */
    private void openSolution() {
            Intent intent = new Intent(this, QuizSolutionActivity.class);
            Bundle extras = new Bundle();

            extras.putString("quiz_question_ids", questionIds);
            extras.putString("quiz_given_answers", givenAnswers);

            intent.putExtras(extras);
            startActivity(intent);
    }

    /**
     * Shows the interstitial first when one is loaded, and its close handler then opens the
     * solution. Otherwise the solution opens at once.
     */
    public void viewSolution(View view) {
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(fadeAnimation);
        solutionViews++;
        if(isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openSolution();
        }
    }
}
