/*
 * Runs the app's home screen: a navigation drawer, a grid of section buttons, a server-fed message
 * bar, three server-configurable dialogs (update, rate, share) plus a back-press rule, and a
 * manual data sync. On creation it prepares the local database, schedules the rate prompt and,
 * only if a network is present, fetches remote texts, checks the store version and loads banner
 * and interstitial ads. Section taps go through a shared pendingPage/pageClicks pair, so every
 * second tap can show an interstitial whose close handler opens the saved page. The shared
 * alertDialogBuilder field decides which startup dialog may appear: the update, rate and share
 * prompts only build one while it is still null.
 */
package rk.physicsinhindi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Handles both the drawer menu (as its item listener) and the layout's click callbacks, which are
 * the public methods taking a View.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Source of the sync and message-request base URL and category code, and target of the sync
     * data replacement; closed in onDestroy.
     */
    DatabaseHelper database;
    /**
     * Created lazily by the first request that needs it and shared by the sync and message
     * requests.
     */
    RequestQueue requestQueue;
    /**
     * Consulted before every network action and before each interstitial, so offline taps always
     * open their page directly.
     */
    ConnectivityChecker connectionChecker;

    /**
     * Hidden in onCreate and made visible only when the remote message request succeeds.
     */
    LinearLayout messageLayout;
    TextView messageView;
    /**
     * Spinner shown while the sync request is in flight; every sync outcome dismisses it before
     * showing the next dialog.
     */
    Dialog loadingDialog;
    /**
     * Horizontal bar shown after a successful sync response; its 0 to 100 progress is driven by a
     * timed background loop, not by the data replacement.
     */
    ProgressDialog downloadDialog;

    /**
     * Key of the page to open once the current tap is resolved; openPendingPage starts nothing for
     * any key it does not know, including this empty initial value.
     */
    String pendingPage = "";
    /**
     * Counts section taps for the life of the activity; even counts are the ones allowed to show
     * an interstitial.
     */
    int pageClicks = 0;

    // google mobile ads
    private AdView bannerAdView;
    /**
     * Stays null when onCreate finds no network, which is why every tap handler checks for null
     * before asking isLoaded.
     */
    private InterstitialAd interstitialAd;

    // alert dialogs
    AlertDialog.Builder alertDialogBuilder;

    // handler for progress
    private Handler uiHandler = new Handler();
    /**
     * Shared between the timer thread that increments it and the sync code that resets it to 0
     * before each new bar.
     */
    private int downloadProgress = 0;

    /**
     * Arms the two-press exit; the first press sets it and onResume clears it, so leaving and
     * returning needs two presses again.
     */
    boolean backPressedOnce = false;

    // alert values
    Map<String, String> updateAlertValues = new HashMap<>();
    /**
     * Keys title, message, btn1 (later), btn2 (no thanks) and btn3 (rate now); resource defaults
     * from onCreate are replaced by the server's rate_alert object when one arrives.
     */
    Map<String, String> rateAlertValues = new HashMap<>();
    /**
     * The type key picks the back-press behaviour: "type1" means press twice with a toast,
     * anything else means a confirmation dialog whose btn2 finishes the activity.
     */
    Map<String, String> dialogBoxValues = new HashMap<>();

    // get version name
    @SuppressWarnings("deprecation")
    private String getVersionName() {
        // Stays null, and null is returned, when the package manager cannot find this package.
        String versionName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Reads the published version from the public store page in the background and, on the UI
     * thread, offers an update dialog when that version is numerically higher than the installed
     * one.
     */
    @SuppressWarnings("deprecation")
    private class VersionCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String appPackageName = getApplicationContext().getPackageName();

            try {
                // Fetches the store listing with a 30 second timeout and takes the own text of the
                // first softwareVersion element; if the element is missing, first() yields null
                // and the resulting exception is caught below.
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null here means the page could not be read, which onPostExecute treats as no update.
            return null;
        }

        @Override
        protected void onPostExecute(String storeVersion) {
            super.onPostExecute(storeVersion);

            // Both versions are compared as floats, so "2.1" installed against "2.3" in the store
            // gives 2.1 < 2.3 and the dialog is offered.
            String currentVersion = getVersionName();

            boolean newerInStore;
            try {
                newerInStore = storeVersion != null && !storeVersion.isEmpty()
                        && Float.valueOf(currentVersion) < Float.valueOf(storeVersion);
            } catch (NumberFormatException e) {
                // version names that are not plain numbers cannot be compared
                newerInStore = false;
            }

            if (newerInStore) {

                // Only builds the update dialog when no other dialog has claimed the shared
                // builder, so it never stacks on the rate or share prompt.
                if (alertDialogBuilder == null) {

                    alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setCancelable(false);
                    // Uses whatever updateAlertValues holds at this moment: the resource defaults,
                    // or the server texts if the message request has already answered.
                    alertDialogBuilder.setTitle(updateAlertValues.get("title"));

                    String message = updateAlertValues.get("message");
                    alertDialogBuilder.setMessage(message);

                    // btn2 is the accept button and sends the user to this app's store page; btn1
                    // simply closes the dialog.
                    alertDialogBuilder.setPositiveButton(updateAlertValues.get("btn2"), (dialog, which) -> {
                        String packageName = getApplicationContext().getPackageName();
                        openPlayStore(packageName);
                    });
                    alertDialogBuilder.setNegativeButton(updateAlertValues.get("btn1"), null);

                    // Skips showing when the activity is already finishing, since the task may
                    // complete after the screen is gone.
                    if (!MainActivity.this.isFinishing()) {
                        alertDialogBuilder.show();
                    }
                }
            }
        }
    }

    // google mobile ads
    private InterstitialAd createInterstitialAd() {

        // Builds the interstitial with the unit id from resources; only the close event does work,
        // failures and loads are ignored.
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.ad_id_interstitial));

        ad.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Reloading first keeps an ad ready for the next even tap, then the page that
                // triggered this ad is opened.
                loadInterstitialAd();
                openPendingPage();
            }

            @Override
            public void onAdLoaded() {
            }
        });

        return ad;
    }

    private void showInterstitialAd() {
        // Does nothing if the ad is missing or not ready, so callers check readiness first to
        // avoid a tap that opens nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // open pending page
    private void openPendingPage() {

        Intent intent;
        Bundle bundle;

        // Maps each pendingPage key to its activity and extras; several targets reuse the "title"
        // or "categoryName" extra with a resource string, and the one-liner list also passes
        // practiceType "Single".
        if (pendingPage.equals("Home_Practice")) {
            intent = new Intent(MainActivity.this, PracticeActivity.class);
            bundle = new Bundle();
            bundle.putString("categoryName", getString(R.string.home_practice));
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Category")) {
            intent = new Intent(MainActivity.this, ParametersActivity.class);
            bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.home_category));
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Quiz")) {
            intent = new Intent(MainActivity.this, QuizLevelActivity.class);
            bundle = new Bundle();
            bundle.putString("categoryName", "Choose Level");
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Test")) {
            intent = new Intent(MainActivity.this, MockTestListActivity.class);

        } else if (pendingPage.equals("Home_Daily_Quiz")) {
            intent = new Intent(MainActivity.this, DailyQuizActivity.class);

        } else if (pendingPage.equals("Home_Daily_Questions")) {
            intent = new Intent(MainActivity.this, DailyQuestionsActivity.class);

        } else if (pendingPage.equals("Home_Current_Affairs")) {
            intent = new Intent(MainActivity.this, CurrentAffairsActivity.class);
            bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.home_current_affairs));
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Notes")) {
            intent = new Intent(MainActivity.this, PracticeNotesSubjectsActivity.class);
            bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.home_notes));
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_One_Linear")) {
            intent = new Intent(MainActivity.this, PracticeSetListActivity.class);
            bundle = new Bundle();
            bundle.putString("categoryName", getResources().getString(R.string.home_one_linear));
            bundle.putString("practiceType", "Single");
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Tricks")) {
            intent = new Intent(MainActivity.this, PracticeTrickSubjectActivity.class);
            bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.home_tricks));
            bundle.putString("page_type", "category");
            intent.putExtras(bundle);

        } else if (pendingPage.equals("Home_Syllabus")) {
            intent = new Intent(MainActivity.this, SyllabusActivity.class);

        } else {
            // An unknown or empty key leaves without starting anything.
            return;
        }

        startActivity(intent);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requires interstitialAd to be non-null, which holds only because it is called after
        // createInterstitialAd or from that ad's own listener.
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    private void showSyncConfirmation() {

        // Replaces the shared builder, so after a sync prompt the update, rate and share prompts
        // no longer see null and will not appear.
        alertDialogBuilder = new AlertDialog.Builder(this);

        // set messages
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you want to synchronize data ?");

        // positive button
        alertDialogBuilder.setPositiveButton("YES", (dialog, id) -> {
            // start sync
            startSync();
        });

        // negative button
        alertDialogBuilder.setNegativeButton("No", null);

        // show alert dialog
        if (!isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    private void startSync() {

        // A fresh builder on every attempt lets the "Try Again" buttons call back into this method
        // without reusing earlier button handlers.
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        // Offline attempts dismiss any leftover spinner and offer a retry instead of sending the
        // request.
        if (!connectionChecker.hasNetwork()) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            alertDialogBuilder.setMessage("Please check your internet connection.");
            alertDialogBuilder.setPositiveButton("Try Again", (dialog, id) -> {
                // start sync
                startSync();
            });

            alertDialogBuilder.setNegativeButton("No", null);

            if (!isFinishing()) {
                alertDialogBuilder.show();
            }

        } else {

            // Shown before the request is queued and dismissed by whichever response, parse or
            // error path runs first.
            loadingDialog = ProgressDialog.show(this, "", "Please wait...");
            loadingDialog.setCanceledOnTouchOutside(false);

            // The endpoint is built from the database's stored base value plus the sync script
            // name.
            String url = database.getCategoryExtra() + "synchronize_data_sw.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {

                        try {
                            // Any missing key or unparsable body throws JSONException and falls to
                            // the catch block's retry dialog.
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.getString("status");
                            String message = jsonObj.getString("message");

                            if (status.equals("Success")) {

                                // All nine query strings are read before anything is changed, so a
                                // missing key aborts before the progress bar or replacement
                                // starts.
                                String projectQueries = jsonObj.getString("ProjectsQueries");
                                String categoryQueries = jsonObj.getString("CategoriesQueries");
                                String questionQueries = jsonObj.getString("QuestionsQueries");
                                String oneLinearQuestionQueries = jsonObj.getString("OneLinearQuestionsQueries");
                                String notesSubjectQueries = jsonObj.getString("NotesSubjectsQueries");
                                String notesCategoryQueries = jsonObj.getString("NotesCategoriesQueries");
                                String notesSectionQueries = jsonObj.getString("NotesSubCategoriesQueries");
                                String tricksSubjectQueries = jsonObj.getString("PracticeTrickSubjectQueries");
                                String tricksQueries = jsonObj.getString("PracticeTricksQueries");

                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }

                                // Reset before the thread starts so each sync begins a new 0 to
                                // 100 run.
                                downloadProgress = 0;
                                downloadDialog = new ProgressDialog(MainActivity.this);
                                downloadDialog.setCanceledOnTouchOutside(false);
                                downloadDialog.setMessage("Downloading, Please Wait!");
                                downloadDialog.setIndeterminate(false);
                                downloadDialog.setMax(100);
                                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadDialog.show();

                                // advance the progress bar in a background thread
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Runs 100 steps at 200 ms each, about 20 seconds in
                                        // total, independent of how long replaceAllData takes.
                                        while (downloadProgress < 100) {
                                            // each update shows the step it was posted for
                                            final int progress = ++downloadProgress;
                                            uiHandler.post(new Runnable() {
                                                public void run() {

                                                    // Runs on the thread that created uiHandler, the
                                                    // main thread, so the dialog is touched only from
                                                    // there.
                                                    downloadDialog.setProgress(progress);

                                                    // From step 75 onward the message switches; step 100
                                                    // alone closes the bar and shows the success toast.
                                                    if (progress >= 75) {
                                                        downloadDialog.setMessage("Almost Done...");
                                                    }

                                                    if (progress == 100) {
                                                        downloadDialog.dismiss();
                                                        Toast.makeText(getApplicationContext(),
                                                                "Data has synchronized successfully.",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                            // add sleep for slow download
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();

                                // Hands all nine query strings to the database in one call; Volley
                                // delivers this callback on the main thread, so the bar's posted
                                // updates run after this call returns.
                                database.replaceAllData(projectQueries, categoryQueries, questionQueries,
                                        oneLinearQuestionQueries, notesSubjectQueries, notesCategoryQueries,
                                        notesSectionQueries, tricksSubjectQueries, tricksQueries);
                            } else {

                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }

                                // Shows the server's own message for a non-success status; the
                                // empty-string prefix turns a null into text.
                                alertDialogBuilder.setMessage("" + message);
                                alertDialogBuilder.setPositiveButton("Try Again", (dialog, id) -> {
                                    // start sync
                                    startSync();
                                });

                                alertDialogBuilder.setNegativeButton("No", null);

                                if (!isFinishing()) {
                                    alertDialogBuilder.show();
                                }
                            }

                        } catch (JSONException e) {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            alertDialogBuilder.setMessage("An error occurred while fetching data from the server.");
                            alertDialogBuilder.setPositiveButton("Try Again", (dialog, id) -> {
                                // start sync
                                startSync();
                            });

                            alertDialogBuilder.setNegativeButton("No", null);

                            if (!isFinishing()) {
                                alertDialogBuilder.show();
                            }
                        }
                    }, error -> {

                // Network or HTTP failures take the same spinner-dismiss and retry path as a bad
                // response body.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                alertDialogBuilder.setMessage("An error occurred while fetching data from the server.");
                alertDialogBuilder.setPositiveButton("Try Again", (dialog, id) -> {
                    // start sync
                    startSync();
                });

                alertDialogBuilder.setNegativeButton("No", null);

                if (!isFinishing()) {
                    alertDialogBuilder.show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent with the POST: fixed type and data_type values, the p_num
                    // resource string and the database's category code.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("type", "daily_quiz");
                    hashMap.put("p_num", getResources().getString(R.string.p_num));
                    hashMap.put("data_type", "sync");
                    hashMap.put("category_code", database.getCategoryName());
                    return hashMap;
                }
            };

            // Created only once and reused; onDestroy stops it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    public void openPlayStore(String packageName) {

        // The market scheme opens the store app directly; when nothing handles it, the catch falls
        // back to the web listing.
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // keep the store page out of the back stack and open it as its own task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // NEW_DOCUMENT exists only from Lollipop, so older devices get the same flags without
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; the fallback itself is started without a
            // guard.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Update and rate both just open this app's own store page.
        if (id == R.id.nav_update) {
            String packageName = getApplicationContext().getPackageName();
            openPlayStore(packageName);

        } else if (id == R.id.nav_rate) {
            String packageName = getApplicationContext().getPackageName();
            openPlayStore(packageName);

        } else if (id == R.id.nav_share) {
            shareApp();

        } else if (id == R.id.nav_my_apps) {
            openDeveloperPage();

        } else if (id == R.id.nav_sub1) {
            // The three subject entries open store pages for package names read from resources.
            String packageName = getResources().getString(R.string.subject1_link);
            openPlayStore(packageName);

        } else if (id == R.id.nav_sub2) {
            String packageName = getResources().getString(R.string.subject2_link);
            openPlayStore(packageName);

        } else if (id == R.id.nav_sub3) {
            String packageName = getResources().getString(R.string.subject3_link);
            openPlayStore(packageName);

        } else if (id == R.id.nav_bookmark) {

            Intent intent = new Intent(MainActivity.this, BookmarkQuestionActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_submit_question) {

            Intent intent = new Intent(MainActivity.this, ComingSoonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Submit Question");
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == R.id.nav_join_telegram) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.join_group1_link)));
            startActivity(intent);

        } else if (id == R.id.nav_join_facebook) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.join_group2_link)));
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected; the drawer
        // is closed for every item.
        return false;
    }

    public void dailyQuestions(View view) {

        pendingPage = "Home_Daily_Questions";
        pageClicks++;

        // Every section button follows this rule: tap 1 opens directly, tap 2 shows a ready ad
        // whose close opens the page, tap 3 opens directly, and an even tap without network or a
        // loaded ad also opens directly.
        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void dailyQuiz(View view) {

        pendingPage = "Home_Daily_Quiz";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    // open developer page
    public void openDeveloperPage() {

        // The publisher id feeds both the market search query and the web fallback.
        String developerId = "example_publisher";
        Uri uri = Uri.parse("market://search?q=pub:" + developerId);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // keep the store page out of the back stack and open it as its own task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=" + developerId)));
        }
    }

    public void scheduleRatePrompt() {

        SharedPreferences.Editor editor;
        // The "date_first_launch" key holds the earliest time the rate prompt may appear, not the
        // first launch; each button rewrites it.
        SharedPreferences prefs = getSharedPreferences("rate_us", Context.MODE_PRIVATE);
        editor = prefs.edit();
        Long promptTime = prefs.getLong("date_first_launch", 0);
        // First run stores now plus 10 seconds; since this method runs 1 second after onCreate,
        // the prompt cannot show on that first run.
        if (promptTime == 0) {
            promptTime = System.currentTimeMillis() + 10 * 1000;
            editor.putLong("date_first_launch", promptTime);
            editor.apply();
        }

        // Only proceeds when the stored time has passed and no other dialog holds the shared
        // builder.
        if (System.currentTimeMillis() >= promptTime && alertDialogBuilder == null) {

            // Waits 2 more seconds and checks the builder again, since the message request may
            // have built the share dialog meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (alertDialogBuilder == null) {

                        // get params
                        String title = rateAlertValues.get("title");
                        String message = rateAlertValues.get("message");
                        String rateNowText = rateAlertValues.get("btn3");
                        String laterText = rateAlertValues.get("btn1");
                        String noThanksText = rateAlertValues.get("btn2");

                        alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(title);
                        alertDialogBuilder.setMessage(message);

                        alertDialogBuilder.setPositiveButton(rateNowText, (dialog, id) -> {
                            String packageName = getApplicationContext().getPackageName();
                            // Rate now delays the next prompt by 2 days: 2 × 24 × 60 × 60 × 1000 =
                            // 172,800,000 ms, still inside int range.
                            long timeInMs = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000);
                            if (editor != null) {
                                editor.putLong("date_first_launch", timeInMs);
                                editor.apply();
                            }
                            openPlayStore(packageName);
                        });

                        alertDialogBuilder.setNegativeButton(noThanksText, (dialog, id) -> {
                            long timeInMs = System.currentTimeMillis();
                            if (editor != null) {
                                // No thanks only pushes the time 10 seconds ahead, so the prompt
                                // can return on a later launch.
                                editor.putLong("date_first_launch", timeInMs + 10 * 1000);
                                editor.apply();
                            }
                        });

                        alertDialogBuilder.setNeutralButton(laterText, (dialog, id) -> {
                            // Later postpones by one day, 86,400,000 ms.
                            long timeInMs = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                            if (editor != null) {
                                editor.putLong("date_first_launch", timeInMs);
                                editor.apply();
                            }
                        });

                        if (!isFinishing()) {
                            alertDialogBuilder.show();
                        }
                    }
                }
            }, 2000);
        }
    }

    public void fetchRemoteMessages() {

        // get data from server to show on home page
        final String url = database.getCategoryExtra() + "prepare_data.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {

                    try {
                        // A missing status, message or any later key throws and skips the rest,
                        // leaving the maps with the values set up to that point.
                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        String message = jsonObj.getString("message");

                        if (status.equals("Success")) {

                            String welcomeMessage = jsonObj.getString("welcome_message");

                            SharedPreferences.Editor editor;
                            SharedPreferences prefs = getSharedPreferences("welcome_msg", Context.MODE_PRIVATE);
                            editor = prefs.edit();
                            // first_launch is 0 until the first successful reply; that reply shows
                            // welcome_message once and stores 1, later replies show the plain
                            // message.
                            Long firstLaunch = prefs.getLong("first_launch", 0);
                            String sharedApp = prefs.getString("share_app", "");

                            Animation animation;
                            if (firstLaunch == 0) {
                                messageLayout.setVisibility(View.VISIBLE);
                                messageView.setText(Html.fromHtml(welcomeMessage));
                                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                editor.putLong("first_launch", 1);
                                editor.apply();
                                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.daily_question_slide_down);
                                messageView.startAnimation(animation);
                            } else {
                                messageLayout.setVisibility(View.VISIBLE);
                                messageView.setText(Html.fromHtml(message));
                                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.daily_question_slide_down);
                                messageView.startAnimation(animation);
                            }

                            // update alert
                            String alert = jsonObj.getString("update_alert");
                            // Each optional section arrives as a nested JSON string; an empty
                            // string keeps the current values, otherwise all its keys must be
                            // present.
                            if (!alert.equals("")) {
                                JSONObject alertObj = new JSONObject(alert);
                                updateAlertValues.put("title", alertObj.getString("title"));
                                updateAlertValues.put("message", alertObj.getString("message"));
                                updateAlertValues.put("btn1", alertObj.getString("btn1"));
                                updateAlertValues.put("btn2", alertObj.getString("btn2"));
                            }

                            // rate alert
                            alert = jsonObj.getString("rate_alert");
                            if (!alert.equals("")) {
                                JSONObject alertObj = new JSONObject(alert);
                                rateAlertValues.put("title", alertObj.getString("title"));
                                rateAlertValues.put("message", alertObj.getString("message"));
                                rateAlertValues.put("btn1", alertObj.getString("btn1"));
                                rateAlertValues.put("btn2", alertObj.getString("btn2"));
                                rateAlertValues.put("btn3", alertObj.getString("btn3"));
                            }

                            // dialog box
                            alert = jsonObj.getString("dialog_box");
                            if (!alert.equals("")) {
                                JSONObject alertObj = new JSONObject(alert);
                                dialogBoxValues.put("type", alertObj.getString("type"));
                                dialogBoxValues.put("message", alertObj.getString("message"));
                                dialogBoxValues.put("btn1", alertObj.getString("btn1"));
                                dialogBoxValues.put("btn2", alertObj.getString("btn2"));
                            }

                            // share app dialog
                            alert = jsonObj.getString("dialog_share");
                            // The share dialog is keyed by the server's "share" value, which
                            // replaces the message variable here.
                            if (!alert.equals("")) {
                                JSONObject alertObj = new JSONObject(alert);
                                message = alertObj.getString("share");

                                // Stores the new value before showing, so each distinct value is
                                // offered at most once, even if the dialog is then blocked by an
                                // existing builder.
                                if (sharedApp.equals("") || !sharedApp.equals(message)) {
                                    editor.putString("share_app", message);
                                    editor.apply();

                                    if (alertDialogBuilder == null) {

                                        alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                        alertDialogBuilder.setCancelable(false);
                                        // An empty title leaves the dialog without one; btn2 opens
                                        // the share sheet and btn1 just closes.
                                        if (!alertObj.getString("title").equals("")) {
                                            alertDialogBuilder.setTitle(alertObj.getString("title"));
                                        }

                                        alertDialogBuilder.setMessage(alertObj.getString("message"));

                                        alertDialogBuilder.setPositiveButton(alertObj.getString("btn2"), (dialog, id) -> {
                                            shareApp();
                                        });

                                        alertDialogBuilder.setNegativeButton(alertObj.getString("btn1"), null);

                                        if (!isFinishing()) {
                                            alertDialogBuilder.show();
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // keep the defaults when the response cannot be parsed
                    }
                }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends type "app" with the same p_num and category code as the sync request.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "app");
                hashMap.put("p_num", getResources().getString(R.string.p_num));
                hashMap.put("category_code", database.getCategoryName());
                return hashMap;
            }
        };

        // Reuses the queue created by a sync if there was one.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    // home menu click events
    public void myApps(View view) {

        openDeveloperPage();
    }

    public void practiceNotes(View view) {
        // Unlike the other sections this opens directly, with no ad counting.
        Intent intent = new Intent(MainActivity.this, PracticeNotesCategoryActivity.class);
        startActivity(intent);
    }

    public void practiceQuestions(View view) {

        pendingPage = "Home_Practice";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void practiceTest(View view) {

        pendingPage = "Home_Test";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void quizLevel(View view) {

        pendingPage = "Home_Quiz";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void shareApp() {
        String packageName = getApplicationContext().getPackageName();
        String text = getResources().getString(R.string.share_app);
        // The share text is the resource string followed directly by the web store link, with no
        // separator added.
        String extra = "http://play.google.com/store/apps/details?id=" + packageName;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + extra);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void viewCategory(View view) {

        pendingPage = "Home_Category";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void viewCurrentAffairs(View view) {

        pendingPage = "Home_Current_Affairs";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void viewNotes(View view) {

        pendingPage = "Home_Notes";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void viewOneLinear(View view) {

        pendingPage = "Home_One_Linear";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void viewTricks(View view) {

        pendingPage = "Home_Tricks";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    public void viewSyllabus(View view) {

        pendingPage = "Home_Syllabus";
        pageClicks++;

        if (pageClicks % 2 == 0 && connectionChecker.hasNetwork() && interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialAd();
        } else {
            openPendingPage();
        }
    }

    @Override
    public void onBackPressed() {

        // close drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {

            // dialogBoxValues always holds "type" because onCreate sets it to "type1"; the server
            // may change it.
            if (dialogBoxValues.get("type").equals("type1")) {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    backPressedOnce = true;
                    // First press only shows the message toast; the next press while the flag is
                    // set leaves through the default handler.
                    Toast.makeText(this, "" + dialogBoxValues.get("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Replaces the shared builder, so after this dialog the startup prompts that wait
                // for a null builder no longer appear.
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(dialogBoxValues.get("message"));
                alertDialogBuilder.setPositiveButton(dialogBoxValues.get("btn2"), (dialog, id) -> {
                    finish();
                });

                alertDialogBuilder.setNegativeButton(dialogBoxValues.get("btn1"), null);

                if (!isFinishing()) {
                    alertDialogBuilder.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // update alert values
        updateAlertValues.put("title", getResources().getString(R.string.update_alert_title));
        updateAlertValues.put("message", getResources().getString(R.string.update_alert_message));
        updateAlertValues.put("btn1", getResources().getString(R.string.update_alert_btn1));
        updateAlertValues.put("btn2", getResources().getString(R.string.update_alert_btn2));

        // rate alert value
        rateAlertValues.put("title", getResources().getString(R.string.rate_alert_title));
        rateAlertValues.put("message", getResources().getString(R.string.rate_alert_message));
        rateAlertValues.put("btn1", getResources().getString(R.string.rate_alert_btn1));
        rateAlertValues.put("btn2", getResources().getString(R.string.rate_alert_btn2));
        rateAlertValues.put("btn3", getResources().getString(R.string.rate_alert_btn3));

        // dialog box values
        dialogBoxValues.put("type", "type1");
        dialogBoxValues.put("message", getResources().getString(R.string.dialog_box_message));
        dialogBoxValues.put("btn1", "");
        dialogBoxValues.put("btn2", "");

        // init layout for message bar
        messageLayout = findViewById(R.id.layoutMessage);
        messageView = findViewById(R.id.textViewMessage);
        messageLayout.setVisibility(View.GONE);

        // init the connection checker
        connectionChecker = new ConnectivityChecker(getApplicationContext());

        // init database helper object
        database = new DatabaseHelper(getApplicationContext());
        // Opening and at once closing readies the database file before any query; if the result
        // holds no questions, the file is deleted and opened again.
        database.openCopiedDatabase().close();

        if (database.countQuestions() == 0) {
            database.deleteDatabaseFile();
            database.openCopiedDatabase().close();
        }

        // schedule rate prompt
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleRatePrompt();
            }
        }, 1000);

        // Remote messages, the version check and both ads are set up only when a network exists at
        // creation; otherwise the ad fields stay null.
        if (connectionChecker.hasNetwork()) {

            // fetch remote message for home
            fetchRemoteMessages();

            // check version
            new VersionCheckTask().execute();

            // load banner ad
            bannerAdView = findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();

            // init interstitial ad
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending sync or message requests so their callbacks do not touch a destroyed
        // screen.
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // True makes the inflated home menu, with its refresh item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // refresh data
            case R.id.action_refresh_data:
                showSyncConfirmation();
                return true;

            // home/up button
            case android.R.id.home:
                // The home/up button closes this screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here means the two-press exit counts only presses made since the screen last
        // came back to the foreground.
        backPressedOnce = false;
    }
}
