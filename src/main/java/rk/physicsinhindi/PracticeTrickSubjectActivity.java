/*
 * Lists trick subjects, or in "favourite" mode only the subjects that have saved tricks, and opens
 * PracticeTrickActivity for the chosen subject with the same page_type. A tap stores the row in
 * selectedIndex, and openTrickList reads it either at once or after an interstitial closes.
 * clickCount, connectivity and the interstitial's loaded state decide whether the ad comes first.
 * Favourite pages rebuild the list in onResume, replacing the database helper and its adapter.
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

public class PracticeTrickSubjectActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    PracticeTrickSubjectActivity.SubjectAdapter adapter;
    /**
     * Parallel lists filled by loadSubjects and read directly by the adapter.
     */
    List<String> subjectTitles, subjectIds;
    DatabaseHelper database;
    String title, pageType;
    /**
     * Adapter position of the tapped subject, consumed by openTrickList.
     */
    int selectedIndex;

    /**
     * Tap counter for this screen's lifetime, never reset; it chooses between the ad and direct
     * navigation.
     */
    int clickCount = 0;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Starts at -1 so position 0 animates on first bind; it is kept across reloads.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Grows a row from nothing to full size about its centre over 1000 ms, once per newly reached
     * position.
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
     * After the ad closes, the next ad is requested and the pending subject is opened.
     */
    private InterstitialAd createInterstitialAd()
    {
        // Create interstitial ad and register for its events
        InterstitialAd interstitialAd = new InterstitialAd(PracticeTrickSubjectActivity.this);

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
                openTrickList();
            }
        });

        return interstitialAd;
    }

    /**
     * Does nothing when no ad is loaded.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // Passing the user to the trick list of the selected subject
    private void openTrickList(){
        // page_type is passed on, so a favourites subject opens a favourites trick list.
        Intent launchActivity = new Intent(PracticeTrickSubjectActivity.this,
                PracticeTrickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectIds.get(selectedIndex));
        bundle.putString("subjectTitle", subjectTitles.get(selectedIndex));
        bundle.putString("page_type", pageType);
        launchActivity.putExtras(bundle);
        startActivity(launchActivity);
    }

    /**
     * Needs interstitialAd already created; called only after createInterstitialAd or from its
     * listener.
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
     * Starts from empty lists, then closes the old helper before creating a new one.
     */
    public void loadSubjects() {
        subjectTitles = new ArrayList<String>();
        subjectIds = new ArrayList<String>();
        // A reload on return replaces the helper, so the one it had is closed first.
        if (database != null)
            database.close();
        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        List<Topic> items = null;

        // The exact string "favourite" selects subjects with saved tricks; any other value selects
        // all trick subjects.
        if (pageType.equals("favourite")) {
            items = database.loadSubjectsWithSavedTricks();
        } else
            items = database.loadTrickSubjects();

        for (Topic s : items) {
            subjectIds.add(String.valueOf(s.getId()));
            subjectTitles.add(s.getName());
        }

        // Load Subjects
        if (subjectIds.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Tricks.", Toast.LENGTH_SHORT).show();
            // A list shown before (favourites reload on return) drops its rows.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // Otherwise a new adapter is set in a single-column grid.
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            adapter = new PracticeTrickSubjectActivity.SubjectAdapter();
            int noOfColumns = 1;
            GridLayoutManager layoutManager  = new GridLayoutManager(this, noOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_trick_subject);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The extras must contain "title" and "page_type".
        Bundle getBundle = getIntent().getExtras();
        title = getBundle.getString("title");
        pageType = getBundle.getString("page_type");

        setTitle(title);

        loadSubjects();
        
        // Ads
        if (isNetworkConnected()) {
            // Load ads
            adView = (AdView) findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            
            loadBannerAd();

            // Created only when connected, so without a network interstitialAd stays null and taps
            // navigate directly.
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

        // A favourites page hides the first menu entry, the one that opens favourites.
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
            // Opens a new instance of this screen in favourite mode with the favourite-tricks
            // title.
            case R.id.action_practice_trick: {

                Intent launchActivity = new Intent(PracticeTrickSubjectActivity.this,
                        PracticeTrickSubjectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.home_favourite_tricks));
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

    // Reloading the subjects with saved tricks
    @Override
    public void onResume() {
        super.onResume();
        // Returning to a favourites page reloads it so subjects whose saved tricks were removed
        // drop out.
        if (pageType.equals("favourite")) {
            loadSubjects();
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
     * Binds subjectTitles rows and handles taps using the activity's fields.
     */
    public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
        class SubjectViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, numberText;
            LinearLayout cardLayout;

            SubjectViewHolder(View subjectView) {
                super(subjectView);
                titleText = (TextView) subjectView.findViewById(R.id.textViewCategory);
                numberText = (TextView) subjectView.findViewById(R.id.textViewNumber);
                cardLayout = (LinearLayout) subjectView.findViewById(R.id.layoutCategory);
            }
        }

        @Override
        public SubjectAdapter.SubjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View subjectView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.practice_notes_list_view, viewGroup, false);
            SubjectViewHolder holder = new SubjectViewHolder(subjectView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final SubjectViewHolder holder, int position) {
            holder.titleText.setText(subjectTitles.get(position));
            // The number shown is position + 1.
            holder.numberText.setText(String.valueOf(position+1));

            // Passing the user to the tricks of the selected subject
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is taken from the holder when tapped, because holders are reused
                    // for other rows.
                    selectedIndex = holder.getAdapterPosition();

                    clickCount = clickCount + 1;

                    // Showing ad except on the first and third click
                    if (clickCount == 1 || clickCount == 3 || !isNetworkConnected() || interstitialAd == null
                            || !interstitialAd.isLoaded()) {
                        openTrickList();
                    }
                    else {
                        // Show ad
                        showInterstitialAd();
                    }
                }
            });

            // Animated only when this position is beyond every earlier one.
            animateItem(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Number of items in the list
            return subjectTitles.size();
        }
    }
}
