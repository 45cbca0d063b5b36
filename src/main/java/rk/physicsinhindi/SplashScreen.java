/*
 * Startup screen that makes sure the local question database has content before opening
 * MainActivity. onCreate opens the database; if it already holds questions, the screen waits
 * splashDelay and moves on. Otherwise it recreates the database file, seeds a category from a
 * native string, and calls loadData. loadData checks connectivity, posts a sync request with
 * Volley, and hands the returned query strings to DatabaseHelper.replaceAllData. A worker thread
 * then animates a progress bar before MainActivity launches. Every failure path hides the spinner
 * and shows a non-cancelable dialog whose buttons either rerun loadData or finish the activity.
 */
package rk.physicsinhindi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    // Load the native library
    static {
        // Runs when the class loads, before stringFromJNI2 is first called in onCreate.
        System.loadLibrary("native-lib");
    }
    /**
     * Incremented by the worker thread and read by runnables on the main thread; it starts at 0
     * and is not reset.
     */
    int progress = 0;
    /**
     * Created on the main thread, so runnables posted to it from the worker thread run on the UI
     * thread, where views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Milliseconds the splash stays up when data already exists.
     */
    int splashDelay = 1500;
    TextView messageView, messageView1, messageView2;
    ProgressBar progressBarOne, progressBarTwo;

    // Checking device internet connectivity
    ConnectivityChecker networkChecker;
    //Database
    DatabaseHelper database;
    /**
     * Created on the first sync and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Rebuilt at the start of every loadData attempt, so the buttons and message from an earlier
     * failure do not carry over.
     */
    AlertDialog.Builder alertBuilder;

    /**
     * Starts one sync attempt. It shows the first spinner and its two messages, then after a
     * one-second delay either shows a retry dialog or sends the request. Try Again calls this
     * method again, so each attempt starts from scratch apart from the shared request queue.
     */
    private void loadData() {
        progressBarOne.setVisibility(View.VISIBLE);
        messageView1.setVisibility(View.VISIBLE);
        messageView2.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertBuilder = new AlertDialog.Builder(SplashScreen.this);
                alertBuilder.setCancelable(false);

                // No network: hide the loading views and offer Try Again, which restarts the whole
                // attempt including the delay, or No, which finishes the activity.
                if(!networkChecker.hasNetwork()) {
                    progressBarOne.setVisibility(View.GONE);
                    messageView1.setVisibility(View.GONE);
                    messageView2.setVisibility(View.GONE);
                    alertBuilder.setMessage("Please check your internet connection.");
                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData();
                        }
                    });
                    alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // The callback runs a second after it is scheduled, when the activity may
                    // already be closing, and showing a dialog for a finishing activity can fail.
                    if (!SplashScreen.this.isFinishing()){
                        alertBuilder.show();
                    }
                } else {

                    // The server address comes from the database's category data, with a fixed
                    // script name appended.
                    String url = database.getCategoryExtra() + "synchronize_data_sw.php";
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        String message = jsonObject.getString("message");
                                        // Any status other than "Success" shows the server's
                                        // message in the retry dialog; a body that is not JSON or
                                        // lacks a key goes to the catch block.
                                        if (status.equals("Success")) {

                                            progressBarOne.setVisibility(View.GONE);
                                            progressBarTwo.setVisibility(View.VISIBLE);
                                            messageView.setVisibility(View.VISIBLE);
                                            messageView1.setVisibility(View.GONE);
                                            messageView2.setVisibility(View.GONE);

                                            // All nine query strings are read by key; if any is
                                            // absent, getString throws and the catch block shows
                                            // the error dialog.
                                            String projects = jsonObject.getString("ProjectsQueries"),
                                                    categories = jsonObject.getString("CategoriesQueries"),
                                                    questions = jsonObject.getString("QuestionsQueries"),
                                                    oneLinearQuestions = jsonObject.getString("OneLinearQuestionsQueries"),
                                                    notesSubjects = jsonObject.getString("NotesSubjectsQueries"),
                                                    notesCategories = jsonObject.getString("NotesCategoriesQueries"),
                                                    notesSubCategories = jsonObject.getString("NotesSubCategoriesQueries"),
                                                    practiceTrickSubjects = jsonObject.getString("PracticeTrickSubjectQueries"),
                                                    practiceTricks = jsonObject.getString("PracticeTricksQueries");

                                            // Runs on the main thread inside the Volley response
                                            // callback, before the progress animation starts.
                                            database.replaceAllData(projects, categories, questions, oneLinearQuestions, notesSubjects, notesCategories, notesSubCategories, practiceTrickSubjects, practiceTricks);

                                            // Purely timed progress: 100 steps of 150 ms, about 15
                                            // seconds, after the data has already been replaced.
                                            // Each step posts to handler, and a UI-thread runnable
                                            // that sees progress at 100 starts MainActivity and
                                            // closes this screen.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    while (progress < 100) {
                                                        progress += 1;
                                                        // Update the progress bar and open the main screen when done
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBarTwo.setProgress(progress);
                                                                if (progress >= 100){
                                                                    Intent mainActivity = new Intent(SplashScreen.this, MainActivity.class);
                                                                    startActivity(mainActivity);
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                                        try {
                                                            // Sleep for 150 milliseconds.
                                                            Thread.sleep(150);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            // Same recovery path as the no-network case, but
                                            // showing the server's own message.
                                            progressBarOne.setVisibility(View.GONE);
                                            messageView1.setVisibility(View.GONE);
                                            messageView2.setVisibility(View.GONE);
                                            alertBuilder.setMessage("" + message);
                                            alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    loadData();
                                                }
                                            });
                                            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                            if (!SplashScreen.this.isFinishing()){
                                                alertBuilder.show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Unparseable response: the same dialog with a fixed
                                        // message.
                                        progressBarOne.setVisibility(View.GONE);
                                        messageView1.setVisibility(View.GONE);
                                        messageView2.setVisibility(View.GONE);
                                        alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                        alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadData();
                                            }
                                        });
                                        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                        if (!SplashScreen.this.isFinishing()){
                                            alertBuilder.show();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network or HTTP failure reported by Volley, handled exactly
                                    // like an unparseable response.
                                    progressBarOne.setVisibility(View.GONE);
                                    messageView1.setVisibility(View.GONE);
                                    messageView2.setVisibility(View.GONE);
                                    alertBuilder.setMessage("An error occurred while fetching data from the server.");
                                    alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadData();
                                        }
                                    });
                                    alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    if (!SplashScreen.this.isFinishing()){
                                        alertBuilder.show();
                                    }
                                }
                            }) {
                        // Volley calls this to build the form-encoded POST body. p_num comes from
                        // a string resource and category_code from the database.
                        @Override
                        protected Map<String, String> getParams() {
                            //Creating parameters
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("type", "sync_data");
                            params.put("p_num", getResources().getString(R.string.p_num));
                            params.put("data_type", "install");
                            params.put("category_code", database.getCategoryName());
                            return params;
                        }
                    };
                    //Adding request to request queue
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(SplashScreen.this);
                    // The queue is reused across retries, so repeated attempts do not create new
                    // queues.
                    requestQueue.add(stringRequest);
                }
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // setStatusBarColor exists from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            // Draw the status bar background in the light primary color
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryLight));
        }

        // Instantiate network connectivity class
        networkChecker = new ConnectivityChecker(getApplicationContext());

        progressBarOne = (ProgressBar) findViewById(R.id.progressBar1);
        progressBarTwo = (ProgressBar) findViewById(R.id.progressBar2);
        messageView = (TextView) findViewById(R.id.textViewMessage);
        messageView1 = (TextView) findViewById(R.id.textViewMessage1);
        messageView2 = (TextView) findViewById(R.id.textViewMessage2);

        // Init default details
        String initialDetails = "" + stringFromJNI2();
        // The native string is split on a fixed separator, with index 0 taken as the subject and
        // index 1 as the category. The string must therefore contain the separator at least once,
        // or get(1) throws.
        List<String> categoryDetails = new ArrayList<>(Arrays.asList(initialDetails.split("K1K")));
        String categoryName = categoryDetails.get(1);
        String subjectName = categoryDetails.get(0);

        // All loading views start hidden; each branch below shows only what it needs.
        progressBarOne.setVisibility(View.GONE);
        progressBarTwo.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        messageView1.setVisibility(View.GONE);
        messageView2.setVisibility(View.GONE);


        // Initializing and opening databases
        database = new DatabaseHelper(getApplicationContext());
        // Opened and closed once before the counts are read.
        database.openCopiedDatabase().close();

        // No questions: the file is deleted, a new helper reopens it, a category is inserted if
        // none exists, and data is synced from the server.
        if (database.countQuestions() == 0) {
            database.deleteDatabaseFile();
            // Open database to copy sqlite file
            database = new DatabaseHelper(getApplicationContext());
            database.openCopiedDatabase().close();

            // Category insertion checking
            if (database.countCategories() == 0) {
                // Uses the category and subject parsed from the native string.
                database.insertCategoryList(categoryName, subjectName);
            }
            // Sync data from server
            loadData();
        } else {
            // Data already present: skip the sync and open MainActivity after splashDelay, with
            // the spinner shown meanwhile.
            progressBarOne.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainActivity = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(mainActivity);
                    finish();
                }
            }, splashDelay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null when no sync was started; otherwise it stops dispatching requests once
        // the screen is gone.
        if (requestQueue != null)
            requestQueue.stop();
        // database refers to the latest helper, including the one recreated in onCreate.
        database.close();
    }

    /**
     * Implemented in the native-lib library loaded above; onCreate splits its result into subject
     * and category.
     */
    public native String stringFromJNI2();
}
