/*
 * Shows one trick, loaded by the id in the launching intent, as three HTML-formatted text blocks
 * that slide in on staggered delays, with bookmark, copy and share buttons. onCreate reads the
 * extras and pulls the trick and its subject name from DatabaseHelper. It builds titleHtml,
 * hintHtml and descriptionHtml, and those three fields are the shared state that the copy button
 * and shareApp later turn into plain text. When a network is connected at start it also loads a
 * banner and an interstitial ad and reports the view through a Volley queue. onDestroy stops that
 * queue and closes the database.
 */
package rk.physicsinhindi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

public class PracticeTrickViewActivity extends AppCompatActivity {
    /**
     * trickId comes from the "TrickId" extra and keys the database load, the bookmark state and
     * the view report.
     */
    int trickId, position = 0;
    /**
     * subjectTitle starts as the intent extra but is replaced by the subject name looked up in the
     * database, and that value becomes the screen title.
     */
    String trickTitle, subjectId, subjectTitle = null;
    TextView titleView, hintView, descriptionView;
    ImageView bookmarkView, copyView, shareView;
    DatabaseHelper database;
    RequestQueue requestQueue;
    /**
     * Start as empty strings, so if loadTricks returns no rows the views and the copy and share
     * text get empty text rather than null; each keeps its HTML tags until copy or share strips
     * them.
     */
    String titleHtml = "", hintHtml = "", descriptionHtml = "";
    /**
     * Shared by the bookmark, copy and share click handlers; each click loads a fresh animation
     * into it before starting it.
     */
    Animation fadeAnimation;

    //Ads
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Returns false when there is no active network at all, so the connected check is never made
     * on a null value.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }

    //Interstitial Ad
    private InterstitialAd createInterstitialAd() {
        // The listener starts loading a fresh ad as soon as one is closed; failed and finished
        // loads trigger nothing.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                PracticeTrickViewActivity.this.loadInterstitialAd();
                onAdClosedExtra();
            }
        });

        return interstitialAd;
    }

    private void onAdClosedExtra() {

    }

    /**
     * Relies on createInterstitialAd having assigned the field; it is called only right after that
     * in onCreate and from the ad's close callback.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    //Banner Ad
    private void loadBannerAd() {
        // adView is assigned only inside the network check in onCreate, and this runs only right
        // after that assignment.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_trick_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The launching intent must carry extras; "TrickId" is read as an int and the other three
        // as strings.
        Bundle extras = getIntent().getExtras();
        trickId = extras.getInt("TrickId");
        trickTitle = extras.getString("trickTitle");
        subjectId = extras.getString("subjectId");
        subjectTitle = extras.getString("subjectTitle");

        database = new DatabaseHelper(this);
        // Opened and closed once before the queries below; the helper object is kept for later
        // calls and closed in onDestroy.
        database.openCopiedDatabase().close();

        // Default author id used when no trick row is found; it is parsed as an integer for the
        // subject lookup.
        String authorId = "0";
        // If more than one row comes back, the last row's values win, because each pass overwrites
        // all four values.
        for (ChapterItem ch : database.loadTricks(trickId)) {
            titleHtml = String.valueOf(ch.getSubtitle());
            hintHtml = "<b>Tricks:- </b>" + ch.getDescription();
            descriptionHtml = String.valueOf(ch.getUrl());
            authorId = String.valueOf(ch.getAuthor());
        }

        // The trick's author value serves as the id for the subject-name lookup; the last row
        // again wins, and with no rows the title from the intent stays.
        for (ChapterItem ch : database.loadTrickSubjectNames(Integer.valueOf(authorId))) {
            subjectTitle = String.valueOf(ch.getSubtitle());
        }
        setTitle(subjectTitle);

        // Each newline becomes two HTML breaks, so paragraphs stay apart after Html.fromHtml,
        // which treats plain newlines as spaces; descriptionHtml is shown as stored.
        titleHtml = titleHtml.replaceAll("\n", "<br><br>");
        hintHtml = hintHtml.replaceAll("\n", "<br><br>");


        titleView = (TextView) findViewById(R.id.textViewTrickTitle);
        hintView = (TextView) findViewById(R.id.textViewTrickHint);
        descriptionView = (TextView) findViewById(R.id.textViewTrickDesc);

        bookmarkView = (ImageView) findViewById(R.id.imageViewBookmark);
        copyView = (ImageView) findViewById(R.id.imageViewCopy);
        shareView = (ImageView) findViewById(R.id.imageViewShare);

        // Hidden here and made visible by the one-second runnable below, at the same moment their
        // slide-in starts.
        bookmarkView.setVisibility(View.INVISIBLE);
        shareView.setVisibility(View.INVISIBLE);

        titleView.setText(Html.fromHtml(titleHtml));
        hintView.setText(Html.fromHtml(hintHtml));
        descriptionView.setText(Html.fromHtml(descriptionHtml));

        //for Animation
        titleView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);

        //for Animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the same one-second delay as the slide-in runnable and the title reveal, so
                // the two icons appear just as their animation begins.
                bookmarkView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
            }
        }, 1000);

        //for Animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_in_left);
                Animation slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_in_right);
                bookmarkView.startAnimation(slideInLeft);
                shareView.startAnimation(slideInRight);
            }
        }, 1000);

        //for Animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text blocks appear in order: the title at 1 s, the hint at 2 s and the
                // description at 3.5 s, each sliding down as it becomes visible.
                titleView.setVisibility(View.VISIBLE);
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.daily_question_slide_down);
                titleView.startAnimation(slideDown);
            }
        }, 1000);

        //for Animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(View.VISIBLE);
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.daily_question_slide_down);
                hintView.startAnimation(slideDown);
            }
        }, 2000);

        //for Animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                descriptionView.setVisibility(View.VISIBLE);
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.daily_question_slide_down);
                descriptionView.startAnimation(slideDown);
            }
        }, 3500);



        //Bookmark
        if (database.isTrickSaved(trickId)) {
            // The heart icon shows the stored bookmark state when the screen opens: filled when
            // saved, outline when not.
            bookmarkView.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            bookmarkView.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }

        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                bookmarkView.startAnimation(fadeAnimation);
                // The saved state is read from the database again on every click rather than
                // cached, so the toggle always follows what is stored; save and delete take the id
                // as a string.
                if (database.isTrickSaved(trickId)) {
                    bookmarkView.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    database.deleteMyTrick(String.valueOf(trickId));
                    Toast.makeText(getApplicationContext(), "Removed from Favourite List", Toast.LENGTH_SHORT).show();
                } else {
                    bookmarkView.setImageResource(R.drawable.ic_favorite_white_24dp);
                    database.saveMyTrick(String.valueOf(trickId));
                    Toast.makeText(getApplicationContext(), "Added to Favourite List", Toast.LENGTH_SHORT).show();
                }
            }
        });



        copyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the same text as shareApp: the three HTML fields, then the share
                        // label and a store link ending in this package name.
                        String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
                        String appName = getResources().getString(R.string.share_app);
                        String copyText = titleHtml + "\n\n" + hintHtml + "\n\n" + descriptionHtml + "\n\n\n" + appName + "http://play.google.com/store/apps/details?id=" + appPackageName;
                        // Only <b>, </b> and <br> are removed, each <br> becoming a newline, so a
                        // hint line break turned into <br><br> comes out as a blank line; other
                        // tags are left in the text.
                        String shareSub = copyText.replaceAll("<b>", "").replaceAll("</b>", "").replaceAll("<br>", "\n");

                        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        copyView.startAnimation(fadeAnimation);

                        // Only plain text goes to the clipboard, under a fixed label.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", shareSub);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                    }
                });


        //Share
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                shareView.startAnimation(fadeAnimation);
                shareApp();
            }
        });


        //Banner Ad
        if (isNetworkAvailable()) {
            // The banner, the interstitial and the view report are all set up only when connected
            // at creation; offline, adView and interstitialAd stay null and no request queue is
            // created.
            adView = (AdView) findViewById(R.id.banner_AdView);
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();

            //Interstitial Ad
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();

            reportTrickView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is still null when reportTrickView never ran, as when the screen was opened
        // offline.
        if (requestQueue != null)
            requestQueue.stop();
        database.close();
    }

    // Posts the viewed trick to the server; the response is ignored
    public void reportTrickView() {
        // The endpoint is the base address stored in the database with the script name appended.
        String url = database.getCategoryExtra() + "trick_view.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values are read at
                // send time, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                // The type value is sent as written, together with the trick id, a code from
                // resources and the category name from the database.
                params.put("type", "daily_questions");
                params.put("trick_id", String.valueOf(trickId));
                params.put("p_num", getResources().getString(R.string.p_num));
                params.put("category_code", database.getCategoryName());
                return params;
            }
        };
        // The screen keeps one request queue, stopped when it is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_practice_trick, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the subject list in favourite mode, passing a title from resources and the
            // page_type flag.
            case R.id.action_practice_trick:
                Intent intent = new Intent(PracticeTrickViewActivity.this, PracticeTrickSubjectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.home_favourite_tricks));
                bundle.putString("page_type", "favourite");
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            case android.R.id.home:
                // The toolbar up arrow closes this screen and returns to whatever launched it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Share
    public void shareApp() {
        String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
        String appName = getResources().getString(R.string.share_app);
        // Same text as the copy button builds; with no chooser, the system picks the receiving app
        // or asks the user.
        String shareText = titleHtml + "\n\n" + hintHtml + "\n\n" + descriptionHtml + "\n\n\n" + appName + "http://play.google.com/store/apps/details?id=" + appPackageName;
        String shareSub = shareText.replaceAll("<b>", "").replaceAll("</b>", "").replaceAll("<br>", "\n");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
