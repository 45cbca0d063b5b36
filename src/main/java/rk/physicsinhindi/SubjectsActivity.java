/*
 * Lists the entries loaded for one set of subject ids and opens CategoryActivity for the one the
 * user taps. onCreate reads the ids and title from the launching intent, and loadSubjects fills
 * three parallel lists and attaches the adapter. Each row click stores its position in
 * selectedPosition. It then either opens the category at once or first shows an interstitial ad,
 * whose close callback does the opening. Ads are set up only if a network is connected at
 * creation, and a result of exactly one entry skips the list.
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class SubjectsActivity extends AppCompatActivity {

	String subjectIds, subjectTitle;
	DatabaseHelper database;
	RecyclerView recyclerView;
	SubjectsActivity.SubjectAdapter adapter;
	/**
	 * ids, titles and descriptions are parallel: index n in each comes from the same ChapterItem,
	 * so they must be filled and read together.
	 */
	List<String> ids;
	List<String> titles;
	List<String> descriptions;
	/**
	 * Shared between the row click and the ad's close callback, which opens the category for
	 * whatever position was stored last.
	 */
	int selectedPosition;
	/**
	 * Counts every row click over the activity's life; it is only ever incremented, and clicks 1
	 * and 3 skip the ad.
	 */
	int clickCount = 0;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
	 */
	private int lastAnimatedPosition = -1;
	private AdView adView;
	private InterstitialAd interstitialAd;

	private InterstitialAd createInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int i) {
			}

			// Closing the ad starts loading the next one and then opens the category the click had
			// selected, so the ad sits between the tap and the new screen.
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				openCategory();
			}
		});
		return interstitialAd;
	}

	private void showInterstitialAd() {
		// Shows nothing when no ad was created or none has finished loading; the click handler
		// checks the same conditions first so that a category still opens in that case.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private void openCategory() {
		Intent intent = new Intent(this, CategoryActivity.class);
		Bundle bundle = new Bundle();
		// Both extras come from the same index of the parallel lists, so the id and title always
		// belong to one entry.
		bundle.putString("categoryId", ids.get(selectedPosition));
		bundle.putString("categoryTitle", titles.get(selectedPosition));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null &&
				connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public void shareApp() {
		String appPackageName = getApplicationContext().getPackageName();
		String shareMessage = getResources().getString(R.string.share_app);
		String googlePlayStoreLink = "http://play.google.com/store/apps/details?id=" + appPackageName;
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + googlePlayStoreLink);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	public void loadSubjects() {


		titles = new ArrayList<>();
		ids = new ArrayList<>();
		descriptions = new ArrayList<>();

		database = new DatabaseHelper(this);
		// The handle returned by openCopiedDatabase is closed at once; the helper itself stays in
		// database and is closed in onDestroy.
		database.openCopiedDatabase().close();

		List<ChapterItem> list = database.loadSubjectProjects(subjectIds);
		for (ChapterItem chapterItem : list) {
			// The level number, turned into text, serves as the category id handed on to
			// CategoryActivity.
			ids.add(String.valueOf(chapterItem.getLevel()));
			titles.add(chapterItem.getSubtitle());
			descriptions.add(chapterItem.getDescription());
		}

		if (ids.size() == 0) {
			Toast.makeText(getApplicationContext(), "No Data to Display." + subjectIds, Toast.LENGTH_SHORT).show();
		} else {
			recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			adapter = new SubjectsActivity.SubjectAdapter();
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
			recyclerView.setLayoutManager(gridLayoutManager);
			recyclerView.setAdapter(adapter);
		}
		// With exactly one entry the list is skipped: position 0 is opened and this activity
		// finishes, so Back returns past it. Two or more entries leave the list on screen.
		if(ids.size()==1){
			selectedPosition=0;
			openCategory();
			finish();
		}
	}

	private void animateItem(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastAnimatedPosition) {
			// Grows the row from zero to full size about its centre over 1000 ms;
			// lastAnimatedPosition keeps rows scrolled back into view from replaying this.
			ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			viewToAnimate.startAnimation(animation);
			lastAnimatedPosition = position;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameters);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		android.support.v7.app.ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		Bundle bundle = getIntent().getExtras();
		subjectIds = bundle.getString("subjectIds");
		subjectTitle = bundle.getString("subjectTitle");

		setTitle(subjectTitle);
		loadSubjects();

		// When offline at creation neither ad is made, so interstitialAd stays null and every
		// later click opens its category directly.
		if (isNetworkAvailable()) {
			adView = (AdView) findViewById(R.id.banner_AdView);
			adView.setVisibility(View.VISIBLE);
			loadBannerAd();
			// Interstitial Ad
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
			case R.id.action_share:
				shareApp();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}


	}

	class SubjectViewHolder extends RecyclerView.ViewHolder {

		TextView titleView, numberView;
		LinearLayout layout;

		SubjectViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.textViewCategory);
			numberView = (TextView) view.findViewById(R.id.textViewNumber);
			layout = (LinearLayout) view.findViewById(R.id.layoutCategory);
		}
	}

	public class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
		@Override
		public int getItemCount() {
			return titles.size();
		}

		@Override
		public void onBindViewHolder(final SubjectViewHolder holder, final int i) {

			holder.titleView.setText(titles.get(i));
			holder.numberView.setText(String.valueOf(i + 1));
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition reads the holder's current position rather than the i
					// captured at bind time.
					selectedPosition = holder.getAdapterPosition();

					clickCount++;

					// Example: clicks 1 and 3 open directly; clicks 2, 4, 5 and later show the ad
					// when one is loaded and the network is up, and otherwise open directly.
					if (clickCount == 1 || clickCount == 3) {
						openCategory();
						return;
					}
					if (isNetworkAvailable() && interstitialAd != null && interstitialAd.isLoaded()) {
						showInterstitialAd();
					} else {
						openCategory();
					}
				}
			});
			animateItem(holder.itemView, i);
		}

		@Override
		public SubjectsActivity.SubjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parameter_list_view, viewGroup, false);
			return new SubjectsActivity.SubjectViewHolder(itemView);
		}

	}


}
