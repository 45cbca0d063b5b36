/*
 * Lists the trick titles of one subject, either all of them or only the saved ones when page_type
 * is "favourite", and opens the chosen trick in PracticeTrickViewActivity. A tap records the row
 * in selectedIndex, and openTrickView reads it either at once or later from the interstitial's
 * close callback, so that field links the list to the navigation. clickCount, the network state
 * and whether an interstitial is loaded decide if an ad comes first. Favourite pages reload their
 * list in onResume, closing and replacing the database helper each time.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class PracticeTrickActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    PracticeTrickActivity.TrickAdapter adapter;
    /**
     * Parallel lists rebuilt by loadTricks; the adapter reads these fields directly, so replacing
     * them changes what it shows.
     */
    List<String> trickTitles, trickIds;
    DatabaseHelper database;
    String subjectTitle, pageType, subjectId;
    /**
     * Adapter position of the last tapped row, read later by openTrickView.
     */
    int selectedIndex;

    /**
     * Counts taps for this screen's lifetime and is never reset; it drives when the interstitial
     * is shown.
     */
    int clickCount = 0;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Highest position animated so far; it is not reset when loadTricks builds a new adapter, so
     * reloaded rows at or below it appear without animation.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Scales the row from zero to full size about its centre over one second, only the first time
     * a higher position is bound.
     */
    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            viewToAnimate.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * The close callback preloads the next ad and then opens the trick, so the tap that triggered
     * the ad still reaches its destination.
     */
    private InterstitialAd createInterstitialAd()
    {
        // Create interstitial ad and register for its events
        InterstitialAd interstitialAd = new InterstitialAd(PracticeTrickActivity.this);

        // Ad Id and listener
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                // Load a new ad to display next time
                loadInterstitialAd();

                // Sending user to next activity
                openTrickView();
            }
        });

        return interstitialAd;
    }

    /**
     * Shows nothing unless an ad has finished loading.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // Passing the user to the page of the selected trick
    private void openTrickView(){
        // selectedIndex must still be a valid index into both lists when this runs, including when
        // it is called from onAdClosed.
        Intent launchActivity = new Intent(PracticeTrickActivity.this,
                PracticeTrickViewActivity.class);
        Bundle bundle = new Bundle();
        // selectedIndex holds an adapter position and is used here as an index into trickIds.
        // The id is stored as text and parsed back to an int for the extra.
        bundle.putInt("TrickId", Integer.valueOf(trickIds.get(selectedIndex)));
        bundle.putString("trickTitle", trickTitles.get(selectedIndex));
        bundle.putString("subjectId", subjectId);
        bundle.putString("subjectTitle", subjectTitle);
        launchActivity.putExtras(bundle);
        startActivity(launchActivity);
    }

    /**
     * Requires interstitialAd to be created first; only called after createInterstitialAd or from
     * its own listener.
     */
    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }

    /**
     * Builds fresh lists, swaps in a new database helper and then either notifies or replaces the
     * adapter.
     */
    public void loadTricks() {
        trickTitles = new ArrayList<String>();
        trickIds = new ArrayList<String>();
        // A reload on return replaces the helper, so the one it had is closed first.
        if (database != null)
            database.close();
        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        List<Topic> items = null;

        // Only the exact value "favourite" loads saved tricks; any other value loads every trick
        // of the subject.
        if (pageType.equals("favourite")) {
            items = database.loadSavedTricksBySubject(subjectId);
        } else
            items = database.loadTricksBySubject(subjectId);

        // Ids are kept as text and parsed back in openTrickView.
        for (Topic s : items) {
            trickIds.add(String.valueOf(s.getId()));
            trickTitles.add(s.getName());
        }

        // Load Tricks
        if (trickIds.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Tricks.", Toast.LENGTH_SHORT).show();
            // A list shown before (favourites reload on return) drops its rows.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // A non-empty result always gets a new adapter in a one-column grid.
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            adapter = new PracticeTrickActivity.TrickAdapter();
            int noOfColumns = 1;
            GridLayoutManager layoutManager  = new GridLayoutManager(this, noOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_trick);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These keys match what the subject screen puts when it opens this list.
        Bundle getBundle = getIntent().getExtras();
        subjectTitle = getBundle.getString("subjectTitle");
        subjectId = getBundle.getString("subjectId");
        pageType = getBundle.getString("page_type");

        setTitle(subjectTitle);

        loadTricks();

        // Ads
        if (isNetworkConnected()) {
            // Load ads
            adView = (AdView) findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);

            loadBannerAd();

            // The interstitial exists only when connected at creation; otherwise it stays null and
            // every tap opens the trick directly.
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_practice_trick, menu);

        // On a favourites page the first menu item, which would open favourites again, is hidden.
        if (pageType.equals("favourite")) {
            MenuItem itemInfo = menu.getItem(0);
            itemInfo.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens another instance of this screen for the same subject in favourite mode, titled
            // from a string resource.
            case R.id.action_practice_trick: {

                Intent launchActivity = new Intent(PracticeTrickActivity.this,
                        PracticeTrickActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("subjectId", subjectId);
                bundle.putString("subjectTitle", getResources().getString(R.string.home_favourite_tricks));
                bundle.putString("page_type", "favourite");
                launchActivity.putExtras(bundle);
                startActivity(launchActivity);

                return true;
            }
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // Reloading the saved tricks
    @Override
    public void onResume() {
        super.onResume();
        if (pageType.equals("favourite")) {
            loadTricks();
        }

    }

    // Sharing the app through implicit intent
    public void shareApp() {
        // Getting app package name dynamically
        String appPackageName = getApplicationContext().getPackageName();

        // App information
        String shareBody = "";
        shareBody = shareBody + getResources().getString(R.string.share_app);

        // Download link
        shareBody = shareBody + "http://play.google.com/store/apps/details?id=" + appPackageName;

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    /**
     * Inner class, so it reads the activity's current lists and updates selectedIndex and
     * clickCount.
     */
    public class TrickAdapter extends RecyclerView.Adapter<PracticeTrickActivity.TrickAdapter.TrickViewHolder> {
        class TrickViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, numberText;
            LinearLayout cardLayout;

            TrickViewHolder(View trickView) {
                super(trickView);
                titleText = (TextView) trickView.findViewById(R.id.textViewCategory);
                numberText = (TextView) trickView.findViewById(R.id.textViewNumber);
                cardLayout = (LinearLayout) trickView.findViewById(R.id.layoutCategory);
            }
        }

        @Override
        public PracticeTrickActivity.TrickAdapter.TrickViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View trickView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.practice_notes_list_view, viewGroup, false);
            PracticeTrickActivity.TrickAdapter.TrickViewHolder holder = new PracticeTrickActivity.TrickAdapter.TrickViewHolder(trickView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final PracticeTrickActivity.TrickAdapter.TrickViewHolder holder, int position) {
            holder.titleText.setText(trickTitles.get(position));
            // Shows a 1-based row number, so position 0 is labelled 1.
            holder.numberText.setText(String.valueOf(position+1));

            // Passing the user to the selected trick
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time from the holder, since a recycled holder can sit at a
                    // different position than when it was bound.
                    selectedIndex = holder.getAdapterPosition();

                    clickCount = clickCount + 1;

                    // Showing ad except on the first and third click
                    if (clickCount == 1 || clickCount == 3 || !isNetworkConnected() || interstitialAd == null
                            || !interstitialAd.isLoaded()) {
                        openTrickView();
                    }
                    else {
                        // Show ad
                        showInterstitialAd();
                    }
                }
            });

            // Runs on each bind, but animateItem skips positions already passed.
            animateItem(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Number of items in the list
            return trickTitles.size();
        }
    }
}
