/*
 * Fetches a list of monthly current-affairs quizzes from a server and shows them as a one-column
 * list; tapping a row opens a questions screen for that month. onCreate sets up the views,
 * schedules loadCurrentAffairs after one second, and loads ads only if a network is present at
 * that moment. loadCurrentAffairs posts a form request built from values in the database helper,
 * parses the JSON reply into four index-aligned lists and installs a new adapter; the failure
 * paths stop the spinner and show a dialog, and each of them offers Try Again except the NoData
 * case. The adapter reads the shared lists and writes selectedIndex, which openQuestions reads
 * either at once or after an interstitial ad closes.
 */
package rk.physicsinhindi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAffairsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView; // Declaring RecyclerView
    CurrentAffairsAdapter adapter; // Declaring Adapter For Recycler View
    Dialog mProgressDialog;
    DatabaseHelper database;
    RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh; // Declaring SwipeRefreshLayout
    ConnectivityChecker networkStatus;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Index-aligned with monthStrings, quizIds and totalQuestions: all four are rebuilt together
     * on a successful load, so entry i of each describes the same month. They stay null until the
     * first success, but the adapter is only created after they are filled.
     */
    List<String> monthNames;
    List<String> monthStrings;
    int pageSize = 20;
    private AdView bannerAd;
    private InterstitialAd mInterstitialAd;
    List<String> quizIds;
    List<String> totalQuestions;
    boolean refreshRequested = false;
    /**
     * Counts row taps for the whole life of the activity; nothing in the shown code resets it, and
     * its value decides whether a tap may show an interstitial first.
     */
    int clickCount = 0;
    /**
     * Adapter position of the most recently tapped row; openQuestions reads it either straight
     * away or later from onAdClosed.
     */
    int selectedIndex;

    // Position of the item where the last animation occurred
    private int lastAnimatedPosition = -1;

    /**
     * Grows the view from zero to full size around its centre over one second, but only for
     * positions beyond the highest already animated. Example: binding rows 0, 1 and 2 animates
     * each, and rebinding row 1 after scrolling back is skipped because 1 is not greater than 2.
     * The marker is not reset when a refresh installs a new adapter, so rows at or below the old
     * maximum don't animate again.
     */
    private void startItemAnimation(View view, int position) {
        // If the number of current position is greater
        // than last animated position only then animate
        // the item using scale animation
        if (position > lastAnimatedPosition) {
            // Create an instance of ScaleAnimation with required parameters
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // set the duration
            scaleAnimation.setDuration(1000);

            // Start the animation
            view.startAnimation(scaleAnimation);
            // Update the position of last animation
            lastAnimatedPosition = position;
        }
    }

    /**
     * Builds the interstitial with the ad unit id from resources. The failure and loaded callbacks
     * do nothing, so after a failed load isLoaded stays false and row taps fall back to opening
     * the questions directly.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            // Requests the next ad before opening the questions for the tapped row, so a later eligible tap
            // has one ready.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                openQuestions();
            }

            @Override
            public void onAdLoaded() {

            }
        });
        return interstitialAd;
    }

    /**
     * Shows nothing and starts no navigation if the ad is missing or not loaded; the row click
     * handler only reaches this after checking isLoaded itself.
     */
    private void showInterstitialIfLoaded (){

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Passes the month name and month string at selectedIndex under the keys "month_name" and
     * "month_string", read from whichever lists the fields hold at call time.
     */
    private void openQuestions(){
        Intent intent = new Intent(CurrentAffairsActivity.this, CurrentAffairQuestionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("month_name",monthNames.get(selectedIndex));
        bundle.putString("month_string",monthStrings.get(selectedIndex));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Needs mInterstitialAd to be non-null; it is only called after createInterstitialAd in
     * onCreate and from that ad's own onAdClosed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Needs bannerAd to be assigned, which only happens in onCreate's network branch.
     */
    private void loadBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    public void loadCurrentAffairs(){
        // A fresh non-cancelable builder per call, so the dialog can only be left through its
        // buttons, and buttons set by an earlier call don't carry over.
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        // Offline: the request is never made, the spinner and any progress dialog are cleared, and
        // Try Again simply re-runs this method.
        if (!networkStatus.hasNetwork()) {
            swipeRefresh.setRefreshing(false);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            alertDialogBuilder.setMessage("Please check your internet connection.");
            alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadCurrentAffairs();
                }
            });
            alertDialogBuilder.setNegativeButton("No", null);
            // Avoids showing a dialog window on an activity that is already closing.
            if (!isFinishing()) {
                alertDialogBuilder.show();
            }

        }else {
            // Make server call
            String SERVER_URL = database.getCategoryExtra() + "current_affairs.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    SERVER_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // getString throws JSONException when a key is absent, so a reply
                                // lacking "message" lands in the catch block even when its status
                                // is Success.
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String errorMessage = jsonObject.getString("message");
                                // The spinner is stopped before branching, so every parsed status
                                // ends the refresh.
                                swipeRefresh.setRefreshing(false);
                                if(status.equals("Success")){
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }

                                    // New list objects replace the old ones rather than clearing
                                    // them. Example: a "results" array of 2 entries yields four
                                    // lists of size 2 and an adapter with 2 rows.
                                    monthNames = new ArrayList<>();
                                    quizIds = new ArrayList<>();
                                    totalQuestions = new ArrayList<>();
                                    monthStrings =  new ArrayList<>();
                                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        // Each entry must carry id, month_name, total_questions
                                        // and month_string; any missing key throws and sends the
                                        // whole reply to the catch block.
                                        JSONObject currentAffair = jsonArray.getJSONObject(i);
                                        quizIds.add(currentAffair.getString("id"));
                                        monthNames.add(currentAffair.getString("month_name"));
                                        totalQuestions.add(currentAffair.getString("total_questions"));
                                        monthStrings.add(currentAffair.getString("month_string"));

                                    }

                                    adapter = new CurrentAffairsAdapter();
                                    // A new adapter and layout manager are set on every success;
                                    // span count 1 gives a single column.
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(CurrentAffairsActivity.this, 1);
                                    recyclerView.setLayoutManager(gridLayoutManager);
                                    recyclerView.setAdapter(adapter);

                                }else {
                                    // NoData shows the server's message with only an Ok button,
                                    // since retrying would not change the result.
                                    if(status.equals("NoData")){
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                        alertDialogBuilder.setMessage("" + errorMessage);
                                        alertDialogBuilder.setNegativeButton("Ok", null);
                                        if (!isFinishing()) {
                                            alertDialogBuilder.show();
                                        }
                                    }else {
                                        // Any other status is treated as a retryable error showing
                                        // the server's message.
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                        alertDialogBuilder.setMessage("" + errorMessage);
                                        alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadCurrentAffairs();
                                            }
                                        });
                                        alertDialogBuilder.setNegativeButton("No", null);
                                        if (!isFinishing()) {
                                            alertDialogBuilder.show();
                                        }
                                    }
                                }

                            } catch (JSONException err) {
                                // Reached when the reply is not valid JSON or lacks an expected
                                // key.
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                swipeRefresh.setRefreshing(false);
                                alertDialogBuilder.setMessage("An error occurred while fetching data from the server.");
                                alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadCurrentAffairs();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("No", null);
                                if (!isFinishing()) {
                                    alertDialogBuilder.show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            swipeRefresh.setRefreshing(false);
                            alertDialogBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadCurrentAffairs();
                                }
                            });
                            alertDialogBuilder.setNegativeButton("No", null);
                            if (!isFinishing()) {
                                alertDialogBuilder.show();
                            }

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "daily_quiz");
                    params.put("p_num", getResources().getString(R.string.p_num));
                    params.put("category_code", database.getCategoryName());
                    return params;
                }

            };
            // The queue is created once, reused by every retry and refresh, and stopped in
            // onDestroy.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(CurrentAffairsActivity.this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Used by the toolbar action: the spinner is shown by hand, and the load starts one second
     * later.
     */
    public void startRefresh() {
        swipeRefresh.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCurrentAffairs();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // getExtras returns null when the launching intent carries no extras, so this activity
        // must be started with a "title" extra or it fails here.
        String title = getIntent().getExtras().getString("title");
        setTitle(title);

        database = new DatabaseHelper(this);

        // Must run before loadCurrentAffairs, which reads getCategoryExtra and getCategoryName
        // from this database.
        database.openCopiedDatabase().close();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view); // Assigning the RecyclerView Object to the xml View

        networkStatus = new ConnectivityChecker(getApplicationContext()); // For Connectivity Check
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_view); // Swipe to refresh functionality
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.GREEN, Color.MAGENTA, Color.BLUE, Color.RED, Color.MAGENTA);
        swipeRefresh.setDistanceToTriggerSync(20);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        // setRefreshing does not call onRefresh, so the spinner is shown here and the first load
        // is scheduled separately below.
        swipeRefresh.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCurrentAffairs();
            }
        }, 1000);
        // Ads are set up only if online at creation; otherwise mInterstitialAd stays null and
        // bannerAd stays unassigned, and every row tap opens the questions directly.
        if (networkStatus.hasNetwork()) {

            //Load Banner Ad
            bannerAd = (AdView) findViewById(R.id.banner_AdView);
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();

            //Load Interstitial Ad
            mInterstitialAd = createInterstitialAd();

            loadInterstitialAd();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daily_quiz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_share:
                startRefresh();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {

        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRequested = true;
                loadCurrentAffairs();
            }
        }, 500);
    }

    /**
     * Reads the outer lists at bind time, so it always shows whatever the fields currently hold.
     */
    public class CurrentAffairsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Safe cast only because onCreateViewHolder never returns any other holder type.
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            bindItem(categoryViewHolder, position);
        }
        public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_affair_list_view, parent, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder(view);
            return viewHolder;
        }

        /**
         * The status line shows the count plus a suffix, so "25" from the server is shown as "25
         * Questions".
         */
        public void bindItem(final CategoryViewHolder holder, int position) {
            holder.statusText.setText(totalQuestions.get(position) + " Questions");
            holder.categoryName.setText(monthNames.get(position));
            holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, because
                    // holders are recycled for other rows.
                    selectedIndex = holder.getAdapterPosition();
                    // The count goes up before the check, so the first tap sees 1. Taps 1 and 3
                    // open directly; tap 2 and every tap from 4 on show the ad when online and
                    // loaded, and otherwise also open directly.
                    clickCount = clickCount + 1;
                    // The first and third clicks never show an interstitial
                    if (clickCount == 1 || clickCount == 3 || !networkStatus.hasNetwork() || mInterstitialAd == null || !mInterstitialAd.isLoaded()) {

                        openQuestions();


                    } else {
                        // openQuestions is not called on this path. The questions screen opens
                        // from the listener's onAdClosed() callback after the ad.
                        showInterstitialIfLoaded();
                    }
                }
            });

            // Check for animation
            startItemAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The row count comes from monthNames alone; the parse loop keeps the other three
            // lists the same length.
            return monthNames.size();
        }

        /**
         * Looks up the row's views once per holder so that binding does not search the layout
         * again.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView categoryName;
            TextView statusText;
            TextView questionCount;
            LinearLayout categoryLayout;

            CategoryViewHolder(View itemView) {
                super(itemView);
                categoryName = (TextView) itemView.findViewById(R.id.textViewCategory);
                statusText = (TextView) itemView.findViewById(R.id.textViewQuizStatus);
                questionCount = (TextView) itemView.findViewById(R.id.textViewCategoryQuestions);
                categoryLayout = (LinearLayout) itemView.findViewById(R.id.layoutCategory);

            }

        }
    }
}
