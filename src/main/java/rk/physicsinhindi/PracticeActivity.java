/*
 * Shows a practice menu for one category, titled with the categoryName extra from the launching
 * intent. Each practice button opens PracticeSetListActivity for that category, passing the
 * practice type "Objective" or "Single". A banner ad is loaded only when a network is connected at
 * creation. The toolbar offers sharing the app and an up arrow that closes the screen.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PracticeActivity extends AppCompatActivity {

    String categoryName;
    private AdView bannerAdView;
    Animation animation;

    // Load banner ad
    private void loadBannerAd() {

        // Initiate a request to load an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle categoryBundle = getIntent().getExtras();
        // The launching intent must carry extras, and its "categoryName" is kept for the title and
        // for passing on to both practice modes.
        categoryName = categoryBundle.getString("categoryName");
        setTitle(categoryName);

        // Offline, the banner is left untouched and never loads.
        if (isNetworkAvailable()) {
            // Banner Ads
            bannerAdView = findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                shareApp();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

        /**
         * Fades the tapped view in, then opens the practice set list for this category in
         * objective mode.
         */
        public void practiceQuiz(View view) {
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(animation);
        Intent intent = new Intent(this, PracticeSetListActivity.class);
        Bundle quizBundle = new Bundle();
        quizBundle.putString("categoryName", categoryName);
        // PracticeSetListActivity receives "Objective" here and "Single" from practiceSingle; this
        // value is the only difference between the two buttons.
        quizBundle.putString("practiceType", "Objective");
        intent.putExtras(quizBundle);

        startActivity(intent);
    }

    /**
     * Fades the tapped view in, then opens the same set list in single mode.
     */
    public void practiceSingle(View view) {
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(animation);
        Intent intent = new Intent(this, PracticeSetListActivity.class);
        Bundle quizBundle = new Bundle();
        quizBundle.putString("categoryName", categoryName);
        quizBundle.putString("practiceType", "Single");
        intent.putExtras(quizBundle);

        startActivity(intent);
    }

    /**
     * Sends the share_app text followed by the store page address, built from the package name, as
     * a plain-text ACTION_SEND intent.
     */
    public void shareApp() {
        // Share app
        String app_url = getApplicationContext().getPackageName();
        String txt = getResources().getString(R.string.share_app);
        String url = "http://play.google.com/store/apps/details?id=" + app_url;
        String shareBody = txt+url;

        //Send the share text
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);

    }
}
