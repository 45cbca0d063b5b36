/*
 * Shows one month's current-affair questions, fetched from a server, as an animated list and opens
 * a detail screen for the tapped question. onCreate reads the month from the intent extras and,
 * after a one-second delay, calls loadQuestions. That method POSTs the month and category to a URL
 * built from the database helper and, on a "Success" status, rebuilds five parallel lists and a
 * new adapter. The adapter reads those lists by position, marks questions as played through the
 * database, and stores the tapped row in selectedIndex before it either shows an interstitial or
 * opens the detail directly; when the interstitial closes, openQuestionDetail runs with that same
 * index. Pull-to-refresh and a menu item both lead back to loadQuestions.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAffairQuestionsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The five lists are parallel, so entry i in each belongs to the same question. All five are
     * replaced together on each successful load, and a new adapter is built right after.
     */
    List<String> questionTexts;
    List<String> questionIds;
    List<String> questionDates;
    List<String> questionDateCopies;
    List<String> questionNumbers;
    /**
     * monthString is sent as the month_string POST field. monthName is the screen title and is
     * passed to the detail screen under that same key, "month_string".
     */
    String monthString;
    String monthName;
    int pageSize = 20;
    /**
     * Adapter position of the last tapped row. It is set before any ad is shown so that onAdClosed
     * can open the matching question.
     */
    int selectedIndex;
    private SwipeRefreshLayout refreshLayout;
    AlertDialog.Builder alertBuilder;
    Dialog progressDialog;
    DatabaseHelper database;
    RequestQueue requestQueue;
    ConnectivityChecker connectionDetector;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    boolean pullRefresh = false;
    int clickCount = 0;
    RecyclerView recyclerView;

    QuestionAdapter adapter;
    /**
     * Highest position that has played the entry animation. It starts at -1 so that position 0
     * animates.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Scales a row up from nothing to full size around its centre over one second, but only when
     * its position is past every position animated so far. For example, binding 0, 1 and 2
     * animates each of them, while binding 1 again after scrolling back leaves it still.
     */
    private void animateItem(final View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            view.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Builds the interstitial with the unit id from resources. Closing it both requests the next
     * ad and opens the question at selectedIndex, so a tap that shows the ad still ends on the
     * detail screen.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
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
                // Loading again before navigating keeps the same interstitial object ready for
                // later taps.
                loadInterstitialAd();
                openQuestionDetail();
            }
        });
        return interstitialAd;
    }

    /**
     * Shows the ad only when one has finished loading; otherwise nothing happens here and no
     * detail screen is opened.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Passes the id and number prefix stored at selectedIndex, plus the month name. selectedIndex
     * must be valid for the lists currently held, which are replaced on each reload.
     */
    private void openQuestionDetail() {
        Intent intent = new Intent(CurrentAffairQuestionsActivity.this, CurrentAffairQuestionDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("ca_id", questionIds.get(selectedIndex));
        b.putString("month_string", monthName);
        b.putString("q_string", questionNumbers.get(selectedIndex));
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Needs interstitialAd to be set by createInterstitialAd first; onCreate does both only when a
     * network was found.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * bannerAdView is looked up only in onCreate's network branch, and this is called only from
     * there.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Starts with a fresh non-cancelable builder on each call, so buttons set by an earlier call
     * do not carry over. Without a network it stops the spinner and offers a retry dialog;
     * otherwise it queues a POST whose listeners either parse the JSON reply or show an error
     * dialog. Each Try Again button calls this method again, so the network check is repeated.
     */
    public void loadQuestions() {
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);

        if (!connectionDetector.hasNetwork()) {

            refreshLayout.setRefreshing(false);
            if (progressDialog != null)
                progressDialog.dismiss();
            alertBuilder.setMessage("Please check your internet connection.");
            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadQuestions();
                }
            });
            alertBuilder.setNegativeButton("No", null);

            // The dialog is skipped while the activity is finishing, so nothing is attached to a
            // closing screen.
            if (isFinishing()) {
                return;
            }
            alertBuilder.show();

        } else {
            // The base address from the database helper is joined directly to the script name, so
            // it must end with its own path separator.
            String url = database.getCategoryExtra() + "current_affair_questions.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {

                                // A reply missing status or message throws JSONException and goes
                                // to the catch branch below. So does a missing results array or a
                                // missing field in any item.
                                JSONObject jsonObj = new JSONObject(response);
                                String postStatus = jsonObj.getString("status");
                                String statusMessage = jsonObj.getString("message");

                                // The spinner is stopped for every status before the branch is
                                // chosen.
                                refreshLayout.setRefreshing(false);
                                if (postStatus.equals("Success")) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    questionTexts = new ArrayList<>();
                                    questionIds = new ArrayList<>();
                                    questionDates = new ArrayList<>();
                                    questionDateCopies = new ArrayList<>();
                                    questionNumbers = new ArrayList<>();
                                    JSONArray jsonArray = jsonObj.getJSONArray("results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        questionIds.add(object.getString("id"));
                                        // Numbers count down. With 3 results, items 0, 1 and 2 get
                                        // the labels "3. ", "2. " and "1. ", so the first item in
                                        // the reply gets the highest number. questionNumbers keeps
                                        // the same prefix on its own for the detail screen.
                                        questionTexts.add(jsonArray.length() - i + ". " + object.getString("question"));
                                        questionDates.add(object.getString("question_date"));
                                        questionDateCopies.add(object.getString("question_date"));
                                        questionNumbers.add(jsonArray.length() - i + ". ");
                                    }
                                    // A new adapter and layout manager are set on every success
                                    // because the lists were just replaced. A grid with one column
                                    // lays the rows out as a single list.
                                    adapter = new QuestionAdapter();
                                    GridLayoutManager manager = new GridLayoutManager(CurrentAffairQuestionsActivity.this, 1);
                                    recyclerView.setLayoutManager(manager);
                                    recyclerView.setAdapter(adapter);

                                } else if (postStatus.equals("NoData")) {
                                    // "NoData" shows the server's message with only an Ok button
                                    // and does not touch the lists.
                                    if (progressDialog != null)
                                        progressDialog.dismiss();

                                    alertBuilder.setMessage("" + statusMessage);
                                    alertBuilder.setNegativeButton("Ok", null);
                                    if (isFinishing()) {
                                        return;
                                    }
                                    alertBuilder.show();
                                } else {

                                    // Any other status shows the server's message together with a
                                    // retry.
                                    if (progressDialog != null)
                                        progressDialog.dismiss();

                                    alertBuilder.setMessage("" + statusMessage);
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadQuestions();
                                        }
                                    });
                                    alertBuilder.setNegativeButton("No", null);
                                    if (isFinishing()) {
                                        return;
                                    }
                                    alertBuilder.show();
                                }

                            } catch (JSONException e) {

                                // A reply that cannot be parsed gets a generic message instead of
                                // the server's text.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadQuestions();
                                    }
                                });
                                alertBuilder.setNegativeButton("No", null);

                                if (isFinishing()) {
                                    return;
                                }
                                alertBuilder.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // Network or HTTP failures reported by Volley get the same generic
                            // message and retry as an unreadable reply.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            alertBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadQuestions();
                                }
                            });
                            alertBuilder.setNegativeButton("No", null);

                            if (isFinishing()) {
                                return;
                            }
                            alertBuilder.show();
                        }
                    }) {

                // Volley sends these as form fields of the POST body. It calls this method while
                // sending, so monthString and the category name are read at send time, not when
                // the request is built.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> postParams = new HashMap<>();
                    postParams.put("type", "daily_quiz");
                    postParams.put("p_num", getResources().getString(R.string.p_num));
                    postParams.put("month_string", monthString);
                    postParams.put("category_code", database.getCategoryName());
                    return postParams;
                }
            };
            // One request queue serves every load of this screen and is stopped when it is destroyed.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Shows the spinner at once and loads one second later. The Handler posts to the thread that
     * creates it, which here is the UI thread.
     */
    public void refreshQuestions() {
        refreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuestions();
            }
        }, 1000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_affair_questions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The extras must carry month_name and month_string; if there are no extras, b is null and
        // the next line throws.
        Bundle b = getIntent().getExtras();
        monthName = b.getString("month_name");
        monthString = b.getString("month_string");
        setTitle(monthName);

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        connectionDetector = new ConnectivityChecker(getApplicationContext());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.GREEN, Color.MAGENTA, Color.BLUE, Color.RED, Color.MAGENTA);
        // A pull of 20 pixels is enough to fire onRefresh.
        refreshLayout.setDistanceToTriggerSync(20);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner shows from the start and the first load waits one second, the same path
        // refreshQuestions takes.
        refreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuestions();
            }
        }, 1000);

        // Ads are set up only when a network exists at creation. Otherwise interstitialAd stays
        // null and every tap opens the detail directly.
        if (connectionDetector.hasNetwork()) {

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
        // requestQueue exists only if a load reached the network branch. stop() halts its dispatch
        // threads when the screen closes.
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
        int id = item.getItemId();
        switch (id) {
            // This menu item reloads the list through refreshQuestions.
            case R.id.action_share:
                refreshQuestions();
                return true;

            // home is the Up arrow enabled in onCreate; finishing returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The pull gesture has already shown the spinner, so the load simply waits half a second
        // on the layout's own message queue.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefresh = true;
                loadQuestions();
            }
        }, 500);
    }

    /**
     * Reads the activity's lists directly, so it must be rebuilt whenever they are replaced, as
     * loadQuestions does.
     */
    public class QuestionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return questionTexts.size();
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.current_affair_list_view, parent, false);
            return new QuestionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            bindQuestion(viewHolder, position);
        }


        /**
         * The played state is read from the database on every bind, so a saved question stays
         * marked after scrolling or a reload. Each id must parse as an integer, or Integer.valueOf
         * throws.
         */
        public void bindQuestion(final QuestionViewHolder holder, final int position) {

            holder.dateText.setText(""+questionDates.get(position));
            if(database.isCurrentAffairPlayed(Integer.valueOf(questionIds.get(position)))){
                holder.dateText.setTextColor(Color.parseColor("#D7DBDD"));
            } else {
                holder.dateText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            holder.questionText.setText(questionTexts.get(position));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if(!database.isCurrentAffairPlayed(Integer.valueOf(questionIds.get(position)))) {
                        // Saving the play and recolouring the date right away marks the row
                        // without waiting for a rebind.
                        database.saveCurrentAffairPlay(questionIds.get(index));
                        holder.dateText.setTextColor(Color.parseColor("#D7DBDD"));
                    }

                    selectedIndex = holder.getAdapterPosition();
                    // clickCount covers every tap for the whole life of the screen and is not
                    // reset by reloads. For example, taps 1 and 3 open the detail directly, while
                    // taps 2, 4 and 5 show an ad when one is loaded.
                    clickCount += 1;
                    // The interstitial is skipped on the first and third click
                    if (clickCount != 1 && clickCount != 3 && connectionDetector.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    } else {
                        openQuestionDetail();
                    }
                }
            });
            animateItem(holder.itemView, position);
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding does not repeat
         * findViewById.
         */
        class QuestionViewHolder extends RecyclerView.ViewHolder {

            TextView questionText, dateText, countText;
            LinearLayout itemLayout;

            QuestionViewHolder(View itemView) {
                super(itemView);
                questionText = (TextView) itemView.findViewById(R.id.textViewCategory);
                dateText = (TextView) itemView.findViewById(R.id.textViewQuizStatus);
                countText = (TextView) itemView.findViewById(R.id.textViewCategoryQuestions);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.layoutCategory);
            }
        }
    }
}
