/*
 * Fetches the daily quiz list from the server with a POST request, shows each quiz with its
 * question count and whether it was played on this device, and opens a tapped quiz in
 * DailyQuizPageActivity. onCreate starts a refresh; loadDailyQuizzes sends the request and, on
 * success, fills three parallel lists and attaches a new adapter over them. Every failure path
 * stops the swipe spinner and shows a dialog, most with "Try Again", which calls loadDailyQuizzes
 * again. Played state lives in the local database, read on every bind and written on first tap.
 */
package rk.physicsinhindi;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the daily quizzes from the server, marking those already played. Tapping one records it as
 * played and opens it in DailyQuizPageActivity.
 */
public class DailyQuizActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    DailyQuizAdapter adapter;
    DatabaseHelper database;
    RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    ConnectivityChecker networkStatus;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * quizIds, quizNames and totalQuestions are parallel by row and replaced together on each
     * successful load; they are null until then, which is why the adapter is only attached after
     * they are filled.
     */
    List<String> quizIds;
    List<String> quizNames;
    List<String> totalQuestions;

    private void openQuiz(int i) {
        Intent intent = new Intent(DailyQuizActivity.this, DailyQuizPageActivity.class);
        Bundle bundle = new Bundle();
        // The id arrives from the server as text and is parsed here, so "12" becomes the int extra
        // 12.
        bundle.putInt("mockTestId", Integer.valueOf(quizIds.get(i)));
        bundle.putString("mockTestName", quizNames.get(i));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void loadDailyQuizzes() {
        // A new builder for each load, so a "Try Again" button left from an earlier failure does
        // not reach the NoData dialog, which sets only "Ok"; not cancelable, so the user must
        // press a button.
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        // Without a network the request is skipped entirely and the user is offered a retry.
        if (!networkStatus.hasNetwork()) {
            swipeRefresh.setRefreshing(false);
            showTryAgain("Please check your internet connection.");

        } else {
            // The base address is read from the database and the script name appended to it.
            String SERVER_URL = database.getCategoryExtra() + "daily_quiz.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    SERVER_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // status and message are both required even on success; either one
                                // missing raises JSONException, handled below as a generic fetch
                                // error.
                                String status = jsonObject.getString("status");
                                String errorMessage = jsonObject.getString("message");
                                // The spinner stops once both fields are read, before any branch,
                                // so every parsed outcome ends the refresh.
                                swipeRefresh.setRefreshing(false);
                                if (status.equals("Success")) {
                                    quizIds = new ArrayList<>();
                                    quizNames = new ArrayList<>();
                                    totalQuestions = new ArrayList<>();
                                    // Each result must carry id, quiz_name and total_questions,
                                    // all read as strings; an empty array yields an empty list.
                                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dailyQuiz = jsonArray.getJSONObject(i);
                                        quizIds.add(dailyQuiz.getString("id"));
                                        quizNames.add(dailyQuiz.getString("quiz_name"));
                                        totalQuestions.add(dailyQuiz.getString("total_questions"));
                                    }

                                    // A new adapter is attached instead of notifying the old one,
                                    // since the lists it reads were just replaced.
                                    adapter = new DailyQuizAdapter();
                                    recyclerView.setLayoutManager(new GridLayoutManager(DailyQuizActivity.this, 1));
                                    recyclerView.setAdapter(adapter);

                                } else if (status.equals("NoData")) {
                                    // NoData is treated as a final answer: the server's message
                                    // with only "Ok" and no retry.
                                    alertDialogBuilder.setMessage("" + errorMessage);
                                    alertDialogBuilder.setNegativeButton("Ok", null);
                                    // A response can arrive after the user has left; showing a
                                    // dialog from a finishing activity fails, so it is skipped
                                    // then.
                                    if (!isFinishing()) {
                                        alertDialogBuilder.show();
                                    }
                                } else {
                                    // Any other status counts as retryable and shows the server's
                                    // message.
                                    showTryAgain("" + errorMessage);
                                }

                            } catch (JSONException err) {
                                swipeRefresh.setRefreshing(false);
                                showTryAgain("An error occurred while fetching data from the server.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefresh.setRefreshing(false);
                            showTryAgain("An error occurred while fetching data from the server.");
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Form parameters sent with the POST: a fixed type, the app's p_num string
                    // resource and the category code stored in the database.
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "daily_quiz");
                    params.put("p_num", getResources().getString(R.string.p_num));
                    params.put("category_code", database.getCategoryName());
                    return params;
                }

            };
            // Created once and reused by every retry and refresh; onDestroy stops it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(DailyQuizActivity.this);
            requestQueue.add(stringRequest);
        }
    }

    /** Shows the message with "Try Again", which reloads the list, and "No". */
    private void showTryAgain(String message) {
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDailyQuizzes();
            }
        });
        alertDialogBuilder.setNegativeButton("No", null);
        if (!isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    public void startRefresh() {
        swipeRefresh.setRefreshing(true);

        // Used for the first load and the menu refresh: the spinner shows at once and the load
        // follows one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyQuizzes();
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
        setTitle(R.string.daily_quiz_title);

        database = new DatabaseHelper(this);
        database.openCopiedDatabase().close();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        networkStatus = new ConnectivityChecker(getApplicationContext());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.GREEN, Color.MAGENTA, Color.BLUE, Color.RED, Color.MAGENTA);
        swipeRefresh.setDistanceToTriggerSync(20);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        startRefresh();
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

            // This menu item reloads the list rather than sharing anything.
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
        // A swipe has already shown the spinner, so only the load is scheduled, half a second
        // later.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyQuizzes();
            }
        }, 500);
    }

    public class DailyQuizAdapter extends RecyclerView.Adapter<DailyQuizAdapter.QuizViewHolder> {

        @Override
        public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_affair_list_view, parent, false);
            return new QuizViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final QuizViewHolder holder, int position) {
            holder.quizName.setText(quizNames.get(position));
            holder.questionCount.setText(totalQuestions.get(position) + " Questions");
            // Played state comes from the database on each bind, so a rebound row reflects plays
            // recorded after the list loaded.
            holder.statusText.setText(database.isDailyQuizPlayed(Integer.valueOf(quizIds.get(position)))
                    ? R.string.daily_quiz_played : R.string.daily_quiz_not_played);
            holder.quizLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time so a recycled holder acts on the row it currently shows.
                    int i = holder.getAdapterPosition();
                    // The play is recorded only the first time, and the row's text is set at once
                    // without a rebind; the quiz opens either way.
                    if (!database.isDailyQuizPlayed(Integer.valueOf(quizIds.get(i)))) {
                        database.saveDailyQuizPlay(quizIds.get(i));
                        holder.statusText.setText(R.string.daily_quiz_played);
                    }
                    openQuiz(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counted from quizNames; the other two lists have the same length because each result
            // adds to all three.
            return quizNames.size();
        }

        class QuizViewHolder extends RecyclerView.ViewHolder {
            TextView quizName;
            TextView questionCount;
            TextView statusText;
            LinearLayout quizLayout;

            QuizViewHolder(View itemView) {
                super(itemView);
                quizName = (TextView) itemView.findViewById(R.id.textViewCategory);
                questionCount = (TextView) itemView.findViewById(R.id.textViewCategoryQuestions);
                statusText = (TextView) itemView.findViewById(R.id.textViewQuizStatus);
                quizLayout = (LinearLayout) itemView.findViewById(R.id.layoutCategory);
            }
        }
    }
}
