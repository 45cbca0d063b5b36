/*
 * Lists the mock tests that the question database can fill and opens the one the user taps.
 * loadMockTests counts the questions, divides by a fixed test size, and fills parallel lists of
 * ids, titles and counts that the inner adapter binds to rows. A tap stores the row in
 * selectedPosition, then either opens MockTestPageActivity at once or first shows an interstitial
 * ad, whose close listener opens the same test. Ads are created only if a connection exists during
 * onCreate, and the database helper made in loadMockTests is closed in onDestroy.
 */
package rk.physicsinhindi;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MockTestListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    DatabaseHelper dbHelper;
    ListAdapter adapter;

    /**
     * Parallel lists indexed by adapter position, filled together in one loop so entry i in each
     * describes the same test.
     */
    List<String> titles;
    List<String> mockTestIds;
    List<String> questionCounts;

    /**
     * Sets both how many tests exist and the totalQuestions extra each test receives.
     */
    int questionsPerTest = 20;

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Shared between the row click handler and openMockTestPage; it must be set before an ad is
     * shown, because onAdClosed reads it later to pick the test.
     */
    int selectedPosition;
    /**
     * Counts taps for the whole life of this screen and is never reset, so the ad pattern in
     * onClick depends on every earlier tap.
     */
    int clickCount = 0;

    /**
     * Starts at -1 so that position 0 is animated on the first bind.
     */
    private int lastAnimatedPosition = -1;

        /**
         * Only positions beyond the highest already animated get the effect, so scrolling back up
         * does not replay it; each row grows from nothing to full size about its centre over one
         * second.
         */
        private void animateItem(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastAnimatedPosition) {
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                viewToAnimate.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }
    
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        }
    
    private InterstitialAd createInterstitialAd() {
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
            // After onAdClosed() fires, a fresh ad is requested and the selected test opens, so the tap
            // that led to the ad still reaches its test.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    openMockTestPage();
                }
            });
            return interstitialAd;
        }
    
    /**
     * Does nothing when the ad is missing or not loaded; the click handler checks the same
     * conditions first and opens the test directly in that case.
     */
    private void showInterstitialAd() {

            if (null != interstitialAd && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
    
    }
    
    /**
     * The id string is parsed back to an int for the extra, and these extra keys are the ones
     * MockTestPageActivity reads in its onCreate.
     */
    private void openMockTestPage() {
        Intent intent = new Intent(this, MockTestPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mockTestName", titles.get(selectedPosition));
        bundle.putInt("mockTestId", Integer.valueOf(mockTestIds.get(selectedPosition)));
        bundle.putInt("totalQuestions", questionsPerTest);
        intent.putExtras(bundle);
        startActivity(intent);
    
    }
    
    private void loadInterstitialAd() {
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    
    }
    
    private void loadBannerAd(){
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAdView.loadAd(adRequest);
    
    }

    public void loadMockTests() {

        titles = new ArrayList<>();
        mockTestIds = new ArrayList<>();
        questionCounts = new ArrayList<>();
        dbHelper = new DatabaseHelper(this);
        // openCopiedDatabase is called only for what it does on opening; the handle it returns is
        // closed at once.
        dbHelper.openCopiedDatabase().close();

        // Integer division drops any partial test, for example 105 questions give 105 / 20 = 5
        // tests and the last 5 questions get no test.
        int testCount = dbHelper.countQuestions()/questionsPerTest;

        String title;

        for (int i=1;i<=testCount;i++){
            mockTestIds.add(String.valueOf(i));
            // Titles count down while ids count up: with 5 tests, id 1 is titled with number 5 and
            // id 5 with number 1.
            title = getResources().getString(R.string.title_activity_mock_test_page) + " - " +  String.valueOf(testCount+1 - i);
            titles.add(title);
            questionCounts.add(String.valueOf(questionsPerTest) + " प्रश्न");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new ListAdapter();
        // A span count of 1 makes the grid a single column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_test_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        

        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        

        loadMockTests();



        
        // Without a connection, bannerAdView and interstitialAd stay null, so later code must
        // check interstitialAd for null.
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
        dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share:
                shareApp();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void shareApp() {

        String appPackage = getApplicationContext().getPackageName();
        String shareBody = getResources().getString(R.string.share_app);
        // The share text is the share_app string followed directly by the store link for this
        // app's own package name.
        String url = "http://play.google.com/store/apps/details?id="+appPackage;

        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareBody + url);
        share.setType("text/plain");
        startActivity(share);

    }

    /**
     * Reads the activity's lists directly, so it shows whatever loadMockTests last built.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

        // Gets the number of mock tests in the list
        @Override
        public int getItemCount() {
            return titles.size();
        }

        // Inflates the item views
        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mock_test_list_view, parent, false);
            return new ListViewHolder(view);
        }

        // Binds each mock test title and question count to a view
        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            holder.titleText.setText(titles.get(position));
            holder.countText.setText(questionCounts.get(position));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Read from the holder when tapped, rather than taken from the bound position,
                    // so the current row is used.
                    selectedPosition = holder.getAdapterPosition();
                    clickCount += 1;
                    
                    // Taps 1 and 3 always open the test directly; every other tap shows a ready
                    // interstitial if online, else opens directly. For example, taps 1 to 5 give
                    // direct, ad, direct, ad, ad.
                    if(clickCount == 1 || clickCount == 3){
                        openMockTestPage();
                    }else{
                        if(isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
                            showInterstitialAd();
                        }else{
                            openMockTestPage();
                        }
                    }
                    
                    

                }
            });

            animateItem(holder.itemView, position);

        }


        class ListViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            TextView countText;
            LinearLayout container;


            ListViewHolder(View v) {

                super(v);

                titleText = (TextView)v.findViewById(R.id.textViewCategory);
                countText = (TextView)v.findViewById(R.id.textViewCategoryQuestions);
                container = (LinearLayout)v.findViewById(R.id.layoutCategory);

            }
        }
    }

}
