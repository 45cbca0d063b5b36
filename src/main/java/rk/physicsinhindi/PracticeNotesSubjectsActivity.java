/*
 * Lists the notes subjects read from the database in a single-column list and opens the categories
 * screen for the tapped subject, passing along its id and title. onCreate sets up the toolbar and
 * reads the screen title from the incoming extras. It then fills the parallel titles and ids lists
 * through loadSubjects and, only when a network is available, loads a banner and an interstitial
 * ad. Each tap stores the adapter position in selectedIndex, and openCategories reads that index
 * later, either at once or from the ad's close callback.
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class PracticeNotesSubjectsActivity extends AppCompatActivity
{
    //displays the notes subjects

    String subjectTitle;

    //the database
    DatabaseHelper database;

    // List of subjects
    List<String> titles;
    /**
     * Holds each subject id as a string at the same index as its title in titles; openCategories
     * looks both up with one index, so the two lists must stay aligned.
     */
    List<String> ids;

    //selected subject
    int selectedIndex;

    RecyclerView recyclerView;
    SubjectAdapter adapter;

    //variables related to adMob
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Counts taps on list entries for the life of this screen; the click handler uses it to decide
     * whether an interstitial may be shown.
     */
    int clickCount = 0;

    // variables for animation
    private int lastAnimatedPosition = -1;

    // recyclerView scroll animation
    private void playEntryAnimation(View targetView, int currentPosition) {
        // Only positions above the highest one animated so far get the effect, so entries scrolled
        // back into view appear without scaling again; lastAnimatedPosition starts at -1 so
        // position 0 animates on its first bind.
        if (currentPosition > lastAnimatedPosition) {
            //starts animation
            ScaleAnimation animation=new  ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The scale grows both axes from 0 to full size around the view's centre over 1000 ms.
            animation.setDuration(1000);
            targetView.startAnimation(animation);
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
        // After the listener's onAdClosed callback runs, a new ad is requested and the categories screen
        // opens for the stored selectedIndex.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdClosed() {
                //load another ad
                loadInterstitialAd();
                // Opening the categories from the close callback means the tap that triggered the
                // ad reaches its target only after the ad is dismissed.
                openCategories();
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd()
    {
        //shows interstitial ad
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // interstitialAd stays null when no network was found in onCreate, so this check
            // avoids calling show on a missing ad.
            interstitialAd.show();
        }
    }

    //opens practice notes categories
    private void openCategories()
    {
        Intent intent = new Intent(this, PracticeNotesCategoryActivity.class);
        Bundle bundle = new Bundle();
        // Both values are looked up by selectedIndex, so it must be a valid index into ids and
        // titles; the subject id is passed on as a String, not an int.
        bundle.putString("subjectId", ids.get(selectedIndex));
        bundle.putString("subjectTitle", titles.get(selectedIndex));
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
    public class SubjectAdapter extends RecyclerView.Adapter
    {
        //returns total subjects
        @Override
        public int getItemCount()
        {
            // titles is filled in loadSubjects before the adapter is created, so the count equals
            // the number of subjects read.
            return(titles.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        //inflates a list entry
        public SubjectAdapter.SubjectHolder createHolder(ViewGroup parent, int viewType)
        {
            return new SubjectAdapter.SubjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.practice_notes_list_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindHolder((SubjectHolder) holder, position);
        }

        //fills a list entry and sets its click action
        public void bindHolder(final SubjectHolder holder, final int position)
        {
            // Shows the subject name and its 1-based place in the list, e.g. the entry at position
            // 0 is numbered 1.
            holder.titleText.setText(titles.get(position));
            //set index number
            holder.numberText.setText(String.valueOf(position +1));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //we get the position of subject selected
                    selectedIndex = holder.getAdapterPosition();
                    // The position is read from the holder when the tap happens rather than taken
                    // from the bound position, so it reflects the holder's current place in the
                    // list.
                    clickCount++;
                    // The first and third taps open the categories at once; the second, fourth and
                    // every later tap show the interstitial when a network is up and an ad has
                    // loaded, and open the categories directly otherwise. For example, tap 2 with
                    // a loaded ad shows the ad, and the categories then open from onAdClosed.
                    if (clickCount == 1) {
                        openCategories();
                        return;
                    }
                    if (clickCount == 3) {
                        openCategories();
                        return;
                    }
                    if (isNetworkConnected() && interstitialAd != null && interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    } else {
                        openCategories();
                    }
                }
            });
            // Runs on every bind, but playEntryAnimation only animates positions it has not
            // reached before.
            playEntryAnimation(holder.itemView, position);
        }


        class SubjectHolder extends RecyclerView.ViewHolder
        {
            //widget variables for holding each subject list entry
            TextView titleText, numberText;
            LinearLayout layout;

            SubjectHolder(View itemView)        {
                //constructor initializes the views
                super(itemView);
                titleText = (TextView)itemView.findViewById(R.id.textViewCategory);
                numberText = (TextView)itemView.findViewById(R.id.textViewNumber);
                layout = (LinearLayout)itemView.findViewById(R.id.layoutCategory);
            }
        }
    }

    //loads subjects
    public void loadSubjects()
    {
        titles = new ArrayList<String>();
        ids = new ArrayList<String>();

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        //loads subjects
        List<Topic> subjects = database.loadNotesSubjects();
        for (Topic subject : subjects)
        {
            ids.add(String.valueOf(subject.getId()));
            titles.add(subject.getName());
        }
        // With no subjects a short toast is shown and the method returns before any adapter is
        // attached, so the list stays empty.
        if (ids.size() == 0)
        {
            Toast.makeText(getApplicationContext(), "No Data to Display.", Toast.LENGTH_SHORT).show();
            return;
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        adapter = new SubjectAdapter();
        // A GridLayoutManager with a span count of 1 lays the entries out in a single column.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_notes_subjects);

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
        // The "title" extra becomes the toolbar title; getExtras is used without a null check, so
        // the launching intent must carry extras.
        subjectTitle = bundle.getString("title");
        //sets the title of the activity
        setTitle(subjectTitle);


        loadSubjects();

        // Ads are set up only when a network is available at creation; otherwise interstitialAd
        // stays null and every tap opens the categories directly.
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
        // database is assigned in loadSubjects, which onCreate always calls, so it is set by the
        // time the screen is destroyed.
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
