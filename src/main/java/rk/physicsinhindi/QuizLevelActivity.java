/*
 * Lists thirty quiz levels in a single-column RecyclerView and marks each as unlocked or locked,
 * using the count of completed levels from DatabaseHelper. Tapping an unlocked level stores its
 * position in selectedIndex. The tap then either opens QuizPageActivity directly or first shows an
 * interstitial ad whose close callback opens it, so openQuizPage reads selectedIndex after the ad.
 * Three parallel lists built in onCreate hold each row's number, title and lock state, and the
 * inner adapter reads them by position.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class QuizLevelActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LevelAdapter adapter;
    /**
     * The three lists are filled together in onCreate, so index i in each describes level i+1.
     */
    List<String> levelTitles = new ArrayList<>();
    List<String> levelNumbers = new ArrayList<>();
    List<String> levelLocks = new ArrayList<>();
    DatabaseHelper database;
    /**
     * selectedIndex is set on every unlocked tap before either path opens the quiz; clickCount
     * counts unlocked taps for the life of this screen.
     */
    int selectedIndex, clickCount = 0;

    //Ads
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_level);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; categoryName becomes the screen title.
        setTitle(bundle.getString("categoryName"));

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        // Only the size of this list is used below, as the number of completed levels.
        List<String> levels = database.loadQuizLevels();

        // A level is unlocked when all levels before it have been completed
        for (int j = 1; j <= 30; j++) {
            levelNumbers.add(String.valueOf(j));
            levelTitles.add("लेवल " + j);
            // Example: with 3 entries returned, 3 + 1 >= j holds for j up to 4, so levels 1 to 4
            // are UnLock and 5 to 30 are Lock; with no entries, only level 1 is open.
            if (levels.size() + 1 >= j) {
                levelLocks.add("UnLock");
            } else {
                levelLocks.add("Lock");
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new LevelAdapter();

        // A span count of 1 puts one level on each row.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);

        //Ads
        if (isNetworkAvailable()) {
            //Banner Ad
            adView = (AdView) findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();

            //Interstitial Ad
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    //Item Animation
    private void animateItem(View  view, int position) {
        // A row scales up from its center only the first time a higher position is bound, so
        // scrolling back up does not replay the animation.
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    //Network Check
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    //Interstitial Ad
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad starts loading the next one and then opens the quiz for the level
                // saved in selectedIndex.
                QuizLevelActivity.this.loadInterstitialAd();
                openQuizPage();
            }
        });

        return interstitialAd;
    }

    private void showInterstitialAd() {
        // Does nothing if the ad is missing or not loaded yet; the click handler checks the same
        // conditions before calling it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void openQuizPage() {
        Intent intent = new Intent(QuizLevelActivity.this, QuizPageActivity.class);
        Bundle bundle = new Bundle();
        // Title and level number both come from the stored level number; for example,
        // selectedIndex 4 reads "5" and opens level 5.
        bundle.putString("quiz_title", "Game Level - " + levelNumbers.get(selectedIndex));
        bundle.putInt("quiz_level", Integer.valueOf(levelNumbers.get(selectedIndex)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Called only after createInterstitialAd has assigned the field: in onCreate and from the
        // ad's close callback.
        interstitialAd.loadAd(adRequest);
    }

    //Banner Ad
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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

    //Share
    public void shareApp() {
        String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
        String appName = getResources().getString(R.string.share_app);
        // Only the share label and a store link ending in this package name are sent.
        String shareBody = appName + "http://play.google.com/store/apps/details?id=" + appPackageName;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives each row its own type, so a holder is
            // never reused for a different position.
            return position;
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            bindLevelItem(holder, position);
        }

        private LevelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new LevelViewHolder(inflater.inflate(R.layout.quiz_level_list_view, parent, false));
        }

        private void bindLevelItem(final LevelViewHolder holder, final int position) {
            holder.levelText.setText(levelTitles.get(position));

            // Only the exact string UnLock, set when the lists were built, makes the row open the
            // quiz.
            if (levelLocks.get(position).equals("UnLock")) {

                holder.lockIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_forward_black_24dp));
                holder.levelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's current adapter position is read at click time rather than
                        // the position it was bound with.
                        selectedIndex = holder.getAdapterPosition();
                        clickCount++;
                        // The interstitial is skipped on the first and third click
                        if (clickCount == 1 || clickCount == 3 || !isNetworkAvailable() || interstitialAd == null || !interstitialAd.isLoaded()) {
                            // The quiz also opens directly when offline, when there is no ad, or
                            // when the ad has not loaded; for example, a second tap with a loaded
                            // ad shows it, and the quiz opens from its close callback.
                            openQuizPage();
                        } else {
                            showInterstitialAd();
                        }
                    }
                });
            } else {
                holder.levelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Locked rows only show this message and open nothing.
                        Toast.makeText(QuizLevelActivity.this, "You have not unlocked this level.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            //Item Animation
            animateItem(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Always 30, the size of the title list built in onCreate.
            return levelTitles.size();
        }

        class LevelViewHolder extends RecyclerView.ViewHolder {
            TextView levelText;
            LinearLayout levelLayout;
            ImageView lockIcon;

            LevelViewHolder(View itemView) {
                super(itemView);
                // The child views are found once for each holder and kept for every later bind.
                levelText = (TextView) itemView.findViewById(R.id.textViewCategory);
                levelLayout = (LinearLayout) itemView.findViewById(R.id.layoutCategory);
                lockIcon = (ImageView) itemView.findViewById(R.id.imageView);
            }

        }
    }
}
