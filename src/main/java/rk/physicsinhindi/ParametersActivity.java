/*
 * Lists the parameter projects read through DatabaseHelper in a one-column RecyclerView and opens
 * SubjectsActivity for the tapped row. onCreate takes the screen title from the launching intent
 * and calls loadSubjects, which fills three index-aligned lists and attaches SubjectAdapter. Only
 * when a network is connected does it then load a banner and an interstitial ad. A row tap records
 * selectedIndex and then either shows the loaded interstitial, whose close callback opens the
 * subject, or opens the subject directly. Both paths end in openSubjects, so selectedIndex must be
 * set before either one runs.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ParametersActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    /**
     * The three lists below are filled together by loadSubjects, so one index points to the same
     * project in each.
     */
    List<String> subjectNumbers;
    List<String> subjectIds;
    List<String> subjectTitles;
    /**
     * Adapter position of the last tapped row; openSubjects reads it, even when it runs later from
     * the ad's close callback.
     */
    int selectedIndex;
    /**
     * Counts row taps over this activity's life, starting at 0; the click handler uses it to skip
     * the ad on the first and third taps.
     */
    int clickCount = 0;
    String title;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    SubjectAdapter subjectAdapter;

    // Index of the last animated item.
    private int lastAnimatedPosition = -1;

    /**
     * Animates a row only when its index is beyond every index animated so far. Rows rebound while
     * scrolling back up keep their plain appearance: after rows 0 to 5 have animated, rebinding
     * row 3 does nothing, and row 6 animates.
     */
    private void playEntryAnimation(View view, int index) {

        if (index > lastAnimatedPosition) {

            // Grows the row from zero to full size in both directions, pivoting on its own centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(1000);
            view.startAnimation(scaleAnimation);

            // Recording the highest index here is what stops later binds of the same or earlier
            // rows from replaying the animation.
            lastAnimatedPosition = index;

        }

    }

    /**
     * True only when an active network exists and reports itself connected; it is checked at
     * creation and again on every tap.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            // Runs after a shown ad is dismissed, so the subject opens only then and not in the
            // click handler; the next ad starts loading first so a later tap can show one.
            @Override
            public void onAdClosed() {
                // Load the next ad and open the selected subject
                loadInterstitial();
                openSubjects();
            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Passes the selected row's id and title to SubjectsActivity under the keys "subjectIds" and
     * "subjectTitle"; selectedIndex must index all three lists.
     */
    private void openSubjects() {
        Intent intent = new Intent( this, SubjectsActivity.class);
        Bundle b = new Bundle();
        b.putString("subjectIds", subjectIds.get(selectedIndex));
        b.putString("subjectTitle", subjectTitles.get(selectedIndex));
        intent.putExtras(b);
        startActivity(intent);
    }

    // Initiate a request to load an ad for interstitial
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    // Load banner ad
    private void loadBannerAd() {

        // Initiate a request to load an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

    }

    /**
     * Builds fresh lists on every call, so the rows always match the latest read from the
     * database.
     */
    public void loadSubjects() {
        subjectTitles = new ArrayList<>();
        subjectNumbers = new ArrayList<>();
        subjectIds = new ArrayList<>();

        databaseHelper = new DatabaseHelper(this);
        // Opens the database through openCopiedDatabase and closes the returned handle at once,
        // before loadParameterProjects is called.
        databaseHelper.openCopiedDatabase().close();

        List<ChapterItem> db_subjects_list = databaseHelper.loadParameterProjects();

        // Each item gives its level to subjectNumbers, its subtitle to subjectTitles and its
        // description to subjectIds, keeping the three lists aligned.
        for (ChapterItem chapterItem : db_subjects_list) {
            subjectNumbers.add(String.valueOf(chapterItem.getLevel()));
            subjectTitles.add(chapterItem.getSubtitle());
            subjectIds.add(chapterItem.getDescription());
        }

        // With no projects the screen shows only a short toast; no adapter is attached, so the
        // list stays blank.
        if (subjectNumbers.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Data to Display.", Toast.LENGTH_SHORT).show();
        } else {
            recyclerView = findViewById(R.id.recycler_view);
            subjectAdapter = new SubjectAdapter();
            // A grid with a span count of 1 lays the rows out as a single vertical column.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(subjectAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameters);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The launching intent is expected to carry a "title" extra, which becomes the toolbar
        // title.
        Bundle subjectBundle = getIntent().getExtras();
        title = subjectBundle.getString("title");
        setTitle(title);

        loadSubjects();

        // Network is checked once, at creation. Offline, the banner is left as the layout defines
        // it and interstitialAd stays null, so every tap opens the subject directly.
        if (isNetworkAvailable()) {
            // Banner Ads
            bannerAdView = findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();

            // Interstitial Ads
            interstitialAd = createInterstitialAd();
            loadInterstitial();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper that loadSubjects created.
        databaseHelper.close();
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
            // The toolbar's up arrow simply finishes this screen, returning to whatever launched
            // it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the share_app text followed by the app's store page address, built from the package
     * name, as a plain-text ACTION_SEND intent.
     */
    public void shareApp() {
        // Share app
        String appPackageName = getApplicationContext().getPackageName();
        String shareMessage = getResources().getString(R.string.share_app);
        String url = "http://play.google.com/store/apps/details?id=" + appPackageName;
        String shareBody = shareMessage+url;

        //Send the share text
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);

    }
        public class SubjectAdapter extends RecyclerView.Adapter<ParametersActivity.SubjectAdapter.SubjectHolder> {

            @Override
            public int getItemCount() {
                // The row count follows subjectTitles, which loadSubjects fills in step with the
                // other two lists.
                return subjectTitles.size();
            }

            public SubjectHolder createHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Passing false leaves attaching the inflated row to the RecyclerView, while the
                // parent still supplies its layout parameters.
                View view = inflater.inflate(R.layout.parameter_list_view, parent, false);
                return new SubjectHolder(view);
            }

            @Override
            public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(SubjectHolder holder, int position) {
                bindHolder(holder, position);
            }

            public void bindHolder(final ParametersActivity.SubjectAdapter.SubjectHolder holder, final int i) {
                holder.titleView.setText(subjectTitles.get(i));
                // The badge shows the 1-based list position, not the stored level: the first row
                // shows "1".
                holder.numberView.setText(String.valueOf(i + 1));
                holder.itemLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the holder's position at tap time rather than the bound
                                // index, so the value still matches the row if positions have
                                // shifted since binding.
                                selectedIndex=holder.getAdapterPosition();

                                clickCount++;

                                // The ad is shown only when this is neither the first nor the
                                // third tap, a network is up and an ad has loaded. Taps 1 and 3
                                // always open the subject at once; taps 2, 4 and 5 show the ad
                                // first when it is ready.
                                if (clickCount != 1 && clickCount != 3 && isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
                                    showInterstitial();
                                } else {
                                    openSubjects();
                                }
                            }
                        });
                playEntryAnimation(holder.itemView, i);
            }
            /**
             * Looks up the row's title, number and clickable layout once, so binding does not
             * search the view tree again.
             */
            class SubjectHolder extends RecyclerView.ViewHolder {
                TextView titleView,numberView;
                LinearLayout itemLayout;

                SubjectHolder(View itemView) {
                    super(itemView);

                    titleView = itemView.findViewById(R.id.textViewCategory);
                    numberView = itemView.findViewById(R.id.textViewNumber);
                    itemLayout = itemView.findViewById(R.id.layoutCategory);

                }
            }
        }

}
