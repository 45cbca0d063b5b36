/*
 * Shows one page of a category's questions as a scrolling list, with page controls, a banner ad
 * and an occasional interstitial ad. The previous screen passes the category id, name and
 * zero-based page index as extras. loadQuestionPage reads them, counts the category's questions to
 * get the page count, and copies that page's rows into parallel lists that the inner adapter reads
 * by index. Paging finishes this activity and starts a fresh instance with the index one lower or
 * higher, so all state is rebuilt for each page. Tapping a row opens the question screen,
 * sometimes after an interstitial whose close callback completes the navigation.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CategoryQuestionListActivity extends AppCompatActivity {

    /**
     * Created in loadQuestionPage, which onCreate always calls, and closed in onDestroy; both the
     * question count and the page rows come through it.
     */
    DatabaseHelper database;
    /**
     * The three lists are filled in step from the same query result, so index i in each describes
     * the same row; the size of questionIds is the adapter's item count.
     */
    List<String> questionTexts = new ArrayList<>();
    List<String> questionIds = new ArrayList<>();
    List<String> questionNumbers = new ArrayList<>();
    /**
     * Holds one label per page, "1" upward; only its size is used, as the page count that decides
     * whether the footer and the navigation buttons show.
     */
    List<String> pageNumbers = new ArrayList<>();

    RecyclerView recyclerView;
    QuestionAdapter adapter;
    TextView currentPageText;
    ImageView previousButton, nextButton;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.AdView bannerAdView;

    Animation fadeAnimation;
    /**
     * Zero-based page index from the intent extras; page n starts at row pageSize * n.
     */
    int startPage;
    int categoryId;
    /**
     * adClickCount counts row taps in this instance only, so it starts from zero again on each new
     * page; selectedQuestion is the tapped row's position within the page.
     */
    int pageSize = 20, adClickCount = 0, selectedQuestion, totalQuestions;
    private int lastAnimatedPosition = -1; // Keeps track of the last animated item
    String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_question_list);

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);  // Display back arrow
        }

        // Load data, and ads if network is available
        loadQuestionPage();
        // Ads are set up only if a network is connected at creation; otherwise interstitialAd
        // stays null and every row tap opens the question directly.
        if (isNetworkAvailable()) {
            bannerAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.banner_AdView);
            bannerAdView.setVisibility(View.VISIBLE);
            loadBannerAd();

            // The field must be set before loadInterstitialAd runs, since that method loads into
            // it.
            interstitialAd = createInterstitialAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the menu resource
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {  // Handle the home button to go back
            finish();  // Close the activity and go back to the previous one
            return true;
        }

        if (id == R.id.action_share) {
            shareApp();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    public void shareApp() {
        String packageName = getApplicationContext().getPackageName();
        String shareBody = getResources().getString(R.string.share_app);
        // The store link is appended directly after the share_app text, so any space or line break
        // between them has to come from the string resource.
        String shareUrl = "http://play.google.com/store/apps/details?id=" + packageName;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody + shareUrl);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    public void loadQuestionPage() {
        database = new DatabaseHelper(this);
        // Opens and at once closes the copied database through the helper before the count and
        // page queries below use it.
        database.openCopiedDatabase().close();

        // Getting data from the previous screen
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing startPage shows the first page.
        categoryId = bundle.getInt("categoryId");
        categoryName = bundle.getString("categoryName");
        startPage = bundle.getInt("startPage");

        // Set the activity title
        setTitle(categoryName);

        // Get number of question page
        totalQuestions = database.countQuestionsByCategory(categoryId);
        // With 45 questions and pageSize 20 this gives ceil(2.25) = 3 pages; 0 questions gives 0
        // pages and an empty list, and the footer is hidden below.
        int pages = (int) Math.ceil((double) totalQuestions / pageSize);
        for (int i = 1; i <= pages; i++) {
            pageNumbers.add(String.valueOf(i));
        }
        // Hides the footer if only one page (or none)
        if (pageNumbers.size() <= 1) {
            LinearLayout footerLayout = (LinearLayout) findViewById(R.id.layoutFooter);
            footerLayout.setVisibility(View.GONE);
        }

        // Get selected page question
        List<ChapterItem> questions = database.loadQuestionPageByCategory(categoryId, startPage, pageSize);
        for (ChapterItem questionData : questions) {
            questionTexts.add(questionData.getTitle());
            // The item's level is stored as the question id and its position as its number, both
            // as strings.
            questionIds.add(String.valueOf(questionData.getLevel()));
            questionNumbers.add(String.valueOf(questionData.getPosition()));
        }

        currentPageText = (TextView) findViewById(R.id.textViewCurrentQuestion);

        // Set up Previous Button
        previousButton = (ImageView) findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set Fade Animation on Click
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previousButton.startAnimation(fadeAnimation);

                // Goes back only if there is more than one page and this is not page 0. Finishing
                // this instance first keeps pages from piling up on the back stack, so Back leaves
                // the list instead of stepping through earlier pages.
                if (pageNumbers.size() != 1 && startPage != 0) {
                    Intent intent = new Intent(CategoryQuestionListActivity.this, CategoryQuestionListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryName", categoryName);
                    bundle.putInt("startPage", startPage - 1);
                    bundle.putInt("categoryId", categoryId);
                    intent.putExtras(bundle); // Send the data
                    finish(); // Close the current page
                    startActivity(intent);
                }
            }
        });

        // Set up Next Button
        nextButton = (ImageView) findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set Fade Animation on Click
                fadeAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                nextButton.startAnimation(fadeAnimation);

                // Advances unless this is the last page, where startPage + 1 equals the page
                // count; with 3 pages, startPage 2 goes no further.
                if (pageNumbers.size() != 1 && pageNumbers.size() != startPage + 1) {
                    Intent intent = new Intent(CategoryQuestionListActivity.this, CategoryQuestionListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryName", categoryName);
                    bundle.putInt("startPage", startPage + 1);
                    bundle.putInt("categoryId", categoryId);
                    intent.putExtras(bundle); // Send the data
                    finish(); // Close old activity
                    startActivity(intent);
                }
            }
        });

        // Set text to question number
        String numText;
        // Both branches end at the count actually loaded, e.g. "1-12" for 12 questions, or "41-45"
        // for startPage 2 of 45 questions.
        if (startPage == 0) {
            numText = "1-" + questionIds.size();
        } else {
            int min = pageSize * startPage + 1;
            int max = pageSize * startPage + questionIds.size();
            numText = min + "-" + max;
        }
        currentPageText.setText(numText);

        // Hide previous button on first page
        if (startPage == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        }

        // Hide Next button on the last page
        if (pageNumbers.size() == startPage + 1) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        // Attach the adapter
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new QuestionAdapter();
        // A one-column grid lays the rows out as a plain vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Holds no data of its own; it reads the activity's parallel lists and paging fields directly.
     */
    class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        @Override
        public int getItemCount() {
            return questionIds.size();
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createQuestionHolder(parent, viewType);
        }

        public QuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.category_question_list_view, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            bindQuestion(holder, position);
        }

        public void bindQuestion(final QuestionViewHolder holder, int position) {

            // The text and number use the holder's current position, not the position argument;
            // only the animation uses the argument.
            int adapterPosition = holder.getAdapterPosition();
            int pageOffset = startPage;
            if (pageOffset == 0) {
                pageOffset = 0;
            } else {
                pageOffset = pageSize * pageOffset;
            }
            // Numbers count down from the category total: with 45 questions on startPage 2 the
            // offset is 40, so row 0 shows 5 and row 4 shows 1; on page 0, row 0 shows 45.
            int number = totalQuestions - (adapterPosition + pageOffset);

            holder.numberText.setText("Q");
            // The number is bolded with HTML, and the question text goes into the same HTML
            // string, so markup in the stored text is rendered as well.
            holder.questionText.setText(Html.fromHtml("<b>" + number + "</b>. " + questionTexts.get(adapterPosition)));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read when the tap happens, so it gives the row's position at that moment.
                    selectedQuestion = holder.getAdapterPosition();
                    adClickCount = adClickCount + 1;

                    // Show the interstitial ad except on the first and third click
                    if (adClickCount != 1 && adClickCount != 3 && isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    } else {
                        openCategoryWiseQuestions();
                    }
                }
            });
            animateIfNew(holder.itemView, position);
        }

        /**
         * Caches the row's views once per inflated layout so binding does not look them up again.
         */
        class QuestionViewHolder extends RecyclerView.ViewHolder {

            TextView  questionText, numberText;
            LinearLayout itemLayout;

            QuestionViewHolder(View view) {
                super(view);
                questionText = (TextView) view.findViewById(R.id.textViewCategory);
                numberText = (TextView) view.findViewById(R.id.textViewNumber);
                itemLayout = (LinearLayout) view.findViewById(R.id.layoutCategory);
            }
        }
    }

    /**
     * The mark starts at -1, so the first bind of row 0 animates. Rows rebound when scrolling back
     * up are at or below the mark and do not slide in again.
     */
    private void animateIfNew(View view, int position) {
        if (position > lastAnimatedPosition) {
            // Slide the item in from the left
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
            view.startAnimation(animation); // Start the animation
            lastAnimatedPosition = position; // Update the last animated position
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; the first check covers that
        // before isConnected is called.
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
    }

    private com.google.android.gms.ads.InterstitialAd createInterstitialAd() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        // The failed and loaded callbacks do nothing; after a failed load isLoaded stays false, so
        // taps keep bypassing the ad.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Requests the next ad, then completes the tap that showed this one by opening the
                // tapped question.
                loadInterstitialAd();
                openCategoryWiseQuestions();
            }

        });
        return interstitialAd;
    }

    private void showInterstitialAd() {
        // Repeats the tap handler's check, so a call without a loaded ad does nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void openCategoryWiseQuestions() {
        Intent intent = new Intent(CategoryQuestionListActivity.this, CategoryWiseQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", categoryName);
        bundle.putInt("startPage", startPage);
        bundle.putInt("categoryId", categoryId);
        // The totalQuestions key carries pageSize, not the category total, and questionView
        // carries the zero-based row index within page startPage.
        bundle.putInt("totalQuestions", pageSize);
        bundle.putInt("questionView", selectedQuestion);
        intent.putExtras(bundle); // Send the data
        startActivity(intent);
    }

    private void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Only called after createInterstitialAd has set the field in onCreate, or from that ad's
        // own close callback.
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

}
