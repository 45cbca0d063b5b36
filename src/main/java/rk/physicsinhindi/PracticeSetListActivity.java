/*
 * Shows numbered practice sets built from the total question count of a practice type and opens
 * the chosen set's question screen. onCreate reads the title and practiceType extras, then
 * loadSets asks the database for a count and splits it into sets of questionsPerSet questions,
 * keeping parallel ids and names lists for the adapter. A tap records selectedIndex and either
 * opens the set at once or shows an interstitial ad whose close callback opens it, so openPractice
 * reads the index stored by the latest tap. Ads are set up only when a network is available at
 * creation.
 */
package rk.physicsinhindi;

import android.content.Context;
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
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class PracticeSetListActivity extends AppCompatActivity
{
    //the database
    DatabaseHelper database;

    // List of sets
    List<String> names;
    /**
     * Holds set numbers counting up from 1 as strings, aligned by index with names; openPractice
     * parses the chosen one back to an int.
     */
    List<String> ids;
    /**
     * Compared against "Single" in both loadSets and openPractice, so it must be non-null once
     * onCreate has read it.
     */
    String practiceType;
    /**
     * Total questions counted for the practice type; loadSets derives the number of sets from it.
     */
    int totalItems;

    //selected item
    int selectedIndex;

    RecyclerView recyclerView;
    SetListAdapter adapter;
    //number of questions per set
    int questionsPerSet = 10;

    //variables related to adMob
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Counts taps on set entries for the life of this screen; the click handler uses it to decide
     * whether an interstitial may be shown.
     */
    int clickCount = 0;

    // variables for animation
    private int lastAnimatedPosition = -1;

    // recyclerView scroll animation
    private void playEntryAnimation(View targetView, int currentPosition) {
        // Only positions beyond the highest one already animated slide in, using the platform's
        // slide_in_left animation; entries scrolled back into view appear without the effect.
        if (currentPosition > lastAnimatedPosition) {
            //starts animation
            targetView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left));
            lastAnimatedPosition = currentPosition;
        }
    }

    //checks network connection
    private boolean isNetworkConnected(){
        boolean connected = false;
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so the null test has to come
        // before isConnected is called.
        if(connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected())
            connected = true;
        return connected;
    }

    //creates interstitial add
    private InterstitialAd createInterstitialAd() {
        // When the listener's onAdClosed callback runs, a new ad is requested and the set stored in
        // selectedIndex opens.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            // Opening the set from the close callback means the tap that triggered the ad reaches
            // its set only after the ad is dismissed.
            @Override
            public void onAdClosed() {
                //load another ad
                loadInterstitialAd();
                //open next screen
                openPractice();
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd()
    {
        //shows interstitial ad
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    //opens the selected practice set
    private void openPractice()
    {
        Intent intent;
        Bundle bundle;
        // The "Single" type sends the set to PracticeSingleActivity with a start question of 1;
        // any other type goes to PracticeSetQuestionActivity without one. Both receive the set
        // name, its numeric id and questionsPerSet as totalQuestions.
        if(practiceType.equals("Single"))
        {
            //opens single questions
            intent = new Intent(this, PracticeSingleActivity.class);
            bundle = new Bundle();
            bundle.putString("practiceSetName",names.get(selectedIndex));
            // Integer.valueOf turns the stored string id back into a number, e.g. "3" gives 3.
            bundle.putInt("practiceSetId",Integer.valueOf(ids.get(selectedIndex)));
            //number of questions in a set
            bundle.putInt("totalQuestions", questionsPerSet);
            //starting question on the screen
            bundle.putInt("startQuestion", 1);
        }
        else
        {
            //opens set questions
            intent = new Intent(this, PracticeSetQuestionActivity.class);
            bundle = new Bundle();
            bundle.putString("practiceSetName",names.get(selectedIndex));
            bundle.putInt("practiceSetId",Integer.valueOf(ids.get(selectedIndex)));
            //number of questions in a set
            bundle.putInt("totalQuestions", questionsPerSet);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //loads interstitial ad
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // interstitialAd has to exist before this runs; onCreate calls createInterstitialAd just
        // before the first load.
        interstitialAd.loadAd(adRequest);
    }

    //loads banner ad
    private void loadBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    //grid view recycler list adapter
    class SetListAdapter extends RecyclerView.Adapter
    {
        //returns total sets
        @Override
        public int getItemCount()
        {
            // names holds one entry per set, so this equals totalSets from loadSets.
            return(names.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        //inflates a list entry
        public SetHolder createHolder(ViewGroup parent, int viewType)
        {
            return new SetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.practice_set_list_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindHolder((SetHolder) holder, position);
        }

        //fills a list entry and sets its click action
        public void bindHolder(final SetHolder holder, final int position)
        {
            // Only the set name is shown; the set layout has no number field.
            holder.titleText.setText(names.get(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //we get the position of set selected
                    selectedIndex = holder.getAdapterPosition();
                    // The position is read from the holder when the tap happens, so it reflects
                    // the holder's current place in the list.
                    clickCount++;
                    // The first and third taps open the set at once; the second, fourth and every
                    // later tap show the interstitial when a network is up and an ad has loaded,
                    // and open the set directly otherwise.
                    if (clickCount == 1) {
                        openPractice();
                        return;
                    }
                    if (clickCount == 3) {
                        openPractice();
                        return;
                    }
                    if (isNetworkConnected() && interstitialAd != null && interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    } else {
                        openPractice();
                    }
                }
            });
            // Runs on every bind, but playEntryAnimation only animates positions it has not
            // reached before.
            playEntryAnimation(holder.itemView, position);
        }


        class SetHolder extends RecyclerView.ViewHolder
        {
            //widget variables for holding each set list entry
            TextView titleText;
            LinearLayout layout;

            SetHolder(View itemView)        {
                //constructor initializes the views
                super(itemView);
                titleText = (TextView)itemView.findViewById(R.id.textViewCategory);
                layout = (LinearLayout)itemView.findViewById(R.id.layoutCategory);
            }
        }
    }

    //loads practice sets
    public void loadSets()
    {
        names = new ArrayList<String>();
        ids = new ArrayList<String>();

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        //load total questions of the practice type
        if(practiceType.equals("Single"))
            totalItems = database.countSingleQuestions();
        else
            totalItems = database.countQuestions();

        // get total sets
        int totalSets = totalItems/questionsPerSet;
        // Integer division drops the leftover questions: 47 questions give 47/10 = 4 sets, and the
        // other 7 belong to none; fewer than 10 questions give no sets and an empty list.
        for(int x=1; x<=totalSets; x++)
        {
            ids.add(String.valueOf(x));
            // The ids count up while the labels count down: with 4 sets, x=1 gets id "1" with
            // label number 4, and x=4 gets id "4" with label number 1, so the top entry shows the
            // highest number but opens set id 1.
            names.add(getResources().getString(R.string.practice_set_label) + " - " + (totalSets+1-x));
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        adapter = new SetListAdapter();
        // A GridLayoutManager with a span count of 1 lays the entries out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_set_list);

        //enabling action bar support
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //enabling up button
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            //setting up navigation button.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("categoryName");
        // practiceType is read before loadSets runs, since that method chooses which questions to
        // count from it.
        practiceType = bundle.getString("practiceType");
        //sets the title of the activity
        setTitle(title);

        loadSets();

        // Ads are set up only when a network is available at creation; otherwise interstitialAd
        // stays null and every tap opens the set directly.
        if (isNetworkConnected() ){
            //ads
            bannerAdView = (AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();
            //create interstitial ad
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // database is assigned in loadSets, which onCreate always calls, so it is set by the time
        // the screen is destroyed.
        database.close();
    }


    //overriding activity methods for action bar UI
    @Override
    public boolean onCreateOptionsMenu(Menu menu)    {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The up button finishes this screen and the share item starts the share intent; both
            // return true as handled, while other ids go to the superclass.
            case android.R.id.home: finish(); break;
            case R.id.action_share: shareApp(); break;
            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //shares application
    public void shareApp()
    {
        String appPackageName = getApplicationContext().getPackageName();
        String shareAppText = this.getResources().getString(R.string.share_app);
        String storeUrl = "http://play.google.com/store/apps/details?id=";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The share text is the share_app string followed directly by the store address and this
        // package name, with no separator added between them.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareAppText+storeUrl + appPackageName);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }
}
