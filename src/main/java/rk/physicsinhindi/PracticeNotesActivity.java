/*
 * Shows one note of a notes category, chosen by the categoryId and categoryStart extras, with its
 * HTML description and previous, next and share buttons. onCreate loads every topic of the
 * category through DatabaseHelper into three index-aligned lists and displays the entry at
 * categoryStart. Moving to another note finishes this activity and starts a fresh one with the
 * neighbouring index, so note screens replace each other instead of stacking. A forward move may
 * first show an interstitial, whose close callback then makes the move. Each creation also posts a
 * view report with Volley; onDestroy stops that queue and closes the database helper.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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

public class PracticeNotesActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    RequestQueue requestQueue;
    /**
     * The three note lists are filled together in onCreate, so one index refers to the same topic
     * in each.
     */
    List<String> noteIds;
    List<String> noteTitles;
    List<String> noteDescriptions;
    /**
     * categoryId and notePosition come from the intent extras; clickCount is overwritten with
     * notePosition on each next tap rather than counted up.
     */
    int categoryId, notePosition, clickCount = 0;
    /**
     * Id of the displayed note, sent as notes_id in the view report; it is set only when the
     * category has at least one note.
     */
    String noteId;
    ImageView previousButton, nextButton, shareButton;
    private AdView bannerAdView;
    Animation animation;
    private InterstitialAd interstitialAd;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            // Runs only after a shown ad is dismissed, so a forward move chosen from the next
            // button happens here instead of in the click handler.
            @Override
            public void onAdClosed() {
                // Load the next ad and move on to the next note
                loadInterstitial();
                reopenNote();
            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Replaces this screen with a new one on the same category at notePosition + 1. Calling finish
     * before startActivity removes the current note from the back stack, so Back leaves the notes
     * rather than stepping through them. The next button checks that a later note exists before
     * any path reaches here.
     */
    private void reopenNote() {
        Intent stepIntent = new Intent(this, PracticeNotesActivity.class);
        Bundle catIdBundle = new Bundle();
        catIdBundle.putInt("categoryId", categoryId);
        catIdBundle.putInt("categoryStart", notePosition+1);
        stepIntent.putExtras(catIdBundle);
        finish();
        startActivity(stepIntent);

    }

    // Initiate a request to load an ad for interstitial
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    // Load banner ad
    private void loadBannerAd() {

        // Initiate a request to load an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Posts form parameters to notes_view.php, appended to the address returned by
     * getCategoryExtra. Both callbacks are empty, so a failed report changes nothing on screen.
     */
    public void reportNoteView() {

        String notes_url = databaseHelper.getCategoryExtra() + "notes_view.php";

        // POST request; the response is not used
        StringRequest stringRequest = new StringRequest(Request.Method.POST, notes_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> noteParams = new HashMap<>();
                noteParams.put("type", "daily_questions");
                noteParams.put("notes_id", noteId);
                noteParams.put("p_num", getResources().getString(R.string.p_num));
                noteParams.put("category_code", databaseHelper.getCategoryName());
                return noteParams;
            }
        };

        // Add the request to this screen's RequestQueue
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice_notes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        noteTitles = new ArrayList<>();
        noteDescriptions = new ArrayList<>();
        noteIds = new ArrayList<>();

        Bundle notesBundle = getIntent().getExtras();
        categoryId = notesBundle.getInt("categoryId");
        notePosition = notesBundle.getInt("categoryStart");

        databaseHelper = new DatabaseHelper(this);
        // Opens the database through openCopiedDatabase and closes the returned handle before
        // loadNotesSubCategories is called.
        databaseHelper.openCopiedDatabase().close();

        List<Topic> db_notes_list = databaseHelper.loadNotesSubCategories(categoryId);

        // Each topic adds its name, description and id (as text) to the three lists at the same
        // index.
        for (Topic topic : db_notes_list) {
            noteTitles.add(topic.getName());
            noteDescriptions.add(topic.getDescription());
            noteIds.add(String.valueOf(topic.getId()));
        }
        // Everything that depends on a note, including the button listeners, is set up only when
        // the category has notes; otherwise the layout stays as inflated.
        if (db_notes_list.size() != 0) {
            // notePosition must be a valid index into the lists here: with 4 notes, categoryStart
            // must be 0 to 3.
            setTitle(noteTitles.get(notePosition));
            noteId = noteIds.get(notePosition);

            TextView textView = findViewById(R.id.textViewDescription);
            // The stored description is HTML markup, rendered here as styled text.
            textView.setText(Html.fromHtml(noteDescriptions.get(notePosition)));

            previousButton = findViewById(R.id.imageViewPrevious);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    previousButton.startAnimation(animation);
                    // Steps back only when there is more than one note and this is not the first:
                    // from position 3 it reopens at 2. Backward moves never show an ad.
                    if (noteTitles.size() != 1 && notePosition != 0) {
                        Intent stepIntent = new Intent(PracticeNotesActivity.this, PracticeNotesActivity.class);
                        Bundle notesBundle = new Bundle();
                        notesBundle.putInt("categoryId", categoryId);
                        notesBundle.putInt("categoryStart", notePosition - 1);
                        stepIntent.putExtras(notesBundle);
                        finish();
                        startActivity(stepIntent);
                    }
                }
            });

            nextButton = findViewById(R.id.imageViewNext);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    nextButton.startAnimation(animation);
                    // Steps forward only when a later note exists: with 5 notes, position 4 gives
                    // 5 == 4 + 1, and the tap only plays the fade.
                    if (noteTitles.size() != 1 && noteTitles.size() != notePosition+1) {
                        clickCount = notePosition;

                        // Even positions show a loaded interstitial first, and onAdClosed then
                        // moves on: from note 0 or 2 the ad appears, from note 1 or 3 the move is
                        // immediate. Without a network or a loaded ad, every move is immediate.
                        if (clickCount%2 == 0 && isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
                            showInterstitial();
                        } else {
                            reopenNote();
                        }
                    }
                }
            });

            shareButton = findViewById(R.id.imageViewShare);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    shareButton.startAnimation(animation);
                    shareApp();
                }
            });

            // With a single note, both directions are disabled and dimmed to 30% opacity.
            if (noteTitles.size() == 0 || noteTitles.size() == 1) {
                //Disable both buttons
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                nextButton.setAlpha(0.3f);
                previousButton.setAlpha(0.3f);
            }
            // The ends are handled separately: at position 0 of 4, only previous is disabled; at
            // position 3 of 4, only next, by the check below.
            if (notePosition == 0) {
                //Disable previousButton
                previousButton.setEnabled(false);
                previousButton.setAlpha(0.3f);
            }
            if (noteTitles.size() == notePosition+1) {
                //Disable nextButton
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.3f);
            }
        }

        // Network is checked once per screen. Offline, interstitialAd stays null, which the next
        // handler treats as having no ad.
        if (isNetworkAvailable()) {
            // Banner Ads
            bannerAdView = findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();

            // Interstitial Ads
            interstitialAd = createInterstitialAd();
            loadInterstitial();
        }

        // Runs on every creation, including each previous or next move, since those recreate the
        // activity.
        reportNoteView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch; the queue exists only if reportNoteView has run.
        if (requestQueue != null)
            requestQueue.stop();
        databaseHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the share_app text followed by the store page address, built from the package name, as
     * a plain-text ACTION_SEND intent.
     */
    public void shareApp() {
        // Share app
        String appPackageName = getApplicationContext().getPackageName();
        String txt = getResources().getString(R.string.share_app);
        String url = "http://play.google.com/store/apps/details?id=" + appPackageName;
        String shareBody = txt+url;

        //Send the share text
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);

    }
}
