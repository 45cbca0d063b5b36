/*
 * Lists the notes categories of one subject in a one-column RecyclerView and opens
 * PracticeNotesSubCategoryActivity for the tapped category. onCreate reads subjectId and
 * subjectTitle from the launching intent and calls loadCategories, which fills two index-aligned
 * lists from DatabaseHelper and attaches CategoryAdapter. Only when a network is connected does it
 * then load banner and interstitial ads. A tap stores selectedIndex and either shows the loaded
 * interstitial, whose close callback opens the category, or opens the category at once; both paths
 * end in openSubcategories.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class PracticeNotesCategoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    /**
     * Filled together by loadCategories, so an index names the same category in both lists.
     */
    List<String> categoryTitles;
    List<String> categoryIds;
    String subjectId;
    /**
     * Adapter position of the last tapped row, read by openSubcategories even when it runs later
     * from the ad's close callback.
     */
    int selectedIndex;
    /**
     * Counts category taps over this activity's life, starting at 0, to decide when an ad may be
     * shown.
     */
    int clickCount = 0;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    CategoryAdapter categoryAdapter;

    // Index of the last animated item.
    private int lastAnimatedPosition = -1;

    /**
     * Animates a row only when its index exceeds every index animated so far; after rows 0 to 4
     * have animated, rebinding row 2 while scrolling back does nothing.
     */
    private void playEntryAnimation(View view, int index) {

        if (index > lastAnimatedPosition) {

            // Grows the row from zero to full size around its own centre over one second.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(1000);
            view.startAnimation(scaleAnimation);

            lastAnimatedPosition = index;

        }

    }

    /**
     * True only when an active network exists and reports itself connected.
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

            // Runs after a shown ad is dismissed, so the category opens only then; the next ad
            // starts loading first for a later tap.
            @Override
            public void onAdClosed() {
                // Load the next ad and open the selected category
                loadInterstitial();
                openSubcategories();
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
     * The id is kept as text in categoryIds and parsed back to an int here, because the next
     * screen reads "categoryId" as an int.
     */
    private void openSubcategories() {
        Intent intent = new Intent( this, PracticeNotesSubCategoryActivity.class);
        Bundle b = new Bundle();
        b.putInt("categoryId", Integer.valueOf(categoryIds.get(selectedIndex)));
        b.putString("categoryTitle", categoryTitles.get(selectedIndex));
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
     * Builds fresh lists on every call and rebuilds the adapter over them.
     */
    public void loadCategories() {
        categoryTitles = new ArrayList<>();
        categoryIds = new ArrayList<>();

        databaseHelper = new DatabaseHelper(this);
        // Opens the database through openCopiedDatabase and closes the returned handle before
        // loadNotesCategories runs for subjectId.
        databaseHelper.openCopiedDatabase().close();

        List<Topic> db_categories_list = databaseHelper.loadNotesCategories(subjectId);

        for (Topic topic : db_categories_list) {
            categoryIds.add(String.valueOf(topic.getId()));
            categoryTitles.add(topic.getName());
        }

        // The adapter is attached even when no categories were found, giving an empty list with no
        // message.
        recyclerView = findViewById(R.id.recycler_view);
        categoryAdapter = new CategoryAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_notes_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Bundle subjectBundle = getIntent().getExtras();
        subjectId = subjectBundle.getString("subjectId");
        // Both "subjectId" and "subjectTitle" must come with the launching intent; the title goes
        // straight to the toolbar.
        setTitle(subjectBundle.getString("subjectTitle"));

        loadCategories();

        // Offline, interstitialAd stays null, so every tap opens the category directly.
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
        // Closes the helper that loadCategories created.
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
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the share_app text followed by the store page address, built from the package name, as
     * a plain-text ACTION_SEND intent.
     */
    public void shareApp() {
        // Share app
        String appPackageName = getApplicationContext().getPackageName();
        String txt = getResources().getString(R.string.share_app);
        String url = "http://play.google.com/store/apps/details?id=" + appPackageName;
        String shareBody = txt+url;

        //Send the share text
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);

    }
        public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

            @Override
            public int getItemCount() {
                // The row count follows categoryTitles, which is filled in step with categoryIds.
                return categoryTitles.size();
            }

            public CategoryHolder createHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Passing false leaves attaching the row to the RecyclerView, while the parent
                // supplies its layout parameters.
                View view = inflater.inflate(R.layout.practice_notes_list_view, parent, false);
                return new CategoryHolder(view);
            }

            @Override
            public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(CategoryHolder holder, int position) {
                bindHolder(holder, position);
            }

            public void bindHolder(final CategoryHolder holder, final int i) {
                holder.titleView.setText(categoryTitles.get(i));
                // The badge shows the 1-based list position: the first category shows "1".
                holder.numberView.setText(String.valueOf(i + 1));
                holder.itemLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the holder's position at tap time rather than the bound
                                // index, so it reflects the row's current place.
                                selectedIndex=holder.getAdapterPosition();
                                clickCount++;

                                // Taps 1 and 3 always open the category at once. Tap 2 and every
                                // tap from 4 on show the interstitial first when a network is up
                                // and an ad has loaded.
                                if (clickCount != 1 && clickCount != 3 && isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
                                    showInterstitial();
                                } else {
                                    openSubcategories();
                                }
                            }
                        });
                playEntryAnimation(holder.itemView, i);
            }

            /**
             * Looks up the row's title, number and clickable layout once for reuse across binds.
             */
            class CategoryHolder extends RecyclerView.ViewHolder {
                TextView titleView,numberView;
                LinearLayout itemLayout;

                CategoryHolder(View itemView) {
                    super(itemView);

                    titleView = itemView.findViewById(R.id.textViewCategory);
                    numberView = itemView.findViewById(R.id.textViewNumber);
                    itemLayout = itemView.findViewById(R.id.layoutCategory);

                }
            }
        }

}
