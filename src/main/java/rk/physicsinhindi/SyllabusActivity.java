/*
 * Shows a syllabus page fetched into a WebView from an address built on
 * database.getCategoryExtra(), with swipe-to-refresh to reload it. onCreate opens the database
 * helper, loads a banner ad when online, wires the refresh listener and starts the first load with
 * the spinner on. loadSyllabus and the WebViewClient it installs stop the spinner on every
 * outcome. They keep the WebView hidden unless the loaded page's title is exactly Syllabus.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class SyllabusActivity extends AppCompatActivity {
	DatabaseHelper database;
	WebView webView;
	private AdView adView;
	private SwipeRefreshLayout refreshLayout;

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

	public void loadSyllabus() {

		if (isNetworkAvailable()) {
			// Hidden while loading so no partial or failed page shows; onPageFinished decides
			// whether it becomes visible.
			webView.setVisibility(View.GONE);
			// getCategoryExtra() is used as the URL base, so it must end with a separator.
			String syllabusLink = database.getCategoryExtra() + "syllabus.php";


			webView.getSettings().setJavaScriptEnabled(true);

			// A new client is installed on each load, replacing the one set by the previous
			// refresh.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The page title is the success check: any other title counts as a failure and
					// keeps the page hidden.
					if (webView.getTitle().equals("Syllabus")) {
						webView.setVisibility(View.VISIBLE);
					} else {
						webView.setVisibility(View.GONE);
						Toast.makeText(SyllabusActivity.this, "Unexpected error occurred. Reload page again.",Toast.LENGTH_SHORT).show();
					}
					// Turns off the spinner started by onCreate or by a swipe.
					refreshLayout.setRefreshing(false);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					webView.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					Toast.makeText(SyllabusActivity.this, "Unexpected error occurred. Reload page again.",Toast.LENGTH_SHORT).show();

				}
			});

			webView.loadUrl(syllabusLink);

		} else {
			// Offline: nothing is loaded and the spinner is stopped so a later swipe can retry.
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syllabus);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		android.support.v7.app.ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		database = new DatabaseHelper(this);
		// The handle from openCopiedDatabase is closed at once; the helper stays in database,
		// which loadSyllabus reads and onDestroy closes.
		database.openCopiedDatabase().close();

		// The banner is requested only if a network is connected when the activity is created; a
		// later refresh does not retry it.
		if (isNetworkAvailable()) {
			adView = (AdView) findViewById(R.id.banner_AdView);
			adView.setVisibility(View.VISIBLE);
			loadBannerAd();
		}
		// webView and refreshLayout must be assigned before loadSyllabus uses them.
		webView = (WebView) findViewById(R.id.webView);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each swipe repeats the whole load, including the network check.
				loadSyllabus();
			}
		});
		// Shows the spinner for the first load started below.
		refreshLayout.setRefreshing(true);
		loadSyllabus();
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

	public void shareApp() {
		// Builds the same share text as SubjectsActivity: the share_app string followed directly
		// by the store address for this package.
		String appPackageName = getApplicationContext().getPackageName() + "";
		String shareMessage = getResources().getString(R.string.share_app);
		String googlePlayStoreLink = "http://play.google.com/store/apps/details?id=" + appPackageName;
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + googlePlayStoreLink);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
}
