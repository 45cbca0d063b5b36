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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub categories of one notes category and opens the practice notes screen for the one
 * tapped. A category with exactly one sub category never shows this list.
 */
public class PracticeNotesSubCategoryActivity extends AppCompatActivity
{
    //displays the sub categories of a notes category

    //the database
    DatabaseHelper database;

    // List of Sub Categories
    List<String> titles;
    List<String> ids;

    //selected category
    int categoryId;

    //position of the selected sub category, passed to the notes screen
    int categoryStart;

    RecyclerView recyclerView;
    CategoryAdapter adapter;

    //variables related to adMob
    private AdView bannerAdView;
    /**
     * Stays null unless the device was online in onCreate. Every use either checks for null or
     * runs only after the ad has been created.
     */
    private InterstitialAd interstitialAd;
    /**
     * Counts taps on list entries for as long as this activity instance lives and is never reset.
     */
    int clickCount = 0;

    // variables for animation
    private int lastAnimatedPosition = -1;

    // recyclerView scroll animation
    private void playEntryAnimation(View targetView, int currentPosition) {
        // Only positions beyond the highest one animated so far play the effect. Entries scroll in
        // once; scrolling back up shows them without animation.
        if (currentPosition > lastAnimatedPosition) {
            //starts animation
            ScaleAnimation animation=new  ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Grows the entry from zero to full size around its own centre over 1000 ms.
            animation.setDuration(1000);
            targetView.startAnimation(animation);
            lastAnimatedPosition = currentPosition;
        }
    }

    //checks network connection
    private boolean isNetworkConnected(){
        boolean connected = false;
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online only when there is an active network and it reports connected. No active network
        // gives false.
        if(connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected())
            connected = true;
        return connected;
    }

    //creates interstitial add
    private InterstitialAd createInterstitialAd() {
        // Uses the interstitial unit id from resources. When the listener's onAdClosed callback runs, a
        // fresh ad is requested and the notes screen opens, so the tap that showed the ad still
        // reaches its target.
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
                openPracticeNotes();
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

    //opens practice notes activity
    private void openPracticeNotes()
    {
        // categoryId and categoryStart must already be set. This can run later from the ad
        // listener, not only from the tap itself.
        Intent intent = new Intent(this, PracticeNotesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putInt("categoryStart", categoryStart);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //loads interstitial ad
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requires interstitialAd to exist. It is called only after createInterstitialAd in
        // onCreate and from that ad's own listener.
        interstitialAd.loadAd(adRequest);
    }

    //loads banner ad
    private void loadBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requires bannerAdView to be looked up, which onCreate does only when online.
        bannerAdView.loadAd(adRequest);
    }

    //grid view recycler list adapter
    public class CategoryAdapter extends RecyclerView.Adapter
    {
        //returns total categories
        @Override
        public int getItemCount()
        {
            // titles must be filled before the adapter is attached, and loadSubCategories does
            // that first.
            return(titles.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        //inflates a list entry
        public CategoryAdapter.CategoryHolder createHolder(ViewGroup parent, int viewType)
        {
            return new CategoryAdapter.CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.practice_notes_list_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindHolder((CategoryHolder) holder, position);
        }

        //fills a list entry and sets its click action
        public void bindHolder(final CategoryHolder holder, final int position)
        {
            holder.categoryText.setText(titles.get(position));
            //set index number
            holder.numberText.setText(String.valueOf(position +1));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //we get the position of category selected
                    categoryStart = holder.getAdapterPosition();
                    // The first and third taps open the notes straight away. Any other tap shows
                    // the interstitial only when online and an ad is ready, and otherwise opens
                    // directly. With no ad created, every tap opens directly.
                    clickCount++;
                    if (clickCount == 1) {
                        openPracticeNotes();
                        return;
                    }
                    if (clickCount == 3) {
                        openPracticeNotes();
                        return;
                    }
                    if (isNetworkConnected() && interstitialAd != null && interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    } else {
                        openPracticeNotes();
                    }
                }
            });
            // Runs on every bind, so recycled views are checked again against the highest animated
            // position.
            playEntryAnimation(holder.itemView, position);
        }


        class CategoryHolder extends RecyclerView.ViewHolder
        {
            //widget variables for holding each category list entry
            TextView categoryText, numberText;
            LinearLayout layout;

            CategoryHolder(View itemView)        {
                //constructor initializes the views
                super(itemView);
                categoryText = (TextView)itemView.findViewById(R.id.textViewCategory);
                numberText = (TextView)itemView.findViewById(R.id.textViewNumber);
                layout = (LinearLayout)itemView.findViewById(R.id.layoutCategory);
            }
        }
    }

    //loads sub categories
    public void loadSubCategories()
    {
        // Both lists are rebuilt on each call and stay index aligned: ids.get(i) belongs to
        // titles.get(i).
        titles = new ArrayList<String>();
        ids = new ArrayList<String>();

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        // The starting intent must carry extras with categoryId and categoryTitle. A missing
        // categoryId reads as 0.
        Bundle bundle = getIntent().getExtras();
        //here we get the id of the selected category
        categoryId = bundle.getInt("categoryId");
        //sets the title of the activity
        setTitle(bundle.getString("categoryTitle"));

        //loads sub categories
        List<Topic> subCategories = database.loadNotesSubCategoryNames(categoryId);
        for (Topic category : subCategories)
        {
            ids.add(String.valueOf(category.getId()));
            titles.add(category.getName());
        }
        // With no sub categories, no adapter is ever attached and the screen stays empty.
        if (subCategories.size() == 0)
        {
            return;
        }

        //if there is only one sub category we directly replace this activity with the PracticeNotesActivity
        //( not opening again after pressing back )
        if (ids.size() == 1)
        {
            Intent intent = new Intent(this, PracticeNotesActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("categoryId", categoryId);
            extras.putInt("categoryStart", 0);
            intent.putExtras(extras);
            finish();
            startActivity(intent);
            return;
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        adapter = new CategoryAdapter();
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_notes_sub_category);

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

        // setContentView must come first, because loading looks up the recycler view in that
        // layout.
        loadSubCategories();

        // Ads are set up only when online at creation. Offline, interstitialAd stays null and taps
        // always open the notes directly.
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
            // Up finishes this activity and returns to whichever screen started it.
            case android.R.id.home: finish(); break;
            case R.id.action_share: shareApp(); break;
            // Unhandled items go to the superclass. Handled ones fall through to return true.
            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //shares application
    public void shareApp()
    {
        // The shared text is the share_app string followed by the store link, ending in this app's
        // package name.
        String appPackageName = getApplicationContext().getPackageName();
        String shareAppText = this.getResources().getString(R.string.share_app);
        String storeUrl = "http://play.google.com/store/apps/details?id=";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareAppText+storeUrl + appPackageName);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }
}
